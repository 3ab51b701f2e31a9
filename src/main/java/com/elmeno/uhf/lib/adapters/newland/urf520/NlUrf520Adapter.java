/*
 * Drives a network UHF reader reached at an "ip[:port]" address and exposes it through the
 * UHFBaseAdapter operations. Each call builds a URF520CMDs or TagOperation request on the shared
 * mCommunication, sends it, and parses the reply with a matching Bean class; a result byte equal
 * to SUCC becomes OK_ERR and anything else IO_ERR. connect must succeed first, since every command
 * uses the communication object it creates, and tag read, write, lock, kill and EPC-write calls
 * also need a filter set through setParam with TAG_FILTER. Inventory runs a TagsPool loop on its
 * own thread that reads the communication's ring buffer and passes results to mResultSender until
 * stopTagInventory stops it.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import util.StringHelper;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper.Silion2URF520;
import com.elmeno.uhf.lib.adapters.newland.Mapper.URF520;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter holds one connection plus the filter, region and inventory state as plain instance
 * fields, so every method below works against whatever the last connect, TAG_FILTER or region call
 * left there.
 */
@Deprecated
public class NlUrf520Adapter extends UHFBaseAdapter {
    private static final String TAG = NlUrf520Adapter.class.getSimpleName();
    /**
     * Set by connect from Communication2.getIns and put back to null when the model query fails;
     * every request object is built on it, so calls made before a successful connect hand null to
     * those requests.
     */
    ICommunication mCommunication;
    /**
     * Host and port split from the connect argument; getConnectionInfo joins them again as
     * "ip:port", and disconnect clears both.
     */
    String mIP;
    String mPort;
    /**
     * Used as the port when the connect argument has no colon.
     */
    final String DEFAULT_PORT = "80";
    final String IP_PORT_SPLITTER = ":";
    /**
     * Turns true only when connect gets a non-empty model name back, and false again on a failed
     * connect or on disconnect.
     */
    private boolean isConnected = false;
    /**
     * Replaced by every startTagInventory; stopTagInventory stops only the most recent pool.
     */
    TagsPool mTagsPool;
    /**
     * Reflects start and stop calls only; it is set without checking the module's reply.
     */
    private boolean isInv = false;
    /**
     * These three filters come from one selectTag call: kill and inverted are built on top of
     * mTagFilterSingle, so they all describe the same bank, address and data.
     */
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    private TagOperation.TagOperationFilterKill mTagFilterKill;
    private TagOperation.TagOperationFilter mTagFilterSingle;
    /**
     * Region number on the adapter side (1, 6, 8, 10 or 255 from getCurrRegion, or whatever
     * URF520.mapFreqRegion returns after a set); getRegionFreqs picks its hop table by it, and the
     * initial 0 selects china1 there.
     */
    private int mCurrRegion;
    /**
     * FREQUENCY_HOPTABLE overwrites this from the stored settings just before sending, so its
     * initial value is only used if nothing sets it first.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    /**
     * Sent as the access password whenever the caller's password is null or empty.
     */
    private final byte[] DEFAULT_PWD_0 = new byte[]{0, 0, 0, 0};
    /**
     * Result byte that every set, filter and enable reply is compared with; any other value is
     * reported as IO_ERR.
     */
    private final byte SUCC = 0x06;
    /**
     * Fixed hop tables that getRegionFreqs returns for FREQUENCY_HOPTABLE reads; they are not read
     * from the module, so a table written through setParam does not show up here.
     */
    int[] northAmerica = new int[]{915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750,
            917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750,
            905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750,
            919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};
    int[] europe3 = new int[]{865700, 866300, 866900, 867500};
    int[] china1 = new int[]{920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625, 922875, 923125,
            923375, 923625, 923875, 924125, 924375};
    int[] china2 = new int[]{841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875,
            842875, 844125, 843375, 844375, 842375};
    /**
     * Table returned for region 255.
     */
    int[] all = new int[]{840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000,
            960000};
    private Context mCtx;
    /**
     * Stored settings: connect passes this adapter to effectParams after a successful connect,
     * getAllParams returns its map, and FREQUENCY_HOPTABLE takes the region from it.
     */
    private final UHFSettingService mSettingsService;

    /**
     * Opens nothing; the reader is only reached after connect.
     */
    public NlUrf520Adapter(Context ctx, UHFSettingService settingService, ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingService;
        mResultSender = resultSender;
    }

    /**
     * Sends the enable or disable request and returns the parsed result byte for the caller to
     * compare with SUCC; used by TAG_FILTER with PARAM_CLEAR and to turn filtering off after a
     * failed filter set.
     */
    private byte enableTagFilter(boolean enable) {
        Bean.TagFilterEnable baseBean;
        URF520CMDs.TagFilterEnable baseRequest;
        byte[] respBytes;
        baseRequest = new URF520CMDs.TagFilterEnable(enable, mCommunication);
        respBytes = baseRequest.setResponse();
        new StringBuilder("TagFilterEnable:").append(HexUtil.bytesToHexString(respBytes));
        baseBean = new Bean.TagFilterEnable();
        return baseBean.getResultCode(respBytes);
    }

    /**
     * Reads all antenna powers, keeps one entry through getAntPower1 and returns a one-element
     * JSON array such as [{"antid":"1","readPower":..,"writePower":..}]; antid is always "1" even
     * when the fallback entry belongs to another antenna, the powers become the string "null" when
     * the reply has no entries, and the method returns null on JSONException.
     */
    private String getAntPower() {
        JSONArray apArray;
        JSONObject apObj;
        URF520CMDs.SetGetAntPower baseRequest;
        byte[] respBytes;
        Bean.AntPower aPwr1;
        try {
            baseRequest = new URF520CMDs.SetGetAntPower(null, mCommunication);
            respBytes = baseRequest.getResponse();
            Bean.AntPower aPwrReq = new Bean.AntPower();
            aPwr1 = getAntPower1(aPwrReq.getBean(respBytes));
            String.format("r:%s,w:%s", aPwr1 == null ? "null" : aPwr1.powerR, aPwr1 == null ? "null" : aPwr1.powerW);
            apArray = new JSONArray();
            apObj = new JSONObject();
            apObj.put("antid", "1");
            apObj.put("readPower", aPwr1 == null ? "null" : aPwr1.powerR);
            apObj.put("writePower", aPwr1 == null ? "null" : aPwr1.powerW);
            apArray.put(apObj);
            return apArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定天线的功率
     *
     * @param aPwrRst
     */
    private Bean.AntPower getAntPower1(List<Bean.AntPower> aPwrRst) {
        Bean.AntPower aPwr1 = null;
        // The first entry with antenna number 1 wins and stops the scan.
        for (Bean.AntPower antPower : aPwrRst) {
            String.format("antnum:%d,r:%d,w:%d", antPower.antNumber, antPower.powerR, antPower.powerW);
            if (antPower.antNumber == 1) {
                aPwr1 = antPower;
                break;
            }
        }
        // With no antenna 1 the first entry is used, so null comes back only for an empty list.
        if (aPwr1 == null && aPwrRst.size() > 0) {
            aPwr1 = aPwrRst.get(0);
        }
        return aPwr1;
    }

    /**
     * paramName arrives as a hex string, is turned into raw bytes and sent as is; the raw reply is
     * returned and getParam turns it back into hex.
     */
    private byte[] getCommonCmd(String cmd) {
        new StringBuilder("0x").append(cmd);
        URF520CMDs.CommonCmd baseRequest = new URF520CMDs.CommonCmd(mCommunication);
        byte[] respBytes = baseRequest.sendCMD(HexUtil.hex2byte(cmd), false, false);
        return respBytes;
    }

    /**
     * Converts the module's region code to the adapter's number: 0 gives "1", 1 gives "6", 2 gives
     * "8", 3 gives "10", 4 gives "255", and any other code also gives "8". getParam stores the
     * parsed result in mCurrRegion, so a later FREQUENCY_HOPTABLE read follows it; for example
     * code 1 becomes 6, which getRegionFreqs serves from china1 through its default branch.
     */
    private String getCurrRegion() {
        URF520CMDs.SetGetRegion baseRequest = new URF520CMDs.SetGetRegion(mCommunication);
        byte[] respBytes = baseRequest.getResponse();
        Bean.Region regReq = new Bean.Region();
        Bean.Region regBean = regReq.getBean(respBytes);
        int currRegion = regBean.getRegion();
        if (currRegion == 0)
            return "1";
        else if (currRegion == 1)
            return "6";
        else if (currRegion == 2)
            return "8";
        else if (currRegion == 3)
            return "10";
        else if (currRegion == 4)
            return "255";
        else
            return "8";
    }

    /**
     * Returns the module's RF mode value as a decimal string, with no mapping; setEncoding sends
     * the number back the same way.
     */
    private String getEncoding() {
        URF520CMDs.SetGetRFMode baseRequest;

        byte[] respBytes;
        baseRequest = new URF520CMDs.SetGetRFMode(mCommunication);
        respBytes = baseRequest.getResponse();
        Bean.RFMode baseBean = new Bean.RFMode();
        int mode = baseBean.getBean(respBytes).getV();
        return mode + "";
    }

    /**
     * When the Q mode reply reads 0 this returns "-1" without a second query; setQValue treats the
     * same -1 as a request for QMode.Dynamic. Otherwise a second request reads the Q value and
     * returns it as a string.
     */
    private String getQValue() {
        byte[] respBytes;
        Bean.QMode qMode;
        byte[] respBytes2;
        Bean.QValue qValue;
        URF520CMDs.SetGetQMode baseRequest = new URF520CMDs.SetGetQMode(null, mCommunication);
        respBytes = baseRequest.getResponse();
        qMode = new Bean.QMode();
        if (qMode.getBean(respBytes).getMode() == 0) {
            return "-1";
        }
        URF520CMDs.SetGetQValue baseRequest2 = new URF520CMDs.SetGetQValue(null, mCommunication);
        respBytes2 = baseRequest2.getResponse();
        qValue = new Bean.QValue().getBean(respBytes2);
        qValue.getQ();
        String qs = "" + qValue.getQ();
        return qs;

    }

    /**
     * Regions 8, 1, 10 and 255 have their own tables; region 6, the initial 0 and any unknown
     * number all fall to china1.
     */
    private String getRegionFreqs(int region) {
        String freqs;
        switch (region) {
            case 8:
                freqs = UHFConstants.converToString(europe3);
                break;
            case 1:
                freqs = UHFConstants.converToString(northAmerica);
                break;
            case 10:
                freqs = UHFConstants.converToString(china2);
                break;
            case 255:
                freqs = UHFConstants.converToString(all);
                break;
            default:
                freqs = UHFConstants.converToString(china1);
                break;
        }
        return freqs;

    }

    /**
     * Asks the module for the frequencies of one region and expects getFreqs to hold decimal
     * numbers separated by "|", for example "865700|866300" becomes {865700, 866300}; a null bean
     * gives an empty array, and a non-numeric part throws NumberFormatException.
     */
    private int[] getRegionFromModule(URF520CMDs.FreqRegion freqRegion) {
        URF520CMDs.SetGetRegionFreqs baseRequest;
        byte[] respBytes;
        Bean.Freqs regFreq;
        Bean.Freqs baseBean;
        baseRequest = new URF520CMDs.SetGetRegionFreqs(freqRegion, mCommunication);
        respBytes = baseRequest.getResponse();
        baseBean = new Bean.Freqs();
        baseBean.setFreqRegion(freqRegion);
        regFreq = baseBean.getBean(respBytes);
        if (regFreq == null)
            return new int[0];
        String[] split = regFreq.getFreqs().split("\\|");
        int regionFreqs[] = new int[split.length];
        for (int i = 0; i < regionFreqs.length; i++) {
            regionFreqs[i] = Integer.parseInt(split[i]);
        }
        return regionFreqs;
    }

    /**
     * Reads the session number and returns it as a string through BleResultFormatter.join.
     */
    private String getSession() {
        byte[] respBytes;
        URF520CMDs.SetGetSession baseRequest = new URF520CMDs.SetGetSession(null, mCommunication);
        respBytes = baseRequest.getResponse();
        HexUtil.bytes2BinaryStr(respBytes);
        Bean.Session sessBean = new Bean.Session();
        int session = sessBean.getBean(respBytes).getSession();
        return BleResultFormatter.join(session, "");
    }

    /**
     * Returns the module's target value as a decimal string.
     */
    private String getTarget() {
        URF520CMDs.SetGetTarget baseRequest;
        byte[] respBytes;
        Bean.Target targetBean;
        baseRequest = new URF520CMDs.SetGetTarget(null, mCommunication);
        respBytes = baseRequest.getResponse();
        targetBean = new Bean.Target();
        return "" + targetBean.getBean(respBytes).getT();
    }

    /**
     * Expects JSON with bank, startaddr, fdata and isInvert; only isInvert is required, because
     * getInt throws JSONException (ending in IO_ERR) while the optInt and optString keys fall back
     * to 0 and "". The filter fields are replaced before the module confirms the set, so they keep
     * the new values even when this returns IO_ERR.
     */
    private READER_STATE selectTag(String jsonVal) {
        JSONObject jo;
        int isInvert;
        TagOperation.TagOperationFilterInv tagFilterInvertedOp;
        new StringBuilder("jo value: ").append(jsonVal);
        try {
            if (jsonVal == null) {
                return READER_STATE.IO_ERR;
            }
            jo = new JSONObject(jsonVal);
            int bank = jo.optInt("bank");
            int startAddr = jo.optInt("startaddr");
            String fData = jo.optString("fdata");
            isInvert = jo.getInt("isInvert");

            // Counts bits of filter data from its hex length: "E2001234" has 8 characters, 8 / 2 *
            // 8 = 32; integer division drops an odd last character, so 9 characters also give 32.
            int wordNumber = TextUtils.isEmpty(fData) ? 0
                    : fData.length() / 2 * 8;
            // Filtering is enabled before the parameters are sent, and this reply is not checked;
            // only the later parameter reply decides the result.
            byte[] respBytes = new URF520CMDs.TagFilterEnable(true, mCommunication).setResponse();
            // The single, kill and inverted filters all start from this object. Read, write, lock
            // and EPC write reuse mTagFilterSingle, so TAG_FILTER must be set before any tag
            // operation; until then they return INVALID_PARA (a read returns null).
            mTagFilterSingle = new TagOperation.TagOperationFilter(Silion2URF520.mapAreaFilter(bank),
                    startAddr, wordNumber,
                    HexUtil.hex2byte(fData), DEFAULT_PWD_0);
            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);
            tagFilterInvertedOp = new TagOperation.TagOperationFilterInv(mTagFilterSingle, isInvert != 0);
            mTagFilterInv = tagFilterInvertedOp;
            URF520CMDs.TagFilterParamInv baseRequest = new URF520CMDs.TagFilterParamInv(mTagFilterInv, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.TagFilterParam baseBean;
            int setRet;
            baseBean = new Bean.TagFilterParam();
            setRet = baseBean.getResultCode(respBytes);
            // On a failed parameter set, filtering is switched back off so the module is not left
            // filtering while this returns IO_ERR.
            if (SUCC == setRet) {
                return READER_STATE.OK_ERR;
            } else {
                enableTagFilter(false);
                return READER_STATE.IO_ERR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * True when bank equals the ordinal of some MemoryAreaFilter constant, that is any value from
     * 0 to values().length - 1.
     */
    private boolean verifyBank(int bank) {
        URF520CMDs.MemoryAreaFilter[] memoryAreaFilters = URF520CMDs.MemoryAreaFilter.values();
        for (URF520CMDs.MemoryAreaFilter memoryAreaFilter : memoryAreaFilters) {
            if (memoryAreaFilter.ordinal() == bank)
                return true;
        }
        return false;
    }

    /**
     * Reads through the shared single-tag filter and returns null when no TAG_FILTER has been set.
     * The reply value is treated as hex text: its last readWordCount * 4 characters are kept and
     * decoded, so readWordCount 2 keeps "1234ABCD" and returns {0x12, 0x34, 0xAB, 0xCD}.
     * getTailSubArray throws IllegalArgumentException when readWordCount is 0 or less, or the
     * value is too short.
     */
    @Override
    public byte[] GetTagData(int bank, int startAddr, int readWordCount, String password) {
        byte[] respBytes;
        Bean.TagValueRead baseBean;
        byte[] value;
        TagOperation.TagRead baseRequest;
        byte[] subArray;
        String s1;
        String s2;
        String s3;
        if (mTagFilterSingle == null) return null;
        // The password is written into the shared filter and stays there, so it also applies to
        // later write, lock and EPC-write calls until one of them replaces it.
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        baseRequest = new TagOperation.TagRead(mTagFilterSingle
                , new TagOperation.ReadOperationDetail(URF520.mapMemDetail(bank), startAddr, readWordCount), mCommunication);
        respBytes = baseRequest.setResponse();
        baseBean = new Bean.TagValueRead();
        value = baseBean.getBean(respBytes).getValue();
        subArray = getTailSubArray(value, readWordCount * 4);
        s1 = new String(subArray);
        byte[] hex2byte = HexUtil.hex2byte(s1);
        s2 = HexUtil.bytesToHexString(subArray);
        s3 = HexUtil.bytesToHexString(hex2byte);
        StringHelper.concat("subArray:", s2, ",asc:", s1, ",rst:").append(s3);
        return hex2byte;

    }

    /**
     * antNum is ignored; the read goes through the same filter as GetTagData.
     */
    @Override
    public byte[] GetTagDataByAnt(int antNum, int bank, int startAddr, int readWordCount, String password) {
        return GetTagData(bank, startAddr, readWordCount, password);
    }

    /**
     * Needs TAG_FILTER first; area and type are mapped with Silion2URF520, and only a reply that
     * Bean.TagValueLock reports as success gives OK_ERR.
     */
    @Override
    public READER_STATE LockTag(int area, int type, String password) {
        byte[] accRespBytes;
        Bean.TagValueLock baseBean;
        boolean applyLock;
        TagOperation.TagLock baseRequest;
        if (mTagFilterSingle == null) return READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        HexUtil.bytesToHexString(mTagFilterSingle.pwd);
        baseRequest = new TagOperation.TagLock(mTagFilterSingle,
                new TagOperation.LockOperationDetail(Silion2URF520.mapLockArea(area), Silion2URF520.mapLockType(type)), mCommunication);
        accRespBytes = baseRequest.setResponse();
        baseBean = new Bean.TagValueLock();
        applyLock = baseBean.isSuccess(accRespBytes);
        return applyLock ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE LockTagByAnt(int antNum, int area, int type, String password) {
        return LockTag(area, type, password);
    }

    /**
     * Splits "host:port" at colons, keeps the first two parts and ignores any more; with no colon
     * the port is 80, and a non-numeric port throws NumberFormatException. The product-name query
     * serves as the connection check: an empty name stops and clears the communication, a
     * non-empty one marks the adapter connected and lets the settings service apply stored
     * parameters.
     */
    @Override
    public READER_STATE connect(final String pIP) {
        String[] ipPort;
        ipPort = pIP.split(IP_PORT_SPLITTER);
        final READER_STATE[] connRst = new READER_STATE[]{READER_STATE.IO_ERR};
        if (ipPort == null)
            return connRst[0];
        if (ipPort.length > 1) {
            mIP = ipPort[0];
            mPort = ipPort[1];
        } else if (ipPort.length > 0) {
            mIP = ipPort[0];
            mPort = DEFAULT_PORT;
        }
        mCommunication = Communication2.getIns(mIP, Integer.parseInt(mPort));
        if (mCommunication == null)
            return connRst[0];
        String uhfDeviceModel = getUHFDeviceModel();
        new StringBuilder("uhfDeviceModel:").append(uhfDeviceModel);
        if (TextUtils.isEmpty(uhfDeviceModel)) {
            connRst[0] = READER_STATE.IO_ERR;
            isConnected = false;
            mCommunication.stop();
            mCommunication = null;
        } else {
            connRst[0] = READER_STATE.OK_ERR;
            isConnected = true;
            mSettingsService.effectParams(this);
        }
        return connRst[0];
    }

    /**
     * Does nothing; disconnect is what stops the communication.
     */
    @Override
    public void destroy() {

    }

    /**
     * Uses the kill filter built by the last TAG_FILTER and returns INVALID_PARA without one; the
     * password goes into that filter only, not into mTagFilterSingle.
     */
    @Override
    public READER_STATE destroyTag(String password) {
        byte[] respBytes;
        Bean.TagValueKill baseBean;
        boolean isSucc;
        TagOperation.TagKill baseRequest;
        if (mTagFilterKill == null) return READER_STATE.INVALID_PARA;
        mTagFilterKill.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        baseRequest = new TagOperation.TagKill(mTagFilterKill, new TagOperation.KillOperationDetail(), mCommunication);
        respBytes = baseRequest.setResponse();
        baseBean = new Bean.TagValueKill();
        isSucc = baseBean.isSuccess(respBytes);
        return isSucc ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE destroyTagByAnt(int antNum, String password) {
        return destroyTag(password);
    }

    /**
     * Always returns OK_ERR; the host and port are cleared, so getConnectionInfo has nothing to
     * report afterwards.
     */
    @Override
    public READER_STATE disconnect() {
        isConnected = false;
        // A failed connect, or no connect at all, leaves mCommunication null.
        if (mCommunication != null)
            mCommunication.stop();
        mPort = null;
        mIP = null;
        return READER_STATE.OK_ERR;
    }

    @Override
    public READER_STATE doUpdateFirmware(String firmwareFilePath) {
        return null;
    }

    /**
     * Returns the service's stored settings rather than values read from the module; any exception
     * is logged and gives null.
     */
    @Override
    public Map<String, Object> getAllParams() {
        Map<String, Object> allSettings;
        try {
            allSettings = mSettingsService.getAllSettings();
            return allSettings;
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
        }
        return null;
    }

    /**
     * Null while not connected; otherwise the model name is queried again from the module on each
     * call.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnected) {
            return null;
        }
        return ConnectionInfo.create(mIP + ":" + mPort, 3, getUHFDeviceModel());
    }

    /**
     * Dispatches on paramKey and returns sDefValue for unknown keys. RF_MAXPOWER is fixed at 3300
     * twice and never queried, and FREQUENCY_HOPTABLE reads the cached mCurrRegion, so reading
     * FREQUENCY_REGION first makes the table follow the module. A null paramKey passes the first
     * check and throws NullPointerException at the RF_ANTPOWER comparison.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        String rst;
        StringHelper.concat("paramKey:", paramKey, ",paramName:", paramName, ",sDefValue:").append(sDefValue);
        if ("RF_MAXPOWER".equals(paramKey)) {
            rst = UHFConstants.converToString(new int[]{3300, 3300});
            rst = rst == null ? sDefValue : rst;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            rst = getAntPower();
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            rst = getSession();
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            rst = getQValue();
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            rst = getEncoding();
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            rst = getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            rst = getRegionFreqs(mCurrRegion);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            rst = getCurrRegion();
            // Caches the region number that the next FREQUENCY_HOPTABLE read uses.
            mCurrRegion = Integer.parseInt(rst);
        } else if ("COMMON_CMD".equals(paramKey)) {
            // For COMMON_CMD the paramName argument carries the hex command, not a name.
            byte[] comResp = getCommonCmd(paramName);
            rst = HexUtil.bytesToHexString(comResp);
        } else {
            rst = sDefValue;
        }
        return rst;
    }


    /**
     * Copies the last length bytes, for example length 3 on {1, 2, 3, 4, 5} gives {3, 4, 5};
     * length must be from 1 up to the array length, otherwise IllegalArgumentException.
     */
    public byte[] getTailSubArray(byte[] originalArray, int length) {
        if (length <= 0) {
            throw new IllegalArgumentException("子数组长度必须大于0");
        }
        if (length > originalArray.length) {
            throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        }
        return Arrays.copyOfRange(originalArray, originalArray.length - length, originalArray.length);
    }

    /**
     * Sends the product-name query with no payload and returns the parsed name; connect treats an
     * empty or null result as a failed connection.
     */
    @Override
    public String getUHFDeviceModel() {
        byte[] rst = new URF520CMDs.QueryPdn(mCommunication).getNoData();
        Bean.ProductName prodName = new Bean.ProductName().getBean(rst);
        String productName = prodName.name;
        new StringBuilder("productName:").append(productName);
        return prodName.name;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Mirrors isInv, which the start and stop methods set without checking the module's replies.
     */
    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void ready() {

    }

    @Override
    public boolean restoreDefaultSettings() {
        return false;
    }


    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener onUHFDeviceStateChangeListener) {

    }

    /**
     * Dispatches on pKey; each branch sends one request and maps a SUCC reply to OK_ERR and
     * anything else to IO_ERR, and unknown keys give IO_ERR. A null pKey throws
     * NullPointerException at the first comparison.
     */
    @Override
    public READER_STATE setParam(String pKey, String pName, String sV) {
        READER_STATE readerState;
        byte[] respBytes;
        Bean.Freqs freqsBean;
        StringHelper.concat("pKey:", pKey, ",pN:", pName, ",sV:").append(sV);
        new StringBuilder("pKey:").append(pKey).append(",pName:").append(pName).append(",value:").append(sV);
        boolean tagFilterSucc = pKey.equals("TAG_FILTER");
        if (tagFilterSucc) {
            // PARAM_CLEAR only turns filtering off on the module; the stored filter objects stay,
            // so tag operations still pass their null checks afterwards.
            if ("PARAM_CLEAR".equals(pName)) {
                int enableResult = enableTagFilter(false);
                if (SUCC == enableResult)
                    readerState = READER_STATE.OK_ERR;
                else
                    readerState = READER_STATE.IO_ERR;
            } else
                readerState = selectTag(sV);
        } else if (pKey.equals("RF_ANTPOWER")) {
            readerState = setAntPower(sV);
        } else if (pKey.equals("POTL_GEN2_SESSION")) {
            // Only the first number of the comma list is used, for example "2,0" sends session 2
            // through URF520.mapSession; an empty or unparsable list gives IO_ERR.
            int[] sessI = UHFConstants.convertToIntArray(sV, ",");
            String.format("vA:%s", sessI != null ? sessI.length : "null");
            if (sessI != null && sessI.length > 0) {
                int i = sessI[0];
                URF520CMDs.SetGetSession baseRequest;
                baseRequest = new URF520CMDs.SetGetSession(URF520.mapSession(i), mCommunication);
                respBytes = baseRequest.setResponse();
                Bean.Session sessBean;
                sessBean = new Bean.Session();
                int setRet = sessBean.getResultCode(respBytes);
                if (SUCC == setRet)
                    readerState = READER_STATE.OK_ERR;
                else
                    readerState = READER_STATE.IO_ERR;

            } else
                readerState = READER_STATE.IO_ERR;
        } else if (pKey.equals("POTL_GEN2_Q")) {
            // The first number is passed on, so "-1" selects dynamic Q and any other value a
            // static Q.
            int[] sessI = UHFConstants.convertToIntArray(sV, ",");
            if (sessI != null && sessI.length > 0) {
                readerState = setQValue(sessI[0]);
            } else
                readerState = READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(pKey)) {
            // "1" turns RSSI reporting on and any other integer turns it off; a non-integer throws
            // NumberFormatException.
            boolean rssiOn = Integer.parseInt(sV) == 1;
            URF520CMDs.SetRssiWithTag baseRequest = new URF520CMDs.SetRssiWithTag(rssiOn, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.RSSI rssiBean = new Bean.RSSI();
            int setRet = rssiBean.getResultCode(respBytes);
            if (SUCC == setRet)
                readerState = READER_STATE.OK_ERR;
            else
                readerState = READER_STATE.IO_ERR;
        } else if ("INV_FIELD_FREQUENCE".equals(pKey)) {
            // Same on/off rule as INV_FIELD_RSSI, for reporting the frequency with each tag.
            boolean on = Integer.parseInt(sV) == 1;
            URF520CMDs.SetFreqWithTag baseRequest = new URF520CMDs.SetFreqWithTag(on, mCommunication);
            respBytes = baseRequest.setResponse();
            freqsBean = new Bean.Freqs();
            int setRet = freqsBean.getResultCode(respBytes);
            if (SUCC == setRet)
                readerState = READER_STATE.OK_ERR;
            else
                readerState = READER_STATE.IO_ERR;
        } else if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] sessI = UHFConstants.convertToIntArray(sV, ",");
            if (sessI != null && sessI.length > 0)
                readerState = setEncoding(sessI[0]);
            else
                readerState = READER_STATE.IO_ERR;

        } else if (pKey.equals("POTL_GEN2_TARGET")) {
            int[] sessI = UHFConstants.convertToIntArray(sV, ",");
            if (sessI != null && sessI.length > 0) {
                int i = sessI[0];
                readerState = setTarget(i);
            } else
                readerState = READER_STATE.IO_ERR;
        } else if (pKey.equals("INV_POLICY")) {
            // Text with a sign or other non-digits is rejected as CMD_FAILED_ERR before parsing,
            // so "-1" never reaches setInvMode.
            if (!TextUtils.isDigitsOnly(sV)) {
                readerState = READER_STATE.CMD_FAILED_ERR;
            } else {
                int readPolicy = Integer.parseInt(sV);
                readerState = setInvMode(readPolicy);
            }
        } else if (pKey.equals("FREQUENCY_REGION")) {
            // sV is the adapter's region number; after a confirmed set the reverse mapping is
            // cached in mCurrRegion, so getParam's FREQUENCY_HOPTABLE then uses the new region.
            URF520CMDs.FreqRegion freqRegion = URF520.mapFreqRegion(Integer.parseInt(sV));
            URF520CMDs.SetGetRegion baseRequest = new URF520CMDs.SetGetRegion(freqRegion, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.Region regBean = new Bean.Region();
            int setRet = regBean.getResultCode(respBytes);
            if (SUCC == setRet) {
                mCurrRegion = URF520.mapFreqRegion(freqRegion);
                readerState = READER_STATE.OK_ERR;
            } else {
                readerState = READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("FREQUENCY_HOPTABLE")) {
            // The region sent with the table comes from the stored FREQUENCY_REGION setting, not
            // from mCurrRegion; that stored value must be an Integer, and a missing one throws
            // NullPointerException at intValue. The frequencies are joined with "|" for the
            // request.
            int[] freqsS = UHFConstants.convertToIntArray(sV, ",");
            Map<String, Object> allSettings = mSettingsService.getAllSettings();
            Integer objRegion = (Integer) allSettings.get("FREQUENCY_REGION");
            mCurrRegionEnum = URF520.mapFreqRegion(objRegion.intValue());
            Objects.toString(mCurrRegionEnum);
            String.format(" freqS:%s", freqsS != null ? freqsS.length : "null");
            URF520CMDs.SetGetRegionFreqs baseRequest = new URF520CMDs.SetGetRegionFreqs(mCurrRegionEnum, UHFConstants.converToString(freqsS, "|"), mCommunication);
            respBytes = baseRequest.setResponse();
            freqsBean = new Bean.Freqs();
            int setRet = freqsBean.getResultCode(respBytes);
            if (SUCC == setRet)
                readerState = READER_STATE.OK_ERR;
            else
                readerState = READER_STATE.IO_ERR;
        } else if ("TAG_EMBEDEDDATA".equals(pKey)) {
            // Any non-null sV turns TID reporting on, whatever its content; only null turns it
            // off.
            boolean on = sV != null;
            URF520CMDs.TakeTidWithTag baseRequest = on ? new URF520CMDs.TakeTidWithTag(true, mCommunication) : new URF520CMDs.TakeTidWithTag(false, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.TID tidBean = new Bean.TID();
            int setRet = tidBean.getResultCode(respBytes);
            if (SUCC == setRet)
                readerState = READER_STATE.OK_ERR;
            else
                readerState = READER_STATE.IO_ERR;
        } else if (pKey.equals("INV_CLEAR_CACHE")) {
            readerState = READER_STATE.OK_ERR;
        } else if (pKey.equals("FAST_ID")) {
            readerState = set_FAST_ID_param(sV);
        } else {
            readerState = READER_STATE.IO_ERR;
        }
        return readerState;
    }

    /**
     * "1" enables FastID and any other integer disables it; a non-integer throws
     * NumberFormatException.
     */
    private READER_STATE set_FAST_ID_param(String sV) {
        int fastIDValue = Integer.parseInt(sV);
        URF520CMDs.FastIDEnable baseRequest;
        byte[] respBytes;
        Bean.FastID fastIDBean;
        baseRequest = new URF520CMDs.FastIDEnable((fastIDValue == 1), mCommunication);
        respBytes = baseRequest.setResponse();
        fastIDBean = new Bean.FastID();
        int setRet = fastIDBean.getResultCode(respBytes);
        if (SUCC == setRet)
            return READER_STATE.OK_ERR;
        else
            return READER_STATE.IO_ERR;
    }

    /**
     * The value is sent as the RF mode without mapping, matching how getEncoding returns it.
     */
    private READER_STATE setEncoding(int i) {
        READER_STATE readerState;
        byte[] respBytes;
        URF520CMDs.SetGetRFMode baseRequest;
        baseRequest = new URF520CMDs.SetGetRFMode(i, mCommunication);
        respBytes = baseRequest.setResponse();
        Bean.RFMode rfMode = new Bean.RFMode();
        int setRet = rfMode.getResultCode(respBytes);
        if (SUCC == setRet)
            readerState = READER_STATE.OK_ERR;
        else
            readerState = READER_STATE.IO_ERR;
        return readerState;
    }

    /**
     * The reply is not parsed, so this reports OK_ERR whatever the module answers.
     */
    private READER_STATE setInvMode(int readPolicy) {
        URF520CMDs.SetInvMode baseRequest = new URF520CMDs.SetInvMode(Silion2URF520.mapInvMode(readPolicy), mCommunication);
        baseRequest.setResponse();
        return READER_STATE.OK_ERR;
    }

    /**
     * -1 switches the module to dynamic Q and sends nothing else. Any other value first sets
     * static mode and only after a confirmed reply writes the Q value through URF520.mapQValue; a
     * failed mode set returns IO_ERR without writing the value.
     */
    private READER_STATE setQValue(int i) {
        READER_STATE readerState;
        byte[] respBytes;
        Bean.QValue qValue;
        if (i == -1) {
            URF520CMDs.SetGetQMode baseRequest = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Dynamic, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.QMode qMode;
            qMode = new Bean.QMode();
            int setRet = qMode.getResultCode(respBytes);
            if (SUCC == setRet)
                readerState = READER_STATE.OK_ERR;
            else
                readerState = READER_STATE.IO_ERR;
        } else {
            URF520CMDs.SetGetQMode baseRequest = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Static, mCommunication);
            respBytes = baseRequest.setResponse();
            Bean.QMode qMode = new Bean.QMode();
            int setRet = qMode.getResultCode(respBytes);
            if (SUCC != setRet)
                readerState = READER_STATE.IO_ERR;
            else {
                try {
                    // Short pause between the mode reply and the value request; on interruption it
                    // prints the trace and goes on to send the value.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                URF520CMDs.SetGetQValue baseRequest2 = new URF520CMDs.SetGetQValue(URF520.mapQValue(i), mCommunication);
                respBytes = baseRequest2.setResponse();
                qValue = new Bean.QValue();
                int setRet2 = qValue.getResultCode(respBytes);
                if (SUCC == setRet2)
                    readerState = READER_STATE.OK_ERR;
                else
                    readerState = READER_STATE.IO_ERR;
            }
        }
        return readerState;
    }

    /**
     * The target value is mapped with URF520.mapTarget before sending.
     */
    private READER_STATE setTarget(int i) {
        READER_STATE readerState;
        byte[] respBytes;
        URF520CMDs.SetGetTarget baseRequest;
        baseRequest = new URF520CMDs.SetGetTarget(URF520.mapTarget(i), mCommunication);
        respBytes = baseRequest.setResponse();
        Bean.Target targetBean = new Bean.Target();
        int setRet = targetBean.getResultCode(respBytes);
        if (SUCC == setRet)
            readerState = READER_STATE.OK_ERR;
        else
            readerState = READER_STATE.IO_ERR;
        return readerState;
    }

    /**
     * Expects a JSON array such as [{"antid":1,"readPower":3000,"writePower":3000}]; missing keys
     * become 0 through optInt, an empty array gives IO_ERR, and every entry goes out in one
     * request. A malformed array or element gives IO_ERR through JSONException, but an element
     * that is not an object throws ClassCastException.
     */
    private READER_STATE setAntPower(String sV) {
        JSONArray apArray;
        byte[] respBytes;
        Bean.AntPower aPwrRst;
        URF520CMDs.SetGetAntPower baseRequest;
        try {
            apArray = new JSONArray(sV);
            if (apArray.length() < 1)
                return READER_STATE.IO_ERR;
            ArrayList<Bean.AntPower> powers = new ArrayList<>(4);
            for (int i = 0; i < apArray.length(); i++) {
                JSONObject apObj = (JSONObject) apArray.get(i);
                int antNum = apObj.optInt("antid");
                int r = apObj.optInt("readPower");
                int w = apObj.optInt("writePower");
                powers.add(new Bean.AntPower(antNum, r, w));
            }
            baseRequest = new URF520CMDs.SetGetAntPower(powers, mCommunication);
            respBytes = baseRequest.setResponse();
            aPwrRst = new Bean.AntPower();
            int setRet = aPwrRst.getResultCode(respBytes);
            if (SUCC == setRet) {
                return READER_STATE.OK_ERR;
            } else
                return READER_STATE.IO_ERR;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * The start reply is not checked. Every call creates a new pool and thread, and an
     * InterruptedException in the loop is rethrown as RuntimeException on that thread, not to the
     * caller.
     */
    @Override
    public READER_STATE startTagInventory() {
        URF520CMDs.StartInvAsync baseRequest = new URF520CMDs.StartInvAsync(mCommunication);
        baseRequest.setResponse();
        // The tag pool is created here, before its loop starts on the new thread. isInv turns
        // true without waiting for the loop or checking the start reply.
        mTagsPool = new TagsPool(baseRequest.getCommunication().getRingBuffer(), mResultSender);
        // The thread keeps this reference, so it runs the pool made by this call even after a
        // later start replaces mTagsPool.
        final TagsPool tagsPool = mTagsPool;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tagsPool.startLoop();

                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        isInv = true;
        return READER_STATE.OK_ERR;
    }

    /**
     * The pool loop is stopped before the stop command is sent; with no pool the null check skips
     * that step, and the result is always OK_ERR.
     */
    @Override
    public READER_STATE stopTagInventory() {
        if (mTagsPool != null)
            mTagsPool.stop();
        URF520CMDs.StopInvAsync baseRequest = new URF520CMDs.StopInvAsync(mCommunication);
        baseRequest.setResponse();
        isInv = false;
        return READER_STATE.OK_ERR;
    }

    /**
     * Needs TAG_FILTER first; the bank is mapped with URF520.mapMemDetail and dt is written
     * unchanged from startAddr.
     */
    @Override
    public READER_STATE writeTagData(int bank, int startAddr, byte[] dt, String password) {
        byte[] accRespBytes;
        Bean.TagValueWrite baseBean;
        boolean applyWrite;
        TagOperation.TagWrite baseRequest;
        if (mTagFilterSingle == null) return READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        HexUtil.bytesToHexString(mTagFilterSingle.pwd);
        baseRequest = new TagOperation.TagWrite(mTagFilterSingle,
                new TagOperation.WriteOperationDetail(URF520.mapMemDetail(bank), startAddr, dt), mCommunication);
        accRespBytes = baseRequest.setResponse();
        baseBean = new Bean.TagValueWrite();
        applyWrite = baseBean.isSuccess(accRespBytes);
        return applyWrite ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antNum, int bank, int startAddr, byte[] dt, String password) {
        return writeTagData(bank, startAddr, dt, password);
    }

    /**
     * Writes to whichever tag the current filter matches; the start address is fixed, so tagEpc
     * must hold the EPC words only, and its length is not checked here.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] tagEpc, String password) {
        byte[] respBytes;
        Bean.TagValueWrite baseBean;
        boolean isSucc;
        TagOperation.TagWrite baseRequest;
        if (mTagFilterSingle == null) return READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        HexUtil.bytesToHexString(mTagFilterSingle.pwd);
        //存储区设置为EPC，从第2个字地址开始写
        baseRequest = new TagOperation.TagWrite(mTagFilterSingle,
                new TagOperation.WriteOperationDetail(URF520CMDs.MemoryArea.EPC, 2, tagEpc), mCommunication);
        respBytes = baseRequest.setResponse();
        baseBean = new Bean.TagValueWrite();
        isSucc = baseBean.isSuccess(respBytes);
        return isSucc ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int antNum, byte[] tagEpc, String password) {
        return writeTagEpcEx(tagEpc, password);
    }

}
