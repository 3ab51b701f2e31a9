/*
 * Drives a serial-attached UHF RFID module through the reader library's GClient, mapping the
 * UHFSerialBaseAdapter interface onto synchronous module messages, where getRtCode() of 0 means
 * the module accepted the message. connect opens the port, probing two baud rates when the path
 * names none, and derives a model string from the serial number. It then has the settings service
 * apply its stored parameters, after which getParam and setParam read or write module settings one
 * key at a time. Continuous inventory, single-tag reads, writes, locks and kills each build a
 * message, enrich it from the stored TAG_FILTER, TAG_EMBEDEDDATA and FAST_ID settings, and send it
 * on the one shared client. Tag reports arrive on the client's onTagEpcLog field, which is swapped
 * between the continuous and the single-read handler, and stops are posted to a handler thread
 * that ready() must create first.
 */
package com.elmeno.uhf.lib.adapters.nation_rfid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.gg.reader.api.dal.GClient;
import com.gg.reader.api.dal.HandlerTagEpcLog;
import com.gg.reader.api.dal.HandlerTagEpcOver;
import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;
import com.gg.reader.api.protocol.gx.LogBaseEpcOver;
import com.gg.reader.api.protocol.gx.MsgAppGetBaseVersion;
import com.gg.reader.api.protocol.gx.MsgAppGetReaderInfo;
import com.gg.reader.api.protocol.gx.MsgAppReset;
import com.gg.reader.api.protocol.gx.MsgAppRestoreDefault;
import com.gg.reader.api.protocol.gx.MsgBaseDestroyEpc;
import com.gg.reader.api.protocol.gx.MsgBaseGetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseGetCapabilities;
import com.gg.reader.api.protocol.gx.MsgBaseGetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseGetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseGetPower;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryEpc;
import com.gg.reader.api.protocol.gx.MsgBaseLockEpc;
import com.gg.reader.api.protocol.gx.MsgBaseSetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseSetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseSetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseSetPower;
import com.gg.reader.api.protocol.gx.MsgBaseStop;
import com.gg.reader.api.protocol.gx.MsgBaseWriteEpc;
import com.gg.reader.api.protocol.gx.MsgUpgradeBaseband;
import com.gg.reader.api.protocol.gx.ParamEpcFilter;
import com.gg.reader.api.protocol.gx.ParamEpcReadEpc;
import com.gg.reader.api.protocol.gx.ParamEpcReadReserved;
import com.gg.reader.api.protocol.gx.ParamEpcReadTid;
import com.gg.reader.api.protocol.gx.ParamEpcReadUserdata;
import com.gg.reader.api.protocol.gx.ParamFastId;
import com.gg.reader.api.utils.FrequencyUtils;
import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import static com.elmeno.uhf.lib.UHFReader.READER_STATE.IO_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.OK_ERR;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared state is mConnected, mReadingState, the single-read fields and the callbacks installed on
 * mClient. Power, inventory start, lock and write paths synchronize on this object, while single
 * reads synchronize on mSingleTagReadLock instead. Most public operations return an error state at
 * once when mConnected is false.
 */
public class NationRFIDSerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = "NationRFIDSerialAdapter";
    // UHF
    protected GClient mClient;
    /**
     * Used only to send the firmware-update progress broadcasts.
     */
    private Context mContext;
    /**
     * Device path of the last successful connect. The restore-default reconnect reuses it,
     * doUpdateFirmware requires it to be non-empty, and disconnect resets it to "".
     */
    private String mDevPath;
    /**
     * Set by initReader and connect once the module answers. Cleared by disconnect and by the
     * restore-default sequence before it reconnects.
     */
    private boolean mConnected;
    private UHFSettingService mSettingsService;
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    private UHFModuleInfo mModuleInfo;
    /**
     * Derived from the reader serial number in initReader. It is "" when the port cannot be opened
     * or the reader-info query fails.
     */
    private String mUHFDeviceModel;
    /**
     * READING is set only after an inventory command is accepted. IDLE is set after a successful
     * stop or when a single read begins, and startTagInventory and isInInventory both depend on
     * this value.
     */
    public enum ReadingState {
        IDLE,
        READING
    }
    private ReadingState mReadingState = ReadingState.IDLE;
    
    /**
     * Created by ready() and quit by disconnect and destroy. The first thread runs stop requests
     * and the second restarts inventory, so both are off the caller's thread.
     */
    private HandlerThread mStopInventoryHandlerThread;
    private StopInventoryHandler mStopInventoryHandler;
    private HandlerThread mInventoryIntervalHandlerThread;
    private OperateHandler mInventoryIntervalHandler;
    
    /**
     * Set true by a successful stop and false by startTagInventory before it starts a new
     * inventory.
     */
    private boolean mForceStoped = false;
    /**
     * Wall-clock milliseconds taken just before the inventory command is sent. Each result bundle
     * carries it as extra_start_reading_time, and a successful stop resets it to 0.
     */
    private long mStartReadTime = 0;
    
    /**
     * initReader appends these rates to a bare device path and probes the 115200 entry, then the
     * 460800 entry.
     */
    private final String BAUDRATE_921600 = "921600";
    private final String BAUDRATE_115200 = "115200";
    private final String BAUDRATE_460800 = "460800";
    
    /**
     * Sends a JSON array of per-antenna powers straight to the module. Each entry is checked
     * against the module's capabilities: antid must lie in 1..antenna count, and the power must
     * lie in minPower..maxPower. Failing entries are dropped silently. Example: 4 antennas and a
     * range of 0..33, with input
     * [{"antid":1,"readPower":30},{"antid":5,"readPower":30},{"antid":2,"writePower":40}], sends
     * only {1=30}.
     */
    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sValue) {
        if(TextUtils.isEmpty(sValue)){
            return READER_STATE.INVALID_PARA;
        }
        
        try {
            //-- 获取模块相关信息.
            MsgBaseGetCapabilities msgGetCapabilities = new MsgBaseGetCapabilities();
            mClient.sendSynMsg(msgGetCapabilities);
            int maxAntPow = msgGetCapabilities.getMaxPower();
            int minAntPow = msgGetCapabilities.getMinPower();
            int antCnt = msgGetCapabilities.getAntennaCount();
            String.format("--setAntPower, maxPower:=[%d], minPower:=[%d], antCnt:=[%d]", maxAntPow,
                    minAntPow, antCnt);
            
            //-- parse params.
            JSONArray jsonArray = new JSONArray(sValue);
            // A module that reports zero or fewer antennas still accepts antenna 1.
            int maxLen = antCnt <= 0 ? 1 : antCnt;
            
            int len = jsonArray.length();
            Hashtable<Integer, Integer> dicPower = new Hashtable<>();
            for (int i=0; i<len; i++) {
                JSONObject joItem = jsonArray.getJSONObject(i);
                int antid = joItem.optInt("antid");
                if(antid < 1 || antid > maxLen) {
                    continue;
                }
                int iValue = joItem.optInt("readPower", -1);
                int wValue = joItem.optInt("writePower", -1);
                // readPower wins, and writePower is used only when readPower is absent. If both
                // are absent the power is -1, which the range check drops unless minPower is below
                // zero.
                int power = iValue==-1 ?  wValue : iValue;
                if(power > maxAntPow || power < minAntPow) {
                    continue;
                }
                String.format("--setAntPower, antid:=[%d], tPower:=[%d]", antid, power);
                dicPower.put(antid, power);
            }
            
            //-- 设置功率参数.
            MsgBaseSetPower msgSetPower = new MsgBaseSetPower();
            msgSetPower.setDicPower(dicPower);
            mClient.sendSynMsg(msgSetPower);
            // The result depends only on the set-power reply. An empty table is still sent when
            // every entry was dropped.
            READER_STATE res = msgSetPower.getRtCode()==0 ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
            if(msgSetPower.getRtCode() != 0) {
                String errLog = msgSetPower.getRtMsg();
            }
            
            return res;
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
        }
        // Reached only through an exception, such as malformed JSON.
        return READER_STATE.CMD_FAILED_ERR;
    }
    
    /**
     * Merges read and write powers into the stored RF_ANTPOWER JSON and saves it through the
     * settings service rather than sending it to the module. A value that is null or not all
     * digits counts as not given (-1), so "-5" is ignored. With a stored array, each given value
     * overwrites that field in every entry. Example with no stored array, antenna group {1,2},
     * "30" and "25": the saved value is
     * [{"antid":1,"readPower":30,"writePower":25},{"antid":2,"readPower":30,"writePower":25}].
     */
    public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String strReadPower, String strWritPower) {
        Map<String, Object> params = mSettingsService.getAllSettings();
        int[] antGroup = (int[])params.get("PARAM_ANTS_GROUP");
        // Without a stored antenna group, a single antenna numbered 1 is assumed.
        if(antGroup == null) {
            antGroup = new int[]{1};
        }
        int antCnt = antGroup.length;
        
        try{
            String existedPowerSettings = (String)params.get("RF_ANTPOWER");
            JSONArray jsonArray = new JSONArray();
            int power4read = (strReadPower == null || (!TextUtils.isDigitsOnly(strReadPower))) ? -1: Integer.parseInt(strReadPower);
            int power4write = (strWritPower == null || (!TextUtils.isDigitsOnly(strWritPower)) ) ? -1 : Integer.parseInt(strWritPower);
            if(existedPowerSettings != null){
                jsonArray = new JSONArray(existedPowerSettings);
                int len = jsonArray.length();
                for(int i=0; i<len; i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    if(power4read != -1){
                        item.put("readPower", power4read);
                    }
                    if(power4write != -1){
                        item.put("writePower", power4write);
                    }
                }
            }else{
                // A fresh array needs both powers. If one is missing, the method returns
                // CMD_FAILED_ERR and nothing is saved.
                if(power4read == -1 || power4write == -1){
                    return READER_STATE.CMD_FAILED_ERR;
                }
                for(int i=0; i<antCnt; i++){
                    JSONObject item = new JSONObject();
                    item.put("antid", i+1);
                    item.put("readPower", power4read);
                    item.put("writePower", power4write);
                    jsonArray.put(item);
                }
            }
            String recombineSettings = jsonArray.toString();
            return mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", recombineSettings);
        }catch (Exception e){
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", e);
        }
        
        return READER_STATE.CMD_FAILED_ERR;
    }
    
    /**
     * Copies the stored TAG_FILTER JSON onto a kill message, reading the fields bank, startaddr,
     * fdata and isInvert. The bit length is the decoded byte count of fdata times 8, so "E2003412"
     * (4 bytes) gives 32 bits. isInvert is read with getInt, so when it is absent the throw is
     * logged and the message goes out with no filter. An empty setting leaves the message
     * unchanged.
     */
    private void addDestroyTagFilterData(MsgBaseDestroyEpc msg) {
        if (mSettingsService != null) {
            String tagFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
            if (!TextUtils.isEmpty(tagFilter)) {
                try {
                    JSONObject joFilterInfo = new JSONObject(tagFilter);
                    int bank = joFilterInfo.optInt("bank");
                    int iStartAddr = joFilterInfo.optInt("startaddr");
                    String sData = joFilterInfo.optString("fdata");
                    int fbLen = 0;
                    if (!TextUtils.isEmpty(sData)) {
                        fbLen = HexUtil.hex2byte(sData).length * 8;
                    }
                    int isInvt = joFilterInfo.getInt("isInvert");
                    
                    ParamEpcFilter paramEpcFilter = new ParamEpcFilter();
                    // Banks EPC, TID and USER map to areas 1, 2 and 3. Any other bank leaves the
                    // area at the ParamEpcFilter default.
                    if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                        paramEpcFilter.setArea(1);
                    }
                    if (bank == UHFReader.BANK_TYPE.TID.value()) {
                        paramEpcFilter.setArea(2);
                    }
                    if (bank == UHFReader.BANK_TYPE.USER.value()) {
                        paramEpcFilter.setArea(3);
                    }
                    
                    paramEpcFilter.setBitStart(iStartAddr); //-- 匹配起始位地址
                    paramEpcFilter.setBitLength(fbLen); //-- 匹配位长度
                    paramEpcFilter.setHexData(sData); //-- 匹配数据
                    msg.setFilter(paramEpcFilter);
                } catch (Exception e) {
                    Log.w(TAG, "---addLockTagFilterData, failed.", e);
                }
            }
        }
    }
    
    /**
     * Adds an extra memory-bank read to an inventory command, taken from the stored
     * TAG_EMBEDEDDATA JSON (bank, accesspwd, bytecnt, startaddr). The byte count is halved by
     * integer division into the length argument, so 12 gives 6 and 5 gives 2. A bank other than
     * TID, USER or RESERVED adds no read, but a non-empty password is still set.
     */
    private void addEmbededData(MsgBaseInventoryEpc msg) {
        try{
            if (mSettingsService != null) {
                String embededData = mSettingsService.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", "");
                if (!TextUtils.isEmpty(embededData)) {
                    JSONObject joEmbededData = new JSONObject(embededData);
                    int bank = joEmbededData.optInt("bank");
                    String sAccessPwd = joEmbededData.optString("accesspwd");
                    int byteCnt = joEmbededData.optInt("bytecnt");
                    int startaddr = joEmbededData.optInt("startaddr");
                    
                    String.format("---addEmbededData, bank:=[%d], startAddr:=[%d], bytcnt:=[%d], password:=[%s]",
                            bank, startaddr, byteCnt, sAccessPwd);
                    // A zero or negative byte count returns before any read or password is added.
                    if(byteCnt <= 0){
                        return;
                    }
                    if (bank == UHFReader.BANK_TYPE.TID.value()) {
                        msg.setReadTid(new ParamEpcReadTid(startaddr, byteCnt / 2));
                    }
                    if (bank == UHFReader.BANK_TYPE.USER.value()) {
                        msg.setReadUserdata(new ParamEpcReadUserdata(startaddr, byteCnt / 2));
                    }
                    if (bank == UHFReader.BANK_TYPE.RESERVED.value()) {
                        msg.setReadReserved(new ParamEpcReadReserved(startaddr, byteCnt / 2));
                    }
                    if (!TextUtils.isEmpty(sAccessPwd)) {
                        msg.setHexPassword(sAccessPwd);
                    }
                }
            }
        }catch (Exception e){
            Log.w(TAG, "---addEmbededData, failed.", e);
        }
    }
    
    /**
     * Fast-ID is enabled only when the stored FAST_ID value is exactly "1". The default "0" and
     * any other value leave the message unchanged.
     */
    private void addInvetoryFastId(MsgBaseInventoryEpc msg) {
        String sValue = mSettingsService.getParam("FAST_ID", "PARAM_FAST_ID", "0");
        if("1".equals(sValue)) {
            msg.setParamFastId(new ParamFastId(1, 0));
        }
    }
    
    /**
     * Same TAG_FILTER translation as for kill messages, applied to a lock message. The byte count
     * comes from UHFReader.Str2Hex, and a stored flen is not consulted.
     */
    private void addLockTagFilterData(MsgBaseLockEpc msg) {
        if(mSettingsService != null){
            String tagFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
            if (!TextUtils.isEmpty(tagFilter)) {
                try {
                    JSONObject joFilterInfo = new JSONObject(tagFilter);
                    int bank = joFilterInfo.optInt("bank");
                    int iStartAddr = joFilterInfo.optInt("startaddr");
                    String sData = joFilterInfo.optString("fdata");
                    int fbLen = 0;
                    if(!TextUtils.isEmpty(sData)){
                        fbLen = UHFReader.Str2Hex(sData).length * 8;
                    }
                    int isInvt = joFilterInfo.getInt("isInvert");
                    
                    ParamEpcFilter paramEpcFilter = new ParamEpcFilter();
                    if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                        paramEpcFilter.setArea(1);
                    }
                    if (bank == UHFReader.BANK_TYPE.TID.value()) {
                        paramEpcFilter.setArea(2);
                    }
                    if (bank == UHFReader.BANK_TYPE.USER.value()) {
                        paramEpcFilter.setArea(3);
                    }
                    
                    paramEpcFilter.setBitStart(iStartAddr); //-- 匹配起始位地址
                    paramEpcFilter.setBitLength(fbLen); //-- 匹配位长度
                    paramEpcFilter.setHexData(sData); //-- 匹配数据
                    msg.setFilter(paramEpcFilter);
                }catch (Exception e){
                    Log.w(TAG, "---addLockTagFilterData, failed.", e);
                }
            }
        }
    }
    
    /**
     * Same TAG_FILTER translation, applied to inventory messages, which covers both continuous
     * inventory and single reads. Unlike the lock, write and kill variants, an explicit flen
     * overrides the length derived from fdata. For example, fdata "E200" with flen 12 matches 12
     * bits instead of 16.
     */
    private void addReadTagFilterData(MsgBaseInventoryEpc msg) {
        if(mSettingsService != null){
            String tagFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
            if (!TextUtils.isEmpty(tagFilter)) {
                try {
                    JSONObject joFilterInfo = new JSONObject(tagFilter);
                    int bank = joFilterInfo.optInt("bank");
                    int iStartAddr = joFilterInfo.optInt("startaddr");
                    String sData = joFilterInfo.optString("fdata");
                    int fbLen = joFilterInfo.optInt("flen", -1); // filter bits len, major-len
                    if(!TextUtils.isEmpty(sData)){
                        if(fbLen == -1) {
                            fbLen = HexUtil.hex2byte(sData).length * 8;
                        }
                    }
                    int isInvt = joFilterInfo.getInt("isInvert");
                    ParamEpcFilter paramEpcFilter = new ParamEpcFilter();
                    if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                        paramEpcFilter.setArea(1);
                    }
                    if (bank == UHFReader.BANK_TYPE.TID.value()) {
                        paramEpcFilter.setArea(2);
                    }
                    if (bank == UHFReader.BANK_TYPE.USER.value()) {
                        paramEpcFilter.setArea(3);
                    }
                    
                    paramEpcFilter.setBitStart(iStartAddr); //-- 匹配起始位地址
                    paramEpcFilter.setBitLength(fbLen); //-- 匹配位长度
                    paramEpcFilter.setHexData(sData); //-- 匹配数据
                    msg.setFilter(paramEpcFilter);
                }catch (Exception e){
                    Log.w(TAG, "---addReadTagFilterData, failed.", e);
                }
            }
        }
    }
    
    /**
     * Same TAG_FILTER translation, applied to write messages, with the byte count taken from
     * UHFReader.Str2Hex.
     */
    private void addWriteTagFilterData(MsgBaseWriteEpc msg) {
        if(mSettingsService != null){
            String tagFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
            if (!TextUtils.isEmpty(tagFilter)) {
                try {
                    JSONObject joFilterInfo = new JSONObject(tagFilter);
                    int bank = joFilterInfo.optInt("bank");
                    int iStartAddr = joFilterInfo.optInt("startaddr");
                    String sData = joFilterInfo.optString("fdata");
                    int fbLen = 0;
                    if(!TextUtils.isEmpty(sData)){
                            fbLen = UHFReader.Str2Hex(sData).length * 8;
                    }
                    int isInvt = joFilterInfo.getInt("isInvert");
                    ParamEpcFilter paramEpcFilter = new ParamEpcFilter();
                    if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                        paramEpcFilter.setArea(1);
                    }
                    if (bank == UHFReader.BANK_TYPE.TID.value()) {
                        paramEpcFilter.setArea(2);
                    }
                    if (bank == UHFReader.BANK_TYPE.USER.value()) {
                        paramEpcFilter.setArea(3);
                    }
                    
                    paramEpcFilter.setBitStart(iStartAddr); //-- 匹配起始位地址
                    paramEpcFilter.setBitLength(fbLen); //-- 匹配位长度
                    paramEpcFilter.setHexData(sData); //-- 匹配数据
                    msg.setFilter(paramEpcFilter);
                }catch (Exception e){
                    Log.w(TAG, "---addWriteTagFilterData, failed.", e);
                }
            }
        }
    }

    /**
     * Creates the client without opening it, so nothing talks to the module until connect. ready()
     * must also run before stop requests can be handled.
     */
    public NationRFIDSerialAdapter(Context context, UHFSettingService settingsService, ResultSender sendService) {
        mContext = context;
        mClient = new GClient();
        mSettingsService = settingsService;
        mResultSender = sendService;
    }
    
    /**
     * The settings service receives this adapter to apply its stored parameters. Only an exception
     * maps to IO_ERR.
     */
    private UHFReader.READER_STATE doInitReaderParams() {
        try {
            mSettingsService.effectParams(this);
            return READER_STATE.OK_ERR;
        } catch (Exception e) {
            return READER_STATE.IO_ERR;
        }
    }

    /**
     * Synchronizes on the same monitor as startTagInventory, LockTag and writeTagData. It stops
     * inventory before cutting power and closing the port, but leaves mConnected for the caller to
     * clear. When not connected it simply returns OK_ERR.
     */
    private UHFReader.READER_STATE doPowerOff() {
        synchronized (this) {
            if (this.isConnected()) {
                doStopReading();
                PowerSwitch.powerOff();
                return mClient.close() ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;
            } else {
                return READER_STATE.OK_ERR;
            }
        }
    }

    /**
     * On failure the port is closed, so the next attempt starts from a closed client.
     */
    private UHFReader.READER_STATE doPowerOn(String devPath) {
        UHFReader.READER_STATE res = initReader(devPath);
        if (res != READER_STATE.OK_ERR) {
            mClient.close();
        }
        return res;
    }

    /**
     * Restores module defaults and then deletes the saved settings, so that the reconnect below
     * (whose connect ends with the settings service applying stored parameters) starts from the
     * defaults. It returns true only when the reconnect succeeds. If the module restores its
     * defaults but clearing the saved settings fails, the method returns false even though the
     * module has already changed.
     */
    private boolean doResetDefaultSettings() {
        if (!mConnected) {
            return false;
        }
        byte rtCode = -1;
        READER_STATE result = READER_STATE.CMD_FAILED_ERR;
        MsgAppRestoreDefault msg = new MsgAppRestoreDefault();
        mClient.sendSynMsg(msg);
        rtCode = msg.getRtCode();
        String rtMsg = msg.getRtMsg();
        String.format("---doResetDefaultSettings, Module-restore default; rtCode:=[%d], rtMsg:=[%s]", rtCode, rtMsg);
        if (rtCode == 0) {
            //-- 模块恢复默认成功, 需删除保存的设置参数.
            try {
                if (mSettingsService.clearSavedUHFSettings()) {
                    //-- "删除已保存设置参数" 成功, 关闭串口并重新加电连接.
                    doPowerOff();
                    // doPowerOff leaves mConnected untouched, so it is cleared here before
                    // reconnecting.
                    mConnected = false;
                    // doPowerOff cut the power, and connect's power-on step only opens the port,
                    // so power must be restored explicitly here.
                    PowerSwitch.powerOn();
                    result = connect(this.mDevPath);
                    result.name();
                }
            } catch (Exception e) {
                Log.w(TAG, "---doResetDefaultSettings, reconnect failed.", e);
            }
        }
        result.name();
        boolean rsuccess = (result == READER_STATE.OK_ERR);
        return rsuccess;
    }
    
    /**
     * Runs on the stop-handler thread, in doPowerOff and in the restart handler. If the module
     * rejects the stop, nothing changes: the state stays READING and the inventory callback stays
     * attached.
     */
    private boolean doStopReading() {
        //停止盘存
        MsgBaseStop msgBaseStop = new MsgBaseStop();
        mClient.sendSynMsg(msgBaseStop);
        boolean res = msgBaseStop.getRtCode()==0 ? true : false;
        if (res) {
            // Detaches sendResult from the client, so tag reports no longer reach the result
            // sender once the stop is accepted.
            mClient.onTagEpcLog = null;
            mStartReadTime = 0;
            mForceStoped = true; //-- Must be false other where.
            mReadingState = ReadingState.IDLE;
        }
        
        return res;
    }
    
    /**
     * Starts continuous inventory. It refuses with IO_ERR while a single-tag read is pending,
     * because both use the same client callbacks. A stop is sent first so the module is idle
     * before the new command.
     */
    private READER_STATE doTagInventory() {
        if(mSingleTagReading){
            return READER_STATE.IO_ERR;
        }
        
        READER_STATE res = READER_STATE.IO_ERR;
        MsgBaseInventoryEpc msg = null;
        // The callback is attached before the command goes out, so the first reports reach
        // sendResult. The end-of-inventory handler is cleared, so the single-read completion
        // handler does not stay attached.
        mClient.onTagEpcLog = mTagInventoryCallback;
        mClient.onTagEpcOver = null;
    
        mClient.sendSynMsg(new MsgBaseStop());
        msg = new MsgBaseInventoryEpc();
        msg.setAntennaEnable(1L);
        msg.setInventoryMode(1);
        //-- 添加附带读取数据
        addEmbededData(msg);
        //-- 添加盘存任务标签过滤数据
        addReadTagFilterData(msg);
        //添加快速模式
        addInvetoryFastId(msg);
        
        // Timestamp taken before sending, so the bundles of even the earliest reports carry it.
        mStartReadTime = System.currentTimeMillis();
        mClient.sendSynMsg(msg);
        // If the command is rejected, the reading state is left unchanged and the inventory
        // callback stays attached.
        if (msg.getRtCode() == 0) {
            res = READER_STATE.OK_ERR;
            mReadingState = ReadingState.READING;
        }
        return res;
    }

    /**
     * Opens the serial port and confirms that a module answers. A path without ":" is tried with
     * each probe rate in turn: "/dev/ttyX" becomes "/dev/ttyX:115200", then "/dev/ttyX:460800".
     * The rate travels inside the device string, and the separate baudrate argument is 0 in both
     * branches. On success it sets the model string and mConnected and returns OK_ERR; otherwise
     * it returns UNKNOWN_READER_TYPE.
     */
    private UHFReader.READER_STATE initReader(String devPath) {
        int baudrate = 0;
        READER_STATE res = READER_STATE.UNKNOWN_READER_TYPE;
        try {
            boolean isInited = false;
            byte rtCode = -1;
            String sResult = "";
            if (!devPath.contains(":")) {
                String[] bds = new String[]{BAUDRATE_115200, BAUDRATE_460800};
                for(String s : bds) {
                    String dev = devPath + ":" + s;
                    isInited = mClient.openAndroidSerial(dev, baudrate);
                    if(isInited) {
                        MsgAppGetBaseVersion msg = new MsgAppGetBaseVersion();
                        mClient.sendSynMsg(msg);
                        // An open port is not enough: the module must also answer a version query,
                        // otherwise the port is closed and the next rate is tried.
                        isInited = msg.getRtCode() == 0;
                    }
                    String log = "---initReader, Open serial, dev:=[" + dev + "]," +
                            "suc:=[" + isInited + "]";
                    if(isInited) {
                        break;
                    } else {
                        mClient.close();
                    }
                }
            }else{
                // "/dev/ttyMSM0:9600" bauadrate.
                isInited = mClient.openAndroidSerial(devPath, baudrate);
                if (!isInited) {
                    mClient.close();
                }
                String log = "---initReader, Open serial, dev:=[" + devPath + "]," +
                        "suc:=[" + isInited + "]";
            }
            if (isInited) {
                MsgAppGetReaderInfo msg = new MsgAppGetReaderInfo();
                mClient.sendSynMsg(msg);
                rtCode = msg.getRtCode();
                if(rtCode != 0){
                    String.format("---initReader, get read base-versions failed; rtCode:=[%d]," +
                            "rtMsg:=[%s]", rtCode, msg.getRtMsg());
                    mUHFDeviceModel = "";
                }else {
                    String strSerialno = msg.getReaderSerialNumber();
                    sResult = "---initReader, read serialNum:=[" + strSerialno + "]";
                    // An empty serial, or one of five characters or fewer, gives the fixed default
                    // model. Otherwise the first five characters are used, so "ABCDE12345" yields
                    // "ABCDE".
                    if(TextUtils.isEmpty(strSerialno) || strSerialno.length( ) <= 5) {
                        mUHFDeviceModel = "N6110";
                    } else {
                        mUHFDeviceModel = strSerialno.substring(0, 5);
                    }
                    mConnected = true;
                    res = READER_STATE.OK_ERR;
                }
            } else {
                mUHFDeviceModel = "";
            }
        } catch (Exception e) {
            Log.w(TAG, "Init reader faild.", e);
        }
        return res;
    }
    
    
    /**
     * Re-parses TAG_EMBEDEDDATA on every call, and sendResult calls it up to three times per tag.
     * It returns true only when a positive bytecnt is configured for exactly this bank. Any parse
     * error yields false.
     */
    private boolean isEmbededEnable( UHFReader.BANK_TYPE bankType) {
        try{
            if (mSettingsService == null) {
                return false;
            }
            String embededData = mSettingsService.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", "");
            if (TextUtils.isEmpty(embededData)) {
                return false;
            }
            JSONObject joEmbededData = new JSONObject(embededData);
            int bank = joEmbededData.optInt("bank");
            String sAccessPwd = joEmbededData.optString("accesspwd");
            int byteCnt = joEmbededData.optInt("bytecnt");
            int startaddr = joEmbededData.optInt("startaddr");
            if (byteCnt <= 0) {
                return false;
            }
            if(bank == bankType.value()){
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }
    
    /**
     * Builds up to four lines: base versions, compile time, serial number and power-on time, each
     * separated by "\n", with no newline after the last. A failed version query omits the first
     * line. A failed reader-info query returns only what was gathered, possibly "".
     */
    private String load_Hardware_Module_Info() {
        String sHardwareInfo = "";
        MsgAppGetBaseVersion msg = new MsgAppGetBaseVersion();
        mClient.sendSynMsg(msg);
        if(msg.getRtCode() == 0) {
            sHardwareInfo += ("Base versions: " + msg.getBaseVersions() + "\n");
        }
        
        MsgAppGetReaderInfo infoMsg = new MsgAppGetReaderInfo();
        mClient.sendSynMsg(infoMsg);
        if(infoMsg.getRtCode() != 0) {
            String rtMsg = infoMsg.getRtMsg();
            return sHardwareInfo;
        }
        
        String strSerialno = "";
        String strCompTimes = "";
        String strPwrOnTimes = "";
    
        strSerialno = infoMsg.getReaderSerialNumber();
        strCompTimes = infoMsg.getBaseCompileTime();
        strPwrOnTimes = infoMsg.getFormatPowerOnTime();
        sHardwareInfo += "Base compile time: " + strCompTimes + "\n";
        sHardwareInfo += "Serial number: " + strSerialno + "\n";
        sHardwareInfo += "Power on time: " + strPwrOnTimes;
        return sHardwareInfo;
    }
    
    /**
     * Reads the module's region index and expands it to the frequency list via FrequencyUtils. It
     * then maps each hop-table cursor to its entry in that list, where each cursor is an index
     * into allFreq. Dots are removed, so an entry such as "920.125" becomes "920125", and the
     * entries are passed to converToString with "," as separator. It returns null when the region
     * query fails.
     */
    private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
        String strHopTables = null;
        
        MsgBaseGetFreqRange msgGetFrequency = new MsgBaseGetFreqRange();
        mClient.sendSynMsg(msgGetFrequency);
        if (msgGetFrequency.getRtCode() == 0) {
            int rangeIndex = msgGetFrequency.getFreqRangeIndex();
            List<String> allFreq = FrequencyUtils.indexGetFre(rangeIndex);
            String.format("--Hopping-Table: allFreq:=[%s]", Arrays.toString(allFreq.toArray(new String[]{})));
            MsgBaseGetFrequency msgGetHopTable = new MsgBaseGetFrequency();
            mClient.sendSynMsg(msgGetHopTable);
            
            List<String> usedFreq = new ArrayList<String>();
            if (msgGetHopTable.getRtCode() == 0) {
                List<Integer> listCursor = msgGetHopTable.getListFreqCursor();
                String.format("--Hopping-Table: listCursor:=[%s]",
                        Arrays.toString(listCursor.toArray(new Integer[]{})));
                for (int iFreqCursor: listCursor) {
                    String sFreqCursor = allFreq.get(iFreqCursor);
                    usedFreq.add(sFreqCursor);
                }
            }
            // An empty hop table, or a failed hop-table query, falls back to every frequency of
            // the region.
            if(usedFreq.isEmpty()){
                //-- No hopping-table read back: use all frequencies of the range.
                usedFreq.addAll(allFreq);
            }
            List<String> listHopTables  = new ArrayList<>();
            for (String s : usedFreq) {
                listHopTables.add(s.replace(".", ""));
            }
            String[] strings = listHopTables.toArray(new String[]{ "0" });
            strHopTables = UHFConstants.converToString(strings, ",");
        }
        return strHopTables;
    }
    
    /**
     * Returns Mapper.Region.mapInvert of a region code derived from the module's range index, as a
     * string. It returns null when the range query fails.
     */
    private String load_PARAM_FREQUENCY_REGION_Module() {
        String sRegion = null;
        MsgBaseGetFreqRange msgGetFrequency = new MsgBaseGetFreqRange();
        mClient.sendSynMsg(msgGetFrequency);
        if(msgGetFrequency.getRtCode() != 0) {
            String rtMsg = msgGetFrequency.getRtMsg();
            return sRegion;
        }
        
        int rgIndex = msgGetFrequency.getFreqRangeIndex();
        byte region = 0;
        // Indices 0, 1 and 2 give 10, index 4 gives 7, and index 3 and any other index give 0.
        switch (rgIndex) {
            case 0:
            case 1:
            case 2:
                region = 10;
                break;
            case 3:
                region = 0;
                break;
            case 4:
                region = 7;
                break;
            default:
                region = 0;
                break;
        }
    
        sRegion = Mapper.Region.mapInvert(region) + "";
        return sRegion;
    }
    
    /**
     * Converts the module's power table to the JSON format that set_PARAM_RF_ANTPOWER reads. The
     * module keeps one power per antenna, so readPower and writePower are equal, and enable is set
     * to true. Example: {1=30} becomes [{"antid":1,"readPower":30,"writePower":30,"enable":true}].
     * It returns null on failure or an empty table, and entry order follows Hashtable iteration,
     * not antid.
     */
    private String load_PARAM_RF_ANTPOWER_Module() { //-- Just for getting param.
        String res = null;
        READER_STATE status;
        byte rtCode = -1;
        
        MsgBaseGetPower msgGetPower = new MsgBaseGetPower();
        mClient.sendSynMsg(msgGetPower);
        status = msgGetPower.getRtCode()==0 ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        if (status != READER_STATE.OK_ERR) {
            rtCode = msgGetPower.getRtCode();
            String rtMsg = msgGetPower.getRtMsg();
            String.format("---load_PARAM_RF_ANTPOWER_Module, faild; errorCode:=[%d], rtMsg:=[%s]", rtCode, rtMsg);
        }
        
        if (status == READER_STATE.OK_ERR) {
            Hashtable<Integer, Integer> p = msgGetPower.getDicPower();
            if (p.size() <= 0) {
                return null;
            }
            // 遍历
            JSONArray jsonArray = new JSONArray();
            Set<java.util.Map.Entry<Integer, Integer>> entrys = p.entrySet();
            for (java.util.Map.Entry<Integer, Integer> entry : entrys) {
                int antid = entry.getKey();
                int power = entry.getValue();
                try {
                    JSONObject item = new JSONObject();
                    item.put("antid", antid);
                    item.put("readPower", power);
                    item.put("writePower", power);
                    item.put("enable", true);
                    jsonArray.put(item);
                } catch (Exception e) {
                }
            }
            res = jsonArray.toString();
        }
        return res;
    }
    
    /**
     * Converts library tag reports into TagInfo objects and hands them to the result sender with
     * the inventory start time. Null or empty input sends nothing. Slots for null reports, or for
     * reports whose conversion throws, stay null in the array that is sent.
     */
    private void sendResult(LogBaseEpcInfo[] tagInfos) {
        if (tagInfos == null || tagInfos.length == 0) {
            return;
        }
    
        LogBaseEpcInfo[] clones = Arrays.copyOf(tagInfos, tagInfos.length);
        TagInfo[] uhfTagInfos = new TagInfo[clones.length];
        for (int i = 0; i < clones.length; i++) {
            LogBaseEpcInfo logBaseEpcInfo = clones[i];
            if(logBaseEpcInfo==null) {
                continue;
            }
            try {
                TagInfo.SL_TagProtocol tagProtocol = TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
                byte[] tidData = null;
                // The setting names one bank, so at most one branch matches. Whichever bank's
                // bytes it reads are passed in the TagInfo tid field.
                if(isEmbededEnable(UHFReader.BANK_TYPE.TID)){
                    tidData = logBaseEpcInfo.getbTid();
                }else if(isEmbededEnable(UHFReader.BANK_TYPE.USER)){
                    tidData = logBaseEpcInfo.getbUser();
                }else if(isEmbededEnable(UHFReader.BANK_TYPE.RESERVED)){
                    tidData = logBaseEpcInfo.getbRes();
                }
                short tidLen = (short) (tidData==null ? 0: tidData.length);
                byte[] epcBankBuffer =logBaseEpcInfo.getbEpc();
                byte[] epcBank = epcBankBuffer;
                short epcBankLen = (short) (epcBank==null ? 0 : epcBank.length);
                // byteValue keeps only the low 8 bits, so a PC of 0x3000 becomes 0x00.
                byte[] pc = {logBaseEpcInfo.getPc().byteValue()};
                byte[] crc = {logBaseEpcInfo.getCrc().byteValue()};
                Long centerFreq = logBaseEpcInfo.getFrequencyPoint();
                int fFreq = centerFreq == null ? 0 : centerFreq.intValue();
                int rssiTemp = calculateRssi(logBaseEpcInfo.getRssi());
                byte antId = (byte) logBaseEpcInfo.getAntId();
                // The int cast keeps the low 32 bits of the epoch milliseconds, so the value wraps
                // and can be negative.
                int time = (int) System.currentTimeMillis();
                
                int phase = logBaseEpcInfo.getPhase();
                uhfTagInfos[i] = new TagInfo(antId, fFreq, time, tidLen, tidData, null, epcBankLen, pc, crc, epcBank, phase, tagProtocol, 1, rssiTemp);
            }catch (Exception e) {
                Log.w(TAG, "Parse taginfo failed.", e);
            }
        }
    
        Bundle ext = new Bundle();
        ext.putLong("extra_start_reading_time", mStartReadTime);
        mResultSender.sendResult(uhfTagInfos, ext);
    }
    
    /**
     * Converts a comma list of dot-less frequencies into hop-table cursors for the current region
     * and turns automatic hopping off. Example: "920125,920625" becomes "920.125" and "920.625",
     * whose positions in the region's list are sent. A failed region query returns IO_ERR, and any
     * exception returns INVALID_PARA.
     */
    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String sValue) {
        if(TextUtils.isEmpty(sValue)){
            return READER_STATE.INVALID_PARA;
        }
        
        try {
            //-- get param: freq-range index.
            MsgBaseGetFreqRange msgGetFreqRange = new MsgBaseGetFreqRange();
            mClient.sendSynMsg(msgGetFreqRange);
            int iRange = msgGetFreqRange.getFreqRangeIndex();
            if(msgGetFreqRange.getRtCode() != 0) {
                String rtMsg = msgGetFreqRange.getRtMsg();
                return READER_STATE.IO_ERR;
            }
    
            List<String> range = FrequencyUtils.indexGetFre(iRange);
            String[] frequency = sValue.split(",");
    
            //-- 补上小数点, 与频点列表格式一致
            String sCursor;
            Integer iCursor;
            List<Integer> setFrequency = new ArrayList<Integer>();
            for (String s : frequency) {
                // Inserts a dot after the first three digits, matching the list format: "920125"
                // becomes "920.125".
                sCursor = s.replaceAll("(\\d{3})(\\d{3})", "$1.$2");
                iCursor = range.indexOf(sCursor);
                setFrequency.add(iCursor);
            }
    
            //-- set param.
            MsgBaseSetFrequency msgSetFrequency = new MsgBaseSetFrequency();
            msgSetFrequency.setAutomatically(false);
            msgSetFrequency.setListFreqCursor(setFrequency);
            mClient.sendSynMsg(msgSetFrequency);
            int rtCode = msgSetFrequency.getRtCode();
            if (rtCode != 0) {
                String rtMsg = msgSetFrequency.getRtMsg();
                String.format("---set_FREQUENCY_HOPTABLE, failed. sValue:=[%s], rtMsg:=[%s]", sValue, rtMsg);
            } else {
                String.format("---set_FREQUENCY_HOPTABLE, success. sValue:=[%s]", sValue);
            }
            return (rtCode == 0) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }catch (Exception e){
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }
        
        return READER_STATE.INVALID_PARA;
    }
    
    /**
     * Maps a numeric region code to a module range index: 1 maps to 3, 6 and 10 both map to 0, and
     * 8 maps to 4. Any other code, a null value or non-digits return INVALID_PARA without
     * contacting the module.
     */
    private UHFReader.READER_STATE set_FREQUENCY_REGION(String sValue) {
        try {
            if((sValue == null) || !TextUtils.isDigitsOnly(sValue)){
                return  READER_STATE.INVALID_PARA;
            }
            int region = Integer.parseInt(sValue);
            int rgIndex = -1;
            switch (region) {
                case 1:
                    rgIndex = 3;
                    break;
                case 6:
                    rgIndex = 0;
                    break;
                case 8:
                    rgIndex = 4;
                    break;
                case 10:
                    rgIndex = 0;
                    break;
            }
            if (rgIndex == -1) {
                return READER_STATE.INVALID_PARA;
            }
    
            MsgBaseSetFreqRange msgSetFreqRange = new MsgBaseSetFreqRange();
            msgSetFreqRange.setFreqRangeIndex(rgIndex);
            mClient.sendSynMsg(msgSetFreqRange);
            int rtCode = msgSetFreqRange.getRtCode();
            if (rtCode != 0) {
                String rtMsg = msgSetFreqRange.getRtMsg();
            }
            return (rtCode == 0) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }catch (Exception e){
            Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
        }
    
        return READER_STATE.INVALID_PARA;
    }
    
    /**
     * Turns a policy number into four writes through the settings service, stopping at the first
     * result that is not OK. The option argument is not read. Policy 1 writes qValue 1, session
     * "6" and target "0"; policy 2 writes 1, "1" and "0"; any other policy writes 0, "2" and "2".
     * The last write stores Q "-1" in every case. The qValue goes to the POTL_GEN2_SESSION key and
     * sSession to the POTL_GEN2_TAGENCODING key.
     */
    private UHFReader.READER_STATE set_INV_POLICY(String option, String sValue) {
        if(!TextUtils.isDigitsOnly(sValue)) {
            return READER_STATE.INVALID_PARA;
        }
        
        int policy = Integer.parseInt(sValue);
        int qValue = 1;
        String sSession = "1";
        String sTarget = "1";
        switch (policy) {
            case 1:
                sSession = "6";
                sTarget = "0";
                break;
            case 2:
                sSession = "1";
                sTarget = "0";
                break;
            default:
                qValue = 0;
                sSession = "2";
                sTarget = "2";
                break;
        }
    
        READER_STATE res = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(qValue));
        res = (res == READER_STATE.OK_ERR) ? mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", sSession) : res;
        res = (res == READER_STATE.OK_ERR) ? mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sTarget) : res;
        res = (res == READER_STATE.OK_ERR) ? mSettingsService.setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", "-1") : res;
        return res;
    }
    
    /**
     * GetTagData saves the target setting here before forcing it to "2" and restores it
     * afterwards. "-1" means no value was found, and in that case nothing is restored.
     */
    private String sTargetBeforeSingleRead = "-1";
    
    /**
     * Monitor shared by GetTagData and the single-read callback. GetTagData waits on it, and the
     * callback calls notifyAll on it once it has stored data.
     */
    private Object mSingleTagReadLock = new Object();
    /**
     * Bank requested by the current single read, NONE otherwise. It decides which bytes the
     * callback keeps.
     */
    private UHFReader.BANK_TYPE mSingleTagReadBank = UHFReader.BANK_TYPE.NONE;
    /**
     * Bytes from the first tag report of a single read, null until one arrives. GetTagData resets
     * it before and after each read.
     */
    private byte[] mSingleTagData = null;
    /**
     * The single-read callback ignores reports unless this is true.
     */
    private boolean mSingleTagReading = false;
    /**
     * Continuous-inventory handler. It forwards each report as a one-element batch.
     */
    private final HandlerTagEpcLog mTagInventoryCallback = new HandlerTagEpcLog() {
        @Override
        public void log(String readerName, LogBaseEpcInfo info) {
            sendResult(new LogBaseEpcInfo[] { info });
        }
    };
    /**
     * Keeps only the first report: once mSingleTagData is set, later reports return early. The
     * default branch, which covers EPC, uses getbEpcData, the data read through ParamEpcReadEpc.
     * An exception is swallowed with the data still null, so GetTagData waits out its full
     * timeout.
     */
    private final HandlerTagEpcLog mTagSingleReadCallback = new HandlerTagEpcLog() {
        public void log(String readerName, LogBaseEpcInfo info) {
            if(!mSingleTagReading) {
                return;
            }
            synchronized (mSingleTagReadLock) {
                try {
                    if (mSingleTagData != null) {
                        return;
                    }
                    byte[] bytes = null;
                    switch (mSingleTagReadBank) {
                        case TID: {
                            bytes = info.getbTid();
                            break;
                        }
                        case USER: {
                            bytes = info.getbUser();
                            break;
                        }
                        case RESERVED: {
                            bytes = info.getbRes();
                            break;
                        }
                        default: {
                            bytes = info.getbEpcData();
                            break;
                        }
                    }
                    mSingleTagData = bytes;
                    mSingleTagReadLock.notifyAll();
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * End-of-inventory handler for single reads. It detaches itself and clears the pending flag,
     * which lets continuous inventory start again.
     */
    private final HandlerTagEpcOver mSingleTagReadOverCallback = new HandlerTagEpcOver() {
        @Override
        public void log(String readerName, LogBaseEpcOver info) {
            mClient.onTagEpcOver = null;
            mSingleTagReading = false;
        }
    };
    /**
     * Reads cnt units from bank at address ptr on the first tag found and returns a copy of the
     * bytes. It returns null when not connected, when the command is rejected, when no tag answers
     * within the wait, or when the data is empty. The units are whatever the ParamEpcRead* classes
     * take, which addEmbededData fills with word counts. The final stop and the target restore run
     * after the monitor is released.
     */
    @Override
    public byte[] GetTagData(int bank, int ptr, int cnt, String epcStr) {
        byte[] res = null;
        synchronized (mSingleTagReadLock) {
            if (!mConnected) {
                Log.w(TAG, "GetTagData failed, reader is not connect.");
                return null;
            }
    
            // This flag makes doTagInventory refuse to start. mSingleTagReadOverCallback clears
            // it, or the code below when the module rejects the command, so continuous inventory
            // stays refused until the module reports the end of this inventory.
            mSingleTagReading = true;
            mSingleTagData = null;
            mSingleTagReadBank = UHFReader.BANK_TYPE.valueOf(bank);
            MsgBaseInventoryEpc msg = null;
            // Both callbacks are cleared before the stop and installed only after it, so reports
            // from a continuous inventory running up to the stop are not taken as the single-read
            // result.
            mClient.onTagEpcLog = null;
            mClient.onTagEpcOver = null;
    
            mClient.sendSynMsg(new MsgBaseStop());
            // Marks the adapter idle directly, because this stop does not go through
            // doStopReading.
            mReadingState = ReadingState.IDLE;
            mClient.onTagEpcLog = mTagSingleReadCallback;
            mClient.onTagEpcOver = mSingleTagReadOverCallback;
            msg = new MsgBaseInventoryEpc();
            msg.setAntennaEnable(1L);
            msg.setInventoryMode(1);
    
            if (mSingleTagReadBank == UHFReader.BANK_TYPE.EPC) {
                msg.setReadEpc(new ParamEpcReadEpc(ptr, cnt));
                String.format("---GetTagData, startaddr:=[%d], blkcnt:=[%d]", ptr, cnt);
            }
            if (mSingleTagReadBank != UHFReader.BANK_TYPE.EPC) {
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.TID) {
                    msg.setReadTid(new ParamEpcReadTid(ptr, cnt));
                }
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.USER) {
                    msg.setReadUserdata(new ParamEpcReadUserdata(ptr, cnt));
                }
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.RESERVED) {
                    msg.setReadReserved(new ParamEpcReadReserved(ptr, cnt));
                }
                // For non-EPC banks, epcStr is sent as the access password. It is ignored for the
                // EPC bank.
                if (!TextUtils.isEmpty(epcStr)) {
                    msg.setHexPassword(epcStr);
                }
            }
            //-- 命令执行超时时间
            msg.setTimeout(1000);
            //-- 添加盘存任务标签过滤数据
            addReadTagFilterData(msg);
    
            //-- 读标签前先保存目标参数, 读完后再恢复原值.
            sTargetBeforeSingleRead = mSettingsService.getParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "-1");
            try {
                // The target is forced to "2" through the settings service for the duration of the
                // read.
                mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "2");
                mClient.sendSynMsg(msg, 0);
                if(msg.getRtCode() == 0) {
                    // wait releases mSingleTagReadLock, so the callback can enter its synchronized
                    // block, store the data and notify. When the data has already arrived, the
                    // wait is skipped. 1500 ms is longer than the 1000 ms command timeout set
                    // above.
                    if (mSingleTagData == null) {
                        mSingleTagReadLock.wait(1500);
                    }
                    if (mSingleTagData != null && mSingleTagData.length > 0) {
                        res = Arrays.copyOf(mSingleTagData, mSingleTagData.length);
                    }
                } else {
                    mClient.onTagEpcOver = null;
                    mSingleTagReading = false;
                }
            } catch (Exception e) {
                Log.w(TAG, "---GetTagData failed.", e);
            } finally {
                mSingleTagData = null;
                mSingleTagReadBank = UHFReader.BANK_TYPE.NONE;
                if (res != null && res.length > 0) {
                    String sHexTagData = HexUtil.bytesToHexString(res);
                    String bank_String = UHFReader.BANK_TYPE.valueOf(bank).name();
                    String.format("---GetTagData, sHexTagData:=[%s], bank:=[%s]", sHexTagData, bank_String);
                } else {
                    String bank_String = UHFReader.BANK_TYPE.valueOf(bank).name();
                    String.format("---GetTagData, sHexTagData:=[%s], bank:=[%s]", "", bank_String);
                }
            }
        }
    
        //-- Post: 同时恢复目标参数为 sTargetBeforeSingleRead.
        mClient.sendSynMsg(new MsgBaseStop());
        // Restores the saved target only when one was captured.
        if (!"-1".equals(sTargetBeforeSingleRead)) {
            mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sTargetBeforeSingleRead);
        }
        return res;
    }
    /**
     * The antenna argument is ignored; this delegates to GetTagData, and every ...ByAnt variant
     * here likewise drops its antenna.
     */
    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int startaddr, int length, String epcStr) {
        return GetTagData(bank, startaddr, length, epcStr);
    }
    
    
    /**
     * Locks or unlocks one memory object of a tag, with epcStr sent as the access password. An
     * empty epcStr returns INVALID_PARA. Kill password, access password and banks 1 to 3 map to
     * areas 0 to 4. UNLOCK, LOCK, PERM_UNLOCK and PERM_LOCK map to modes 0, 1, 2 and 3. Example:
     * LOCK_OBJECT_BANK3 with PERM_LOCK sends area 4 and mode 3, and any unmapped value returns
     * INVALID_PARA.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int bank, int lockType, String epcStr) {
        synchronized (this) {
            if (!mConnected) {
                Log.w(TAG, "LockTag failed, reader is not connect.");
                return READER_STATE.INVALID_READER_HANDLE;
            }
            
            if (TextUtils.isEmpty(epcStr)) {
                return READER_STATE.INVALID_PARA;
            }
            
            int area = -1;
            if (bank == UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) {
                area = 0;
            }
    
            if (bank == UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) {
                area = 1;
            }
    
            if (bank == UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) {
                area = 2;
            }
    
            if (bank == UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) {
                area = 3;
            }
            if (bank == UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) {
                area = 4;
            }
    
            int mode = -1;
            if (lockType == UHFReader.Lock_Type.UNLOCK.value()) {
                mode = 0;
            }
    
            if (lockType == UHFReader.Lock_Type.LOCK.value()) {
                mode = 1;
            }
    
            if (lockType == UHFReader.Lock_Type.PERM_LOCK.value()) {
                mode = 3;
            }
    
            if (lockType == UHFReader.Lock_Type.PERM_UNLOCK.value()) {
                mode = 2;
            }
            if(area == -1 || mode == -1) {
                return READER_STATE.INVALID_PARA;
            }
            
            MsgBaseLockEpc msg = new MsgBaseLockEpc();
            msg.setAntennaEnable(1L);
            msg.setArea(area);
            msg.setMode(mode);
            msg.setHexPassword(epcStr);
            // 添加锁定任务标签过滤数据
            addLockTagFilterData(msg);
            mClient.sendSynMsg(msg);
            byte rtCode = msg.getRtCode();
            String bank_name = UHFReader.Lock_Obj.valueOf(bank).name();
            String lock_type_name = UHFReader.Lock_Type.valueOf(lockType).name();
            String rtMsg = msg.getRtMsg();
            String.format("---LockTag, bank:=[%s], lock_type:=[%s], rtMsg:=[%s]", bank_name, lock_type_name, rtMsg);
            return (rtCode == 0) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }
    }
    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int bank, int lockType, String epcStr) {
        return LockTag(bank, lockType, epcStr);
    }
    
    /**
     * Converts a raw RSSI to -39.9 + 6·log2(rssi/190), truncated toward zero by the int cast.
     * Example: 190 gives -39, 380 gives -33 and 760 gives -27. Zero gives negative infinity, which
     * the cast turns into Integer.MIN_VALUE.
     */
    public int calculateRssi(double rssiNum) {
        int r = (int) (-39.9 + 6 * (Math.log(rssiNum / 190)) / Math.log(2));
        return r;
    }
    
    /**
     * Order of steps: check the module type, open and verify the port, record the path, then apply
     * stored parameters. The parameter step's result is returned, so an IO_ERR there still leaves
     * the adapter connected.
     */
    @Override
    public READER_STATE connect(String devPath) {
    
        if(!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        
        UHFReader.READER_STATE result = doPowerOn(devPath);
        if (result == READER_STATE.OK_ERR) {
            mDevPath = devPath;
            mConnected = true;
            result = doInitReaderParams();
        } // end of if.
        result.name();
        return result;
    }

    /**
     * Disconnects if needed, quits both handler threads and drops the state listener.
     */
    @Override
    public void destroy() {
        if(mConnected) {
            disconnect();
        }
        if(mStopInventoryHandlerThread != null){
            mStopInventoryHandlerThread.quitSafely();
        }
        if(mInventoryIntervalHandlerThread != null){
            mInventoryIntervalHandlerThread.quitSafely();
        }
        mOnUHFDeviceStateChangeListener = null;
    }

    /**
     * Sends a kill command, with accessPwd as the kill credential, to antenna mask 1L, adding the
     * stored tag filter. Unlike LockTag and writeTagData, this does not synchronize on this
     * object.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String accessPwd) {
        final long callingId = Binder.clearCallingIdentity();
        if (!mConnected) {
            Log.w(TAG, "destroyTag failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        if (TextUtils.isEmpty(accessPwd)) {
            return READER_STATE.INVALID_PARA;
        }
    
        MsgBaseDestroyEpc msg = new MsgBaseDestroyEpc();
        msg.setAntennaEnable(1L);
        msg.setHexPassword(accessPwd);
        // 添加销毁任务标签过滤数据
        addDestroyTagFilterData(msg);
        mClient.sendSynMsg(msg);
        byte rtCode = msg.getRtCode();
        String rtMsg = msg.getRtMsg();
        String.format("---destroyTag, rtMsg:=[%s]", rtMsg);
    
        return (rtCode == 0) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant, String authPwd) {
        return destroyTag(authPwd);
    }

    /**
     * On success it also quits both handler threads. ready() must run again after a later connect,
     * or stop requests posted to the quit looper are dropped.
     */
    @Override
    public READER_STATE disconnect() {
        READER_STATE result = doPowerOff();
        if (result == READER_STATE.OK_ERR) {
            mDevPath = "";
            mConnected = false;
            try{
                if(mStopInventoryHandlerThread != null){
                    mStopInventoryHandlerThread.quitSafely();
                }
                if(mInventoryIntervalHandlerThread != null){
                    mInventoryIntervalHandlerThread.quitSafely();
                }
            }catch (Exception e){
            }
        }
        result.name();
        return result;
    }
    
    /**
     * Streams a firmware file to the module in numbered 256-byte packets and broadcasts ROM_UPDATE
     * intents whose progress and state extras track the run. It needs an active connection and a
     * recorded device path, and returns INVALID_PARA if the file does not exist. Packet 0 starts
     * the upgrade, packets 1..n carry the data, and packet 0xFFFFFFFF ends it, after which the
     * module is reset. It returns OK_ERR only when the final packet is accepted.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String filePath) {
        READER_STATE result = READER_STATE.UNKNOWN_READER_TYPE;
        if(TextUtils.isEmpty(mDevPath) || !mConnected) {
            return result;
        }
    
        File file = new File(filePath);
        if(!file.exists()) {
            return READER_STATE.INVALID_PARA;
        }
    
        String UHF_ROM_UPGRADE = "com.elmeno.intent.action.ROM_UPDATE";
        Intent gunSaveIntent = new Intent(UHF_ROM_UPGRADE);
        gunSaveIntent.putExtra("progress", 0);
        gunSaveIntent.putExtra("state", "processing");
        mContext.sendBroadcast(gunSaveIntent);
        result = READER_STATE.IO_ERR;
    
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            long totalLen = file.length();
            int cacheLen = 256;
            byte[] buff = new byte[cacheLen];
        
            MsgUpgradeBaseband msg = new MsgUpgradeBaseband();
            msg.setPacketNumber(0L);
            // The start packet is retried once before the upgrade is reported as failed.
            mClient.sendSynMsg(msg);
            //-- 首次失败时重发一次.
            if(msg.getRtCode() != 0) {
                mClient.sendSynMsg(msg);
            }
    
            if(msg.getRtCode() != 0) { //-- 升级启动失败.
                gunSaveIntent.putExtra("state", "fail");
                mContext.sendBroadcast(gunSaveIntent);
                return READER_STATE.IO_ERR;
            }
            //-- 开始升级.
            long index = 1;
            int totalWritten = 0;
            while(true) {
                int iReadCnt = is.read(buff);
                if (iReadCnt == -1) {
                    break;
                }
                msg.setPacketNumber(index);
                // The last short chunk is copied to its exact size, so a 600-byte file goes out as
                // 256, 256 and 88 bytes.
                msg.setPacketContent(iReadCnt == cacheLen ? buff : Arrays.copyOf(buff, iReadCnt));
                mClient.sendSynMsg(msg);
                // A packet counts only when the module accepts it and echoes the same packet
                // number. rtCode is then set to -1, and a mismatch sets it to -2, which is the
                // marker the code checks after the loop.
                if(msg.getRtCode() == 0 && (msg.getPacketNumber() == index)) {
                    msg.setRtCode((byte) -1);
                    index++;
                } else {
                    msg.setRtCode((byte) -2);
                    String.format("---doUpdateFirmware, write data bytes error, write-bytecnt:=[%d],read-bytecnt:=[%d],rtMsg:=[%s]",
                            index, msg.getPacketNumber(), msg.getRtMsg());
                    break;
                }
                totalWritten += iReadCnt;
                // Percentage of the file sent so far: 300 of 600 bytes gives 50.
                int writted = (int)( ((float)(totalWritten) / totalLen)*100 );
                Message mcg = new Message();
                mcg.what = 1;
                mcg.arg1 = writted;
                gunSaveIntent.putExtra("progress", writted);
                gunSaveIntent.putExtra("state", "processing");
                mContext.sendBroadcast(gunSaveIntent);
            }
            // Skipped only after a packet failure. An empty file goes straight to the final
            // packet.
            if(msg.getRtCode() != -2) {
                // 0xFFFFFFFF (4294967295) with no content marks the end of the data.
                msg.setPacketNumber(Long.parseLong("FFFFFFFF", 16));
                msg.setPacketContent(null);
                mClient.sendSynMsg(msg);
                // 重启激活
                if(msg.getRtCode() != 0){
                    gunSaveIntent.putExtra("state", "fail");
                    mContext.sendBroadcast(gunSaveIntent);
                }else {
                    gunSaveIntent.putExtra("state", "ok");
                    mContext.sendBroadcast(gunSaveIntent);
                    result = READER_STATE.OK_ERR;
                    // Waits 2 s after the module accepts the end packet, then sends a reset.
                    Thread.sleep(2000);
                    mClient.sendSynMsg((new MsgAppReset()));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "---doUpdateFirmware, failed.", e);
            gunSaveIntent.putExtra("state", "fail");
            mContext.sendBroadcast(gunSaveIntent);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        String sResult = (result == READER_STATE.OK_ERR) ? "success" : "fail";
    
        return result;
    }
    
    /**
     * Returns the settings service's stored values, not live module values, and null if reading
     * them throws.
     */
    @Override
    public Map<String, Object> getAllParams() {
        try{
            return mSettingsService.getAllSettings();
        }catch (Exception e){
            Log.w(TAG, "Get all params  failed.", e);
        }
        return null;
    }
    
    /**
     * Returns null while disconnected.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if(!mConnected) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }
    
    /**
     * Reads each key live from the module where a branch handles it, otherwise returns defVal. The
     * key checks are independent ifs, not an else chain. A null paramKey throws at the first
     * paramKey.equals call, and the catch then returns whatever value holds.
     */
    @SuppressLint("LongLogTag")
    @Override
    public String getParam(String paramKey, String paramName, String defVal) {
        String value = defVal;
        try {
            if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            }else if ("INV_FIELD_FREQUENCE".equals(paramKey) && "PARAM_INV_FIELD_FREQUENCE".equals(paramName)) {
            }else if ("IS_PLAID_MODE".equals(paramKey)) {
                value = defVal;
                // Plaid mode is "1" when the first power in the table's iteration order exceeds
                // 33, and "0" otherwise, including when the query fails.
                value = "0";
                MsgBaseGetPower msgGetPower = new MsgBaseGetPower();
                mClient.sendSynMsg(msgGetPower);
                byte rtCode = msgGetPower.getRtCode();
                if(rtCode == 0) {
                    Hashtable<Integer, Integer> p = msgGetPower.getDicPower();
                    int entLen = p.size();
                    int power33 = (entLen > 0) ? (p.entrySet().iterator().next().getValue()) : -1;
                    if(power33 > 33){
                        value = "1";
                    }
                }
            }
            
            if ("RF_MAXPOWER".equals(paramKey)) {
                // Falls back to 33 when the capability query fails. The same maximum fills both
                // array slots, so a maximum of 30 becomes converToString of {30, 30}.
                int maxPower = 33;
                value = defVal;
                
                MsgBaseGetCapabilities msgGetCapabilities = new MsgBaseGetCapabilities();
                mClient.sendSynMsg(msgGetCapabilities);
                int rtCode = msgGetCapabilities.getRtCode();
                
                if (rtCode == 0) {
                    int[] values = { msgGetCapabilities.getMaxPower(), msgGetCapabilities.getMaxPower() };
                    maxPower = values[0];    //-- 取阅读器天线通道能力对应的最大值.
                } else {
                    String rtMsg = msgGetCapabilities.getRtMsg();
                }
                value = UHFConstants.converToString(new int[] { maxPower, maxPower });
            }
            if ("RF_ANTPOWER".equals(paramKey)) {
                //-- load configured ant power.
                value = load_PARAM_RF_ANTPOWER_Module();
                String.format("---getParam, get Ant-power sPower:=%s", value);
            }
            
            // BB区设置; 频率，Q等获取方式.
            if(paramKey.equals("POTL_GEN2_SESSION")){
                MsgBaseGetBaseband msgGetBaseBand = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgGetBaseBand);
                int rtCode = msgGetBaseBand.getRtCode();
                if (rtCode == 0) {
                    value = String.valueOf(msgGetBaseBand.getSession());
                } else {
                    String rtMsg = msgGetBaseBand.getRtMsg();
                }
            }
            if(paramKey.equals("POTL_GEN2_Q")){
                MsgBaseGetBaseband msgGetBaseBand = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgGetBaseBand);
                int rtCode = msgGetBaseBand.getRtCode();
                if (rtCode == 0) {
                    int getIntQValue = 1;
                    if(rtCode == 0){
                        getIntQValue = msgGetBaseBand.getqValue();
                    }
                    // Undoes setParam's mapping of -1 to 4, so module value 4 reads back as "-1"
                    // while 0..3 and 5..15 pass through.
                    getIntQValue = (getIntQValue == 4) ? -1 : getIntQValue;
                    value = String.valueOf(getIntQValue);   //-- 0-15, 4表示动态Q.
                } else {
                    String rtMsg = msgGetBaseBand.getRtMsg();
                }
            }
            if(paramKey.equals("POTL_GEN2_TAGENCODING")){
                MsgBaseGetBaseband msgGetBaseBand = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgGetBaseBand);
                int rtCode = msgGetBaseBand.getRtCode();
                if (rtCode == 0) {
                    // Returns the raw base speed. setParam's mapping of 8..12 to 10..13 and 255 is
                    // not reversed here, so setting 8 reads back as "10".
                    int mode = msgGetBaseBand.getBaseSpeed();
                    value = String.valueOf(mode); 
                } else {
                    String rtMsg = msgGetBaseBand.getRtMsg();
                }
            }
            if(paramKey.equals("POTL_GEN2_TARGET")){
                int target = 0;
                MsgBaseGetBaseband msgGetBaseBand = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgGetBaseBand);
                int rtCode = msgGetBaseBand.getRtCode();
                if (rtCode != 0) {
                    String rtMsg = msgGetBaseBand.getRtMsg();
                    String.format("---getParam, get target failed, rtMsg:=[%s]", rtMsg);
                } else {
                    int targetInModule = msgGetBaseBand.getInventoryFlag();
                    // Module values above 2 read back as 2. A failed query yields "0".
                    target = (targetInModule > 2) ? 2 : targetInModule;
                    String.format("---getParam, get target; target-module:=[%d], target:=[%d]", targetInModule,
                            target);
                }
                value = String.valueOf(target);
            }
            // Filter and embedded-read settings are not held by the module. TAG_FILTER returns
            // defVal and TAG_EMBEDEDDATA returns "".
            if ("TAG_FILTER".equals(paramKey)) {
                value = defVal;
            }
            if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                value = "";
            }
            
            if ("READER_CONN_ANTS".equals(paramKey)) {
                value = "";
            }
            
            if ("READER_IP".equals(paramKey)) {
                value = "";
            }
    
            if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
                // A read of this key posts an inventory stop as a side effect and returns defVal.
                stopTagInventory();
            }
            if ("FREQUENCY_REGION".equals(paramKey)) {
                //-- load configured region.
                value = load_PARAM_FREQUENCY_REGION_Module(); //-- come from device.
                String.format("---getParam, Get region, sRegion:=[%s]", value);
            }
            if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
                value = load_PARAM_FREQUENCY_HOPTABLE_Module();
            }
            if("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) {
                //-- Get max-ants count.
                int maxLen = 1;
                MsgBaseGetCapabilities msgGetCapabilities = new MsgBaseGetCapabilities();
                mClient.sendSynMsg(msgGetCapabilities);
                int rtCode = (int)msgGetCapabilities.getRtCode();
                if(rtCode == 0) {
                    maxLen = msgGetCapabilities.getAntennaCount();
                    // A reported count of zero or less becomes "1". On a failed query, "1" is
                    // returned only when defVal is empty.
                    value = maxLen > 0 ? String.valueOf(maxLen) : "1";
                } else {
                    if (TextUtils.isEmpty(defVal)) {
                        value = "1";
                    }
                    String rtMsg = msgGetCapabilities.getRtMsg();
                }
            }
            if("REGION_CERTIFICATION".equals(paramKey)){
            }
            if ("MODULE_INFO".equals(paramKey)) {
                value = load_Hardware_Module_Info();
                String.format("module_info:[%s]end", value);
            }
            if("TEMPTURE".equals(paramKey)){
            }
        } catch (Exception e) {
            Log.w(TAG, "Get param failed, paramKey : " + paramKey + " , paramName : " + paramName, e);
        }
        
        return value;
    }
    
    @Override
    public String getUHFDeviceModel() {
        return mUHFDeviceModel;
    }

    /**
     * Builds the info lazily. While disconnected loadModuleInfo yields null, so the next call
     * tries again.
     */
    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        if(mModuleInfo == null) {
            loadModuleInfo();
        }
        return mModuleInfo;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Same as isConnected: no hardware probe is made.
     */
    @Override
    public boolean isDeviceAvailable() {
        return mConnected;
    }

    @Override
    public boolean isInInventory() {
        return (mConnected && mReadingState == ReadingState.READING);
    }

    /**
     * On one device family, the first configured UHFConfigInfo seeds the info. Otherwise an empty
     * UHFModuleInfo is used. The derived model string is then copied in, and the result is cached
     * in mModuleInfo.
     */
    @Override
    public UHFModuleInfo loadModuleInfo() {
        if(!mConnected) {
            return null;
        }
        UHFModuleInfo ui = null;
        if(UHFConstants.isNewlandPDA()) {
            //-- Use configured module information.
            List<UHFConfigInfo> uhfConfigInfos = UHFConstants.getNewlandUHFConfigs();
            if(uhfConfigInfos != null && uhfConfigInfos.size() > 0) {
                UHFConfigInfo uc = uhfConfigInfos.get(0);
                ui = new UHFModuleInfo(uc);
            } else {
                ui = new UHFModuleInfo();
            }
        }else {
            ui = new UHFModuleInfo();
        }
        ui.moduleType = getUHFDeviceModel();
        UHFConstants.getDeviceAliaName(ui.moduleType);
        mModuleInfo = ui;
        return ui;
    }

    
    /**
     * Must run before stopTagInventory and before the restart handler is used. It starts two
     * foreground-priority handler threads and binds a handler to each looper.
     */
    @Override
    public void ready() {
        mStopInventoryHandlerThread = new HandlerThread("SenderHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
        mStopInventoryHandlerThread.start();
        mStopInventoryHandler = new StopInventoryHandler(mStopInventoryHandlerThread.getLooper());
        
        mInventoryIntervalHandlerThread = new HandlerThread("InventoryIntervalHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
        mInventoryIntervalHandlerThread.start();
        mInventoryIntervalHandler = new OperateHandler(mInventoryIntervalHandlerThread.getLooper());
    }
    
    /**
     * Wraps doResetDefaultSettings, turning any exception into false.
     */
    @Override
    public boolean restoreDefaultSettings() {
        Log.w(TAG, "##--- Enter restore default settings...");
        try {
            return doResetDefaultSettings();
        }catch (Exception e){
            Log.w(TAG, "unRegister listener failed.", e);
        }
        return false;
    }

    @Override
    public void setBatteryTemperature(int temperature) {
        super.setBatteryTemperature(temperature);
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(
            IOnUHFDeviceStateChangeListener l) {
        mOnUHFDeviceStateChangeListener = l;
    }

    /**
     * Sends one setting to the module according to paramKey. It returns UNKNOWN_READER_TYPE while
     * disconnected and INVALID_PARA for keys with no handling. Exceptions, including a value that
     * does not parse, are swallowed and return the state reached before the throw.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (!mConnected) {
            Log.w(TAG, "---setparam, failed: reader is not connect.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        
        byte rtCode = -1;
        READER_STATE res = READER_STATE.INVALID_PARA;
        try {
            // BB区设置; 频率，Q等.
            if (paramKey.equals("POTL_GEN2_SESSION")) {
                // Only the first number of a comma list is used.
                int[] mInventoryFlags = UHFConstants.convertToIntArray(sValue, ",");
                MsgBaseSetBaseband msgSetBaseBand = new MsgBaseSetBaseband();
                msgSetBaseBand.setSession(mInventoryFlags[0]);
                mClient.sendSynMsg(msgSetBaseBand);
                res = ((msgSetBaseBand.getRtCode() == 0) ? OK_ERR : IO_ERR);
                if(msgSetBaseBand.getRtCode() != 0) {
                    String rtMsg = msgSetBaseBand.getRtMsg();
                }
            }
            if (paramKey.equals("POTL_GEN2_Q")) {
                int iQvalue = UHFConstants.convertToIntArray(sValue, ",")[0];
                // -1 is sent as 4, and values outside 0..15 after that leave INVALID_PARA without
                // sending. For example, "-1" sends Q 4 and "16" sends nothing.
                iQvalue = (iQvalue == -1) ? 4 : iQvalue;
                if(iQvalue >= 0 && iQvalue <= 15) {
                    MsgBaseSetBaseband msgSetBaseBand = new MsgBaseSetBaseband();
                    msgSetBaseBand.setqValue(iQvalue);
                    mClient.sendSynMsg(msgSetBaseBand);
                    res = ((msgSetBaseBand.getRtCode() == 0) ? OK_ERR : IO_ERR);
                    if(msgSetBaseBand.getRtCode() != 0) {
                        String rtMsg = msgSetBaseBand.getRtMsg();
                    }
                }
            }
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
            }
            if (paramKey.equals("RF_ANTPOWER")) {
                res = set_PARAM_RF_ANTPOWER(sValue);
            }
            // The filter, embedded-read and FAST_ID values are read from the settings service each
            // time a message is built, so these keys only report OK_ERR.
            if (paramKey.equals("TAG_FILTER")) {
                res = OK_ERR;
            }
            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                res = OK_ERR;
            }
            if (paramKey.equals("TAG_INVPOTL")) {
            }
            if(paramKey.equals("READER_IS_CHK_ANT")) {
            }
            if(paramKey.equals("READER_IP")) {
            }
            if(paramKey.equals("FREQUENCY_REGION")) {
                res = set_FREQUENCY_REGION(sValue);
            }
            if(paramKey.equals("FREQUENCY_HOPTABLE")) {
                res = set_FREQUENCY_HOPTABLE(sValue); //-- set_FREQUENCY_HOPTABLE.
            }
            if(paramKey.equals("POTL_GEN2_TAGENCODING")) {
                MsgBaseSetBaseband msgSetBaseBand = new MsgBaseSetBaseband();
                int iFreqCursor = UHFConstants.convertToIntArray(sValue, ",")[0];
                // Values 8 to 11 are sent as 10 to 13, value 12 is sent as 255, and any other
                // value is sent as is.
                switch (iFreqCursor) {
                    case 8:
                        msgSetBaseBand.setBaseSpeed(10);
                        break;
                    case 9:
                        msgSetBaseBand.setBaseSpeed(11);
                        break;
                    case 10:
                        msgSetBaseBand.setBaseSpeed(12);
                        break;
                    case 11:
                        msgSetBaseBand.setBaseSpeed(13);
                        break;
                    case 12:
                        msgSetBaseBand.setBaseSpeed(255);
                        break;
                    default:
                        msgSetBaseBand.setBaseSpeed(iFreqCursor);
                        break;
                }
                mClient.sendSynMsg(msgSetBaseBand);
                rtCode = msgSetBaseBand.getRtCode();
                String rtMsg = msgSetBaseBand.getRtMsg();
                String.format("---setParam, set RF-Mode, rtCode:=[%d], rtMsg:=[%s]", (int)rtCode, rtMsg);
                res = ((rtCode == 0) ? OK_ERR : IO_ERR);
            }
            if(paramKey.equals("POTL_GEN2_BLF")) {
            }
            if(paramKey.equals("POTL_GEN2_WRITEMODE")) {
            }
            if(paramKey.equals("POTL_GEN2_TARGET")) {
                // Values above 2 are clamped to 2, so "3" sends 2.
                int iFlag = Math.min(UHFConstants.convertToIntArray(sValue, ",")[0], 2);
                MsgBaseSetBaseband msgSetBaseBand = new MsgBaseSetBaseband();
                msgSetBaseBand.setInventoryFlag(iFlag);
                mClient.sendSynMsg(msgSetBaseBand);
                rtCode = msgSetBaseBand.getRtCode();
                String rtMsg = msgSetBaseBand.getRtMsg();
                String.format("---setParam, set target failed, target:=[%s], rtCode:=[%d], rtMsg:=[%s]",
                        sValue, (int)rtCode, rtMsg);
                res = ((rtCode == 0) ? OK_ERR : IO_ERR);
            }
            if(paramKey.equals("TAGDATA_UNIQUEBYANT")) {
            }
            if(paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
            }
            if(paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
            }
            if(paramKey.equals("RF_HOPTIME")) {
            }
            if(paramKey.equals("RF_LBT_ENABLE")) {
            }
            if(paramKey.equals("POTL_GEN2_TARI")) {
            }
            if(paramKey.equals("TAG_SEARCH_MODE")) {
            }
            if(paramKey.equals("INV_SMART_MODE_PARAMS")) { 
                if(UHFConstants.isSIM7100(mUHFDeviceModel)){
                }else {
                }
            }
            if(paramKey.equals("INV_QUICK_MODE")) {
            }
            if(paramKey.equals("INV_QUICK_MODE_EX")) {
            }
            if(paramKey.equals("INV_POLICY")) {
                res = set_INV_POLICY("PARAM_INV_POLICY", sValue);
            }
            if(paramKey.equals("FIRMWARE_UPDATE")) {
                // The firmware update holds this object's monitor for the whole transfer, which
                // blocks inventory start, lock and write calls until it finishes.
                synchronized (this) {
                    res = doUpdateFirmware(sValue);
                }
            }
            if(paramKey.equals("FAST_ID")) {
            	res = OK_ERR;
            }
        } catch (Exception e) {
        }
        
        String res_name = res.name();
        String.format("---setParam, paramKey:=[%s], subParamName:=[%s], sValue:=[%s], state:=[%s]",
                paramKey, paramName, sValue, res_name);
        return res;
    }

    /**
     * Returns OK_ERR without a new command when already reading. Otherwise it resets mForceStoped
     * and starts inventory under this object's monitor.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        synchronized (this) {
            if (!mConnected) {
                Log.w(TAG, "Reader is disconnect,can't start inventory.");
                return READER_STATE.INVALID_READER_HANDLE;
            }
            if(mReadingState == ReadingState.READING) {
                return READER_STATE.OK_ERR;
            }
            mForceStoped = false;
            return doTagInventory();
        }
    }

    /**
     * The stop is only posted to the stop-handler thread. OK_ERR comes back before the module has
     * stopped, so isInInventory can still report true briefly.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        if (!mConnected) {
            Log.w(TAG, "Reader is disconnect,can't stop inventory.");
            return READER_STATE.INVALID_READER_HANDLE;
        } else {
            mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
            
        }
        mInvPercent = 0;
        return READER_STATE.OK_ERR;
    }

    /**
     * Writes dataBuffer as hex to bank at startaddr, with epcStr as the access password and the
     * stored tag filter. Around the write, the tag-encoding setting is set to "1" through the
     * settings service and restored afterwards unless "-1" was read. It returns OK_ERR or IO_ERR
     * from the module's reply.
     */
    @Override
    public READER_STATE writeTagData(int bank, int startaddr, byte[] dataBuffer, String epcStr) {
        READER_STATE res;
        if (!mConnected) {
            Log.w(TAG, "writeTagData failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        } else {
            synchronized (this) {
                //-- 在写标签时, 如果设置了RF_mode参数, 则修改参数, 完成时恢复原值.
                sRF_modeBeforeSingleWrite = mSettingsService.getParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "-1");
                mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "1");
                byte rtCode = -1;
                if (TextUtils.isEmpty(epcStr)) {
                    // An empty password is sent as "00000000".
                    epcStr = "00000000";
                }
                String sData = HexUtil.bytesToHexString(dataBuffer);
                MsgBaseWriteEpc msg  = new MsgBaseWriteEpc();
                msg.setAntennaEnable(1L);
                // The bank value is passed straight through as the area, unlike LockTag, which
                // maps its values first.
                msg.setArea(bank);
                msg.setStart(startaddr);
                msg.setHexWriteData(sData);
                msg.setHexPassword(epcStr);
                // 添加写标签任务标签过滤数据
                addWriteTagFilterData(msg);
                mClient.sendSynMsg(msg);
                rtCode = msg.getRtCode();
                
                res = (rtCode == 0) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
                //-- 恢复原值;
                if(!"-1".equals(sRF_modeBeforeSingleWrite)) {
                    mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", sRF_modeBeforeSingleWrite);
                }
                String bank_name = UHFReader.BANK_TYPE.valueOf(bank).name();
                String res_name = res.name();
                if(rtCode != 0){
                    String rtMsg = msg.getRtMsg();
                }
            }
        }
        return res;
    }
    
    /**
     * Tag-encoding setting saved by writeTagData before it forces "1". "-1" means no value was
     * found, and then nothing is restored.
     */
    private String sRF_modeBeforeSingleWrite = "-1";
    // 写标签数据
    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int startaddr, byte[] dataBuffer, String authPwd) {
        return writeTagData(bank, startaddr, dataBuffer, authPwd);
    }
    
    /**
     * Writes the new EPC at start address 2 of the EPC bank, the position after the CRC and PC
     * words in Gen2 word addressing.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] dataBuffer, String authPwd) {
        if (!mConnected) {
            Log.w(TAG, "writeTagEpcEx failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        UHFReader.BANK_TYPE bank = UHFReader.BANK_TYPE.EPC;
        int startaddr = 2;
        return writeTagData(bank.value(), startaddr, dataBuffer, authPwd);
    }
    
    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] dataBuffer, String authPwd) {
        return writeTagEpcEx(dataBuffer, authPwd);
    }
    
    /**
     * Reset to 0 by stopTagInventory.
     */
    private int mInvPercent = 0;
    
    /**
     * Runs doStopReading on the stop-handler thread, so the synchronous stop message does not
     * block the caller. Any other message code is ignored.
     */
    public class StopInventoryHandler extends Handler {
        public static final int MSG_STOP_INVENTORY = 1;
        
        public StopInventoryHandler (Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if(msg.what != MSG_STOP_INVENTORY) {
                return;
            }
            doStopReading();
        }
    }
    
    /**
     * Restarts inventory on its own thread by stopping, pausing and starting again. Exceptions are
     * swallowed.
     */
    public class OperateHandler extends Handler {
        public static final int MSG_RESTART_INVENTORY = 1;
        
        public OperateHandler (Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_RESTART_INVENTORY) {
                try {
                    doStopReading();
                    // Gives the module 200 ms between the stop and the new inventory command.
                    Thread.sleep(200);
                    doTagInventory();
                } catch (Exception e) {
                }
            }
        }
    }
}
