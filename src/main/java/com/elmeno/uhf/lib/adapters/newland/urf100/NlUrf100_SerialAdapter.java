/*
 * Drives a UHF RFID module over a serial UART through NLApisModule. It turns the adapter
 * interface's string-keyed parameters and tag operations into the module's typed argument objects.
 * connect opens the UART and, on success, sets isConnectedAndReady and has the settings service
 * apply stored parameters; most other calls return early unless that flag is set and a module
 * object exists. Module settings are read once into cached fields, shared by getParam and
 * setParam, and most setters re-read the cache from the module when a write fails. Module events
 * arrive on a shared background looper through mUIHandler, and tags and SWR results are forwarded
 * to the ResultSender; disconnect clears every cache and the reflection method map.
 */
package com.elmeno.uhf.lib.adapters.newland.urf100;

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
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf100_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf100_SerialAdapter.class.getSimpleName();
    protected Context mCtx;
    /**
     * Receives effectParams during connect, the parameter writes made by setInvMode, and
     * clearSavedUHFSettings during restoreDefaultSettings.
     */
    protected UHFSettingService mSettingsService;
    /**
     * SKU read from the module's factory info on first request after connecting; null means not
     * yet read, and disconnect resets it.
     */
    private String mUhfDeviceModel;
    /**
     * Whole path string given to connect, including any text after ':', so restoreDefaultSettings
     * can reconnect with the same argument; disconnect sets it to null.
     */
    private String mDevPath = "";
    /**
     * This field and the five below cache module configuration: each is fetched from the module
     * the first time a getParam or setParam key needs it, edited in place by setParam, and reset
     * to null by disconnect so a new connection reads fresh values.
     */
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    private NLUrmProtoT mProtoT;
    private NLUfcFilterT mFilterT;
    private NLUfcExtReadT mReadExtT;
    private NLUrmFreqsT nlUrmFreqsT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private boolean mTagFilterEnable = false;
    /**
     * One shared limit-argument object assigned by reference into every read, write, lock and kill
     * request, so the antenna and timeout written into it per call, and the filter set through
     * TAG_FILTER, persist across operations.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    protected boolean isInv = false;
    /**
     * Milliseconds placed in maxOpTimeoutMs for each single-tag read, write and EPC write.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Volatile because the handler thread sets it on event 30 while caller threads read and write
     * it; every tag operation and setParam checks it first.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Antenna used by single-tag operations, starting at 1; each *ByAnt method overwrites it for
     * good, so later calls without an antenna reuse the last one given.
     */
    private int mSingleTagAntId = 1;
    /**
     * Static map from a bean's simple class name to the NLApisModule "Get" method that fills that
     * bean type; shared by every instance and emptied by disconnect.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    protected Handler mUIHandler = new Handler(looper) {
        // Runs on the shared handler thread's looper and is installed as the module's handler in
        // connect. Messages with what 100 are dropped; all others go to the base handler and then
        // are dispatched on the "event" int and "Msg" byte array in their data bundle.
        @Override
        public void handleMessage(Message mess) {
            if (mess.what == 100) {
                return;
            } else {
                super.handleMessage(mess);
            }
            Bundle bundle = mess.getData();
            int EventID = bundle.getInt("event");
            byte[] msg = bundle.getByteArray("Msg");
            // Events other than 12, 17 and 30 are ignored.
            switch (EventID) {
                case 12:
                    // Event 12 carries one inventoried tag. The fast-ID flag comes from the cached
                    // protocol settings and is false until mProtoT has been loaded; a tag the
                    // mapper rejects as null is dropped, and each accepted tag is sent alone in a
                    // one-element array.
                    NLInvTagT nlInvTagT = NLInvTagT.parser(msg);
                    TagInfo tag = com.elmeno.uhf.lib.adapters.newland.Mapper.TagInfos.map(nlInvTagT, mProtoT != null && mProtoT.fastIdEnable);
                    if (tag != null) {
                        TagInfo[] tagsInfo = new TagInfo[]{tag};
                        mResultSender.sendResult(tagsInfo, null);
                    }
                    break;
                case 17:
                    // Event 17 carries one SWR measurement started by getParam's GET_YJY_BEAN key.
                    // A frequency of 0 marks the end of the sweep; otherwise the text is built
                    // with two decimals, for example 920125 kHz and swr 1.234 give "SWR: 920125
                    // 1.23".
                    NLVswrResultT swrResultT = NLVswrResultT.parser(msg);
                    SwrInfo swrInfo = new SwrInfo();
                    if (swrResultT.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat df = new DecimalFormat("0.00");
                        swrInfo.setData("SWR: " + swrResultT.frequencyKhz + " " + df.format(swrResultT.swr));
                    }
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                    break;

                // Event 30 marks the adapter ready and counts the latch down once, but only when
                // its first byte equals 101.
                case 30:
                    byte deviceType = msg[0];
                    if (101 == deviceType) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so all instances share it; it starts at 8, is counted down once per matching event
     * 30, and is never reset here.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);

    static HandlerThread handlerThread;
    private static Looper looper;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Only stores collaborators; no module is opened until connect.
     */
    public NlUrf100_SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        this.mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    /**
     * Leaves the context, settings service and result sender unset.
     */
    public NlUrf100_SerialAdapter() {
    }

    @SuppressWarnings("unchecked")
    private <T> T invokeFromCached(T target) {
        Method cachedMethod = mBeanMethodMap.get(target.getClass().getSimpleName());
        try {
            cachedMethod.invoke(mApisModule, target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return target;
    }

    private static boolean isInCache(String className) {
        return mBeanMethodMap.keySet().contains(className);
    }

    /**
     * Only mode 0 does anything: it writes scene 0, session 0, an encoding derived from
     * Mapper.Mode.yJy2It and a target through the settings service, in that order, stopping at the
     * first result that is not OK_ERR. The session variable always ends up 2, so the target
     * written is "2". Any other mode returns IO_ERR.
     */
    private READER_STATE setInvMode(int pParam) {
        if (pParam == 0) {
            int session = 0;
            if (session == 0) {
                session = 2;
            }
            READER_STATE drCode = READER_STATE.OK_ERR;
            drCode = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(0));
            if (drCode == READER_STATE.OK_ERR) {
                drCode = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(0));
            }
            if (drCode == READER_STATE.OK_ERR) {
                int rfMode = 0x11d;
                int silionRFVal = Mapper.Mode.yJy2It(rfMode);
                drCode = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(silionRFVal));
            }
            if (drCode == READER_STATE.OK_ERR) {
                drCode = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + session);
            }
            return drCode;
        } else if (pParam == 1) {
            return READER_STATE.IO_ERR;
        } else {
            return READER_STATE.IO_ERR;
        }
    }

    /**
     * Copies the half-open range [fromIndex, toIndex) into a new array; for example, 0 to 4 yields
     * the first 4 bytes.
     */
    private byte[] subArray(byte arr[], int fromIndex, int toIndex) {
        int len = toIndex - fromIndex;
        byte[] newArr = new byte[len];
        System.arraycopy(arr, fromIndex, newArr, 0, len);
        return newArr;
    }

    @Override
    public byte[] GetTagData(int pMemoryBank, int pParam, int pWordCount, String pPassword) {
        if (!isConnectedAndReady || mApisModule == null) {
            return null;
        }
        byte[] singleBankRes = null;
        NLUrfTagReadT tagReadT = new NLUrfTagReadT();
        tagReadT.limitArgs = mTagFilterDetails;
        tagReadT.limitArgs.ant = (byte) mSingleTagAntId;
        tagReadT.readArgs.enable = true;
        tagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(pPassword) ? "00000000" : pPassword);
        tagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(pMemoryBank);
        tagReadT.readArgs.wordPointer = pParam;
        tagReadT.readArgs.wordCount = (byte) pWordCount;
        String msg = String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", pMemoryBank, pParam, pWordCount, pPassword, mSingleTagAntId);
        tagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(tagReadT);
        singleBankRes = subArray(tagReadT.readback, 0, tagReadT.readbackLen);
        String hexRes = HexUtil.bytesToHexString(singleBankRes);
        return singleBankRes == null || singleBankRes.length == 0 ? null : singleBankRes;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int pMemoryBank, int pParam, int pWordCount, String pPassword) {
        mSingleTagAntId = ant_id;
        return GetTagData(pMemoryBank, pParam, pWordCount, pPassword);
    }

    @Override
    public READER_STATE LockTag(int pLockObject, int pLockType, String pPassword) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT tagLockT = new NLUrfTagLockT();
        tagLockT.limitArgs = mTagFilterDetails;
        tagLockT.limitArgs.ant = (byte) mSingleTagAntId;
        tagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(pPassword) ? "00000000" : pPassword);
        tagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(pLockObject);
        tagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(pLockType);
        int retCode = mApisModule.nlUFCTagOpLock(tagLockT);
        READER_STATE drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(retCode);
        String msg = String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", pLockObject, pLockType, pPassword, mSingleTagAntId, drCode.name());
        return drCode;
    }

    @Override
    public READER_STATE LockTagByAnt(int ant_id, int pLockObject, int pLockType, String pPassword) {
        mSingleTagAntId = ant_id;
        return LockTag(pLockObject, pLockType, pPassword);
    }

    @Override
    public READER_STATE connect(String path) {
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (TextUtils.isEmpty(path)) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(path)) {
            return READER_STATE.IO_ERR;
        }
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        mDevPath = path;
        String[] args = path.split(":");
        String devPath = args[0];
        int moduleType = NLApisModule.nlUrmFetchUartModuleID(devPath);
        if (3 == moduleType) {
            int result = mApisModule.urf100OpenUart(devPath);
            READER_STATE drCode = Mapper.ResultCode.map(result);
            String msg = drCode.name();
            if (drCode == READER_STATE.OK_ERR) {
                // The flag is set before effectParams so that any setParam call made while
                // parameters are applied passes the ready check.
                isConnectedAndReady = true;
                effectParams();
                return drCode;
            } else {
                disconnect();
                return drCode;
            }
        } else {
            disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public READER_STATE destroyTag(String pPassword) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagKillT tagKillT = new NLUrfTagKillT();
        tagKillT.limitArgs = mTagFilterDetails;
        tagKillT.limitArgs.ant = (byte) mSingleTagAntId;
        tagKillT.killPwd = NLApisModule.hexStrToBytes(pPassword);
        int result = mApisModule.nlUFCTagOpKill(tagKillT);
        READER_STATE drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(result);
        String msg = String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", pPassword, mSingleTagAntId, drCode.name());
        return drCode;
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant_id, String pPassword) {
        mSingleTagAntId = ant_id;
        return destroyTag(pPassword);
    }

    @Override
    public READER_STATE disconnect() {
        READER_STATE drCode = READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            int result = mApisModule.urf100CloseUart();
            drCode = Mapper.ResultCode.map(result);
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        nlUrmFreqsT = null;
        isConnectedAndReady = false;
        mBeanMethodMap.clear();
        mDevPath = null;
        mApisModule = null;
        String msg = drCode.name();
        return drCode;
    }

    @Override
    public READER_STATE doUpdateFirmware(String url) {
        return null;
    }

    /**
     * Passes this adapter to the settings service, which applies its stored parameters to it.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Fills the bean from the device, then reads the named public field by reflection; getField
     * finds public fields only. The value is cast unchecked to T. A missing or inaccessible field
     * prints a stack trace and returns null.
     */
    public <T, K> T getBeanFieldValueFromDevice(K target_bean, String fieldName) {
        T fieldValue = null;
        try {
            target_bean = getBeanValueFromDevice(target_bean);
            Field field = target_bean.getClass().getField(fieldName);
            field.setAccessible(true);
            fieldValue = (T) field.get(target_bean);
            String msg = "fieldName:" + fieldName + ",fieldValue:" + (Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return fieldValue;
    }

    /**
     * On a cache miss, scans NLApisModule's declared methods for the first one whose name contains
     * "Get" and that takes exactly one parameter whose simple type name equals the bean's. It
     * caches that method and invokes it to fill the bean. If nothing matches, the bean is returned
     * untouched and nothing is cached. Matching is by simple name only, and module return codes
     * are discarded.
     */
    public <T> T getBeanValueFromDevice(T target_bean) {
        if (isInCache(target_bean.getClass().getSimpleName())) {
            return invokeFromCached(target_bean);
        }
        Method[] nlApisMethods = NLApisModule.class.getDeclaredMethods();
        for (Method method : nlApisMethods) {
            String methodName = method.getName();
            if (methodName.contains("Get") && method.getParameterTypes().length == 1) {
                String typeName = method.getParameterTypes()[0].getSimpleName();
                if (typeName.equals(target_bean.getClass().getSimpleName())) {
                    try {
                        mBeanMethodMap.put(target_bean.getClass().getSimpleName(), method);
                        method.invoke(mApisModule, target_bean);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
            }
        }
        return target_bean;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    @Override
    public String getParam(String paramKey, String sParamName, String sDefValue) {
        String ret = sDefValue;
        String msg = "paramKey=" + paramKey + ",paramName=" + sParamName + ",sDefValue=" + sDefValue;
        if (!isConnectedAndReady || mApisModule == null) {
            return ret;
        }

        // The additional-data config is re-read on every call here, and "1" or "0" replaces the
        // default only when the read returns 0.
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(sParamName)) {
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            boolean enRssi = mAdditionalDataT.enRssi;
            if (rCode == 0) {
                if (enRssi) {
                    ret = "1";
                } else {
                    ret = "0";
                }
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            boolean enAntfreq = mAdditionalDataT.enAntfreq;
            if (rCode == 0) {
                if (enAntfreq) {
                    ret = "1";
                } else {
                    ret = "0";
                }
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            String strJSONStr = getParam("RF_ANTPOWER", "", "");
            JSONArray antArray = null;
            try {
                antArray = new JSONArray(strJSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObj = antArray.optJSONObject(0);
            int antId = jsonObj.optInt("antid");
            int readPower = jsonObj.optInt("readPower");
            int writePower = jsonObj.optInt("writePower");
            short readPowerShort = (short) readPower;
            short writePowerShort = (short) writePower;
            if (readPowerShort > 30 && writePowerShort > 30) {
                ret = "true";
            } else {
                ret = "false";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            String[] hexStrArrays = sParamName.split("\\|");
            if (hexStrArrays == null || hexStrArrays.length <= 2) {
            } else {
                int antenna = Integer.parseInt(hexStrArrays[0]);
                int regionId = Integer.parseInt(hexStrArrays[1]);
                int txPower = Integer.parseInt(hexStrArrays[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antenna;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                StringBuilder builder = new StringBuilder();
                String msgLog = builder.append("antenna=").append(antenna).append(",regionId=").append(regionId).append(",txPower=").append(txPower).toString();
                int rCode = mApisModule.nlUFCVswr(swrParamT);
                READER_STATE drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
                ret = drCode + "";
                return ret;
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            int[] v1s = {30, 30};
            String converted = UHFConstants.converToString(v1s);
            if (converted != null) {
                return converted;
            }
        } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(sParamName)
        ) || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                || "READER_CONN_ANTS".equals(paramKey)
        ) {
            // Loads antenna settings on first use, then sets validAnts to 1 in the cache, so these
            // keys always return "1". Because the cache is changed, later RF_ANTPOWER reads list
            // one antenna.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                int rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = (byte) 1;
            return String.valueOf(mNlUrmAntsParamT.validAnts);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                int rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }

            // validAnts 0 is treated as 4 entries. Each entry maps the module's fields to JSON:
            // antNo to "antid", txPowerInv to "readPower", txPowerTag to "writePower". For
            // example, one antenna gives
            // [{"antid":1,"readPower":30,"writePower":30,"enable":true}]. A JSON error is logged
            // and the partial array is returned.
            JSONArray antArray = new JSONArray();
            try {
                byte maxValidAnt = mNlUrmAntsParamT.validAnts;
                if (maxValidAnt == 0) {
                    maxValidAnt = 4;
                }
                for (int i = 0; i < maxValidAnt; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jsonObj = new JSONObject();
                    int readPower = antCfgT.txPowerInv;
                    int writePower = antCfgT.txPowerTag;
                    int enable = antCfgT.antNo;
                    short enableI = (short) enable;
                    jsonObj.put("antid", enableI);
                    jsonObj.put("readPower", readPower);
                    jsonObj.put("writePower", writePower);
                    jsonObj.put("enable", antCfgT.enable);
                    antArray.put(jsonObj);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            final String strJSONStr = antArray.toString();
            return strJSONStr;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            int session = mProtoT.session;
            return session + "";
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Returns "-1" when Q is not fixed, which matches setParam, where -1 switches fixed-Q
            // mode off.
            if (mProtoT.fixedQMode) {
                int q = mProtoT.initialQ;
                return q + "";
            } else {
                return "-1";
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Converts the module's rfMode back through Mapper.Mode.yJy2It, the reverse of
            // setParam's it2Yjy step.
            int rfModeSilion = mProtoT.rfMode;
            int rfMode = Mapper.Mode.yJy2It(rfModeSilion);
            return (rfMode) + "";
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Combines start target and dual flag into one value: single target 0 or 1 gives "0"
            // or "1", dual target with start 0 or 1 gives "2" or "3", and any other start target
            // gives "0". setParam uses the same table in reverse.
            int target = mProtoT.startTarget;
            boolean dualTarget = mProtoT.dualTarget;
            if (dualTarget) {
                if (target == 0) {
                    return 2 + "";
                } else if (target == 1) {
                    return 3 + "";
                }
            } else {
                if (target == 0) {
                    return 0 + "";
                } else if (target == 1) {
                    return 1 + "";
                }
            }
            return 0 + "";
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // Only the first cntFreqs entries are reported; for example, a count of 3 with a
            // longer array yields three frequencies.
            int[] freqs = nlUrmFreqsT.freqs;
            int cntFreqs = nlUrmFreqsT.cntFreqs;
            int[] freqNoXKHzArray = new int[cntFreqs];
            System.arraycopy(freqs, 0, freqNoXKHzArray, 0, cntFreqs);
            String converted = UHFConstants.converToString(freqNoXKHzArray);
            return converted;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // The module's region byte is turned back into the interface's region ID by
            // Mapper.Region.mapInvert.
            int regionId = nlUrmFreqsT.regionId;
            return Mapper.Region.mapInvert((byte) regionId) + "";
        } else if ("COMMON_CMD".equals(paramKey)) {
            // Sends the upper-cased sParamName as command text and returns the module's reply,
            // read as a NUL-terminated string from a 1024-byte buffer; the result code is not
            // checked.
            byte src[] = new byte[1024];
            int commandNo = 1000;
            sParamName = sParamName.toUpperCase();
            int rCode = mApisModule.nlUFCCommonQA(sParamName, src, commandNo);
            String rMsg = NLApisModule.nulTerminatedString(src, 0);
            return rMsg;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {

        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory, then returns the default value.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {

        } else if ("MODULE_INFO".equals(paramKey)) {
            // Builds CRLF-separated text that starts with a CRLF, with SKU, MID, Date, SN and
            // manufactory from the factory info. FWV comes from whichever NLApisModule "Get"
            // method takes a StringBuffer, found and cached by getBeanValueFromDevice.
            StringBuffer strBuf = new StringBuffer("\r\n");
            NLUrmFactoryInfoT out_var = new NLUrmFactoryInfoT();
            out_var = getBeanValueFromDevice(out_var);
            strBuf.append("SKU:");
            strBuf.append(out_var.sku).append("\r\n");
            strBuf.append("MID:");
            strBuf.append(out_var.mid).append("\r\n");
            strBuf.append("Date:");
            strBuf.append(out_var.date).append("\r\n");
            strBuf.append("SN:");
            strBuf.append(out_var.sn).append("\r\n");
            strBuf.append("manufactory:");
            strBuf.append(out_var.name).append("\r\n");
            StringBuffer firmVer = new StringBuffer();
            firmVer = getBeanValueFromDevice(firmVer);
            strBuf.append("FWV:");
            strBuf.append(firmVer.toString()).append("\r\n");
            return strBuf.toString();
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            String retJsonParm = "";
            // Returns JSON only when the extra read is enabled; otherwise the default. bytecnt is
            // twice the stored word count, for example 4 words give 8 bytes, and accesspwd is
            // always an empty string.
            if (mReadExtT.enable) {
                byte memoryBank = mReadExtT.memoryBank;
                byte lenOfByte = mReadExtT.wordCount;
                int bytecnt = lenOfByte * 2;
                int startaddr = mReadExtT.wordPointer;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", memoryBank);
                    jsonObject.put("bytecnt", bytecnt);
                    jsonObject.put("startaddr", startaddr);
                    jsonObject.put("accesspwd", "");
                    retJsonParm = jsonObject.toString();
                    return retJsonParm;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // Returns JSON only when the filter is enabled. fdata holds lenBits/8 whole bytes in
            // hex, so 96 bits give 24 hex characters and 20 bits give only 2 bytes. A JSON error
            // falls through to the default.
            if (mFilterT.enable) {
                byte memoryBank = mFilterT.memoryBank;
                byte lenOfBits = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, lenOfBits / 8);
                int startaddr = mFilterT.addrBits;
                int bIsInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", memoryBank);
                    jsonObject.put("fdata", fdata);
                    jsonObject.put("flen", lenOfBits);
                    jsonObject.put("startaddr", startaddr);
                    jsonObject.put("isInvert", bIsInvert);
                    String retJsonParm = jsonObject.toString();
                    return retJsonParm;
                } catch (Exception e) {
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(sParamName)) {
            return String.valueOf(mSingleTagAntId);
        } else if (paramKey.equals("FAST_ID")) {
            // Reports "1" or "0" from the cached protocol settings, loading them on first use.
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            int retValue = mProtoT.fastIdEnable ? 1 : 0;
            return "" + retValue;
        }
        return ret;
    }

    /**
     * @return the module's SKU, read once and cached.
     */
    @Override
    public String getUHFDeviceModel() {
        // The module's return code is not checked, so whatever sku holds after the call is cached
        // until disconnect.
        if (!isConnectedAndReady || mApisModule == null) {
            return null;
        }
        if (mUhfDeviceModel != null) {
            return mUhfDeviceModel;
        }
        NLUrmFactoryInfoT out_var = new NLUrmFactoryInfoT();
        int rCode = mApisModule.nlUFCGetFactoryInfo(out_var);
        Wrapper.toString(out_var);
        String sku = out_var.sku;
        mUhfDeviceModel = sku;
        return mUhfDeviceModel;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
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

    /**
     * Wraps the single field and value in a map for modifySpecifiedFields.
     */
    public <T, K> T modifySpecifiedField(String fieldName, K fieldNameValue, T target_bean) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, fieldNameValue);
        return modifySpecifiedFields(map, target_bean);
    }

    /**
     * Fills the bean from the device first, then overwrites the named public fields with the map's
     * values. Only the Java object changes; nothing here writes it back to the module. A missing
     * or inaccessible field returns null, and fields already set stay changed. A value of the
     * wrong type throws IllegalArgumentException, which is not caught.
     */
    public <T, Vs> T modifySpecifiedFields(Map<String, Vs> map/*变量:值*/, T target_bean) {
        Field field = null;
        try {
            target_bean = getBeanValueFromDevice(target_bean);
            Iterator<String> fIterator = map.keySet().iterator();
            while (fIterator.hasNext()) {
                String fieldName = fIterator.next();
                field = target_bean.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(target_bean, map.get(fieldName));
            }
            return target_bean;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void ready() {

    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isWasConnected = isConnected();
            String path = mDevPath;
            READER_STATE rd = READER_STATE.OK_ERR;
            if (isConnected()) {
                rd = disconnect();
            }
            String rdMsg = rd.name();
            if (rd == READER_STATE.OK_ERR) {
                // The adapter reconnects only if it was connected and the saved settings were
                // cleared. If clearing fails, the result is CMD_FAILED_ERR.
                if (mSettingsService.clearSavedUHFSettings()) {
                    if (isWasConnected) {
                        // Waits 500 ms after closing before reopening the same path.
                        Thread.sleep(500);
                        rd = connect(path);
                        rdMsg = rd.name();
                    }
                } else {
                    rd = READER_STATE.CMD_FAILED_ERR;
                }
            }
            rdMsg = rd.name();
            return rd == READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener onUHFDeviceStateChangeListener) {

    }

    @Override
    public READER_STATE setParam(String paramKey, String paramName, String paramValue) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        READER_STATE drCode = READER_STATE.IO_ERR;
        int rCode;
        if ("INVENTORY_SCENE".equals(paramKey)) {
            if (TextUtils.isDigitsOnly(paramValue)) {
                // The scene number is cast to a byte before it is sent.
                byte scene = (byte) Integer.parseInt(paramValue);
                rCode = mApisModule.nlUFCSetInventoryScene(scene);
                drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
                return drCode;
            }
        } else if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // Clearing disables both the shared single-tag filter and the module's inventory
            // filter, but keeps the rest of the cached filter fields.
            if ("PARAM_CLEAR".equals(paramName)) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return drCode;
            }
            if (paramValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return drCode;
            } else {
                // The filter JSON needs "bank", "startaddr", "fdata" and "isInvert". "flen" is
                // optional. mTagFilterDetails is changed before the module is called, so
                // single-tag operations use the new filter even if the module rejects it. If
                // parsing fails partway through, the filter is disabled and reloaded.
                mTagFilterEnable = true;
                try {
                    JSONObject jsonObject = new JSONObject(paramValue);
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");

                    // When "flen" is missing, the bit length is four bits per hex character;
                    // "E2801160" has 8 characters and gives 32 bits. The bit length and start
                    // address are cast to bytes.
                    int readFlen = jsonObject.optInt("flen", -1);
                    if (readFlen != -1) {
                        mTagFilterDetails.lenBits = (byte) readFlen;
                    } else {
                        mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }

                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));

                    mFilterT.enable = true;
                    mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mFilterT.addrBits = (byte) jsonObject.getInt("startaddr");
                    if (readFlen != -1) {
                        mFilterT.lenBits = (byte) readFlen;
                    } else {
                        mFilterT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }
                    mFilterT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                    // Any non-zero "isInvert" turns inverse matching on.
                    mFilterT.bInverse = ((byte) jsonObject.getInt("isInvert") != 0);
                    rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                    drCode = Mapper.ResultCode.map(rCode);
                    if (drCode != READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    String drMsg = drCode.name();
                    return drCode;
                } catch (Exception e) {
                    // The shared filter is disabled and the module filter reloaded; the method
                    // then returns drCode, which is IO_ERR unless the set call had already
                    // produced a code.
                    mTagFilterEnable = false;
                    mTagFilterDetails.enableFilter = false;
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                    Log.w(TAG, "--setParam, set TAG_FILTER failed.", e);
                }
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            try {
                // A malformed array is rethrown as RuntimeException instead of returning a code.
                JSONArray antArray = new JSONArray(paramValue);
                int len = antArray.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // validAnts is forced to 1, so only the first JSON entry is applied even when more
                // are given.
                mNlUrmAntsParamT.validAnts = (byte) 1;
                int realValidAnts = len > mNlUrmAntsParamT.validAnts ? mNlUrmAntsParamT.validAnts : len; //取相交的个数
                for (int i = 0; i < realValidAnts; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT = mNlUrmAntsParamT.antsCfg[i];
                    final JSONObject jsonobject = antArray.getJSONObject(i);
                    int antId = jsonobject.optInt("antid");
                    int readPower = jsonobject.optInt("readPower");
                    int writePower = jsonobject.optInt("writePower");
                    boolean enable = jsonobject.optBoolean("enable");
                    // Values of 100 or more are divided by 100 with integer division: 3000 becomes
                    // 30 and 250 becomes 2, while 99 is kept. An antid of 0 becomes i + 1,
                    // anything above 4 is clamped to 4, and a missing "enable" means false.
                    if (readPower >= 100) {
                        readPower /= 100;
                    }
                    if (writePower >= 100) {
                        writePower /= 100;
                    }
                    if (antId == 0) {
                        antId = i + 1;
                    }
                    if (antId > 4) {
                        antId = 4;
                    }
                    antCfgT.antNo = (byte) antId;
                    antCfgT.txPowerInv = (short) readPower;
                    antCfgT.txPowerTag = (short) writePower;
                    antCfgT.enable = enable;
                }
                rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                String drMsg = drCode.name();
                return drCode;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            int[] i32s = null;
            int realQ = -1;
            // Only the first comma-separated number is used, cast to a byte; for example, "1,0"
            // sets session 1.
            i32s = UHFConstants.convertToIntArray(paramValue, ",");
            if (i32s != null && i32s.length > 0) {
                realQ = i32s[0];
                byte realSessionByte = (byte) realQ;
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                mProtoT.session = realSessionByte;
                rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String drMsg = drCode.name();
                return drCode;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] i32s = null;
            int realQ = -1;
            i32s = UHFConstants.convertToIntArray(paramValue, ",");
            if (i32s != null && i32s.length > 0) {
                realQ = i32s[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // -1 turns fixed-Q mode off and leaves initialQ as it was; any other value becomes
                // the fixed initial Q.
                if (realQ == -1) {
                    mProtoT.fixedQMode = false;
                    rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    drCode = Mapper.ResultCode.map(rCode);
                    if (drCode != READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    String drMsg = drCode.name();
                    return drCode;
                }

                byte realQMode = (byte) realQ;
                mProtoT.initialQ = realQMode;
                mProtoT.fixedQMode = true;
                rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String drMsg = drCode.name();
                return drCode;
            }
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // "1" turns RSSI reporting on and any other integer turns it off. A non-integer throws
            // NumberFormatException from this method.
            int rssiI = Integer.parseInt(paramValue);
            boolean enAddtionalDataCfg = (rssiI == 1);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enRssi = enAddtionalDataCfg;
            rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            drCode = Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rule as INV_FIELD_RSSI, applied to the antenna and frequency flag.
            int frequenceValue = Integer.parseInt(paramValue);
            boolean enAddtionalAntFreqCfg = (frequenceValue == 1);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enAntfreq = enAddtionalAntFreqCfg;
            rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            drCode = Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] i32s = UHFConstants.convertToIntArray(paramValue, ",");
            if (i32s != null && i32s.length > 0) {
                int rfModeTmp = i32s[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // Converts the interface's mode through Mapper.Mode.it2Yjy before storing it as
                // the module's rfMode.
                int rfModeSilion = Mapper.Mode.it2Yjy(rfModeTmp);
                mProtoT.rfMode = (short) rfModeSilion;
                rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String drMsg = drCode.name();
                return drCode;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] i32s = UHFConstants.convertToIntArray(paramValue, ",");
            if (i32s != null && i32s.length > 0) {
                int realTarget = i32s[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // 0 and 1 select a single start target, and 2 and 3 select dual target starting at
                // 0 or 1. Any other value returns IO_ERR without calling the module.
                if (realTarget == 0) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = false;
                } else if (realTarget == 1) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = false;
                } else if (realTarget == 2) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = true;
                } else if (realTarget == 3) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = true;
                } else {
                    drCode = READER_STATE.IO_ERR;
                    String drMsg = drCode.name();
                    return drCode;
                }
                rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                drCode = Mapper.ResultCode.map(rCode);
                if (drCode != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String drMsg = drCode.name();
                return drCode;
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Digit strings go to setInvMode, where only 0 is supported; anything else returns
            // CMD_FAILED_ERR.
            if (TextUtils.isDigitsOnly(paramValue)) {
                int invMode = Integer.parseInt(paramValue);
                drCode = setInvMode(invMode);
                String drMsg = drCode.name();
                return drCode;
            } else {
                drCode = READER_STATE.CMD_FAILED_ERR;
                return drCode;
            }
        } else if ("FREQUENCY_REGION".equals(paramKey)) {
            // The region ID is mapped for the module, and the frequency list from getFreqs for
            // that region replaces both the cached list and its count. The count is cast to a
            // byte.
            int regionId = Integer.parseInt(paramValue);
            int realRegionId = Mapper.Region.map(regionId);
            int[] freqs = getFreqs(realRegionId);
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            int cntFreqs = freqs.length;
            nlUrmFreqsT.regionId = (byte) realRegionId;
            nlUrmFreqsT.cntFreqs = (byte) cntFreqs;
            nlUrmFreqsT.freqs = freqs;
            rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqs = null;
            // Replaces the hop table with the comma-separated values and keeps the cached region
            // ID.
            freqs = UHFConstants.convertToIntArray(paramValue, ",");
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            drCode = Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            CharSequence diff1 = "PARAM_CLEAR";
            // Disables the extra read when the value is null, or when the name is PARAM_CLEAR and
            // the value is "1".
            boolean testClear = (paramValue == null) || (paramName.equals(diff1) && "1".equals(paramValue));
            if (!testClear) {
                try {
                    JSONObject jsonObject = new JSONObject(paramValue);
                    int readBank = jsonObject.optInt("bank");
                    int readStartaddr = jsonObject.optInt("startaddr");
                    int readBytecnt = jsonObject.optInt("bytecnt");
                    String strReadAccessPwd = jsonObject.optString("accesspwd");
                    byte readAccessPwdData[] = null;
                    if (!TextUtils.isEmpty(strReadAccessPwd)) {
                        readAccessPwdData = NLApisModule.hexStrToBytes(strReadAccessPwd);
                    }
                    mReadExtT.enable = true;
                    // bytecnt is halved into words, so 8 bytes give 4 words and 7 give 3. The
                    // access password is replaced only when a non-empty hex string is supplied. A
                    // JSON error returns IO_ERR before the module is called.
                    mReadExtT.wordCount = (byte) (readBytecnt / 2);
                    mReadExtT.memoryBank = (byte) readBank;
                    mReadExtT.wordPointer = readStartaddr;
                    if (readAccessPwdData != null) {
                        mReadExtT.accessPwd = readAccessPwdData;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return READER_STATE.IO_ERR;
                }
            } else {
                mReadExtT.enable = false;
            }
            rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            drCode = Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if ("INV_CLEAR_CACHE".equals(paramKey)) {
            // Reports success without calling the module.
            drCode = READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        } else if (paramKey.equals("FAST_ID")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Only "1" enables fast ID. The same cached flag controls how mUIHandler maps event-12
            // tags.
            mProtoT.fastIdEnable = "1".equals(paramValue);
            rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
            drCode = Mapper.ResultCode.map(rCode);
            if (drCode != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            String drMsg = drCode.name();
            return drCode;
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Only non-empty digit strings replace the antenna.
            if (!TextUtils.isEmpty(paramValue) && TextUtils.isDigitsOnly(paramValue)) {
                // A value that fails this check falls through to IO_ERR.
                mSingleTagAntId = Integer.parseInt(paramValue);
                return READER_STATE.OK_ERR;
            }
        } else if ("CARRIER_WAVE".equals(paramKey)
                && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // "1" keeps the carrier wave on; any other value turns it off.
            int openFailedCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(paramValue));
            drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(openFailedCode);
            String msgTmp = String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", openFailedCode, drCode.name());
            return drCode;
        }
        return drCode;
    }

    @Override
    public READER_STATE startTagInventory() {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return READER_STATE.OK_ERR;
        }
        int result = mApisModule.nlUFCInvStart();
        // isInv is set only when the module accepted the start.
        isInv = result == 0;
        READER_STATE rcode = Mapper.ResultCode.map(result);
        return rcode;
    }

    @Override
    public READER_STATE stopTagInventory() {
        // Clears isInv even when not ready, so isInInventory reports false after a failed or
        // missing connection.
        if (!isConnectedAndReady || mApisModule == null) {
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int result = 0;
        if (mApisModule != null) {
            result = mApisModule.nlUFCInvStop();
        }
        // isInv is cleared and the TagsCache timer stopped whatever the stop command returned.
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE rCode = Mapper.ResultCode.map(result);
        String msg = rCode.name();
        return rCode;
    }

    @Override
    public READER_STATE writeTagData(int pMemoryBank, int pParam, byte[] pData, String pPassword) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT writeByBroadcastT = new NLUrfTagWriteT();

        //filter
        writeByBroadcastT.limitArgs = mTagFilterDetails;
        writeByBroadcastT.limitArgs.ant = (byte) mSingleTagAntId;

        writeByBroadcastT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(pMemoryBank);
        writeByBroadcastT.writeArgs.wordPointer = pParam;
        writeByBroadcastT.writeArgs.wordCount = (byte) (pData.length / 2);
        writeByBroadcastT.writeArgs.data = pData;
        writeByBroadcastT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(pPassword) ? "00000000" : pPassword);
        writeByBroadcastT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(writeByBroadcastT.writeArgs);
        int rCode = mApisModule.nlUFCTagOpWrite(writeByBroadcastT);
        READER_STATE drCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        String msg = String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", pMemoryBank, pParam, NLApisModule.bytesToHexStr(pData, 0, pData.length), pPassword, mSingleTagAntId, drCode.name());
        return drCode;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant_id, int pMemoryBank, int pParam, byte[] pData, String pPassword) {
        mSingleTagAntId = ant_id;
        return writeTagData(pMemoryBank, pParam, pData, pPassword);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] pData, String pPassword) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT writeByBroadcastT = new NLUrfTagWriteT();
        writeByBroadcastT.limitArgs = mTagFilterDetails;
        writeByBroadcastT.limitArgs.ant = (byte) mSingleTagAntId;
        writeByBroadcastT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        writeByBroadcastT.writeArgs.wordPointer = 2;
        NLUrfTagWriteT.NLUfcTagOpWriteArgT writeArgs = writeByBroadcastT.writeArgs;
        writeArgs.wordCount = (byte) (pData.length / 2);
        writeArgs.data = pData;
        writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(pPassword) ? "00000000" : pPassword);
        writeByBroadcastT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        byte lenEPCBitDef = 12;
        int rCode = mApisModule.nlUFCTagOpWriteEx(lenEPCBitDef, writeByBroadcastT);
        READER_STATE softCode = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        String msg = String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(pData, 0, pData.length), pPassword, mSingleTagAntId, softCode.name());
        return softCode;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant_id, byte[] pData, String pPassword) {
        mSingleTagAntId = ant_id;
        return writeTagEpcEx(pData, pPassword);
    }
}
