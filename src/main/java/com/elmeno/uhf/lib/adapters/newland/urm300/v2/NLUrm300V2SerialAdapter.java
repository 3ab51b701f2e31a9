/*
 * Connects a serial UHF RFID module through NLApisModule and presents it as a
 * UHFSerialBaseAdapter. connect opens the port, marks the adapter ready and hands it to the
 * settings service's effectParams; disconnect closes the port and drops every cached bean. Tag
 * read, write, lock and kill calls each build an NL* argument bean, attach the shared filter
 * mTagFilterDetails, call the module, and map the native int result to READER_STATE through
 * Mapper.ResultCode. Inventory tags and SWR sweep results arrive later as messages on one static
 * HandlerThread, and mUIHandler forwards them to the ResultSender. getParam and setParam dispatch
 * on string keys, and several keys share cached beans that are read from the device lazily.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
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
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from connect and the handler, the public methods reject calls with UNKNOWN_READER_TYPE,
 * null or the default value while isConnectedAndReady is false or mApisModule is null.
 */
public class NLUrm300V2SerialAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NLUrm300V2SerialAdapter.class.getSimpleName();
    /**
     * One thread is shared by every instance of this class, and it is started when the class
     * loads, so all device callbacks run on it one after another.
     */
    static HandlerThread handlerThread;
    private static Looper looper;
    /**
     * A 500 ms limit, written into limitArgs.maxOpTimeoutMs before single-tag reads and writes.
     */
    private final int SINGLE_TAG_OP_TIMEOUT = 500;
    /**
     * The cap that setParam RF_ANTPOWER applies to both powers, and the value that getParam
     * RF_MAXPOWER reports twice.
     */
    private final int MAX_ANT_POWER = 30;

    static {
        // HandlerThread.getLooper blocks until the thread's looper exists, so looper is non-null
        // before any instance builds mUIHandler.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Becomes true only when nlUFCInvStart returns 0. stopTagInventory always sets it back to
     * false.
     */
    protected boolean isInv;
    /**
     * Holds the "port" or "port:baud" string from connect. restoreDefaultSettings copies it before
     * disconnecting, because disconnect sets it to null.
     */
    private String mDevPath = "";
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    /**
     * The protocol bean shared by the session, Q, tag encoding, target and FAST_ID keys, and by
     * the handler's fastIdEnable check. Set branches change it in place and read it back from the
     * device after a failed write.
     */
    private NLUrmProtoT mTagProtoT;
    /**
     * Filled from the device only by getParam TAG_FILTER. The filter used for tag operations is
     * mTagFilterDetails instead.
     */
    private NLUfcFilterT mFilterT;
    private boolean mTagFilterEnable = false;
    /**
     * This single instance is assigned as limitArgs to every read, write, lock and kill. A
     * TAG_FILTER set therefore limits all of them, and the timeout the read and write paths store
     * here carries over to later lock and kill calls. disconnect does not reset it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * The cached SKU. Null means it has not been fetched since the last disconnect.
     */
    private String mUhfDeviceModel;
    private NLUrmFreqsT mFreqsT;

    /**
     * Set only after urm300V2Open succeeds. Being volatile, a change made on one thread is visible
     * to the others, including the handler thread.
     */
    protected volatile boolean isConnectedAndReady = false;

    /**
     * Static, so every instance shares it. It maps a bean's simple class name to the NLApisModule
     * "Get" method that fills that bean, which saves a reflection scan on later calls. disconnect
     * clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    private NLUfcExtCmdsT mExtCmds;
    /**
     * Runs on the shared background looper, not the main thread. connect gives it to the module,
     * which posts events carrying an int "event" and a byte array "Msg" in the message bundle.
     */
    protected Handler mUIHandler = new Handler(looper) {

        @Override
        public void handleMessage(Message msg) {
            // Messages with what 100 are consumed and do nothing.
            if (msg.what == 100) {

            } else {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                int event = data.getInt("event");
                byte[] msgBytes = data.getByteArray("Msg");
                switch (event) {
                    // Event 12 carries one inventoried tag. The FastID flag comes from the cached
                    // protocol bean and is false while that bean has never been read.
                    case 12:
                        NLInvTagT nlInvTagT = NLInvTagT.parser(msgBytes);
                        TagInfo mTagInfo = Mapper.TagInfos.map(nlInvTagT, (
                                mTagProtoT != null && mTagProtoT.fastIdEnable
                        ));
                        // When the mapper returns null, the tag is dropped and nothing is sent.
                        if (mTagInfo != null) {
                            mResultSender.sendResult(new TagInfo[]{mTagInfo}, null);
                        }
                        break;
                    // Event 0x11 carries one step of a VSWR sweep started by getParam
                    // GET_YJY_BEAN. A zero frequency marks the end of the sweep.
                    case 0x11:
                        NLVswrResultT nlVswrResultT = NLVswrResultT.parser(msgBytes);
                        SwrInfo mSwrInfo = new SwrInfo();
                        if (nlVswrResultT.frequencyKhz == 0) {
                            mSwrInfo.setFinish(true);
                        } else {
                            // For example, frequencyKhz 920125 with swr 1.234 becomes "SWR: 920125
                            // 1.23".
                            DecimalFormat df = new DecimalFormat("0.00");
                            StringBuilder sb = new StringBuilder();
                            sb.append("SWR: ")
                                    .append(nlVswrResultT.frequencyKhz)
                                    .append(" ")
                                    .append(df.format(nlVswrResultT.swr));
                            mSwrInfo.setData(sb.toString());
                        }
                        // The finished case and the data case both go out through the broadcast
                        // path.
                        mResultSender.sendResultByBroadcast(mSwrInfo.getData());
                        break;
                }
            }

        }

        ;
    };
    protected UHFSettingService mSettingsService;
    protected Context mCtx;
    /**
     * Shared by the INV_FIELD_RSSI and INV_FIELD_FREQUENCE keys in both getParam and setParam.
     */
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Reused by getParam RF_ANTPOWER for each read. The set path builds its own bean.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;

    /**
     * Only stores the collaborators. The native module and the handler wiring are created later,
     * in connect.
     */
    public NLUrm300V2SerialAdapter(Context mCtx, UHFSettingService mSettingsService, ResultSender rs) {
        this.mCtx = mCtx;
        this.mSettingsService = mSettingsService;
        this.mResultSender = rs;
        isInv = false;
    }

    /**
     * First fills the bean from the device through getBeanValueFromDevice, then reads one public
     * field by name. Class.getField sees only public fields, so a missing or non-public name
     * prints a stack trace and gives null. The unchecked cast means a T that does not match the
     * field's type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T, K> T getBeanFieldValueFromDevice(K th, String fieldName) {
        try {
            getBeanValueFromDevice(th);
            /** 统一从设备端取值 */
            Field field = th.getClass().getField(fieldName);
            field.setAccessible(true);

            Object beanValue = field.get(th);
            /** 反射取域值 */
            String temp = String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(beanValue) ? Wrapper.arrayItem2String(beanValue) : beanValue);
            return (T) beanValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean in place with an NLApisModule method. On a cache miss it scans the declared
     * methods for one whose name contains "Get" and whose single parameter has the bean's simple
     * class name, caches it, invokes it, and stops at the first match. If nothing matches, the
     * bean comes back unchanged and nothing is cached, so the next call scans again. The native
     * return code is discarded, and reflection failures are rethrown as RuntimeException.
     */
    private <T> T getBeanValueFromDevice(final T t) {
        if (isInCache(t.getClass().getSimpleName())) {
            return invokeFromCached(t);
        } else {
            /** 向设备取值 */
            Class<?> clazz = NLApisModule.class;
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (!method.getName().contains("Get")) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0].getSimpleName().equals(t.getClass().getSimpleName())) {
                    try {
                        // The method is cached before the invoke, so a later call reuses it even
                        // when this invoke throws.
                        mBeanMethodMap.put(t.getClass().getSimpleName(), method);
                        method.invoke(mApisModule, t);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
            }
            return t;
        }
    }

    /**
     * Only called after isInCache has confirmed that the class name has an entry, so the lookup
     * here finds a method.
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

    private static boolean isInCache(String beanClass) {
        return mBeanMethodMap.keySet().contains(beanClass);
    }


    /**
     * Wraps one field and value into a map for modifySpecifiedFields.
     */
    @SuppressWarnings("unchecked")
    private <T, K> T modifySpecifiedField(String fieldName, K valueToSetObj, T th) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(fieldName, valueToSetObj);
        return modifySpecifiedFields(map, th);
    }


    /**
     * Reads the whole bean from the device first, so any field not named in the map keeps its
     * current device value. It then overwrites each named public field through reflection. A
     * missing field name or an inaccessible field gives null instead of a bean. Each value must be
     * assignable to its field: FREQUENCY_REGION, for example, passes a boxed Byte for regionId and
     * an int[] for freqs.
     */
    @SuppressWarnings("unchecked")
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T th) {
        try {
            /** 统一从设备端取值 */
            T beanVal = getBeanValueFromDevice(th);
            for (String key : fields.keySet()) {
                Field field = beanVal.getClass().getField(key);
                field.setAccessible(true);
                field.set(beanVal, fields.get(key));
            }
            return beanVal;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置盘点模式
     */
    private READER_STATE setInvMode(final int policy) {
        // Policy 1 sets scene 0, session 1, encoding "10" and target "0". Policy 2 sets scene 1
        // only. Any other value sets scene 0, session 0, encoding "11" and target "2". Each step
        // after the scene goes through the settings service and runs only if the step before it
        // returned OK_ERR, so the first failure is the result returned.
        String target, encode;
        int session = 0;
        switch (policy) {
            case 1:
                session = 1;
                target = "0";
                encode = "10";
                break;
            case 2:
                // Policy 2 returns straight after the scene call and leaves session, encoding and
                // target as they are.
                return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
            default:
                target = "2";
                encode = "11";
                break;
        }
        READER_STATE rCode = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if (rCode == READER_STATE.OK_ERR) {
            rCode = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (rCode == READER_STATE.OK_ERR) {
            rCode = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(encode));
        }
        if (rCode == READER_STATE.OK_ERR) {
            rCode = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", String.valueOf(target));
        }
        return rCode;
    }

    /** 截取 [start, end) 区间的数据 */
    private byte[] subArray(byte[] raw, int start, int end) {
        // Copies end − start bytes. For example, raw of length 64 with start 0 and end 12 gives 12
        // bytes, and start equal to end gives an empty array.
        byte[] dest = new byte[end - start];
        System.arraycopy(raw, start, dest, 0, end - start);
        return dest;
    }

    @Override
    public void destroy() {

    }

    /**
     * Reads length words from the mapped bank at word address addr on the tag the shared filter
     * selects. It returns null when the adapter is not ready or when nothing comes back. The
     * module's return code is not checked; the result depends only on readbackLen.
     */
    @Override
    public byte[] GetTagData(final int bank, final int addr, final int length, final String hexAccesspasswd) {
        new StringBuilder().append("bank=").append(bank).append(",address=").append(addr).append(",blkcnt=").append(length).append(",hexAccesspasswd=").append(hexAccesspasswd);
        if (!isConnectedAndReady || mApisModule == null) {
            return null;
        }
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        // Assigning the shared filter object means a TAG_FILTER set earlier restricts which tag
        // answers the read.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        // A null or empty password is replaced by a fixed eight-digit hex default, so the bean
        // always holds a password.
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = addr;
        // The word count is cast to a byte, so 300 words would wrap around to 44.
        nlUrfTagReadT.readArgs.wordCount = (byte) length;
        new StringBuilder().append("nlUrfTagReadT.readArgs.memoryBank=").append(nlUrfTagReadT.readArgs.memoryBank).append(",nlUrfTagReadT.readArgs.wordPointer=").append(nlUrfTagReadT.readArgs.wordPointer).append(",nlUrfTagReadT.readArgs.wordCount=").append(nlUrfTagReadT.readArgs.wordCount);
        new StringBuilder().append(",accessPwd=").append(HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd));

        // Because limitArgs is the shared filter object, this timeout stays on it for later
        // operations too.
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // A readbackLen of 0 gives an empty array, which the return below turns into null.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        String temp = HexUtil.bytesToHexString(readback);
        return (readback == null || readback.length == 0) ? null : readback;
    }

    /**
     * The ant argument is not used. The read runs exactly as GetTagData does.
     */
    @Override
    public byte[] GetTagDataByAnt(final int ant, final int bank, final int addr, final int length, final String hexAccesspasswd) {
        return GetTagData(bank, addr, length, hexAccesspasswd);
    }

    /**
     * select goes through Mapper to the lock memory bank, and setProtect goes through Mapper to
     * the lock mode. Unlike read and write, this sets no timeout, so it uses whatever
     * maxOpTimeoutMs the shared filter already holds.
     */
    @Override
    public READER_STATE LockTag(final int select, final int setProtect, final String hexAccesspasswd) {

        new StringBuilder().append("lockObjects=").append(select).append(",lockTypes=").append(setProtect).append(",hexAccesspasswd=").append(hexAccesspasswd);
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT nlUrfTagLockArgsT = new NLUrfTagLockT();
        nlUrfTagLockArgsT.limitArgs = mTagFilterDetails;
        nlUrfTagLockArgsT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagLockArgsT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(select);
        nlUrfTagLockArgsT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(setProtect);

        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpLock(nlUrfTagLockArgsT));
    }

    @Override
    public READER_STATE LockTagByAnt(final int ant, final int select, final int setProtect, final String hexAccesspasswd) {
        /** AAR单天线 */
        return LockTag(select, setProtect, hexAccesspasswd);
    }

    /**
     * devPath is "port" or "port:baud". For example, "ttyS4:115200" opens ttyS4 at 115200, and
     * "ttyS4" alone opens it at 921600. The port must give UART module ID 1, or the adapter
     * disconnects and returns IO_ERR. A baud part that is not a number makes Integer.parseInt
     * throw instead of returning a state.
     */
    @Override
    public READER_STATE connect(String devPath) {
        if (TextUtils.isEmpty(devPath)) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        String[] sDevPaths = devPath.split(":");
        // String.split never returns null, but ":" on its own splits into an empty array, which
        // ends up here.
        if (sDevPaths == null || sDevPaths.length < 1) {
            return READER_STATE.INVALID_PARA;
        }
        // A module left from an earlier connect is reused. Only a new module gets the handler
        // here, and disconnect both detaches the handler and sets the module to null.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        // The path is stored before the checks below. Any failure path calls disconnect, which
        // sets it to null again.
        this.mDevPath = devPath;
        String sType = devPath.split(":")[0];

        int uartModuleID = NLApisModule.nlUrmFetchUartModuleID(sType);
        if (uartModuleID != 1) {
            this.disconnect();
            return READER_STATE.IO_ERR;
        }
        long timeBegin = System.currentTimeMillis();
        int bRate = 921600;
        String[] arrDevPath = devPath.split(":");
        if (arrDevPath.length > 1) {
            bRate = Integer.parseInt(devPath.split(":")[1]);
        }
        int rCode = mApisModule.urm300V2Open(sType, bRate);
        READER_STATE err = Mapper.ResultCode.map(rCode);
        if (err == READER_STATE.OK_ERR) {
            // Readiness is set before effectParams, so getParam or setParam calls made through the
            // settings service do not fail their readiness checks.
            isConnectedAndReady = true;
            effectParams();
        } else {
            this.disconnect();
        }
        return err;
    }

    /**
     * Kills the tag that the shared filter selects. Unlike the other tag operations, the kill
     * password gets no default and is passed to hexStrToBytes as given.
     */
    @Override
    public READER_STATE destroyTag(final String killPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT nlUrfTagKillArgsT = new NLUrfTagKillT();
        nlUrfTagKillArgsT.limitArgs = mTagFilterDetails;
        nlUrfTagKillArgsT.killPwd = NLApisModule.hexStrToBytes(killPwd);
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpKill(nlUrfTagKillArgsT));
    }

    @Override
    public READER_STATE destroyTagByAnt(final int ant, final String killPwd) {
        /** AAR 单天线 */
        return destroyTag(killPwd);
    }

    /**
     * Stops inventory first, while the module still exists, so nlUFCInvStop reaches the device. It
     * then closes the port and detaches the handler so no further events reach this adapter. The
     * result is the close result, or OK_ERR when there was no module.
     */
    @Override
    public READER_STATE disconnect() {
        READER_STATE enRet = READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            enRet = Mapper.ResultCode.map(mApisModule.urm300V2Close());
            mApisModule.mUIHandler = null;
        }
        // Every cached bean is dropped, so the next get or set after a reconnect reads fresh
        // values from the device. mTagFilterDetails is not among them.
        mUhfDeviceModel = null;
        mDevPath = null;
        mExtCmds = null;
        mFilterT = null;
        mTagAdditionalDataT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        // Because the map is static, this also empties the method cache that other instances use.
        mBeanMethodMap.clear();

        isConnectedAndReady = false;
        mApisModule = null;

        enRet.name();
        return enRet;
    }

    @Override
    public READER_STATE doUpdateFirmware(String filePath) {
        return null;
    }

    /**
     * Passes this adapter to the settings service, which is expected to apply its stored settings.
     * connect calls it only after a successful open.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Null when the adapter is not ready. Otherwise it combines the stored path with the device
     * model, which may trigger a factory info query the first time.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) return null;
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    /**
     * Returns sDefValue when the adapter is not ready, for keys it does not recognise, and for
     * branches that find nothing to report. Most branches read the device into a cached bean and
     * ignore the return code, so a failed read reports whatever the bean last held.
     */
    @Override
    public String getParam(String key, String name, String sDefValue) {
        new StringBuilder().append("paramKey:=").append(key).append(",paramName:=").append(name).append(",sDefValue:=").append(sDefValue);
        String sValue = sDefValue;
        if (!isConnectedAndReady) return sDefValue;

        // The "1" or "0" answer is returned only when the device read succeeds. On failure the
        // default value is returned.
        if ("INV_FIELD_RSSI".equals(key)
                && "PARAM_INV_FIELD_RSSI".equals(name)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);

            boolean enRssi = mTagAdditionalDataT.enRssi;
            if (rCode == 0) {
                return enRssi ? "1" : "0";
            }
        } else if("INV_FIELD_FREQUENCE".equals(key)){
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);

            boolean enRssi = mTagAdditionalDataT.enAntfreq;
            if (rCode == 0) {
                return enRssi ? "1" : "0";
            }
        }else if ("IS_PLAID_MODE".equals(key)) {
            String jsonStr = getParam("RF_ANTPOWER", "", "");
            JSONArray response = null;
            try {
                response = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject antjson = response.optJSONObject(0);
            int antid = antjson.optInt("antid");
            short readPower = (short) antjson.optInt("readPower");
            short writePower = (short) antjson.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            }
            return "false";

        } else if ("GET_YJY_BEAN".equals(key)) {
            String[] split = name.split("\\|");
            if (split != null && split.length > 2) {
                int antenna = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);

                NLSwrParamT mNlSwrParamT = new NLSwrParamT();
                mNlSwrParamT.antenna = (byte) antenna;
                mNlSwrParamT.regionId = (byte) regionId;
                mNlSwrParamT.txPower = (byte) txPower;
                new StringBuilder().append("antenna=").append(antenna).append(",regionId=").append(regionId).append(",txPower=").append(txPower);
                int rCode = mApisModule.nlUFCVswr(mNlSwrParamT);
                sValue = "" + Mapper.ResultCode.map(rCode);
            }
        } else if ("RF_MAXPOWER".equals(key)) {
            int[] values = {MAX_ANT_POWER, MAX_ANT_POWER};
            String str = UHFConstants.converToString(values);
            if (str != null) {
                return str;
            }
        } else if (key.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
            }
            int rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("antid", "1");
                json.put("readPower", mNlUrmAntsParamT.antsCfg[0].txPowerInv);
                json.put("writePower", mNlUrmAntsParamT.antsCfg[0].txPowerTag);
                json.put("enable", mNlUrmAntsParamT.antsCfg[0].enable);
            } catch (JSONException e) {
                Log.w(TAG, "---getParam, failed.", e);
            }
            array.put(json);
            sValue = array.toString();
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", key, name, rCode, sValue);
        } else if (key.equals("POTL_GEN2_SESSION")) {
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            byte data = (byte) this.mTagProtoT.session;
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", key, name, rCode, data + "");
            sValue = "" + data;
        } else if (key.equals("POTL_GEN2_Q")) {
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            // In fixed mode, the initial Q is reported as is, so an initialQ of 4 gives "4".
            byte initialQ = this.mTagProtoT.fixedQMode ? (byte) this.mTagProtoT.initialQ : -1;
            sValue = this.mTagProtoT.fixedQMode ? initialQ + "" : "-1"; // -1 表示自适应Q值模式
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", key, name, rCode, sValue);
        } else if (key.equals("POTL_GEN2_TAGENCODING")) {
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            short rfMode = this.mTagProtoT.rfMode;
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", key, name, rCode, rfMode + "");
            // The device's rfMode is turned back into the caller's encoding number by
            // Mapper.Mode.yJy2It, the inverse of the setParam path.
            sValue = "" + Mapper.Mode.yJy2It(rfMode);
        } else if (key.equals("POTL_GEN2_TARGET")) {
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            // A single target reports startTarget 0 or 1 as "0" or "1". A dual target reports it
            // as "2" or "3". Any other startTarget leaves the default value.
            byte data = this.mTagProtoT.startTarget;
            if (this.mTagProtoT.dualTarget == true) {
                if (data == 0) {
                    sValue = "2";
                } else if (data == 1) {
                    sValue = "3";
                }
            } else {
                if (data == 0) {
                    sValue = "0";
                } else if (data == 1) {
                    sValue = "1";
                }
            }
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", key, name, rCode, sValue);
        } else if ("FREQUENCY_HOPTABLE".equals(key)) {
            if (this.mFreqsT == null) {
                this.mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            int[] source = mFreqsT.freqs;
            // Only the first cntFreqs entries are kept. With cntFreqs 3, the result holds three
            // frequencies whatever the array's full length.
            int[] freqs = new int[mFreqsT.cntFreqs];

            System.arraycopy(source, 0, freqs, 0, mFreqsT.cntFreqs);
            sValue = UHFConstants.converToString(freqs);
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", key, name, rCode, sValue);
        } else if (key.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            byte regionId = mFreqsT.regionId;
            String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", key, name, rCode, regionId + "");
            // Mapper.Region.mapInvert turns the device region id back into the caller's region
            // number, the inverse of setParam.
            sValue = String.valueOf(Mapper.Region.mapInvert(regionId));
        } else if ("COMMON_CMD".equals(key)) {
            // The name is sent upper-cased as a text query. The reply is written into this
            // 1024-byte buffer.
            byte[] buff = new byte[1024];
            mApisModule.nlUFCCommonQA(name.toUpperCase(), buff, 1000);
            // Only the bytes before the first NUL are decoded, so the unused tail is dropped.
            sValue = NLApisModule.nulTerminatedString(buff, 0);
        } else if ("COMMON_CMD_INV_Start".equals(key)) {

        } else if ("COMMON_CMD_INV_STOP".equals(key)) {
            // Stops inventory as a side effect, then returns the default value.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(key)) {

        } else if (key.equals("TAG_EMBEDEDDATA")) {
            if (this.mExtCmds == null) {
                this.mExtCmds = new NLUfcExtCmdsT();
            }
            int rCode = mApisModule.nlUFCGetExtCmds(this.mExtCmds);
            if (rCode == 0) {
                if (this.mExtCmds.count > 0) {
                    NLUfcExtCmdReadT cmdRead = (NLUfcExtCmdReadT) this.mExtCmds.transactions[0];
                    byte bank = cmdRead.bank;
                    int byteCount = cmdRead.lenWord * 2;
                    int startAddr = cmdRead.addrWord;
                    String accessPwd = "";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("bank", bank);
                        json.put("bytecnt", byteCount);
                        json.put("startaddr", startAddr);
                        json.put("accesspwd", accessPwd);// 不支持访问密码
                        sValue = json.toString();
                        String.format("---getParam, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", key, name, rCode, sValue);
                    } catch (Exception e) {
                        Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                    }
                }
            }
        } else if (key.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            mApisModule.nlUFCGetUfcFilter(mFilterT);
            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                byte flen = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, flen / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject json = new JSONObject();
                    json.put("bank", bank);
                    json.put("fdata", fdata);
                    json.put("flen", flen);
                    json.put("startaddr", startaddr);
                    json.put("isInvert", isInvert);
                    sValue = json.toString();
                } catch (Exception e) {
                }
            }
        } else if ("MODULE_INFO".equals(key)) {
            NLUrmFactoryInfoT factoryInfo = new NLUrmFactoryInfoT();
            factoryInfo = getBeanValueFromDevice(factoryInfo);
            StringBuilder sb = new StringBuilder();
            sb.append("\r\n").append("SKU:").append(factoryInfo.sku).append("\r\n");
            sb.append("MID:").append(factoryInfo.mid).append("\r\n");
            sb.append("Date:").append(factoryInfo.date).append("\r\n");
            sb.append("SN:").append(factoryInfo.sn).append("\r\n");
            sb.append("manufactory:").append(factoryInfo.name).append("\r\n");
            StringBuffer fw = new StringBuffer();
            fw = getBeanValueFromDevice(fw);
            sb.append("FWV:").append(fw.toString()).append("\r\n");
            sValue = sb.toString();
        } else if (key.equals("FAST_ID")) {
            // The device is read only when nothing is cached. Otherwise this reports the cached
            // flag, which the set paths and the other protocol keys keep current.
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            }
            boolean enabled = this.mTagProtoT.fastIdEnable;
            sValue = enabled ? "1" : "0";
        }

        return sValue;
    }

    /**
     * Synchronized, so concurrent callers query the device at most once for the model. A failed
     * first query is retried once, and the SKU is taken from the bean whatever the retry returns.
     * Null while the adapter is not ready.
     */
    @Override
    public String getUHFDeviceModel() {
        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) return null;

            if (mUhfDeviceModel == null) {
                NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();

                int rCode0 = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
                if (rCode0 != 0) {
                    int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
                }
                String string = Wrapper.toString(nlUrmFactoryInfoT);

                mUhfDeviceModel = nlUrmFactoryInfoT.sku;
            }
            return mUhfDeviceModel;
        }
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        // An empty cache triggers a device query. Since disconnect clears the model and the query
        // returns null when the adapter is not ready, this becomes false after a disconnect.
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Reflects only this adapter's own start and stop calls.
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

    /**
     * If the adapter was connected, it disconnects, clears the saved settings, power-cycles the
     * module (1 s off, then 0.5 s to settle) and reconnects with the remembered path, which runs
     * effectParams again. If it was not connected, only the saved settings are cleared. The
     * listener gets state 1 only after a successful reconnect. Any exception, including an
     * interrupted sleep, gives false.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean connected = isConnected();
            // The path has to be copied here because disconnect sets mDevPath to null.
            String devPath = mDevPath;
            READER_STATE disconnect = connected ? disconnect() : READER_STATE.OK_ERR;
            if (disconnect == READER_STATE.OK_ERR) {
                if (mSettingsService.clearSavedUHFSettings()) {
                    if (connected) {
                        PowerSwitch.powerOff();
                        Thread.sleep(1000);
                        PowerSwitch.powerOn();
                        Thread.sleep(500);
                        // 重新打开
                        disconnect = connect(devPath);
                        disconnect.name();
                    }
                } else {
                    // A failed clear leaves a formerly connected device disconnected, with no
                    // reconnect attempt.
                    disconnect = READER_STATE.CMD_FAILED_ERR;
                }
            }
            disconnect.name();
            boolean ret = (disconnect == READER_STATE.OK_ERR);
            // A call made while disconnected can return true, but the listener is notified only
            // when a reconnect took place.
            if (mOnUHFDeviceStateChangeListener != null && ret && connected) {
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, 1);
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener l) {
        this.mOnUHFDeviceStateChangeListener = l;
    }

    /**
     * Keys it does not recognise, URM_ProtocolCfg_Gen2, and branches whose input is empty or has
     * no usable value all end in IO_ERR at the bottom.
     */
    @Override
    public READER_STATE setParam(String key, String name, String sValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("---setParam, key:=[").append(key).append("],name:=[").append(name).append("],sValue:=[").append(sValue).append("]");
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (key.equals("TAG_FILTER")) {
            // Clears both the local filter and the device: every select slot is disabled and the
            // count is 0.
            if ("PARAM_CLEAR".equals(name) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                NLUfcMultiSelectT multiSelectT = new NLUfcMultiSelectT();
                for (int i = 0; i < multiSelectT.selects.length; ++i) {
                    multiSelectT.selects[i].enable = false;
                }
                multiSelectT.count = 0;

                int rCode = mApisModule.nlUFCSetSelects(multiSelectT);
                return Mapper.ResultCode.map(rCode);
            }
            // The JSON holds "bank", "startaddr", "fdata" as hex, an optional "flen" in bits, and
            // a required "isInvert". Without flen, each hex digit counts 4 bits: "E2003412" gives
            // 32. The local filter is updated before the device call, so it stays changed even if
            // nlUFCSetSelects fails. The required keys are read first, so a missing one leaves the
            // local filter as it was and returns INVALID_PARA.
            mTagFilterEnable = true;
            try {
                JSONObject json = new JSONObject(sValue);
                // These reads only check that the required keys exist. A missing key throws
                // JSONException before any field of the local filter changes.
                json.getInt("bank"); json.getInt("startaddr"); json.getString("fdata"); json.getInt("isInvert");
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(json.getInt("bank"));
                // startaddr and lenBits are cast to bytes, so values above 127 wrap to negative
                // numbers.
                mTagFilterDetails.addrBits = (byte) json.getInt("startaddr");
                int jsonFlen = json.optInt("flen", -1);
                if (jsonFlen != -1) {
                    mTagFilterDetails.lenBits = (byte) jsonFlen;
                } else {
                    mTagFilterDetails.lenBits = (byte) (json.getString("fdata").length() * 4);
                }
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(json.getString("fdata"));

                //设置过滤
                NLUfcMultiSelectT multiSelectT = new NLUfcMultiSelectT();
                // The device gets exactly one active select, in slot 0 with action 0, built from
                // the same values as the local filter.
                multiSelectT.selects[0].enable = true;
                multiSelectT.count = (byte) 1;
                multiSelectT.selects[0].action = 0;
                multiSelectT.selects[0].memoryBank = (byte) Mapper.BankFilter.map(json.getInt("bank"));
                multiSelectT.selects[0].addrBits = (byte) json.getInt("startaddr");
                if (jsonFlen != -1) {
                    multiSelectT.selects[0].lenBits = (byte) jsonFlen;
                } else {
                    multiSelectT.selects[0].lenBits = (byte) (json.getString("fdata").length() * 4);
                }
                multiSelectT.selects[0].data = NLApisModule.hexStrToBytes(json.getString("fdata"));
                // Any non-zero isInvert makes the match inverse.
                multiSelectT.bInverse = ((byte) json.getInt("isInvert") != 0);
                for (int i = 1; multiSelectT.selects != null && i < multiSelectT.selects.length - 1; ++i) {
                    multiSelectT.selects[i].enable = false;
                }
                int rCode = mApisModule.nlUFCSetSelects(multiSelectT);
                return Mapper.ResultCode.map(rCode);
            } catch (JSONException e) {
                return READER_STATE.INVALID_PARA;
            }
        } else if (key.equals("RF_ANTPOWER")) {
            try {
                JSONArray tmpArray = new JSONArray(sValue);
                if (tmpArray.length() > 0) {
                    JSONObject json = tmpArray.getJSONObject(0);
                    int antId = json.optInt("antid");
                    int raedPower = json.optInt("readPower");
                    int writePower = json.optInt("writePower");
                    // For example, 3000 becomes 30, 2550 becomes 25, and 33 stays 33 until the cap
                    // below makes it 30.
                    raedPower = raedPower >= 100 ? raedPower / 100 : raedPower;
                    writePower = writePower >= 100 ? writePower / 100 : writePower;
                    raedPower = Math.min(raedPower, MAX_ANT_POWER);
                    writePower = Math.min(writePower, MAX_ANT_POWER);
                    NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                    nlUrmAntsParamT.validAnts = 1;

                    nlUrmAntsParamT.antsCfg[0].antNo = 1;
                    nlUrmAntsParamT.antsCfg[0].txPowerInv = (short) raedPower;
                    nlUrmAntsParamT.antsCfg[0].txPowerTag = (short) writePower;

                    int rCode = mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT);
                    return Mapper.ResultCode.map(rCode);
                }

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (key.equals("POTL_GEN2_SESSION")) {
            // sValue is a comma-separated list and only the first value is used, so "2" and "2,1"
            // both set session 2.
            int[] param = UHFConstants.convertToIntArray(sValue, ",");
            if (param != null && param.length > 0) {
                // If the protocol bean has not been read yet, it is read from the device first.
                // After a failed write the bean is read back, so the cache matches the
                // device again.
                if (this.mTagProtoT == null) {
                    this.mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                byte session = (byte) param[0];
                this.mTagProtoT.session = session;
                int rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);

                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (key.equals("POTL_GEN2_Q")) {
            // "-1" turns fixed-Q mode off and keeps the stored initialQ. Any other first value
            // becomes the fixed initial Q, so "4" gives fixed mode with Q 4. An empty or
            // unparsable list returns IO_ERR.
            int[] param = UHFConstants.convertToIntArray(sValue, ",");
            if (param != null && param.length > 0) {
                if (this.mTagProtoT == null) {
                    this.mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                int rCode;
                if (param[0] == -1) { // -1 表示自适应Q值模式
                    this.mTagProtoT.fixedQMode = false;
                    rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
                } else {
                    this.mTagProtoT.initialQ = (byte) param[0];
                    this.mTagProtoT.fixedQMode = true;
                    rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
                }
                // After a failed write, the bean is read back so the cache matches the device
                // again.
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                READER_STATE err = Mapper.ResultCode.map(rCode);
                String temp = err.name();
                return err;
            } else {
                return READER_STATE.IO_ERR;
            }
        } else if ("INV_FIELD_RSSI".equals(key)) {
            int val = Integer.parseInt(sValue);
            if (this.mTagAdditionalDataT == null) {
                this.mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            this.mTagAdditionalDataT.enRssi = val == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rCode);
        } else if ("INV_FIELD_FREQUENCE".equals(key)) {
            int val = Integer.parseInt(sValue);
            if (this.mTagAdditionalDataT == null) {
                this.mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            this.mTagAdditionalDataT.enAntfreq = val == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rCode);
        } else if (key.equals("POTL_GEN2_TAGENCODING")) {
            int[] param = UHFConstants.convertToIntArray(sValue, ",");
            if (param != null && param.length > 0) {
                int sName = param[0];
                if (this.mTagProtoT == null) {
                    this.mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                // The caller's encoding number is turned into the device rfMode by
                // Mapper.Mode.it2Yjy, the inverse of the getParam mapping.
                this.mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(sName);
                int rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (key.equals("POTL_GEN2_TARGET")) {
            // <target> 0:A,1,B,2,A/BBA,3:B/AAB[1]
            int[] param = UHFConstants.convertToIntArray(sValue, ",");
            // Values 0 to 3 map to a start target and a dual flag. Any other value skips the
            // device write and maps the fixed code 0xEB07 through Mapper.ResultCode. That error
            // path still reads the protocol back from the device.
            if (param != null && param.length > 0) {
                int sName = param[0];
                int rCode = 0;
                if (this.mTagProtoT == null) {
                    this.mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                if (sName == 0) {
                    this.mTagProtoT.startTarget = 0;
                    this.mTagProtoT.dualTarget = false;
                } else if (sName == 1) {
                    this.mTagProtoT.startTarget = 1;
                    this.mTagProtoT.dualTarget = false;
                } else if (sName == 2) {
                    this.mTagProtoT.startTarget = 0;
                    this.mTagProtoT.dualTarget = true;
                } else if (sName == 3) {
                    this.mTagProtoT.startTarget = 1;
                    this.mTagProtoT.dualTarget = true;
                } else {
                    rCode = 0xEB07;
                }
                if (rCode == 0) {
                    rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
                }
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (key.equals("INV_POLICY")) {
            // Only digit strings are accepted, so "-1" returns CMD_FAILED_ERR, while "1" goes to
            // setInvMode as policy 1.
            if (!TextUtils.isDigitsOnly(sValue)) return READER_STATE.CMD_FAILED_ERR;
            int policy = Integer.parseInt(sValue);
            return setInvMode(policy);
        } else if (key.equals("FREQUENCY_REGION")) {
            // The caller's region goes through Mapper.Region.map, and its hop table comes from
            // getFreqs. modifySpecifiedFields reads the current list from the device first, then
            // replaces the region, the count and the frequencies before the set call.
            int nlRegionId = Mapper.Region.map(Integer.parseInt(sValue));
            String.format("--setParam, FREQUENCY_REGION, sValue:=[%s], regionId:=[%d]", sValue, nlRegionId);
            int[] hopTable = getFreqs(nlRegionId);

            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("regionId", (byte) nlRegionId);
            byte nlCntFreqs = (byte) hopTable.length;
            fields.put("cntFreqs", nlCntFreqs);
            fields.put("freqs", hopTable);

            NLUrmFreqsT valueToSetObj = new NLUrmFreqsT();
            valueToSetObj = modifySpecifiedFields(fields, valueToSetObj);
            int rCode = mApisModule.nlUFCSetFreqList(valueToSetObj);
            return Mapper.ResultCode.map(rCode);
        } else if (key.equals("FREQUENCY_HOPTABLE")) {
            // The list sets the hop table without changing the region. For example,
            // "920125,920625" sets cntFreqs to 2 with those two values, and the regionId read from
            // the device is written back unchanged.
            int[] freqs = UHFConstants.convertToIntArray(sValue, ",");

            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("cntFreqs", (byte) freqs.length);
            fields.put("freqs", freqs);

            NLUrmFreqsT valueToSetObj = new NLUrmFreqsT();
            valueToSetObj = modifySpecifiedFields(fields, valueToSetObj);
            int rCode = mApisModule.nlUFCSetFreqList(valueToSetObj);
            return Mapper.ResultCode.map(rCode);
        } else if ("TAG_EMBEDEDDATA".equals(key)) {
            if (this.mExtCmds == null) {
                this.mExtCmds = new NLUfcExtCmdsT();
            }
            // count is set to 1 before parsing. If the JSON fails to parse, nothing is sent and
            // INVALID_PARA is returned.
            this.mExtCmds.count = 1;
            //NOTE: sValue 为null表示清空EmbededData数据
            if (sValue != null && !(name.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                try {
                    JSONObject embededJson = new JSONObject(sValue);
                    int bank = embededJson.optInt("bank");
                    int startAddr = embededJson.optInt("startaddr");
                    int bytecnt = embededJson.optInt("bytecnt");
                    String accespwd = embededJson.optString("accesspwd");
                    if (!TextUtils.isEmpty(accespwd)) {
                        // The converted password is not stored, so the command carries no access
                        // password; getParam always reports it as empty.
                        NLApisModule.hexStrToBytes(accespwd);
                    }

                    NLUfcExtCmdReadT cmdRead = new NLUfcExtCmdReadT();
                    cmdRead.enabled = true;
                    cmdRead.cmd = 1;
                    cmdRead.bank = (byte) bank;
                    // Bytes are turned into words by integer division, so a bytecnt of 12 gives 6
                    // words and a bytecnt of 13 also gives 6.
                    cmdRead.lenWord = (byte) (bytecnt / 2);
                    cmdRead.addrWord = startAddr;
                    this.mExtCmds.transactions[0] = cmdRead;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return READER_STATE.INVALID_PARA;
                }
            } else {
                this.mExtCmds.count = 0;
            }
            int rCode = mApisModule.nlUFCSetExtCmds(this.mExtCmds);
            READER_STATE rErr = Mapper.ResultCode.map(rCode);
            // When the device rejects the command, the cache is replaced by a fresh bean read from
            // the device, so getParam reports the device's state.
            if (rErr != READER_STATE.OK_ERR) {
                this.mExtCmds = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(this.mExtCmds);
            }
            String temp = rErr.name();
            return rErr;
        } else if ("INV_CLEAR_CACHE".equals(key)) {
            // Returns OK_ERR without any device call.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(key)) {

        } else if (key.equals("FAST_ID")) {
            if (this.mTagProtoT == null) {
                this.mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            }
            // Only "1" enables FastID. The flag also changes how the handler maps later inventory
            // tags, because it reads fastIdEnable from this same bean.
            this.mTagProtoT.fastIdEnable = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetTagProtocal(this.mTagProtoT);
            if (rCode != 0) {
                mApisModule.nlUFCGetTagProtocal(this.mTagProtoT);
            }
            return Mapper.ResultCode.map(rCode);
        } else if ("CARRIER_WAVE".equals(key) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(name)) {
            // Only "1" keeps the carrier on; any other value turns it off.
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
            READER_STATE rErr = Mapper.ResultCode.map(rCode);
            String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, rErr.name());
            return rErr;
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * Synchronized with stopTagInventory, so a start and a stop cannot interleave. A second start
     * while running returns OK_ERR without a device call, and isInv becomes true only when the
     * start returns 0.
     */
    @Override
    public READER_STATE startTagInventory() {
        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) {
                return READER_STATE.UNKNOWN_READER_TYPE;
            }
            if (isInv) return READER_STATE.OK_ERR;
            int rCode = mApisModule.nlUFCInvStart();
            isInv = rCode == 0;
            return Mapper.ResultCode.map(rCode);
        }
    }

    /**
     * isInv is cleared even when the adapter is not ready or the stop fails, so isInInventory
     * reports false after every stop. The cache timer is stopped only when a device call was made.
     */
    @Override
    public READER_STATE stopTagInventory() {
        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) {
                isInv = false;
                return READER_STATE.UNKNOWN_READER_TYPE;
            }
            int rCode = mApisModule.nlUFCInvStop();
            isInv = false;
            TagsCache.getInstance(mResultSender).stopTimer();
            READER_STATE err = Mapper.ResultCode.map(rCode);
            String errInfo = err.name();
            new StringBuilder("---stopTagInventory, er:=[").append(errInfo).append("]");
            return err;
        }
    }

    /**
     * pwrite is raw bytes, and its word count is half its length, so 12 bytes write 6 words. An
     * odd length such as 5 gives 2 words while data still holds 5 bytes. The bank goes through the
     * same Mapper as reads.
     */
    @Override
    public READER_STATE writeTagData(final int bank, final int addr, final byte[] pwrite, final String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int nlMembank = Mapper.BankOperationRead.map(bank);
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) nlMembank;
        nlUrfTagWriteT.writeArgs.wordPointer = addr;
        byte sizeDataBuf = (byte) (pwrite.length / 2);
        nlUrfTagWriteT.writeArgs.wordCount = sizeDataBuf;
        nlUrfTagWriteT.writeArgs.data = pwrite;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        String str = Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int rCode = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant, int bank, int addr, byte[] pwrite, String hexAccesspasswd) {
        /** AAR单天线 */
        return writeTagData(bank, addr, pwrite, hexAccesspasswd);
    }

    /**
     * Writes the new EPC from word 2 of the bank that Mapper.BankOperationRead maps from 1, so a
     * 12-byte EPC writes 6 words. It uses the extended write call with the fixed argument 12, the
     * shared filter, and the single-operation timeout.
     */
    @Override
    public READER_STATE writeTagEpcEx(final byte[] pNewEPC, final String accesspwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;

        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (pNewEPC.length / 2);
        nlUrfTagWriteT.writeArgs.data = pNewEPC;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accesspwd) ? "00000000" : accesspwd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT));
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] pNewEPC, String accesspwd) {
        /** AAR单天线 */
        return writeTagEpcEx(pNewEPC, accesspwd);
    }

}
