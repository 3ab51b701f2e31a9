/*
 * Wraps the UHFManager obtained from the Android system service named "idata_uhf" and exposes
 * reader operations to the app, each forwarding to one UHFManager call. Most methods pass their
 * arguments straight through. A few turn integer flags into booleans by comparing with 1, turn a
 * boolean result into 1 or 0, reorder arguments, or format a float as text. The manager is fetched
 * once in the constructor and shared by every method, so the lookup must succeed before anything
 * else works.
 */
package com.lorrevan.uhfservicesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorrevan.UHFManager;

public class UHFInterface {
    /**
     * Set only by the constructor; if the lookup returned null, every method here throws
     * NullPointerException.
     */
    private UHFManager uhfManager;
    private Context mContext;
    /**
     * Lint expects getSystemService names to come from Context's own constants, and "idata_uhf" is
     * not one, hence the suppression.
     */
    @SuppressLint("WrongConstant")
    public UHFInterface(Context context ) {
        this.mContext = context;
        // The cast throws ClassCastException if the service under this name is not a UHFManager.
        this.uhfManager  = (UHFManager)context.getSystemService("idata_uhf");
    }

    public  boolean  startInventoryTag(){
       return uhfManager.startInventoryTag();
    }

    public boolean stopInventory(){
        return uhfManager.stopInventory();
    }

    /**
     * Calls inventoryDataGet directly, the same method UHFManager's deprecated readTagFromBuffer
     * forwards to; the result can be null.
     */
    public  String[] readTagFromBuffer(){
        return  uhfManager.inventoryDataGet();
    }

    /**
     * Arguments keep their order, so address fills matchData, Session fills match, Target fills
     * matchBank and inRound fills matchAddr of UHFManager.readTag.
     */
    public String readTag(String password, int bank, int location, int wordNum, String address, int Session , int Target, int inRound){
        return uhfManager.readTag(password,bank,location, wordNum, address , Session , Target, inRound);
    }

    public  boolean  writeDataToEpc(String writedata,int location, int bank, String password){
        return uhfManager.writeDataToEpc(writedata, location, bank,password);
    }

    /**
     * Positional pass-through: Session, Target and inRound fill match, matchBank and matchAddr,
     * and destPassword fills matchData.
     */
    public boolean writeTag(String password, int bank, int location, int length, String writedata, int Session , int Target, int inRound, String  destPassword ){
        return uhfManager.writeTag(password,bank,location,length,writedata,Session , Target , inRound,  destPassword );
    }

    public boolean powerOn(){
        return uhfManager.powerOn();
    }

    public boolean powerOff(){
        return uhfManager.powerOff();
    }
    public boolean powerSet(int index){
        return uhfManager.powerSet(index);
    }
    public  int powerGet(){
        return  uhfManager.powerGet();
    }

    public int inventoryModeGet(){
         return uhfManager.inventoryModeGet();
    }

    public boolean  inventoryModeSet(int mode, boolean isClearBuffer){
        return uhfManager.inventoryModeSet(mode,isClearBuffer);
    }

    public  boolean  readTagModeSet(int flag, int location, int wordNum,int isClearBuffer){

       // isClearBuffer counts as true only when it is exactly 1; 0, 2 or -1 all mean false.
       // Example: readTagModeSet(2, 0, 6, 1) calls inventoryTagBankSet(2, 0, 6, true).
       return uhfManager.inventoryTagBankSet(flag, location, wordNum,isClearBuffer == 1);
    }


    public int readTagModeGet(){
        return uhfManager.inventoryTagBankGet();
    }

    /**
     * Session moves ahead of bank because the seven-argument UHFManager.lockMen takes target
     * before memBank; address becomes lockData and lockCode becomes lockType. Example: lockMen(pw,
     * 1, 2, 4, a, 3, 0) calls lockMen(pw, 0, 1, 2, 4, a, 3).
     */
    public boolean  lockMen(String password, int bank, int location, int wordNum,String address, int lockCode,int Session){
        return uhfManager.lockMen(password, Session, bank ,location,  wordNum,address,lockCode);
    }

    public void setStringValue(String key, String value) {
        uhfManager.setStringValue(key, value);
    }

    public String getStringValue(String key, String value) {
        return uhfManager.getStringValue(key, value);
    }

    public boolean setFasTidMode(int enable) {
        return uhfManager.setFasTidMode(enable);
    }

    public boolean updateFirmware(String path) {
        return uhfManager.updateFirmware(path);
    }

    public String firmwareVerGet(){
        return  uhfManager.getFirmwareVer();
    }

    public String hardwareVerGet(){
        return uhfManager.getHardwareVer();
    }

    public boolean killTag(String password, int bank, int location, int wordNum, String address){
        return uhfManager.killTag(password,bank,location, wordNum,address);
    }

    /**
     * Same reordering as lockMen, with Session moved into the target position.
     */
    public boolean  unlockMen(String password, int bank, int location, int wordNum,String address, int lockCode,int Session){
        return  uhfManager.unlockMen(password,Session,bank,location, wordNum,address,lockCode);
    }

    /**
     * wordNum fills inputBit, and filtering is enabled only when matchingStatus is exactly 1.
     */
    public boolean filterSet(int bank, int location, int wordNum, String address, int matchingStatus){
        return uhfManager.inventoryFilterData(bank,location,wordNum,address,matchingStatus == 1);
    }

    /**
     * Reorders to points, space, flag, nbrfrep with state == 1 as the flag, and maps the result to
     * 1 for true or 0 for false. Example: frequenceRange_Set(1, 5, pts, 4) calls
     * frequenceRangeSet(pts, 5, true, 4).
     */
    public int frequenceRange_Set(int state, int space, int[] points,int nbrfrep){
        return uhfManager.frequenceRangeSet(points, space,state == 1 , nbrfrep) ? 1 : 0;
    }

    public int[] frequenceRange_Get(){
       return uhfManager.frequenceRangeGet();
    }

    public boolean frequencyModeSet(int param){
        return  uhfManager.frequencyModeSet(param);
    }

    public int frequencyModeGet(){
        return uhfManager.frequencyModeGet();
    }

    /**
     * Forwards to UHFManager's deprecated frequencyModeGetNotFixedFreq, which returns -1.
     */
    public int frequencyModeGetNotFixedFreq(){
        return uhfManager.frequencyModeGetNotFixedFreq();
    }

    public int sessionModeGet(){
        return uhfManager.sessionModeGet();
    }

    public boolean sessionModeSet(int param){
        return uhfManager.sessionModeSet(param);
    }

    public void setIntValue(String key, int value) {
        uhfManager.setIntValue(key, value);
    }
    public int getIntValue(String key, int value) {
        return uhfManager.getIntValue(key, value);
    }

    public void setBooleanValue(String key, boolean value) {
        uhfManager.setBooleanValue(key, value);
    }
    public boolean getBooleanValue(String key, boolean value) {
        return uhfManager.getBooleanValue(key, value);
    }

    public int getRFIDProtocolStandard(){
        return uhfManager.getRFIDProtocolStandard();
    }

    public boolean setRFIDProtocolStandard(int param){
        return uhfManager.setRFIDProtocolStandard(param);
    }

    public boolean setTidRepetition(boolean enabled){
        return uhfManager.setTidRepetition(enabled);
    }

    public boolean setPowerCompensationr(int enable,int stream_0,int stream_1,int stream_2,int stream_3,int channel){
       return uhfManager.setPowerCompensationr(enable, stream_0, stream_1, stream_2, stream_3, channel);
    }

    public int getLinkParameter(){
        return uhfManager.getLinkParameter();
    }

    public boolean setLinkParameter(int param){
        return uhfManager.setLinkParameter(param);
    }

    /**
     * The float is turned into text by String.valueOf; for example, -300.0F becomes "-300.0".
     */
    public String getModuleTemp(){
         return String.valueOf(uhfManager.getModuleTemperature());
    }

    public boolean setCacheUHFModule(String uhfModule){
         return uhfManager.setCacheUHFModule(uhfModule);
    }
    public String  getCacheUHFModule(){
         return uhfManager.getCacheUHFModule();
    }

    public int getGen2Target(){
        return uhfManager.getGen2Target();
    }
    public boolean setGen2Target(int param){
        return uhfManager.setGen2Target(param);
    }

    public String getUHFModuleType(){
        return uhfManager.getUHFModuleType();
    }

    public boolean switchFan(boolean  on){
        return uhfManager.switchFan(on);
    }

    public int getGen2Decode(){
        return  uhfManager.getGen2Decode();
    }

    public boolean setGen2Decode(int decode){
        return uhfManager.setGen2Decode(decode);
    }

    public boolean powerTransmitted(int gain){
        return uhfManager.powerTransmitted(gain);
    }


    public  boolean setWriteMode(int targetTag){
        return uhfManager.setWriteMode(targetTag);
    }
    public int getLossPower(int state){
        return uhfManager.getLossPower(state);
    }

    /**
     * Parameter names differ from UHFManager's minMs, maxMs and ignorePhase, but the order is
     * kept.
     */
    public boolean inventoryWaitTime_Set(int quickfindTimeout, int showinvTimeout, boolean customflag){
        return  uhfManager.inventoryWaitTimeSet(quickfindTimeout,showinvTimeout,customflag);
    }
    public  int []  inventoryWaitTime_Get(){
        return uhfManager.inventoryWaitTimeGet();
    }
    public int getAntennaReturnLoss(){
        return  uhfManager.getAntennaReturnLoss();
    }

    public  int[]  getPowerCompensationr(){
        return uhfManager.getPowerCompensationr();
    }


}
