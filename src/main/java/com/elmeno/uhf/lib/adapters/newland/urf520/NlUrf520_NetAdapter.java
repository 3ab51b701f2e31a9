/*
 * Drives a UHF RFID reader module over a network link through an NLApisModule instance. It turns
 * the library's string-keyed parameter calls and tag operations into native request beans, and
 * maps the native int return codes to READER_STATE. connect opens the link from an "ip:port"
 * string, checks the module SKU and enables GPIO interrupt reporting before applying saved
 * settings; disconnect closes the link and drops every cached config bean. Most parameter getters
 * and setters fetch a bean from the device once, cache it in a field, change fields and write it
 * back, re-reading from the device when a write fails so the cache follows the device.
 * Asynchronous device events arrive as Messages on a shared background HandlerThread and are
 * forwarded through the ResultSender.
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
import aidc.uhf.pda.args_comm.BleResultFormatter;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mApisModule and mResultSender are not declared here and are used as inherited members;
 * mApisModule is created in connect and set to null again in disconnect.
 */
public class NlUrf520_NetAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NlUrf520_NetAdapter.class.getSimpleName();

    /**
     * Host and port as split from the connect string; kept as text so getConnectionInfo and
     * restoreDefaultSettings can rebuild "ip:port". disconnect sets both to null.
     */
    private String mIp = "";
    private String mPort = "";

    /**
     * Reflection cache keyed by a bean's simple class name, holding the NLApisModule getter that
     * fills that bean type. It is static, so all adapter instances share it, and disconnect clears
     * it for all of them.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * Cached device configuration beans: null means not fetched yet. Each is filled from the
     * device on first use, then updated in place by setParam and replaced by a fresh device read
     * when a write is rejected.
     */
    private NLUrmProtoT mTagProtoT;
    private NLUfcFilterT mFilterT;
    private NLUfcExtReadT mReadExtT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUrmFreqsT mFreqsT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private boolean mTagFilterEnable = false;
    /**
     * Shared limit arguments handed to every single-tag read, write, lock and kill. setParam
     * TAG_FILTER fills its filter fields so those operations target the filtered tag, and each
     * operation overwrites its ant field before use.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;


    /**
     * Background thread whose looper runs mUIHandler, so native event messages are handled off the
     * caller's thread.
     */
    static HandlerThread handlerThread;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
    }

    /**
     * Relies on the static block above having already run, since static initializers execute in
     * textual order; moving this field above the block would call getLooper on a null thread.
     */
    private static Looper looper = handlerThread.getLooper();
    private String mUhfDeviceModel;

    /**
     * Context
     */
    protected Context mCtx;

    /**
     * 设置管理器
     */
    protected UHFSettingService mSettingsService;


    /**
     * True only after nlUFCInvStart succeeded; stopTagInventory always clears it.
     */
    protected boolean isInv = false;
    /**
     * Set only after the network client opened successfully; every device method checks it first.
     * It is volatile because the handler thread and lock-free readers such as getConnectionInfo
     * read it too.
     */
    protected volatile boolean isConnectedAndReady = false;
    protected static CountDownLatch latch = new CountDownLatch(8);
    private IOnUHFDeviceStateChangeListener mStateListener;
    /**
     * The settings service is used later by effectParams and setInvMode, and the sender receives
     * tag reports and events from mUIHandler.
     */
    public NlUrf520_NetAdapter(Context ctx, UHFSettingService setting, ResultSender sender) {
        this.mCtx = ctx;
        this.mSettingsService = setting;
        this.mResultSender = sender;
        isInv = false;

    }

    public NlUrf520_NetAdapter() {

    }

    /**
     * Fills reqBean from the device through the reflective getter, then reads the public field
     * named fieldName from it. getField only sees public fields, so a private or misspelled name
     * ends in NoSuchFieldException and a null return.
     */
    private <T, K> T getBeanFieldValueFromDevice(K reqBean, String fieldName) {
        try {
            getBeanValueFromDevice(reqBean);
            Field field = reqBean.getClass().getField((fieldName));
            field.setAccessible(true);
            Object fValue = field.get(reqBean);
            String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fValue) ? Wrapper.arrayItem2String(fValue) : fValue);
            return (T) fValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills obj from the device through the NLApisModule method that takes that bean type. It
     * searches for a declared method whose name contains "Get" and whose single parameter has the
     * same simple class name as obj, caches it and invokes it on mApisModule, which fills obj in
     * place. If no method matches, obj comes back unchanged and the device is not queried.
     * Reflection failures are rethrown as RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T obj) {
        T lastBean = obj;
        if (isInCache(obj.getClass().getSimpleName())) {
            return invokeFromCached(obj);
        } else {
            // getDeclaredMethods returns methods in no fixed order, so if two getters take the
            // same bean type the first one found is cached and used from then on.
            Method[] declaredMethods = NLApisModule.class.getDeclaredMethods();
            for (Method declaredMethod : declaredMethods) {
                final String mtdName = declaredMethod.getName();
                // Matching is by simple class name only. For example, a StringBuffer argument
                // selects whichever Get method takes a parameter named StringBuffer.
                if ((mtdName.contains("Get")) && (declaredMethod.getParameterTypes().length == 1) && declaredMethod.getParameterTypes()[0].getSimpleName().equals(obj.getClass().getSimpleName())) {
                    try {
                        {
                            // The method is cached before it is invoked, so it stays cached even
                            // when this first call throws.
                            mBeanMethodMap.put(obj.getClass().getSimpleName(), declaredMethod);
                            declaredMethod.invoke(mApisModule, obj);
                            return obj;
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return lastBean;
    }

    /**
     * Callers must check isInCache first: a missing entry leaves mtd null. The cached getter
     * refills lastBean in place on every call, so the result always comes from a fresh device
     * read.
     */
    private <T> T invokeFromCached(T lastBean) {
        Method mtd = mBeanMethodMap.get(lastBean.getClass().getSimpleName());
        try {
            mtd.invoke(mApisModule, lastBean);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return lastBean;
    }

    private boolean isInCache(String name) {
        Set<String> keySet = mBeanMethodMap.keySet();
        return keySet.contains(name);
    }

    /**
     * Single-field form of modifySpecifiedFields, wrapping the name and value in a one-entry map.
     */
    private  <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T lastBean) {
        HashMap<String, K> fieldMap = new HashMap<>();
        fieldMap.put(fieldName, fieldValue);
        return modifySpecifiedFields(fieldMap, lastBean);

    }

    /**
     * Refreshes bean from the device, then overwrites each named public field with its mapped
     * value; nothing is written back to the device here. If one name is not a public field, the
     * method returns null, and any fields already set before it in HashMap iteration order stay
     * changed.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> hashMap, T bean) {
        try {
            T valueFromDevice = getBeanValueFromDevice(bean);
            Set<String> strings = hashMap.keySet();
            for (String string : strings) {
                Field field = valueFromDevice.getClass().getField(string);
                field.setAccessible(true);
                field.set(valueFromDevice, hashMap.get(string));
            }
            return valueFromDevice;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mode 2 only switches the inventory scene to 1 and returns. Every other mode switches the
     * scene to 0 and then saves session, tag encoding and target through mSettingsService,
     * stopping at the first result that is not OK_ERR. Mode 1 uses session 1, target 0 and
     * encoding value 0xF4; any other mode keeps session 0, target 2 and 285. For example, mode 0
     * saves session "0", the Mapper.Mode conversion of 285, and target "2".
     */
    private READER_STATE setInvMode(int mode) {
        int man = 285, session = 0, starget = 2;
        switch (mode) {
            case 1:
                session = 1;
                starget = 0;
                man = 0xF4;
                break;
            case 2:
                READER_STATE rs = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
                return rs;
        }
        READER_STATE rs = READER_STATE.OK_ERR;
        rs = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if (rs == READER_STATE.OK_ERR) {
            rs = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }

        if (rs == READER_STATE.OK_ERR) {
            man = com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.yJy2It(man);
            rs = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(man));
        }
        if (rs == READER_STATE.OK_ERR) {
            rs = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", starget + "");
        }
        return rs;
    }

    @Override
    public synchronized byte[] GetTagData(int bank, int startaddr, int blkcnt, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return null;
        }
        NLUrfTagReadT tagRead = new NLUrfTagReadT();
        NLUfcTagOpCommonT common = mTagFilterDetails;
        tagRead.limitArgs = common;
        common.ant = (byte) mSingleTagAntId;
        tagRead.readArgs.enable = true;
        // An empty or null password becomes eight zero hex digits before conversion to bytes; the
        // same default is used by lock and both writes.
        if (TextUtils.isEmpty(hexAccesspasswd)) {
            hexAccesspasswd = "00000000";
        }
        tagRead.readArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        tagRead.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        tagRead.readArgs.wordPointer = startaddr;
        // Cast to byte, so a block count above 127 wraps to a negative value.
        tagRead.readArgs.wordCount = (byte) blkcnt;
        String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", bank, startaddr, blkcnt, hexAccesspasswd, mSingleTagAntId);
        // The timeout is stored on the shared mTagFilterDetails, so lock and kill, which never set
        // it, use whatever value the last read or write left there.
        tagRead.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(tagRead);
        byte[] data = subArray(tagRead.readback, 0, tagRead.readbackLen);
        HexUtil.bytesToHexString(data);
        if (data == null || data.length == 0) {
            return null;
        }
        return data;


    }

    /**
     * Antenna used for single-tag operations.
     */
    private int mSingleTagAntId = 1;

    private int SINGLE_TAG_OP_TIMEOUT = 1500;

    /**
     * Copies the half-open range from start to end. For example, start 0 and end 4 returns
     * readback[0..3]; end below start makes the array allocation throw.
     */
    private byte[] subArray(byte[] readback, int start, int end) {
        byte[] ret = new byte[end - start];
        System.arraycopy(readback, start, ret, 0, end - start);
        return ret;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int startaddr, int blkcnt, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return GetTagData(bank, startaddr, blkcnt, hexAccesspasswd);
    }

    @Override
    public synchronized READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT lockTagT = new NLUrfTagLockT();
        NLUfcTagOpCommonT common = mTagFilterDetails;
        lockTagT.limitArgs = common;
        common.ant = (byte) mSingleTagAntId;
        if (TextUtils.isEmpty(hexAccesspasswd)) {
            hexAccesspasswd = "00000000";
        }
        lockTagT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        lockTagT.lockArgs.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        lockTagT.lockArgs.lockMode = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCTagOpLock(lockTagT));
        String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObjects, lockTypes, hexAccesspasswd, mSingleTagAntId, er.name());
        return er;

    }

    @Override
    public READER_STATE LockTagByAnt(int ant, int lockObjects, int lockTypes, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);

    }

    @Override
    public synchronized READER_STATE connect(String deviceIds) {
        if (TextUtils.isEmpty(deviceIds)) {
            return READER_STATE.INVALID_PARA;
        }
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            // Routes the module's native event messages to this adapter's handler; disconnect
            // detaches it again.
            mApisModule.mUIHandler = this.mUIHandler;
        }
        String[] split = deviceIds.split(":");
        mIp = split[0];
        mPort = split.length > 1 ? split[1] : "";
        short port = -1;
        if (!TextUtils.isEmpty(mPort) && (TextUtils.isDigitsOnly(mPort))) {
            port = Short.parseShort(mPort);
        }

        String.format("---%s, ip:=[%s],port:=[%s]", "connect", mIp, mPort);
        READER_STATE rs = Mapper.ResultCode.map(mApisModule.urf520OpenNetClient(mIp, port));
        // The flag must be set before getUHFDeviceModel, which returns null while the adapter is
        // not marked ready.
        if (rs == READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }
        rs.name();

        // A failed open leaves the model null, so it also ends here: the link is torn down and
        // UNKNOWN_READER_TYPE is returned instead of the open error. A device whose SKU lacks the
        // checked substring is rejected the same way.
        if (mUhfDeviceModel == null || !mUhfDeviceModel.contains("URF520")) {
            disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (mNLUrmExtGpioConfigT == null) {
            mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
        }
        // The GPIO config is read and written back with enIntReport on only when the read returns
        // 0; the filled bean is kept as the cache used by setParam GIPO.
        int rCode = mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT);
        if (rCode == 0) {
            mNLUrmExtGpioConfigT.enIntReport = (true);
            mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT);
        }

        // Applies the saved settings through the settings service with this adapter as target; it
        // runs last because setParam refuses every key until isConnectedAndReady is true.
        effectParams();

        return rs;
    }

    @Override
    public void destroy() {

    }


    @Override
    public synchronized READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT killT = new NLUrfTagKillT();
        NLUfcTagOpCommonT common = mTagFilterDetails;
        killT.limitArgs = common;
        common.ant = (byte) mSingleTagAntId;
        killT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCTagOpKill(killT));
        String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", hexAccesspasswd, mSingleTagAntId, er.name());
        return er;

    }

    @Override
    public READER_STATE destroyTagByAnt(int ant, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public synchronized READER_STATE disconnect() {
        READER_STATE er = READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            int ecode = mApisModule.urf520CloseNetClient();
            er = Mapper.ResultCode.map(ecode);
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        this.mReadExtT = null;
        this.mFilterT = null;
        this.mNlUrmAntsParamT = null;
        this.mTagProtoT = null;
        this.mFreqsT = null;
        this.mNLUrmExtGpioConfigT = null;
        this.mTagAdditionalDataT = null;
        isConnectedAndReady = false;
        mBeanMethodMap.clear();
        mIp = null;
        mPort = null;
        mApisModule = null;
        er.name();
        return er;
    }



    @Override
    public READER_STATE doUpdateFirmware(String hexStrData) {
        return null;
    }

    /**
     * Hands this adapter to the settings service so it can push stored parameters back to the
     * device.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);

    }

    /**
     * Handler
     */
    protected Handler mUIHandler = new Handler(looper) {
        //处理接收到的消息
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                return;
            }
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int event = bundle.getInt("event");
            byte[] data = bundle.getByteArray("Msg");


            switch (event) {
                case 12: {

                        // Inventory report: the payload is parsed into a tag and mapped with the
                        // cached FastID flag, which is false if the protocol bean was never
                        // fetched. Each tag is sent on its own as a one-element array.
                        NLInvTagT invTagT = NLInvTagT.parser(data);
                        boolean fastIdEnable = NlUrf520_NetAdapter.this.mTagProtoT != null && NlUrf520_NetAdapter.this.mTagProtoT.fastIdEnable;
                        TagInfo tagInfo = Mapper.TagInfos.map(invTagT, fastIdEnable);
                        if (tagInfo != null) {
                            TagInfo[] tagInfos = new TagInfo[1];
                            tagInfos[0] = tagInfo;
                            mResultSender.sendResult(tagInfos, null);
                        }
                        return;

                }
                case 99: {
                    // Link event 99: the adapter disconnects first and only then tells the
                    // listener, passing state 17.
                    disconnect();
                    if (mStateListener != null) {
                        mStateListener.onUHFStateChanged(NlUrf520_NetAdapter.this, 17);
                    }
                    return;

                }

                case 17: {
                        // Reply to the measurement started by getParam GET_YJY_BEAN. A zero
                        // frequency marks the end of the sweep; otherwise the text is the
                        // frequency and the swr value to two decimals, e.g. 920125 and 1.5 give
                        // "SWR: 920125 1.50".
                        NLVswrResultT result = NLVswrResultT.parser(data);
                        SwrInfo info = new SwrInfo();
                        if (result.frequencyKhz == 0) {
                            info.setFinish(true);
                        } else {
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                            info.setData("SWR: " + result.frequencyKhz + " " + decimalFormat.format(result.swr));
                        }
                        info.getData();
                        mResultSender.sendResultByBroadcast(info.getData());
                        return;

                }
                case 16: {
                    {
                        // GPI change: the key is built from "GPI_" and the input index by
                        // BleResultFormatter, the level goes in as an int, and the bundle is sent
                        // as event callback type 1.
                        NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(data);

                        Bundle bd = new Bundle();
                        String realKey = BleResultFormatter.appendNumbers(new StringBuilder("GPI_"), gpiEvent.gpi_idx, 1);
                        byte gpiLvl = gpiEvent.gpi_lvl;
                        bd.putInt(realKey, gpiLvl);
                        String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl);
                        mResultSender.sendEventCallback(1, bd);
                        return;
                    }
                }
                default:
                    return;

            }
        }
    };

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mIp + ":" + mPort, 3,
                getUHFDeviceModel());
    }

    @Override
    public synchronized String getParam(String paramKey, String paramName, String sDefValue) {
        String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue);
        if (!isConnectedAndReady || mApisModule == null) {
            return sDefValue;
        }
        // The RSSI and frequency flags are read from the device on every call instead of from the
        // cache; a nonzero rCode falls through to sDefValue.
        if (("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName))) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean enable = mTagAdditionalDataT.enRssi;

            if (rCode == 0) {
                return enable ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean enable = mTagAdditionalDataT.enAntfreq;

            if (rCode == 0) {
                return enable ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Re-enters getParam for the antenna power JSON; this is allowed because the monitor
            // is reentrant. Only the first antenna counts: both its read and write power must
            // exceed 33, so readPower 30 gives "false".
            String antPowerList = this.getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(antPowerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            jsonObject.optInt("antid");

            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            return (readPower > 33 && writePower > 33) ? "true" : "false";

        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName holds "ant|region|txPower", e.g. "1|2|30". The measurement starts
            // asynchronously and only the start result is returned as text; readings arrive later
            // as handler event 17. Fewer than three parts fall through, and non-numeric parts
            // throw NumberFormatException.
            String[] split = paramName.split("\\|");
            if (split != null && split.length > 2) {
                int antId = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antId;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                String.format("antenna=%s,regionId=%s,txPower=%s", antId, regionId, txPower);
                int ecode = mApisModule.nlUFCVswr(swrParamT);

                String s = Mapper.ResultCode.map(ecode) + "";
                return s;

            }


        }
        if ("RF_MAXPOWER".equals(paramKey)) {
            // Fixed maximum of 3300 for two entries, not queried from the device.
            int[] maxPowers = new int[]{3300, 3300};
            String antsPower = UHFConstants.converToString(maxPowers);
            if (antsPower != null) {
                return antsPower;

            }
        } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "READER_CONN_ANTS".equals(paramKey)) {

            // Always answers 4 and forces the cached validAnts to 4, whatever the device reported.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            int antcount = 4;
            mNlUrmAntsParamT.validAnts = (byte) antcount;
            return String.valueOf(antcount);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }

            JSONArray entity = new JSONArray();
            try {
                // Builds one JSON object per antenna with antid, readPower, writePower and enable,
                // for example [{"antid":1,"readPower":30,"writePower":30,"enable":true}]. A
                // validAnts of 0 is treated as 4.
                int antcount = mNlUrmAntsParamT.validAnts != 0 ? mNlUrmAntsParamT.validAnts : 4;
                for (int x = 0; x < antcount; x++) {
                    NLUrmAntsParamT.NLUrmAntCfgT cfgT = mNlUrmAntsParamT.antsCfg[x];
                    JSONObject jobj = new JSONObject();
                    jobj.put("antid", (short) cfgT.antNo);
                    jobj.put("readPower", (short) cfgT.txPowerInv);
                    jobj.put("writePower", (short) cfgT.txPowerTag);
                    jobj.put("enable", cfgT.enable);
                    entity.put(jobj);
                }
            } catch (JSONException je) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", je);
            }

            return entity.toString();

        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // The protocol bean is fetched once and shared by the session, Q, encoding, target and
            // FastID keys; later values come from setParam's in-place updates.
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
            // "-1" means the module is not in fixed-Q mode; otherwise the configured initial Q is
            // returned.
            return mTagProtoT.fixedQMode ? "" + mTagProtoT.initialQ : "-1";

        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            int tagEncoding = mTagProtoT.rfMode;
            tagEncoding = com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.yJy2It(tagEncoding);
            return tagEncoding + "";

        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Inverse of the setParam switch: dual-target with start 0 gives "2", with start 1
            // gives "3"; single-target gives "0" or "1". Any other startTarget gives "0".
            byte startTarget = mTagProtoT.startTarget;
            return mTagProtoT.dualTarget ? (startTarget == 0 ? "2" : (startTarget == 1 ? "3" : "0"))
                    : (startTarget == 0 ? "0" : (startTarget == 1 ? "1" : "0"));

        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // Only the first cntFreqs entries of the hop table are meaningful. cntFreqs is a
            // signed byte, so a count above 127 would be negative and make the array allocation
            // throw.
            int[] hopTablles = mFreqsT.freqs;
            byte cntFreqs = mFreqsT.cntFreqs;
            int[] toModifieds = new int[cntFreqs];
            System.arraycopy(hopTablles, 0, toModifieds, 0, cntFreqs);
            String converToString = UHFConstants.converToString(toModifieds);
            return converToString;


        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            byte regionId = mFreqsT.regionId;
            // The device region id is converted back to the library's region numbering with
            // Mapper.Region.mapInvert.
            int mapInvert = Mapper.Region.mapInvert(regionId);
            return mapInvert + "";
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] out = new byte[1024];
            // The command is sent upper-cased. The reply is decoded with the default charset up to
            // the first NUL.
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), out, 1000);
            String str = NLApisModule.nulTerminatedString(out, 0);
            return str;
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory, then falls through to return sDefValue.
            this.stopTagInventory();
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Factory fields come through the reflective getter for NLUrmFactoryInfoT. The
            // firmware version comes from whichever Get method takes a StringBuffer; if none
            // matches, the FWV line stays empty.
            NLUrmFactoryInfoT nlUrmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String ret = "\r\nSKU:";
            ret += nlUrmFactoryInfoT.sku;
            ret += "\r\n";
            ret += "MID:";
            ret += nlUrmFactoryInfoT.mid;
            ret += "\r\n";
            ret += "Date:";
            ret += nlUrmFactoryInfoT.date;
            ret += "\r\n";
            ret += "SN:";
            ret += nlUrmFactoryInfoT.sn;
            ret += "\r\n";
            ret += "manufactory:";
            ret += nlUrmFactoryInfoT.name;
            ret += "\r\n";
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer = getBeanValueFromDevice(stringBuffer);
            ret += "FWV:";
            ret += stringBuffer.toString();
            ret += "\r\n";
            return ret;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {

            // Embedded-data config is read once. The byte count is twice the word count, e.g. 4
            // words report bytecnt 8, and the password is always reported empty. When the feature
            // is disabled, sDefValue is returned.
            if (this.mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            boolean enable = mReadExtT.enable;
            if (enable) {
                byte memoryBank = mReadExtT.memoryBank;
                int iAccessCnt = mReadExtT.wordCount * 2;
                int iAddress = mReadExtT.wordPointer;

                try {
                    JSONObject oObject = new JSONObject();
                    oObject.put("bank", memoryBank);
                    oObject.put("bytecnt", iAccessCnt);
                    oObject.put("startaddr", iAddress);
                    oObject.put("accesspwd", "");
                    return oObject.toString();
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }

            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            // Only lenBits/8 whole bytes become hex, so a 12-bit filter shows one byte (two hex
            // digits). The JSON keys match what setParam TAG_FILTER accepts; a disabled filter
            // gives sDefValue.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            boolean enable = mFilterT.enable;
            if (enable) {
                byte bankId = mFilterT.memoryBank;
                byte lenBits = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, lenBits / 8);
                int startaddr = mFilterT.addrBits;
                boolean invert = mFilterT.bInverse;
                try {
                    JSONObject oObject = new JSONObject();
                    oObject.put("bank", bankId);
                    oObject.put("fdata", fdata);
                    oObject.put("flen", lenBits);
                    oObject.put("startaddr", startaddr);
                    oObject.put("isInvert", (invert ? 1 : 0));
                    return oObject.toString();
                } catch (Exception ignore) {

                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            return String.valueOf(mSingleTagAntId);
        } else if ("GIPO".equals(paramKey) && "PARAM_GIPO_LIST".equals(paramName)) {

                // Reads a fresh GPIO config each call and reports output levels as GPIO_0..GPIO_3
                // and input levels as GPI_0..GPI_3. On success it also replaces the cached config
                // used by setParam GIPO; on failure sDefValue comes back unchanged.
                NLUrmExtGpioConfigT nlUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                int rcode = mApisModule.nlUFCGetGpioState(nlUrmExtGpioConfigT);
                if (rcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("GPIO_" + 0, nlUrmExtGpioConfigT.gpoLvl[0]);
                        jsonObject.put("GPIO_" + 1, nlUrmExtGpioConfigT.gpoLvl[1]);
                        jsonObject.put("GPIO_" + 2, nlUrmExtGpioConfigT.gpoLvl[2]);
                        jsonObject.put("GPIO_" + 3, nlUrmExtGpioConfigT.gpoLvl[3]);
                        jsonObject.put("GPI_" + 0, nlUrmExtGpioConfigT.gpiLvl[0]);
                        jsonObject.put("GPI_" + 1, nlUrmExtGpioConfigT.gpiLvl[1]);
                        jsonObject.put("GPI_" + 2, nlUrmExtGpioConfigT.gpiLvl[2]);
                        jsonObject.put("GPI_" + 3, nlUrmExtGpioConfigT.gpiLvl[3]);
                        sDefValue = jsonObject.toString();
                        this.mNLUrmExtGpioConfigT = nlUrmExtGpioConfigT;

                    } catch (Exception ex) {
                        Log.w(TAG, "--getParam, GPIO fail", ex);
                    }
                }
                Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rcode, sDefValue));
                return sDefValue;
        } else if (paramKey.equals("FAST_ID")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            boolean fastIdEnable = mTagProtoT.fastIdEnable;
            return fastIdEnable ? "1" : "0";
        }

        return sDefValue;

    }

    @Override
    public synchronized String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null) {
            return null;
        }

        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        Wrapper.toString(nlUrmFactoryInfoT);
        return nlUrmFactoryInfoT.sku;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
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

    @Override
    public void ready() {

    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            // ipPort and the old connection state are captured first because disconnect sets mIp
            // and mPort to null.
            String ipPort = mIp + ":" + mPort;
            boolean isOldConnected = isConnected();
            READER_STATE er = isConnected() ? disconnect() : READER_STATE.OK_ERR;
            if (er == READER_STATE.OK_ERR) {
                boolean bClear = mSettingsService.clearSavedUHFSettings();
                // Reconnecting happens only when a link existed before.
                if (bClear) {
                    if (isOldConnected) {
                        Thread.sleep(500);
                        // The pause comes before reconnecting. connect then runs effectParams
                        // again, which applies the settings that were just cleared.
                        er = connect(ipPort);
                        er.name();
                    }
                } else {
                    er = READER_STATE.CMD_FAILED_ERR;
                }
            }
            er.name();
            return er == READER_STATE.OK_ERR;

        } catch (Exception ex) {
            Log.w(TAG, "Do reset default settings failed.", ex);
            return false;
        }
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {
        this.mStateListener = stateListener;
    }

    @Override
    public synchronized READER_STATE setParam(String paramKey, String paramName, String sDefValue) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (paramKey.equals("TAG_FILTER")) {
            if (this.mFilterT == null) {
                mFilterT = new NLUfcFilterT();

            }

            // Clearing disables both the device-side filter and the per-operation filter in
            // mTagFilterDetails.
            if ("PARAM_CLEAR".equals(paramName) || (sDefValue == null)) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            }
            // The same JSON fills two places: mTagFilterDetails for single-tag operations and
            // mFilterT for the device filter. The keys bank, startaddr, fdata and isInvert are
            // required, and flen is optional.
            mTagFilterEnable = true;
            try {
                JSONObject jobjfilter = new JSONObject(sDefValue);
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map((int) jobjfilter.getInt("bank"));
                mTagFilterDetails.addrBits = (byte) (jobjfilter.getInt("startaddr"));
                int flen = jobjfilter.optInt("flen", -1);
                if (flen != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {

                    // Without flen, each hex digit counts 4 bits, so fdata "E200" gives 16.
                    mTagFilterDetails.lenBits = (byte) (jobjfilter.getString("fdata").length() * 4);
                }
                mTagFilterDetails.data = (NLApisModule.hexStrToBytes(jobjfilter.getString("fdata")));


                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) Mapper.BankFilter.map((int) jobjfilter.getInt("bank"));
                mFilterT.addrBits = (byte) (jobjfilter.getInt("startaddr"));

                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else {
                    mFilterT.lenBits = (byte) (jobjfilter.getString("fdata").length() * 4);

                }
                mFilterT.data = (NLApisModule.hexStrToBytes(jobjfilter.getString("fdata")));
                mFilterT.bInverse = (byte) jobjfilter.getInt("isInvert") != 0;
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (er != READER_STATE.OK_ERR) {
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
        if (paramKey.equals("RF_ANTPOWER")) {
            try {
                // Each array entry i updates antsCfg[i] in order, whatever its antid says. More
                // entries than antsCfg holds throw ArrayIndexOutOfBoundsException, which the
                // RuntimeException catch turns into INVALID_PARA.
                JSONArray jobjarrayAntsPower = new JSONArray(sDefValue);
                int count = jobjarrayAntsPower.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                int validAnts = 4;
                mNlUrmAntsParamT.validAnts = (byte) validAnts;
                for (int x = 0; x < count; x++) {
                    JSONObject entity = jobjarrayAntsPower.getJSONObject(x);
                    int antid = entity.optInt("antid");
                    int readPower = entity.optInt("readPower");
                    int writePower = entity.optInt("writePower");
                    boolean enable = entity.optBoolean("enable");
                    // Powers of 100 or more are divided by 100, so 3000 becomes 30, matching the
                    // scale of RF_MAXPOWER's 3300; smaller values are used as given.
                    if (readPower >= 100) {
                        readPower = readPower / 100;
                    }
                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }
                    // A missing or zero antid becomes the entry's position plus one, and ids above
                    // 4 are capped at 4.
                    if (antid == 0) {
                        antid = x + 1;
                    }
                    if (antid > 4) {
                        antid = 4;
                    }

                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT1 = mNlUrmAntsParamT.antsCfg[x];
                    antCfgT1.antNo = (byte) antid;
                    antCfgT1.txPowerInv = (short) readPower;
                    antCfgT1.txPowerTag = (short) writePower;
                    antCfgT1.enable = enable;


                }
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                if (er != READER_STATE.OK_ERR) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                er.name();
                return er;

            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "--setParam, set RF_ANTPOWER failed.", e);
                // The cache is dropped so the next access refetches the device values instead of
                // keeping partly edited ones.
                mNlUrmAntsParamT = null;
                return READER_STATE.INVALID_PARA;
            }


        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first number of the comma list is used; an empty or unparsable list falls
            // through to the final IO_ERR.
            int[] sessionlist = UHFConstants.convertToIntArray(sDefValue, ",");
            if (sessionlist != null && sessionlist.length > 0) {
                byte Session = (byte) sessionlist[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = Session;
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;

            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] qlsit = UHFConstants.convertToIntArray(sDefValue, ",");
            if (qlsit != null && qlsit.length > 0) {
                int qValue = qlsit[0];

                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // -1 writes the cached protocol back unchanged; any other value sets it as the
                // initial Q and switches to fixed-Q mode.
                if (qValue == -1) {
                    READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                } else {
                    mTagProtoT.initialQ = (byte) qValue;
                    mTagProtoT.fixedQMode = true;
                    READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                }

            } else {
                return READER_STATE.IO_ERR;
            }
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Any number other than 1 turns RSSI off. A non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            int enable = Integer.parseInt(sDefValue);

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);

            }

            mTagAdditionalDataT.enRssi = (enable == 1);
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int enable = Integer.parseInt(sDefValue);

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);

            }
            mTagAdditionalDataT.enAntfreq = (enable == 1);
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] encodings = UHFConstants.convertToIntArray(sDefValue, ",");
            if (encodings != null && encodings.length > 0) {
                int enc = encodings[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                // The library encoding number is converted with Mapper.Mode.it2Yjy before it is
                // stored in rfMode.
                mTagProtoT.rfMode = (short) com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.it2Yjy(enc);
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;


            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] encodings = UHFConstants.convertToIntArray(sDefValue, ",");
            if (encodings != null && encodings.length > 0) {
                int enc = encodings[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // 0 and 1 pick a single start target, 2 and 3 the same starts with dual target.
                // Any other value returns IO_ERR without writing.
                switch (enc) {
                    case 0:
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = false;
                        break;
                    case 1:
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = false;
                        break;
                    case 2:
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = true;
                        break;
                    case 3:
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = true;
                        break;
                    default:
                        READER_STATE er = READER_STATE.IO_ERR;
                        er.name();
                        return er;


                }
                READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er.name();
                return er;


            }


        } else if (paramKey.equals("INV_POLICY")) {
            if (!TextUtils.isDigitsOnly(sDefValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }
            int mode = Integer.parseInt(sDefValue);
            READER_STATE er = setInvMode(mode);
            er.name();
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The library region id is converted for the device and its hop table is taken from
            // getFreqs; region, count and frequencies are replaced together.
            int uhfRegion = com.elmeno.uhf.lib.adapters.newland.Mapper.Region.map(Integer.parseInt(sDefValue));
            int[] freqs = getFreqs(uhfRegion);

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.regionId = (byte) uhfRegion;
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            er.name();
            return er;

        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Only the frequency list and its count change; the region id is kept. The count is
            // stored in a byte.
            int[] freqs = UHFConstants.convertToIntArray(sDefValue, ",");
            if (freqs == null) {
                return READER_STATE.IO_ERR;
            }

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != READER_STATE.OK_ERR) {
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
            // Filling is cleared when the value is null, or when PARAM_CLEAR comes with "1".
            if ((sDefValue == null) || (paramName.equals("PARAM_CLEAR") && "1".equals(sDefValue))) {
                mReadExtT.enable = false;
            } else {
                try {

                    JSONObject obj = new JSONObject(sDefValue);

                    // bytecnt is halved into words, so 8 bytes give 4 words and odd counts round
                    // down (7 gives 3). The stored password changes only when a non-empty one is
                    // given.
                    int bank = obj.optInt("bank");
                    int startAddr = obj.optInt("startaddr");
                    int count = obj.optInt("bytecnt");
                    String pwd = obj.optString("accesspwd");
                    byte[] accessPwd = null;
                    if (!TextUtils.isEmpty(pwd)) {
                        accessPwd = NLApisModule.hexStrToBytes(pwd);

                    }
                    mReadExtT.enable = true;
                    mReadExtT.wordCount = (byte) (count / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startAddr;
                    if (accessPwd != null)
                        mReadExtT.accessPwd = accessPwd;
                } catch (Exception ex) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", ex);
                    // Bad JSON returns here before anything is written to the device.
                    return READER_STATE.INVALID_PARA;
                }
            }
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
            if (er != READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            er.name();
            return er;

        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            return READER_STATE.OK_ERR;
        } else if (paramKey.equals("FAST_ID")) {
            // Only "1" enables FastID. The handler reads this cached flag when it decodes
            // inventory reports.
            boolean isOn = "1".equals(sDefValue);
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            mTagProtoT.fastIdEnable = isOn;
            READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
            if (er != READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            er.name();
            return er;
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Stored only in the adapter; a value that is empty or not all digits falls through to
            // IO_ERR.
            if (!TextUtils.isEmpty(sDefValue) && TextUtils.isDigitsOnly(sDefValue)) {
                mSingleTagAntId = Integer.parseInt(sDefValue);
                return READER_STATE.OK_ERR;
            }
        }
        // This is a separate if, so keys from the chain above that did not return, such as a
        // failed TAG_FILTER, are tested here as well.
        if (paramKey.equals("GIPO") && paramName.equals("PARAM_GIPO_LIST")) {

                try {

                    JSONObject obj = new JSONObject(sDefValue);
                    int int_element = -1;
                    int int_element_gpi = -1;
                    int int_element_gpi2 = -1;
                    int int_element_gpi3 = -1;
                    // Output levels GPIO_0..GPIO_3 are optional: a missing key keeps the default
                    // -1 and leaves that output unchanged, a positive value sets 1, and any other
                    // value sets 0.
                    int_element = obj.optInt("GPIO_0", int_element);
                    int_element_gpi = obj.optInt("GPIO_1", int_element_gpi);
                    int_element_gpi2 = obj.optInt("GPIO_2", int_element_gpi2);
                    int_element_gpi3 = obj.optInt("GPIO_3", int_element_gpi3);
                    // Starts from the config cached by connect or getParam GIPO; without one, a
                    // fresh read is needed and a failed read returns IO_ERR.
                    NLUrmExtGpioConfigT nlUrmExtGpioConfigT = this.mNLUrmExtGpioConfigT;
                    if (nlUrmExtGpioConfigT == null) {
                        nlUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                        int rcode = mApisModule.nlUFCGetGpioState(nlUrmExtGpioConfigT);
                        if (rcode != 0) {
                            return READER_STATE.IO_ERR;

                        }
                    }
                    if (int_element != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[0] = int_element > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (int_element_gpi != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[1] = int_element_gpi > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (int_element_gpi2 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[2] = int_element_gpi2 > 0 ? (byte) 1 : (byte) 0;
                    }
                    if (int_element_gpi3 != -1) {
                        nlUrmExtGpioConfigT.gpoLvl[3] = int_element_gpi3 > 0 ? (byte) 1 : (byte) 0;
                    }
                    Arrays.toString(nlUrmExtGpioConfigT.gpoLvl);
                    Arrays.toString(nlUrmExtGpioConfigT.gpiLvl);
                    int rc = mApisModule.nlUFCSetGpioState(nlUrmExtGpioConfigT);
                    if (rc == 0) {
                        // The cache is replaced only when the device accepted the new levels.
                        this.mNLUrmExtGpioConfigT = nlUrmExtGpioConfigT;
                    }
                    READER_STATE er = Mapper.ResultCode.map(rc);
                    return er;


                } catch (Exception ex) {
                    Log.w(TAG, "--setParam, set GIPO fail.", ex);
                }
        } else if ("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // Only "1" turns continuous carrier output on; any other value turns it off.
            boolean isOn = "1".equals(sDefValue);
            int nlUFCSetCarrayWaveRemainOn = mApisModule.nlUFCSetCarrayWaveRemainOn(isOn);
            READER_STATE er = Mapper.ResultCode.map(nlUFCSetCarrayWaveRemainOn);
            String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", nlUFCSetCarrayWaveRemainOn, er.name());
            return er;

        }


        return READER_STATE.IO_ERR;
    }

    @Override
    public synchronized READER_STATE startTagInventory() {
        // A call while inventory is already running returns OK_ERR without sending a second start.
        if (!isConnectedAndReady || mApisModule == null || isInv) {
            if ((!isConnectedAndReady || mApisModule == null)) {
                return READER_STATE.UNKNOWN_READER_TYPE;
            } else if (isInv) {
                return READER_STATE.OK_ERR;
            }

        }

        int ecode = mApisModule.nlUFCInvStart();
        // isInv is set only when the start command succeeds.
        READER_STATE rs = Mapper.ResultCode.map(ecode);
        isInv = rs == READER_STATE.OK_ERR;
        return rs;
    }

    @Override
    public synchronized READER_STATE stopTagInventory() {
        if (!isConnectedAndReady || mApisModule == null) {
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE rs = Mapper.ResultCode.map(rCode);
        rs.name();
        String.format("---%s, er:=[%s]", "stopTagInventory", rs.name());
        return rs;
    }

    @Override
    public synchronized READER_STATE writeTagData(int bank, int startaddr, byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        NLUfcTagOpCommonT common = mTagFilterDetails;
        tagWriteT.limitArgs = common;
        common.ant = (byte) mSingleTagAntId;
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        tagWriteT.writeArgs.wordPointer = startaddr;
        tagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        tagWriteT.writeArgs.data = data;
        if (TextUtils.isEmpty(hexAccesspasswd)) {
            hexAccesspasswd = "00000000";
        }
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        tagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(tagWriteT.writeArgs);
        READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWrite(tagWriteT));
        String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", bank, startaddr, NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;

    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant, int bank, int startaddr, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return writeTagData(bank, startaddr, data, hexAccesspasswd);
    }

    @Override
    public synchronized READER_STATE writeTagEpcEx(byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        NLUfcTagOpCommonT common = mTagFilterDetails;
        tagWriteT.limitArgs = common;
        common.ant = (byte) mSingleTagAntId;
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        tagWriteT.writeArgs.wordPointer = 2;
        tagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        tagWriteT.writeArgs.data = data;
        if (TextUtils.isEmpty(hexAccesspasswd)) {
            hexAccesspasswd = "00000000";
        }
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        tagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) 0xc, tagWriteT));
        String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;

    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] data, String hexAccesspasswd) {
        // Stores ant in mSingleTagAntId for this and all later single-tag calls, then writes.
        mSingleTagAntId = ant;
        return writeTagEpcEx(data, hexAccesspasswd);
    }
}
