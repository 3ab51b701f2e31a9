/*
 * Declares the UHF reader API as a class whose methods all return a fixed value and do no work.
 * Boolean operations return false, most int getters return -1, array getters return null or an
 * empty array, string getters return an empty string or "NULL", and the void setters do nothing.
 * The only state is the four memory-bank numbers set in the constructor. Each deprecated method
 * either returns its own constant or forwards to a newer method, so both names give the same
 * answer.
 */
package com.lorrevan;

public class UHFManager {
    /**
     * Memory-bank numbers RESERVED 0, EPC 1, TID 2 and USR 3; as instance fields rather than
     * static ones, they can only be read through an object.
     */
    public final int EPC;
    public final int RESERVED;
    public final int TID;
    public final int USR;
    /**
     * Older lockMen without a target argument; it returns false whatever the input.
     */
    @Deprecated
    public boolean lockMen(String password, int mem, int ptr, int cnt, String lockData, int lockType) {
        return false;
    }

    @Deprecated
    public boolean unlockMen(String password, int mem, int ptr, int cnt, String lockData, int lockType) {
        return false;
    }

    /**
     * UHFInterface.lockMen calls this overload, passing its Session argument as target; it returns
     * false.
     */
    public boolean lockMen(String password, int target, int memBank, int ptr, int cnt, String lockData, int lockType) {
        return false;
    }

    /**
     * UHFInterface.unlockMen calls this overload the same way; it returns false.
     */
    public boolean unlockMen(String password, int target, int memBank, int ptr, int cnt, String lockData, int lockType) {
        return false;
    }

    public UHFManager() {
        // Java requires each final field to be assigned exactly once here, since none of them has
        // an initializer.
        this.RESERVED = 0;
        this.EPC = 1;
        this.TID = 2;
        this.USR = 3;
    }

    /**
     * Start and stop both return false, so a caller checking the result treats every call as
     * failed.
     */
    public boolean startInventoryTag() {
        return false;
    }

    public boolean stopInventory() {
        return false;
    }

    /**
     * Returns null, not an empty array, so a caller must check for null before iterating;
     * readTagFromBuffer and UHFInterface.readTagFromBuffer both end here.
     */
    public String[] inventoryDataGet() {
        return null;
    }

    @Deprecated
    public String[] readTagFromBuffer() {
        return inventoryDataGet();
    }

    @Deprecated
    public int inventoryModelGet() {
        // Returns 0, where most other int getters here return -1.
        return 0;
    }

    @Deprecated
    public boolean inventoryModelSet(int mode, boolean repeat) {
        return false;
    }

    public boolean killTag(String accesspassword, int bank, int startAddr, int wordLen, String mask) {
        return false;
    }

    public boolean setWriteMode(int target) {
        return false;
    }

    public boolean writeDataToEpc(String data, int memBank, int startAddr, String password) {
        return false;
    }

    public boolean writeTag(String accesspassword, int bank, int startAddr, int wordLen, String writeData,
                            int match, int matchBank, int matchAddr, String matchData) {
        return false;
    }

    @Deprecated
    public boolean filterSet(int bank, int address, int inputBit, String filterData, boolean enable) {
        // Forwards with the same arguments to inventoryFilterData, so it returns false too.
        return inventoryFilterData(bank, address, inputBit, filterData, enable);
    }

    @Deprecated
    public int readTagModeGet() {
        // Forwards to inventoryTagBankGet and so returns -1.
        return inventoryTagBankGet();
    }

    @Deprecated
    public boolean readTagModeSet(int bank, boolean clearDB) {
        return false;
    }

    public String readTag(String accesspassword, int bank, int startAddr, int wordLen,
                          String matchData, int match, int matchBank, int matchAddr) {
        // Returns null for every input, so a read result must be null-checked.
        return null;
    }

    public boolean inventoryFilterData(int bank, int address, int inputBit, String filterData, boolean enable) {
        return false;
    }

    public int inventoryTagBankGet() {
        return -1;
    }

    public boolean inventoryTagBankSet(int bank, int startAddr, int wordLen, boolean clearDB) {
        return false;
    }

    public boolean switchFan(boolean iState) {
        return false;
    }

    public boolean powerSet(int deviceFlag) {
        return false;
    }

    public int powerGet() {
        return -1;
    }

    public boolean powerOn() {
        return false;
    }

    public boolean powerOff() {
        return false;
    }

    public int inventoryModeGet() {
        return -1;
    }

    public boolean inventoryModeSet(int mode, boolean clearDB) {
        return false;
    }

    public boolean updateFirmware(String filePath) {
        return false;
    }

    public String getFirmwareVer() {
        // Empty string, unlike getVersion, which returns the text "NULL".
        return "";
    }

    public boolean sessionModeSet(int param) {
        return false;
    }

    public int sessionModeGet() {
        return -1;
    }

    public boolean frequencyModeSet(int param) {
        return false;
    }

    public int frequencyModeGet() {
        return -1;
    }

    @Deprecated
    public int frequencyModeGetNotFixedFreq() {
        return -1;
    }

    public boolean frequenceRangeSet(int[] points, int space, boolean state, int nbrfrep) {
        return false;
    }

    public int[] frequenceRangeGet() {
        return null;
    }

    public boolean powerTransmitted(int gain) {
        return false;
    }

    @Deprecated
    public boolean frequenceRange_Set(int space, int[] points, boolean state, int nbrfrep) {
        return false;
    }

    @Deprecated
    public int[] frequenceRange_Get() {
        // Returns an empty array while frequenceRangeGet returns null, so a caller moving between
        // the two needs both checks.
        return new int[0];
    }

    public boolean inventoryWaitTimeSet(int minMs, int maxMs, boolean ignorePhase) {
        return false;
    }

    public int[] inventoryWaitTimeGet() {
        return null;
    }

    @Deprecated
    public boolean inventoryWaitTime_Set(int minMs, int maxMs, boolean ignorePhase) {
        return false;
    }

    @Deprecated
    public int[] inventoryWaitTime_Get() {
        return null;
    }

    public boolean setFasTidMode(int antenna) {
        return false;
    }

    public String getVersion() {
        // Returns the four-letter text "NULL", not a null reference, so a null check does not
        // detect it.
        return "NULL";
    }

    public boolean setPowerCompensationr(int real_power, int p0, int p1, int p2, int p3, int t) {
        return false;
    }

    public int[] getPowerCompensationr() {
        return new int[0];
    }

    public boolean resetDefaultSetting() {
        return false;
    }

    public int getLossPower(int power) {
        return -1;
    }

    public float getModuleTemperature() {
        // Returns -300.0F on every call.
        return -300.0F;
    }

    public boolean setLinkParameter(int spectrum) {
        return false;
    }

    public int getLinkParameter() {
        return -1;
    }

    public String getHardwareVer() {
        return "";
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        // defaultValue is ignored and false is returned, so it never acts as a fallback here.
        return false;
    }

    /**
     * Stores nothing: a later getBooleanValue returns false whatever was set, and the int and
     * string pairs behave the same way.
     */
    public void setBooleanValue(String key, boolean value) {
    }

    public int getIntValue(String key, int defaultValue) {
        // Returns 0 whatever defaultValue is.
        return 0;
    }

    public void setIntValue(String key, int value) {
    }

    public String getStringValue(String key, String defaultValue) {
        return "";
    }

    public void setStringValue(String key, String value) {
    }

    public boolean setTidRepetition(boolean state) {
        return false;
    }

    public boolean setCWStatus(boolean enabled) {
        return false;
    }

    public int getCWStatus() {
        return -1;
    }

    public boolean setCacheUHFModule(String module) {
        return false;
    }

    public String getCacheUHFModule() {
        return "";
    }

    public int getGen2Target() {
        return -1;
    }

    public boolean setGen2Target(int ses) {
        return false;
    }

    public String getUHFModuleType() {
        return "";
    }

    public int getRFIDProtocolStandard() {
        return -1;
    }

    public boolean setRFIDProtocolStandard(int rfid) {
        return false;
    }

    public int getAntennaReturnLoss() {
        return -1;
    }

    public int getGen2Decode() {
        return -1;
    }

    public boolean setGen2Decode(int state) {
        return false;
    }
}
