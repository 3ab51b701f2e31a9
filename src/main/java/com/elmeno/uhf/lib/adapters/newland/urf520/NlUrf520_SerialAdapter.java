/*
 * Drives a UHF RFID module on a serial port through NLApisModule and exposes it as a
 * UHFSerialBaseAdapter. connect opens the UART, switches on GPI interrupt reporting and has the
 * settings service apply saved parameters. getParam and setParam turn string keys and JSON or
 * comma-separated values into NLApisModule config beans. Each bean is cached in a field after its
 * first read and re-read from the device when a write fails. Single-tag read, write, lock and kill
 * share one filter object and the mSingleTagAntId antenna, and device events return through
 * mUIHandler on a static background thread to ResultSender. Every operation needs a successful
 * connect first; disconnect drops all cached state.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtReadT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcTagOpCommonT;
import aidc.uhf.pda.args_comm.NLUrfTagKillT;
import aidc.uhf.pda.args_comm.NLUrfTagLockT;
import aidc.uhf.pda.args_comm.NLUrfTagReadT;
import aidc.uhf.pda.args_comm.NLUrfTagWriteT;
import aidc.uhf.pda.args_comm.NLUrmAntsParamT;
import aidc.uhf.pda.args_comm.NLUrmExtGpiEventT;
import aidc.uhf.pda.args_comm.NLUrmExtGpioConfigT;
import aidc.uhf.pda.args_comm.NLUrmFactoryInfoT;
import aidc.uhf.pda.args_comm.NLUrmFreqsT;
import aidc.uhf.pda.args_comm.NLUrmProtoT;
import aidc.uhf.pda.args_comm.NLUrmTagAddtionalDataT;
import aidc.uhf.pda.args_comm.NLVswrResultT;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.Mapper.BankFilter;
import com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMemory;
import com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMode;
import com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationRead;
import com.elmeno.uhf.lib.adapters.newland.Mapper.Mode;
import com.elmeno.uhf.lib.adapters.newland.Mapper.Region;
import com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mApisModule, mResultSender and getFreqs are not declared in this class, so they come from the
 * superclass; every hardware call goes through that single mApisModule instance.
 */
public class NlUrf520_SerialAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NlUrf520_SerialAdapter.class.getSimpleName();

    /**
     * Maps a bean's simple class name to the NLApisModule getter found for it by reflection, so
     * the method scan runs once per bean type. It is static, so all instances share it, and
     * disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();

    /**
     * Holds the full string given to connect, which may carry a ":"-suffix; only the part before
     * the first colon is opened. It is kept so restoreDefaultSettings can reconnect to the same
     * path, and disconnect sets it to null.
     */
    private String mDevPath = "";
    /**
     * Filled lazily by isConnected from the factory-info SKU; once non-empty it makes isConnected
     * answer without touching the device until disconnect clears it.
     */
    private String mUhfDeviceModel;

    protected Context mCtx;

    /**
     * Set to true only when nlUFCInvStart returns 0 and reset by stopTagInventory;
     * startTagInventory uses it to skip a second start.
     */
    protected boolean isInv = false;

    protected UHFSettingService mSettingsService;
    /**
     * These beans each stay null until the first getParam or setParam that needs one, which then
     * fills it from the device. After that, getParam answers from the cached copy. setParam edits
     * it and writes it back, then reloads it from the device when the write fails, so the cache
     * keeps matching the hardware.
     */
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUrmAntsParamT mNlUrmAntsParamT;

    /**
     * Stores collaborators only; no hardware is touched until connect.
     */
    public NlUrf520_SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingsService;
        this.mResultSender = resultSender;
        this.isInv = false;
    }

    /**
     * Leaves context, settings service and result sender unset, while connect calls effectParams,
     * which uses the settings service.
     */
    public NlUrf520_SerialAdapter() {
        super();
    }

    /**
     * Fills the bean from the device through getBeanValueFromDevice, then reads the named public
     * field by reflection (getField sees only public fields). For example, a new NLUrmProtoT with
     * "session" yields the device's session value. A missing field or an access failure is printed
     * and gives null, and the cast to T is unchecked.
     */
    private <T, K> T getBeanFieldValueFromDevice(K t, String fieldName) {
        try {
            //step1 invoke getter to get value from hardware
            getBeanValueFromDevice(t);
            //step2 get the value of specified field, and return
            Field field = t.getClass().getField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(t);
            String.format("fieldName:%s,fieldValue:%s", fieldName,
                    Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue);
            return (T) fieldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds a getter by reflection: any NLApisModule declared method whose name contains "Get",
     * taking exactly one parameter whose type has the bean's simple class name. The match is
     * invoked on mApisModule with the bean, which it fills in place, and the bean itself is
     * returned. getDeclaredMethods has no fixed order, so the first match found is used. When
     * nothing matches, the bean comes back unchanged. Reflection failures are rethrown as
     * RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T t) {
        if (isInCache(t.getClass().getSimpleName())) {
            return invokeFromCached(t);
        }
        for (Method method : NLApisModule.class.getDeclaredMethods()) {
            if (method.getName().contains("Get")
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(t.getClass().getSimpleName())) {
                try {
                    // The method is cached before it is invoked, so it stays cached even if this
                    // first call throws.
                    mBeanMethodMap.put(t.getClass().getSimpleName(), method);
                    method.invoke(mApisModule, t);
                    return t;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return t;
    }

    /**
     * Callers reach this only after isInCache succeeded, so the map lookup is not null. The cached
     * Method is invoked on whatever mApisModule is current at call time.
     */
    private <T> T invokeFromCached(T t) {
        Method method = mBeanMethodMap.get(t.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, t);
            return t;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matching is by simple name only, so two bean classes with the same simple name in different
     * packages would share one entry.
     */
    private static boolean isInCache(String clazzName) {
        return mBeanMethodMap.keySet().contains(clazzName);
    }

    /**
     * Wraps the single name/value pair in a map and reuses the multi-field path.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K value, T t) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, value);
        return modifySpecifiedFields(map, t);
    }

    /**
     * Reads the bean from the device first, so fields that are not named keep their hardware
     * values, then overwrites each named public field. It does not write back to the device; the
     * caller must pass the returned bean to a setter. Because the bean returned is the same object
     * passed in, fields set before a NoSuchFieldException stay changed even though null is
     * returned.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldName2Values, T t) {
        try {
            T tBean = getBeanValueFromDevice(t);
            for (String fieldName : fieldName2Values.keySet()) {
                Field field = tBean.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(tBean, fieldName2Values.get(fieldName));
            }
            return tBean;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mode 2 only selects inventory scene 1 and returns. Every other mode selects scene 0 and then
     * writes session, tag encoding and target through the settings service, each step only after
     * the previous one returned OK_ERR, stopping at the first failure. Mode 1 gives session 1 and
     * target 0; any other value, such as 0 or 7, gives session 0 and target 2. Target codes are
     * the 0–3 codes accepted by setParam's POTL_GEN2_TARGET branch.
     */
    private UHFReader.READER_STATE setInvMode(int inv) {
        int session;

        int tarGet;
        int encode;
        if (inv == 1) {
            session = 1;
            tarGet = 0;
            encode = 244;
        } else if (inv == 2) {
            return ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else {
            session = 0;
            tarGet = 2;
            encode = 285;
        }
        UHFReader.READER_STATE status = UHFReader.READER_STATE.OK_ERR;
        status = ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(Mode.yJy2It(encode)));
        }
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + tarGet);
        }
        return status;
    }

    /**
     * Copies the half-open range [from, to): subArray(b, 0, 4) returns the first four bytes. A
     * `to` below `from` makes the length negative and the allocation throws.
     */
    private byte[] subArray(byte[] src, int from, int to) {
        int len = to - from;
        byte[] result = new byte[len];
        System.arraycopy(src, from, result, 0, len);
        return result;
    }

    /**
     * Written by connect, disconnect and the handler thread on a connect-status event, and read on
     * caller threads. volatile makes each write visible across those threads.
     */
    protected volatile boolean isConnectedAndReady = false;

    /**
     * Static and shared by all instances; the handler decrements it once per connect-status event
     * carrying 101. After eight such events it stays at zero.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);

    static HandlerThread handlerThread;
    private static Looper looper;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    @Override
    public void ready() {
    }

    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public UHFReader.READER_STATE connect(String devPath) {
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devPath)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            // The handler is attached before the port opens, so events raised from the open onward
            // reach mUIHandler.
            mApisModule.mUIHandler = mUIHandler;
        }
        mDevPath = devPath;
        String uartPath = devPath.split(":")[0];
        int moduleId = NLApisModule.nlUrmFetchUartModuleID(uartPath);
        // Only module IDs 2 and 8 are accepted; anything else tears down the new module and
        // reports an unknown reader type.
        if (moduleId != 2 && moduleId != 8) {
            disconnect();
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        UHFReader.READER_STATE er = ResultCode.map(mApisModule.urf520OpenUart(uartPath));
        er.name();
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // effectParams hands this adapter to the settings service, and getParam and setParam
            // return early unless this flag is true, so it must be set first.
            isConnectedAndReady = true;
            if (mNLUrmExtGpioConfigT == null) {
                mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
            }
            // enable GPI interrupt reporting
            if (mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT) == 0) {
                mNLUrmExtGpioConfigT.enIntReport = true;
                mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT);
            }
            effectParams();
            return er;
        }
        disconnect();
        return er;
    }

    @Override
    public void destroy() {
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        NLUrfTagKillT param = new NLUrfTagKillT();
        param.limitArgs = mTagFilterDetails;
        param.limitArgs.ant = (byte) mSingleTagAntId;
        param.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCTagOpKill(param));
        String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant_id, String hexAccesspasswd) {
        this.mSingleTagAntId = ant_id;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            er = ResultCode.map(mApisModule.urf520CloseUart());
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mNLUrmExtGpioConfigT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mTagAdditionalDataT = null;
        mBeanMethodMap.clear();
        mDevPath = null;
        isConnectedAndReady = false;
        mApisModule = null;
        er.name();
        return er;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String path) {
        return null;
    }

    /**
     * Passes this adapter to the settings service, which uses it to apply the saved parameters;
     * connect calls it after the port opens.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null)
            return null;
        NLUrmFactoryInfoT factoryInfo = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryInfo);
        Wrapper.toString(factoryInfo);
        return factoryInfo.sku;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean connected = isConnected();
            String devPath = mDevPath;
            UHFReader.READER_STATE er;
            if (isConnected()) {
                er = disconnect();
            } else {
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (er == UHFReader.READER_STATE.OK_ERR) {
                if (mSettingsService.clearSavedUHFSettings()) {
                    if (connected) {
                        // Blocks the calling thread for 500 ms between closing and reopening the
                        // port.
                        Thread.sleep(500L);
                        er = connect(devPath);
                        er.name();
                    }
                } else {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            er.name();
            return er == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
    }

    @Override
    public byte[] GetTagData(int bank, int addrIndex, int blkcnt,
                             String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null)
            return null;
        NLUrfTagReadT limits = new NLUrfTagReadT();
        limits.limitArgs = mTagFilterDetails;
        limits.limitArgs.ant = (byte) mSingleTagAntId;
        NLUfcExtReadT args = limits.readArgs;
        args.enable = true;
        if (TextUtils.isEmpty(hexAccesspasswd))
            hexAccesspasswd = "00000000";
        args.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        args.memoryBank = (byte) BankOperationRead.map(bank);
        args.wordPointer = addrIndex;
        args.wordCount = (byte) blkcnt;
        String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d"
                , bank, addrIndex, blkcnt, hexAccesspasswd, mSingleTagAntId);
        limits.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(limits);
        byte[] uData = subArray(limits.readback, 0, limits.readbackLen);
        HexUtil.bytesToHexString(uData);
        if (uData == null || uData.length == 0)
            return null;
        else
            return uData;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int bank, int addrIndex,
                                  int blkcnt, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return GetTagData(bank, addrIndex, blkcnt, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes,
                                          String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

        NLUrfTagLockT param = new NLUrfTagLockT();
        param.limitArgs = mTagFilterDetails;
        param.limitArgs.ant = (byte) mSingleTagAntId;
        if (TextUtils.isEmpty(hexAccesspasswd))
            hexAccesspasswd = "00000000";
        param.lockArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        param.lockArgs.memoryBank = (byte) BankOperationLockMemory.it2Yjy(lockObjects);
        param.lockArgs.lockMode = (byte) BankOperationLockMode.it2Yjy(lockTypes);
        UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCTagOpLock(param));
        String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s"
                , lockObjects, lockTypes, hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant_id, int lockObjects,
                                               int lockTypes, String hexAccesspasswd) {
        this.mSingleTagAntId = ant_id;
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        new StringBuilder("paramKey=").append(paramKey).append(",paramName=").append(paramName)
                .append(",sDefValue=").append(sDefValue);
        if (!isConnectedAndReady || mApisModule == null)
            return sDefValue;

        // Unlike most keys, this re-reads the additional-data config from the device on every call
        // into the shared cached bean; a non-zero return code gives sDefValue instead of "1" or
        // "0".
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean d = mTagAdditionalDataT.enRssi;
            if (rCode == 0) {
                return d ? "1" : "0";
            } else {
                return sDefValue;
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean e = mTagAdditionalDataT.enAntfreq;
            if (rCode == 0) {
                return e ? "1" : "0";
            } else {
                return sDefValue;
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            String antPower_json = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(antPower_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            jsonObject.optInt("antid");
            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            }
            return "false";
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            String[] split = paramName.split("\\|");
            if (split != null && split.length > 2) {
                int param2 = Integer.parseInt(split[0]);
                int param3 = Integer.parseInt(split[1]);
                int param4 = Integer.parseInt(split[2]);//功率值
                NLSwrParamT iargs = new NLSwrParamT();
                iargs.antenna = (byte) param2;
                iargs.regionId = (byte) param3;
                iargs.txPower = (byte) param4;//功率值
                new StringBuilder("antenna=").append(param2).append(",regionId=").append(param3)
                        .append(",txPower=").append(param4);
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCVswr(iargs));
                return "" + er;
            }
        }

        // Always returns the fixed pair 3300,3300 without asking the device.
        if ("RF_MAXPOWER".equals(paramKey)) {
            String sMax = UHFConstants.converToString(new int[]{3300, 3300});
            if (null != sMax) {
                return sMax;
            }
        } else if ("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName) ||
                "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "READER_CONN_ANTS".equals(paramKey)) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = 4;
            return String.valueOf(4);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }

            JSONArray antsArray = new JSONArray();
            try {
                byte antCount = mNlUrmAntsParamT.validAnts;
                if (antCount == 0) {
                    antCount = 4;
                }
                for (int i = 0; i < antCount; ++i) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfg = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject object = new JSONObject();
                    object.put("antid", antCfg.antNo);
                    object.put("readPower", antCfg.txPowerInv);
                    object.put("writePower", antCfg.txPowerTag);
                    object.put("enable", antCfg.enable);
                    antsArray.put(object);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            return antsArray.toString();
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return "" + mTagProtoT.session;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            if (mTagProtoT.fixedQMode) {
                return "" + mTagProtoT.initialQ;
            }
            return "-1";
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return "" + Mode.yJy2It(mTagProtoT.rfMode);

        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            byte startTarget = mTagProtoT.startTarget;
            if (!mTagProtoT.dualTarget) {
                if (startTarget == 0) {
                    return "0";
                } else if (startTarget == 1) {
                    return "1";
                } else {
                    return "0";
                }
            } else {
                if (startTarget == 0) {
                    return "2";
                } else if (startTarget == 1) {
                    return "3";
                } else {
                    return "0";
                }
            }
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            int[] freqs = mFreqsT.freqs;
            int[] copyFreqs = new int[mFreqsT.cntFreqs];
            System.arraycopy(freqs, 0, copyFreqs, 0, copyFreqs.length);
            return UHFConstants.converToString(copyFreqs);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            return "" + Region.mapInvert(mFreqsT.regionId);
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] cmd_response = new byte[1024];
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), cmd_response, 1000);
            return NLApisModule.nulTerminatedString(cmd_response, 0);
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory and then falls through to return sDefValue; the Start and baud keys
            // above also just return sDefValue.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {

        } else if ("MODULE_INFO".equals(paramKey)) {
            //模块版本信息
            NLUrmFactoryInfoT mBean = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            // Reads the factory info through the reflection helper instead of a cached field. The
            // firmware line asks the helper to fill a StringBuffer, which works only if
            // NLApisModule has a one-argument getter taking StringBuffer; otherwise it stays
            // empty. Each line is prefixed by CRLF.
            String s = "" + new StringBuilder().append("\r\nSKU:").append(mBean.sku)
                    .append("\r\n").append("MID:").append(mBean.mid)
                    .append("\r\n").append("Date:").append(mBean.date)
                    .append("\r\n").append("SN:").append(mBean.sn)
                    .append("\r\n").append("manufactory:").append(mBean.name)
                    .append("\r\n").append("FWV:").append(getBeanValueFromDevice(new StringBuffer()).toString())
                    .append("\r\n");
            return s;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            if (mReadExtT.enable) {
                byte bank = mReadExtT.memoryBank;
                int bytecnt = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                try {
                    JSONObject object = new JSONObject();
                    object.put("bank", bank);
                    object.put("bytecnt", bytecnt);
                    object.put("startaddr", startaddr);
                    object.put("accesspwd", "");
                    String toReturn = object.toString();
                    return toReturn;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                int flen = mFilterT.lenBits;
                byte[] data = mFilterT.data;
                String fdata = NLApisModule.bytesToHexStr(data, 0, flen / 8);
                int startaddr = mFilterT.addrBits;
                boolean bInverse = mFilterT.bInverse;
                int isInvert = bInverse ? 1 : 0;
                try {
                    JSONObject object = new JSONObject();
                    object.put("bank", bank);
                    object.put("fdata", fdata);
                    object.put("flen", flen);
                    object.put("startaddr", startaddr);
                    object.put("isInvert", isInvert);
                    String toReturn = object.toString();
                    return toReturn;
                } catch (Exception e) {
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
            if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                return String.valueOf(mSingleTagAntId);
            }
        } else if ("GIPO".equals(paramKey)) {
            if ("PARAM_GIPO_LIST".equals(paramName)) {
                NLUrmExtGpioConfigT nlUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                int rCode = mApisModule.nlUFCGetGpioState(nlUrmExtGpioConfigT);
                if (rCode == 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("GPIO_0", nlUrmExtGpioConfigT.gpoLvl[0]);
                        object.put("GPIO_1", nlUrmExtGpioConfigT.gpoLvl[1]);
                        object.put("GPIO_2", nlUrmExtGpioConfigT.gpoLvl[2]);
                        object.put("GPIO_3", nlUrmExtGpioConfigT.gpoLvl[3]);
                        object.put("GPI_0", nlUrmExtGpioConfigT.gpiLvl[0]);
                        object.put("GPI_1", nlUrmExtGpioConfigT.gpiLvl[1]);
                        object.put("GPI_2", nlUrmExtGpioConfigT.gpiLvl[2]);
                        object.put("GPI_3", nlUrmExtGpioConfigT.gpiLvl[3]);
                        String toReturn = object.toString();
                        sDefValue = toReturn;
                        mNLUrmExtGpioConfigT = nlUrmExtGpioConfigT;
                    } catch (Exception e) {
                        Log.w(TAG, "--getParam, GPIO fail", e);
                    }
                }
                Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sDefValue));
            }
        } else if ("FAST_ID".equals(paramKey)) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return mTagProtoT.fastIdEnable ? "1" : "0";
        }
        return sDefValue;
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName,
                                           String config) {
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Keeps two filters in step. mTagFilterDetails is the request header for single-tag
        // operations; mFilterT is the module filter written with nlUFCSetUfcFilter. PARAM_CLEAR or
        // a null config disables both. When mFilterT is first created here it is not read from the
        // device.
        if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) mFilterT = new NLUfcFilterT();
            if ("PARAM_CLEAR".equals(paramName) || config == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = mTagFilterEnable;

                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            } else {
                mTagFilterEnable = true;
                JSONObject entry = null;
                try {
                    entry = new JSONObject(config);
                    mTagFilterDetails.enableFilter = true;
                    // lenBits comes from "flen" when present, otherwise from the hex length times
                    // 4: "E200" gives 16. The cast to byte wraps lengths over 127; 64 hex
                    // characters give 256, which becomes 0.
                    mTagFilterDetails.memoryBank = (byte) BankFilter.map(entry.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) entry.getInt("startaddr");
                    int getInt = entry.optInt("flen", -1);
                    if (getInt != -1) {
                        mTagFilterDetails.lenBits = (byte) getInt;
                    } else {
                        mTagFilterDetails.lenBits = (byte) (entry.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(entry.getString("fdata"));
                    mFilterT.enable = true;
                    mFilterT.memoryBank = (byte) BankFilter.map(entry.getInt("bank"));
                    mFilterT.addrBits = (byte) entry.getInt("startaddr");
                    if (getInt != -1) {
                        mFilterT.lenBits = (byte) getInt;
                    } else {
                        mFilterT.lenBits = (byte) (entry.getString("fdata").length() * 4);
                    }
                    mFilterT.data = NLApisModule.hexStrToBytes(entry.getString("fdata"));
                    // isInvert is read with getInt, so a missing key throws and goes to the catch
                    // below, like a missing bank, startaddr or fdata.
                    mFilterT.bInverse = ((byte) entry.getInt("isInvert")) != 0;
                    UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    er.name();
                    return er;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_FILTER failed.", e);
                    mTagFilterEnable = false;
                    mTagFilterDetails.enableFilter = false;
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
            }
        }
        // Each array element i is written to antsCfg[i], whatever its antid. Powers of 100 or more
        // are divided by 100 with integer division (3000 gives 30, 250 gives 2). antid 0 becomes
        // i+1 and anything above 4 becomes 4, and missing keys default to 0 or false. validAnts is
        // forced to 4.
        if (paramKey.equals("RF_ANTPOWER")) {

            try {
                JSONArray paramVals = new JSONArray(config);
                int len = paramVals.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                mNlUrmAntsParamT.validAnts = 4;
                for (int i = 0; i < len; i++) {
                    JSONObject object = paramVals.getJSONObject(i);
                    int antid = object.optInt("antid");
                    int readPower = object.optInt("readPower");
                    int writePower = object.optInt("writePower");
                    boolean enable = object.optBoolean("enable");
                    if (readPower >= 100) {
                        readPower = readPower / 100;
                    }
                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }
                    if (antid == 0) {
                        antid = i + 1;
                    }
                    if (antid > 4) {
                        antid = 4;
                    }

                    NLUrmAntsParamT.NLUrmAntCfgT antCfg = mNlUrmAntsParamT.antsCfg[i];
                    antCfg.antNo = (byte) antid;
                    antCfg.txPowerInv = (short) readPower;
                    antCfg.txPowerTag = (short) writePower;
                    antCfg.enable = enable;
                }
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                er.name();
                return er;
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "--setParam, set RF_ANTPOWER failed.", e);
                // Drops the cached config so the next access re-reads it, since it may have been
                // partly changed before the exception, for example an index past antsCfg.
                mNlUrmAntsParamT = null;
                return UHFReader.READER_STATE.INVALID_PARA;
            }

        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used; a null or empty list skips the branch
            // and ends in IO_ERR.
            int[] values = UHFConstants.convertToIntArray(config, ",");
            if (values != null && values.length > 0) {
                byte session = (byte) values[0];
                if (null == mTagProtoT) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = session;
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            // q of -1 turns fixed-Q mode off and leaves initialQ as it was; any other value is
            // stored as a byte initialQ and turns fixed-Q mode on.
            int[] values = UHFConstants.convertToIntArray(config, ",");
            if (values != null && values.length > 0) {
                int q = values[0];
                if (null == mTagProtoT) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                if (q == -1) {
                    mTagProtoT.fixedQMode = false;
                    UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                }
                mTagProtoT.initialQ = (byte) q;
                mTagProtoT.fixedQMode = true;
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Only "1" enables the field and any other number disables it; text that is not a
            // number throws NumberFormatException out of setParam.
            int val = Integer.parseInt(config);
            if (null == mTagAdditionalDataT) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = val == 1 ? true : false;
            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int val = Integer.parseInt(config);
            if (null == mTagAdditionalDataT) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = val == 1 ? true : false;
            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // Converts the caller's code to the module's rfMode with Mode.it2Yjy; getParam
            // reverses it with Mode.yJy2It.
            int[] values = UHFConstants.convertToIntArray(config, ",");
            if (values != null && values.length > 0) {
                int mode = values[0];
                if (null == mTagProtoT) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.rfMode = (short) Mode.it2Yjy(mode);
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Codes 0–3 choose start target and single or dual target: 0 is (0, single), 1 is (1,
            // single), 2 is (0, dual), 3 is (1, dual). Any other code returns IO_ERR without a
            // device call.
            int[] values = UHFConstants.convertToIntArray(config, ",");
            if (values != null && values.length > 0) {
                int target = values[0];
                if (null == mTagProtoT) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                if (target == 0) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (target == 1) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (target == 2) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (target == 3) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
                    er.name();
                    return er;
                }
                UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Only digit strings reach setInvMode, so a value like "-1" is refused with
            // CMD_FAILED_ERR because of its minus sign.
            if (!TextUtils.isDigitsOnly(config)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            UHFReader.READER_STATE er = setInvMode(Integer.parseInt(config));
            er.name();
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // Converts the caller's region code with Region.map, remembers it in mCurrRegion, and
            // writes the region together with its frequency list from getFreqs, so region and hop
            // table change together.
            int r = Region.map(Integer.parseInt(config));
            mCurrRegion = (byte) r;
            int[] freqs = this.getFreqs(r);
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.regionId = mCurrRegion;
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;

            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            er.name();
            return er;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            //param: Frequency1,Frequency2,...,
            int[] freqs = UHFConstants.convertToIntArray(config, ",");
            // The frequency count is stored as a byte, so the hop table must hold no more than 127
            // entries to keep a positive count.
            if (freqs == null) {
                return UHFReader.READER_STATE.IO_ERR;
            }
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;
            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            er.name();
            return er;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            if (config == null || (paramName.equals("PARAM_CLEAR") && "1".equals(config))) {
                mReadExtT.enable = false;
            } else {
                JSONObject object = null;
                try {
                    object = new JSONObject(config);
                    int bank = object.optInt("bank");
                    int startaddr = object.optInt("startaddr");
                    int bytecnt = object.optInt("bytecnt");
                    String accesspwd = object.optString("accesspwd");

                    byte[] bpwd = null;
                    if (!TextUtils.isEmpty(accesspwd)) {
                        bpwd = NLApisModule.hexStrToBytes(accesspwd);
                    }
                    mReadExtT.enable = true;
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if (bpwd != null) {
                        mReadExtT.accessPwd = bpwd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return UHFReader.READER_STATE.INVALID_PARA;
                }
            }
            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            er.name();
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        } else if (paramKey.equals("FAST_ID")) {
            // The flag also changes how mUIHandler maps inventoried tags, since it reads
            // fastIdEnable from this cached bean.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            mTagProtoT.fastIdEnable = "1".equals(config);
            UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            er.name();
            return er;
        } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
            if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                if (!TextUtils.isEmpty(config) && TextUtils.isDigitsOnly(config)) {
                    mSingleTagAntId = Integer.parseInt(config);
                    return UHFReader.READER_STATE.OK_ERR;
                }
            }
        } else if (paramKey.equals("GIPO")) {
            // Outputs missing from the JSON default to -1 and are left alone; any value above 0
            // sets level 1, anything else sets 0. Work starts from the cached config or a fresh
            // read, and the cached object is changed in place even if the write then fails; it is
            // re-stored only when the write returns 0. Exceptions are logged and end in IO_ERR.
            if (paramName.equals("PARAM_GIPO_LIST")) {
                try {
                    JSONObject object = new JSONObject(config);
                    int gpo0 = object.optInt("GPIO_0", -1);
                    int gpo1 = object.optInt("GPIO_1", -1);
                    int gpo2 = object.optInt("GPIO_2", -1);
                    int gpo3 = object.optInt("GPIO_3", -1);

                    NLUrmExtGpioConfigT nlUrmExtGpioConfigT = mNLUrmExtGpioConfigT;
                    if (nlUrmExtGpioConfigT == null) {
                        nlUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                        int rCode = mApisModule.nlUFCGetGpioState(nlUrmExtGpioConfigT);
                        if (rCode != 0) {
                            return UHFReader.READER_STATE.IO_ERR;
                        }
                    }
                    if (gpo0 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[0] = gpo0 > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (gpo1 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[1] = gpo1 > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (gpo2 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[2] = gpo2 > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (gpo3 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[3] = gpo3 > 0 ? (byte) 1 : (byte) 0;
                    }
                    Arrays.toString(nlUrmExtGpioConfigT.gpoLvl);
                    Arrays.toString(nlUrmExtGpioConfigT.gpiLvl);
                    int rCode = mApisModule.nlUFCSetGpioState(nlUrmExtGpioConfigT);
                    if (rCode == 0) {
                        mNLUrmExtGpioConfigT = nlUrmExtGpioConfigT;
                    }
                    return ResultCode.map(rCode);
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set GIPO fail.", e);
                }
            }
        } else if ("CARRIER_WAVE".equals(paramKey)) {
            // "1" keeps the carrier on and any other value turns it off; other paramNames fall
            // through to IO_ERR.
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(config));
                UHFReader.READER_STATE er = ResultCode.map(rCode);
                String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name());
                return er;
            }
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        if (!isConnectedAndReady || mApisModule == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        if (isInv)
            return UHFReader.READER_STATE.OK_ERR;
        int retWorkMode;
        retWorkMode = mApisModule.nlUFCInvStart();
        isInv = retWorkMode == 0;
        return ResultCode.map(retWorkMode);
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        if (!isConnectedAndReady || mApisModule == null) {
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE er = ResultCode.map(rCode);
        String.format("---stopTagInventory, er:=[%s]", er.name());
        return er;
    }


    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int addrIndex, byte[] data,
                                               String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        NLUrfTagWriteT tagWrite = new NLUrfTagWriteT();
        tagWrite.limitArgs = mTagFilterDetails;
        tagWrite.limitArgs.ant = (byte) mSingleTagAntId;
        NLUrfTagWriteT.NLUfcTagOpWriteArgT writeArgs = tagWrite.writeArgs;
        writeArgs.memoryBank = (byte) BankOperationRead.map(bank);
        writeArgs.wordPointer = addrIndex;
        writeArgs.wordCount = (byte) (data.length / 2);
        writeArgs.data = data;
        if (TextUtils.isEmpty(hexAccesspasswd))
            hexAccesspasswd = "00000000";
        writeArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);

        tagWrite.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(tagWrite.writeArgs);
        UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCTagOpWrite(tagWrite));
        String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s"
                , bank, addrIndex, NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant_id, int bank, int addrIndex, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return writeTagData(bank, addrIndex, data, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        NLUrfTagWriteT tagWrite = new NLUrfTagWriteT();
        tagWrite.limitArgs = mTagFilterDetails;
        tagWrite.limitArgs.ant = (byte) mSingleTagAntId;
        NLUrfTagWriteT.NLUfcTagOpWriteArgT writeArgs = tagWrite.writeArgs;
        writeArgs.memoryBank = (byte) BankOperationRead.map(1);
        writeArgs.wordPointer = 2;
        writeArgs.wordCount = (byte) (data.length / 2);
        writeArgs.data = data;
        if (TextUtils.isEmpty(hexAccesspasswd))
            hexAccesspasswd = "00000000";
        writeArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);

        tagWrite.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        UHFReader.READER_STATE er = ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) (0x0c), tagWrite));

        String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s"
                , NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant_id, byte[] data, String hexAccesspasswd) {
        this.mSingleTagAntId = ant_id;
        return writeTagEpcEx(data, hexAccesspasswd);
    }


    /**
     * Set true by a successful TAG_FILTER parse and false on clear or error.
     */
    private boolean mTagFilterEnable = false;
    /**
     * One shared request header: every single-tag operation assigns this same object to its
     * limitArgs and writes ant into it. Read and write also store maxOpTimeoutMs in it, so those
     * values persist into later calls.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * -1 until a FREQUENCY_REGION setParam stores the mapped region.
     */
    private byte mCurrRegion = -1;
    /**
     * Changed by every ...ByAnt call and by the SINGLE_TAG_ANT setParam, and kept across
     * disconnect.
     */
    private int mSingleTagAntId = 1;

    /**
     * Milliseconds given to single-tag reads and writes through maxOpTimeoutMs.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;

    /**
     * Created per instance as a field initializer, but runs on the shared static looper; connect
     * hands it to the module. Messages whose what is 100 are ignored; all others carry an "event"
     * code and a "Msg" byte array.
     */
    protected Handler mUIHandler = new Handler(looper) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 100) {
                Bundle tagdata = msg.getData();
                int handle = tagdata.getInt("event");
                byte[] tagAry = tagdata.getByteArray("Msg");
                switch (handle) {
                    // Sends the level under key "GPI_" plus the index: index 2 at level 1 gives
                    // {"GPI_2": 1}, passed as event callback 1.
                    case 16: // GPI event
                        NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(tagAry);
                        String gpiKey_GPI_1 = "GPI_" + gpiEvent.gpi_idx;
                        int gpiLvl_sta = gpiEvent.gpi_lvl;
                        Bundle bundle = new Bundle();
                        bundle.putInt(gpiKey_GPI_1, gpiLvl_sta);
                        String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl);
                        mResultSender.sendEventCallback(1, bundle);
                        break;
                    // Maps the parsed tag with the fast-ID flag from the cached protocol bean,
                    // which is false if that bean was never loaded. A null mapping is dropped;
                    // otherwise the tag is sent as a one-element array.
                    case 12: // inventoried tag
                        NLInvTagT tNLInvTagT = NLInvTagT.parser(tagAry);
                        boolean isAT = false;
                        if (mTagProtoT != null) isAT = mTagProtoT.fastIdEnable;
                        TagInfo tag = Mapper.TagInfos.map(tNLInvTagT, isAT);
                        if (tag != null) {
                            TagInfo[] tagInfos = new TagInfo[]{tag};
                            mResultSender.sendResult(tagInfos, null);
                        }
                        break;
                    // A frequency of 0 marks the end of the sweep. Any other result becomes "SWR:
                    // <frequency> <swr to two decimals>", so 915250 with 1.5 gives "SWR: 915250
                    // 1.50". Each result is broadcast.
                    case 17: // VSWR result
                        NLVswrResultT lNLVswrResultT = NLVswrResultT.parser(tagAry);
                        SwrInfo swrInfo = new SwrInfo();
                        if (lNLVswrResultT.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            NumberFormat nf = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + lNLVswrResultT.frequencyKhz + " " + nf.format(lNLVswrResultT.swr));
                        }
                        swrInfo.getData();
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                        break;
                    // Only a first byte of 101 marks the adapter ready and decrements the latch;
                    // other status values change nothing.
                    case 30: // RF connect status
                        byte nlUrmStatusT = tagAry[0];
                        if (101 == nlUrmStatusT) {
                            isConnectedAndReady = true;
                            latch.countDown();
                        }
                        break;
                }
            }
        }
    };

}
