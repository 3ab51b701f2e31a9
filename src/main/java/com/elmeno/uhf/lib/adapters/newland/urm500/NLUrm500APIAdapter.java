package com.elmeno.uhf.lib.adapters.newland.urm500;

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

import androidx.annotation.NonNull;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLUrm500APIAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NLUrm500APIAdapter.class.getSimpleName();

    protected Context mCtx;
    /**
     * Used for three things here: the three Gen2 settings written by setInvMode, clearing saved
     * settings in restoreDefaultSettings, and effectParams, which is called once after each
     * successful open.
     */
    protected UHFSettingService mSettingsService;

    /** Device path */
    private String mDevPath = "";
    /**
     * Filled only by nlUFCGetUfcFilter when getParam("TAG_FILTER") runs; setParam's TAG_FILTER
     * branch writes selects and mTagFilterDetails instead, not this bean.
     */
    private NLUfcFilterT mFilterT;
    /**
     * Mirrored into mTagFilterDetails.enableFilter each time the TAG_FILTER parameter is set or
     * cleared.
     */
    private boolean mTagFilterEnable;
    /**
     * This same instance is assigned as limitArgs to every read, write, EPC write, lock and kill
     * request. Anything written into it therefore lasts across operations: the filter set through
     * setParam, and the maxOpTimeoutMs that the read and write paths store in it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails;

    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    /**
     * True only after nlUFCInvStart maps to OK_ERR. stopTagInventory and ready() clear it whatever
     * the device returns.
     */
    protected boolean isInv;
    private String mUhfDeviceModel;
    /**
     * Set only after urm500Open maps to OK_ERR and cleared by disconnect. It is volatile so that a
     * thread checking it sees the latest open or close.
     */
    protected volatile boolean isConnectedAndReady;

    /**
     * These configuration beans are created on first use and then reused as caches. disconnect
     * sets each one back to null so the next connection reads fresh values from the new module.
     */
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUfcExtCmdsT mExtCmds;

    /**
     * Milliseconds, copied into the shared filter's maxOpTimeoutMs before each single-tag read and
     * write.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 500;
    /**
     * Maps a bean's simple class name to the NLApisModule getter found for it by reflection. It is
     * static, so every adapter instance shares it, and disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();

    /**
     * Static and replaced by initNLApis each time a new module is created. Only the most recent
     * thread is quit by disconnect.
     */
    static HandlerThread handlerThread;

    /**
     * Touches no hardware; the module and handler thread are created later by connect.
     * mTagFilterDetails starts as an empty bean, so tag operations always have a non-null
     * limitArgs even before any filter is set.
     */
    public NLUrm500APIAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        mTagFilterEnable = false;
        mTagFilterDetails = new NLUfcTagOpCommonT();
        isConnectedAndReady = false;
    }

    /**
     *
     * @param bean bean
     * @param field field
     * @param <T> generic
     * @param <K> generic
     * @return get field
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String field) {
        // Refreshes the bean from the device through getBeanValueFromDevice, then reads one field
        // by name. Class.getField finds only public fields, including inherited ones. A missing
        // field or an access failure is printed and gives null. A reflection failure inside the
        // refresh arrives as a RuntimeException, which is not caught here.
        boolean accessible = true;
        T value = null;
        try {
            getBeanValueFromDevice(bean);
            Field field1 = bean.getClass().getField(field);
            // Allow access to private members
            field1.setAccessible(accessible);
            value = (T) field1.get(bean);
            String msg = String.format("fieldName:%s,fieldValue:%s", field, Wrapper.isArray(value) ? Wrapper.arrayItem2String(value)
                    : value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     *
     * @param bean bean
     * @param <T> generic
     * @return bean
     */
    private <T> T getBeanValueFromDevice(T bean) {
        // Once a bean type has been resolved, later calls skip the scan and call the remembered
        // getter directly.
        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        }

        // Looks for a declared NLApisModule method whose name contains "Get" and whose only
        // parameter type has the bean's simple class name. That getter fills the passed bean in
        // place. getDeclaredMethods returns methods in no fixed order, so if two such getters
        // accept the same type, which one is chosen is not fixed.
        Method[] methodsGetParamZero = NLApisModule.class.getDeclaredMethods();
        for (Method method : methodsGetParamZero) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1) {
                if (method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                    try {
                        // The mapping is stored before the invoke, so it stays cached even if this
                        // first call throws.
                        mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                        method.invoke(mApisModule, bean);

                        return bean;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

        }

        // No matching getter: the bean comes back untouched and the device is never called, so
        // callers see its initial field values.
        return bean;
    }

    private void initNLApis() {
        // The new handler thread runs mUIHandler, so the tag and VSWR callbacks below, and the
        // mResultSender calls they make, happen on that thread and not on the caller's.
        this.mApisModule = new NLApisModule();
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mApisModule.mUIHandler = new Handler(looper) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Messages with what 100 are ignored. For every other message, the event code and
                // the raw payload come from the Bundle keys "event" and "Msg".
                if (msg.what != 100) {
                    Bundle bd = msg.getData();
                    int iCmd = bd.getInt("event");
                    byte[] arrMsgBuf = bd.getByteArray("Msg");
                    switch (iCmd) {
                        case 12:
                            // inventoried tag report
                            NLInvTagT nlInvTagT = NLInvTagT.parser(arrMsgBuf);
                            // FastID mapping depends on the cached protocol bean. Before any
                            // protocol read or write has created mTagProtoT, tags are mapped with
                            // FastID off.
                            boolean isFastId = mTagProtoT != null && mTagProtoT.fastIdEnable;
                            TagInfo result = Mapper.TagInfos.map(nlInvTagT, isFastId);

                            // A tag the mapper cannot turn into a TagInfo is dropped. Each
                            // accepted tag is sent alone, as a one-element array with null as the
                            // second argument.
                            if (result != null) {
                                TagInfo[] results = {result};
                                mResultSender.sendResult(results, null);
                            }

                            break;
                        case 17:
                            // VSWR sweep report
                            NLVswrResultT nlVswrResultT = NLVswrResultT.parser(arrMsgBuf);
                            SwrInfo swrInfo = new SwrInfo();
                            // A zero frequency marks the end of the sweep; for that report only
                            // setFinish(true) is set before the same broadcast call. Other reports
                            // carry text such as "SWR: 915250 1.50", the frequency in kHz and the
                            // ratio with two decimals.
                            if (nlVswrResultT.frequencyKhz == 0) {
                                swrInfo.setFinish(true);
                            } else {
                                DecimalFormat df = new DecimalFormat("0.00");
                                swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " +
                                        df.format(nlVswrResultT.swr));
                            }

                            swrInfo.getData();
                            mResultSender.sendResultByBroadcast(swrInfo.getData());

                            break;
                        default:
                    }
                }
            }
        };
    }

    /**
     * Expects isInCache to have been true for this class name; otherwise method is null and invoke
     * throws. Reflection failures are rethrown as RuntimeException.
     */
    private <T> T invokeFromCached(T bean) {
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, bean);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return bean;
    }

    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Convenience form of modifySpecifiedFields for a single field.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T bean2Modify) {
        HashMap<String, K> map = new HashMap<String, K>();
        map.put(fieldName, fieldValue);
        return modifySpecifiedFields(map, bean2Modify);
    }

    /**
     *
     * @param fieldValues specified field value
     * @param bean2Modify this bean
     * @param <T> generic
     * @param <Vs> generic
     * @return changed bean
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldValues, T bean2Modify) {
        // First refreshes the bean from the device, then overwrites each named public field in
        // memory. Nothing is written back to the device here. A missing field or access failure is
        // printed and makes the whole call return null. Fields set before the failing one stay
        // changed.
        boolean accessible = true;
        Field field1;
        try {
            T result = getBeanValueFromDevice(bean2Modify);
            Set<String> keySet = fieldValues.keySet();
            for (String fieldName : keySet) {
                field1 = result.getClass().getField(fieldName);
                field1.setAccessible(accessible);
                Vs fieldValue = fieldValues.get(fieldName);
                field1.set(result, fieldValue);
            }
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps an inventory policy to module settings. Mode 2 only switches the inventory scene to
     * 0x01. Modes 0, 1 and any other value switch the scene to 0 and then write session, tag
     * encoding and target through the settings service; mode 0 and unknown modes give session 0,
     * encoding "11", target "2", and mode 1 gives session 1, encoding "10", target "0". Each step
     * runs only if the one before returned OK_ERR, so the first failure is returned and the later
     * settings are skipped.
     */
    private READER_STATE setInvMode(int mode) {
        String tagEncoding;
        String target;
        int session;
        switch (mode) {
            case 0: {
                tagEncoding = "11";
                target = "2";
                session = 0;
                break;
            }
            case 1: {
                tagEncoding = "10";
                target = "0";
                session = 1;
                break;
            }
            case 2: {
                return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0x01));
            }
            default: {
                tagEncoding = "11";
                target = "2";
                session = 0;
                break;
            }
        }

        READER_STATE rState = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));

        if (rState == READER_STATE.OK_ERR) {
            rState = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }

        if (rState == READER_STATE.OK_ERR) {
            rState = mSettingsService
                    .setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING",
                            tagEncoding);
        }

        if (rState == READER_STATE.OK_ERR) {
            rState = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target);
        }
        return rState;
    }

    private byte[] subArray(final byte[] buf, int iStart, int iEnd) {
        // Copies buf[iStart, iEnd) into a new array. A negative range throws
        // NegativeArraySizeException, and an end past buf.length throws from System.arraycopy;
        // equal bounds give an empty array.
        byte[] bufTo = new byte[iEnd - iStart];

        System.arraycopy(buf, iStart, bufTo, 0, iEnd - iStart);

        return bufTo;
    }

    @Override
    public byte[] GetTagData(int memBank, int startAddress, int size, String accessPwd) {
        // Reads size words from memBank starting at word startAddress, filtered by the shared
        // mTagFilterDetails. It returns null when not connected, and also when the tag returned no
        // bytes.
        String debugMsg = String.format("bank=%d,address=%d,blkcnt=", memBank, startAddress);
        debugMsg += size + ",hexAccesspasswd=" + accessPwd;
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
            nlUrfTagReadT.limitArgs = mTagFilterDetails;
            nlUrfTagReadT.readArgs.enable = true;

            // An empty or null password becomes eight hex zeros, which is four zero bytes.
            String pwd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;

            nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(pwd);
            nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(memBank);
            nlUrfTagReadT.readArgs.wordPointer = startAddress;
            // The word count is cast to byte, so counts above 127 wrap to negative values.
            nlUrfTagReadT.readArgs.wordCount = (byte) size;

            debugMsg = String.format("nlUrfTagReadT.readArgs.memoryBank=%d,nlUrfTagReadT.readArgs.wordPointer=", nlUrfTagReadT.readArgs.memoryBank);
            debugMsg += nlUrfTagReadT.readArgs.wordPointer + ",nlUrfTagReadT.readArgs.wordCount="
                    + nlUrfTagReadT.readArgs.wordCount + ",accessPwd=" + HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd);
            // This writes into the shared filter object, so the 500 ms timeout also applies to
            // later lock and kill calls that reuse it.
            nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            // The status code is not checked. Success is judged only by how many bytes the module
            // put into readback, trimmed to readbackLen.
            mApisModule.nlUFCTagOpRead(nlUrfTagReadT);

            byte[] readBack = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
            HexUtil.bytesToHexString(readBack);
            if (readBack != null && readBack.length != 0) {
                return readBack;
            }
        }

        return null;
    }

    @Override
    public byte[] GetTagDataByAnt(int antId, int blk, int addr, int blkcnt, String hexAccesspasswd) {
        // The antenna id is ignored; the read uses whatever antenna configuration the module has.
        return GetTagData(blk, addr, blkcnt, hexAccesspasswd);
    }

    @Override
    public READER_STATE LockTag(int data_obj, int lock_type, String hexAccesspasswd) {
        String debugMsg = String.format("lockObjects=%d,lockTypes=", data_obj);
        debugMsg += lock_type + ",hexAccesspasswd=" + hexAccesspasswd;
        // Not connected returns UNKNOWN_READER_TYPE rather than an I/O error, the same as the
        // other tag operations.
        if (!isConnectedAndReady || mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;

        String pwd = TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd;

        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(pwd);
        // Lock object and lock type are converted from this interface's codes to the module's
        // codes by the Mapper lock tables before being cast to byte.
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(data_obj);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lock_type);

        int c = mApisModule.nlUFCTagOpLock(nlUrfTagLockT);

        return Mapper.ResultCode.map(c);
    }

    @Override
    public READER_STATE LockTagByAnt(int antId, int data_obj, int lock_type, String hexAccesspasswd) {
        // The antenna id is ignored.
        return LockTag(data_obj, lock_type, hexAccesspasswd);
    }

    @Override
    public READER_STATE connect(String devPath) {
        // detectModuleType is checked before the path is even looked at, so a rejected module type
        // returns UNKNOWN_READER_TYPE for any path.
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        READER_STATE state = READER_STATE.IO_ERR;
        int er;
        String debugMsg;
        if (!TextUtils.isEmpty(devPath)) {
            // The path takes the form "device" or "device:baud", for example "ttyS1:115200". A
            // string of only colons splits into an empty array and gives INVALID_PARA. A
            // non-numeric baud part throws NumberFormatException from parseInt.
            String[] devPaths = devPath.split(":");

            if (devPaths != null && devPaths.length >= 1) {
                this.mDevPath = devPath;
                if (mApisModule == null) {
                    // The module and its handler thread are created only when none exists. After a
                    // disconnect, mApisModule is null, so the next connect builds new ones.
                    initNLApis();
                }

                // Used when no ":baud" part is given.
                int baudrate = 921600;
                if (devPaths.length > 1) {
                    baudrate = Integer.parseInt(devPaths[1]);
                }

                er = mApisModule.urm500Open(devPaths[0], baudrate);
                state = Mapper.ResultCode.map(er);

                // On success, saved settings are pushed to the module through effectParams. On
                // failure, disconnect tears down the module and handler thread, so a retry starts
                // from scratch.
                if (state == READER_STATE.OK_ERR) {
                    isConnectedAndReady = true;
                    effectParams();
                } else {
                    disconnect();
                }

                debugMsg = "---Connect, complete. er:=[";
                debugMsg += state.name() + "]";
                return state;
            }
            state = READER_STATE.INVALID_PARA;
        } else {
            state = READER_STATE.INVALID_PARA;
        }
        return state;
    }

    @Override
    public void destroy() {

    }

    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        // Unlike read, write and lock, the kill password gets no "00000000" default when empty; it
        // goes to hexStrToBytes as given.
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagKillT tagKillT = new NLUrfTagKillT();
            tagKillT.limitArgs = mTagFilterDetails;

            tagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
            int c = mApisModule.nlUFCTagOpKill(tagKillT);

            return Mapper.ResultCode.map(c);
        }
        return READER_STATE.UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        // The antenna id is ignored.
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public READER_STATE disconnect() {

        // Must run first: stopTagInventory only talks to the module while isConnectedAndReady and
        // mApisModule are still set.
        stopTagInventory();

        // er stays 0 when there is no module, and that 0 is what gets mapped to the returned
        // state.
        int er = 0;
        if (mApisModule != null) {
            er = mApisModule.urm500Close();
            mApisModule.mUIHandler = null;
        }
        isConnectedAndReady = false;
        mApisModule = null;
        mUhfDeviceModel = null;
        mDevPath = null;

        // Dropping the cached beans and the reflection cache makes the next connection read every
        // setting from its own module instead of reusing values from this one.
        mExtCmds = null;
        mFilterT = null;
        mTagAdditionalDataT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mBeanMethodMap.clear();

        // Stops the handler thread's looper after messages already due are handled. A new thread
        // is made by the next initNLApis.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }

        READER_STATE reader_state = Mapper.ResultCode.map(er);
        reader_state.name();
        return reader_state;
    }

    @Override
    public READER_STATE doUpdateFirmware(String firmwarePath) {
        return null;
    }

    /**
     * Hands this adapter to the settings service, which applies the stored settings; connect calls
     * it right after a successful open.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Null when not connected. Otherwise it reports the stored path, the value 1, and the
        // SKU-based model.
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    @Override
    public String getParam(String pOptCat, String paramKey, String sDefValue) {
        String debugMsg = String.format("paramKey:=%s,paramName:=", pOptCat);
        debugMsg += paramKey + ",sDefValue:=" + sDefValue;

        // Every branch that fails or does not match falls back to sDefValue. Not being connected
        // returns it at once, without touching the device.
        String sValue = sDefValue;
        if (!isConnectedAndReady) {
            return sValue;
        }

        if ("INV_FIELD_RSSI".equals(pOptCat) && "PARAM_INV_FIELD_RSSI".equals(paramKey)) {

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            // The flag is reported only when the read succeeds; on an error the default is
            // returned.
            int err = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean enRssi = mTagAdditionalDataT.enRssi;
            if (err == 0) {
                sValue = enRssi ? "1" : "0";
                return sValue;
            }
        } else if ("INV_FIELD_FREQUENCE".equals(pOptCat)) {

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int err = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean enAntfreq = mTagAdditionalDataT.enAntfreq;
            if (err == 0) {
                sValue = enAntfreq ? "1" : "0";
                return sValue;
            }
        } else if ("IS_PLAID_MODE".equals(pOptCat)) {
            // Reports "1" only when antenna slot 0 has both inventory and tag power above 33,
            // which matches the 34 written by setParam("IS_PLAID_MODE", "1"). Any other case,
            // including a read error, gives "0".
            NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
            int err = mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
            sValue = "0";
            if (err == 0) {
                NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = nlUrmAntsParamT.antsCfg[0];
                if (nlUrmAntCfgT.txPowerInv > 33 && nlUrmAntCfgT.txPowerTag > 33) {
                    sValue = "1";
                    return sValue;
                }
            }
        } else if ("GET_YJY_BEAN".equals(pOptCat)) {
            // paramKey carries "antenna|region|power", for example "1|2|30", each part cast to
            // byte. It starts a VSWR sweep and returns only the mapped start status as text. The
            // sweep points arrive later as event 17 broadcasts. Fewer than three parts returns the
            // default, and a non-numeric part throws NumberFormatException.
            String pRegInfos = paramKey;
            String[] strRegs = pRegInfos.split("\\|");
            if (strRegs != null && strRegs.length > 2) {
                int antennas = Integer.parseInt(strRegs[0]);
                int regionId = Integer.parseInt(strRegs[1]);
                int txPower = Integer.parseInt(strRegs[2]);

                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte) antennas;
                nlSwrParamT.regionId = (byte) regionId;
                nlSwrParamT.txPower = (byte) txPower;

                debugMsg = String.format("antenna=%d,regionId=", antennas);
                debugMsg += regionId + ",txPower=" + txPower;

                int err = mApisModule.nlUFCVswr(nlSwrParamT);

                READER_STATE state = Mapper.ResultCode.map(err);
                sValue = state + "";
                return sValue;
            }
        } else if ("RF_MAXPOWER".equals(pOptCat)) {
            // A fixed pair of 33, not read from the module.
            int maxPower[] = {33, 33};
            String sMaxPower = UHFConstants.converToString(maxPower);
            if (sMaxPower != null) {
                return sMaxPower;
            }
        } else if (pOptCat.equals("RF_ANTPOWER")) {
            // Returns a JSON array with one object per valid antenna, for example
            // [{"antid":1,"readPower":30,"writePower":30,"enable":true}]. A read error returns the
            // default and leaves the cached bean as it was.
            NLUrmAntsParamT antsParamT = new NLUrmAntsParamT();
            int rtCode = mApisModule.nlUFCGetAntsPower(antsParamT);
            if (rtCode != 0) {
                return sValue;
            }
            // Cached so that setParam("IS_PLAID_MODE", anything but "1") can write these powers
            // back, and so that RF_ANTPOWER writes start from them.
            mNlUrmAntsParamT = antsParamT;

            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < mNlUrmAntsParamT.validAnts; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT = mNlUrmAntsParamT.antsCfg[i];
                    byte antNo = antCfgT.antNo;
                    int txPowerInv = antCfgT.txPowerInv;
                    int txPowerTag = antCfgT.txPowerTag;
                    boolean enable = antCfgT.enable;
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("antid", antNo);
                    jsonObj.put("readPower", txPowerInv);
                    jsonObj.put("writePower", txPowerTag);
                    jsonObj.put("enable", enable);

                    jsonArray.put(jsonObj);
                }
            } catch (JSONException e) {
                Log.w(TAG, "---getParam, failed.", e);
            }

            sValue = jsonArray.toString();
            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d]\n, sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    sValue);
            return sValue;
        } else if (pOptCat.equals("POTL_GEN2_SESSION")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }

            // The session is returned from the refreshed bean whatever rtCode the read produced.
            int rtCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short oldValue = mTagProtoT.session;

            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d], sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    oldValue + "");

            sValue = oldValue + "";
            return sValue;
        } else if (pOptCat.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }

            int rtCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            // "-1" means dynamic Q. Otherwise the fixed initial Q is returned, the same encoding
            // setParam("POTL_GEN2_Q") accepts.
            if (mTagProtoT.fixedQMode) {
                sValue = mTagProtoT.initialQ + "";
            } else {
                sValue = "-1";
            }

            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d], sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    sValue);

            return sValue;
        } else if (pOptCat.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }

            int rtCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short rfMode = mTagProtoT.rfMode;
            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d], sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    rfMode + "");

            // The module's rfMode is converted back to this interface's encoding number by
            // Mapper.Mode.
            sValue = Mapper.Mode.yJy2It(rfMode) + "";
            return sValue;
        } else if (pOptCat.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }

            int rtCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            byte target = mTagProtoT.startTarget;
            boolean dualTarget = mTagProtoT.dualTarget;

            // Values 0 to 3 encode startTarget plus 2 when dualTarget is on: 0 and 1 are single
            // target starting at 0 or 1, and 2 and 3 are dual target. A startTarget other than 0
            // or 1 leaves the default.
            if (dualTarget) {
                if (target == 0) {
                    sValue = "2";
                } else if (target == 1) {
                    sValue = "3";
                }
            } else {
                if (target == 0) {
                    sValue = "0";
                } else if (target == 1) {
                    sValue = "1";
                }
            }

            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d], sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    sValue);

            return sValue;
        } else if ("FREQUENCY_HOPTABLE".equals(pOptCat)) {

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }

            int rtCode = mApisModule.nlUFCGetFreqList(mFreqsT);

            // Only the first cntFreqs entries are valid, so they are copied out before being
            // turned into the comma-separated text.
            int[] array = mFreqsT.freqs;
            array = new int[mFreqsT.cntFreqs];
            System.arraycopy(mFreqsT.freqs, 0, array, 0, mFreqsT.cntFreqs);

            sValue = UHFConstants.converToString(array);
            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d]\n, sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    sValue);

            return sValue;
        } else if (pOptCat.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }

            int rtCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            byte regionId = mFreqsT.regionId;

            // The module's region id is converted back to this interface's region number by
            // Mapper.Region.
            sValue = Mapper.Region.mapInvert(regionId) + "";
            String str = String.format(
                    "---getParam complete, key:=[%s], " +
                            "name:=[%s], err=:[%d], sValue:=[%s]",
                    pOptCat,
                    paramKey,
                    rtCode,
                    regionId + "");
            return sValue;
        } else if ("COMMON_CMD".equals(pOptCat)) {
            // The command is upper-cased before sending. Only the bytes before the first NUL
            // become the string in the default charset, so the unused tail is dropped.
            final int iTimeout = 1000;
            byte[] responds = new byte[1024];
            int iLen = mApisModule.nlUFCCommonQA(paramKey.toUpperCase(), responds, iTimeout);

            String s = NLApisModule.nulTerminatedString(responds, 0);

            debugMsg = "--nlUFCCommonQA,cmd:=[%s],rtCode:=[%d],result:=[%s]";
            debugMsg = String.format(debugMsg, paramKey, iLen, s);
            return s;
        } else if ("COMMON_CMD_INV_Start".equals(pOptCat)) {

        } else if ("COMMON_CMD_INV_STOP".equals(pOptCat)) {
            // Stops inventory and then returns the default value.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(pOptCat)) {

        } else if ("TAG_EMBEDEDDATA".equals(pOptCat)) {
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }

            // Only the first extra command is reported, and it is assumed to be a read command.
            // With no commands, or on an error, the default is returned.
            int rtCode = mApisModule.nlUFCGetExtCmds(mExtCmds);
            if (rtCode == 0 && mExtCmds.count > 0) {
                NLUfcExtCmdReadT extCmdRead = (NLUfcExtCmdReadT) mExtCmds.transactions[0];

                int memBank = extCmdRead.bank;
                int startAddress = extCmdRead.addrWord;
                // lenWord counts 16-bit words, so 6 words are reported as bytecnt 12. The reported
                // access password is always empty.
                int size = extCmdRead.lenWord * 2;

                final String pwd = "";

                try {
                    JSONObject j = new JSONObject();
                    j.put("bank", memBank);
                    j.put("bytecnt", size);
                    j.put("startaddr", startAddress);
                    j.put("accesspwd", pwd);

                    sValue = j.toString();
                    String str = String.format(
                            "---getParam, key:=[%s], " +
                                    "name:=[%s], err=:[%d]\n, sValue:=[%s]",
                            pOptCat,
                            paramKey,
                            rtCode,
                            sValue);

                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(pOptCat)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }

            // Only an enabled filter produces JSON; a disabled filter returns the default whatever
            // the error code.
            int err = mApisModule.nlUFCGetUfcFilter(mFilterT);

            if (mFilterT.enable) {
                int memBank = mFilterT.memoryBank;
                int lenBits = mFilterT.lenBits;
                // lenBits / 8 whole bytes are shown, so 16 bits give 2 bytes, or 4 hex digits, and
                // a length such as 12 bits shows just 1 byte.
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, lenBits / 8);
                int startAddress = mFilterT.addrBits;
                boolean isInvert = mFilterT.bInverse;
                try {
                    JSONObject j = new JSONObject();
                    j.put("bank", memBank);
                    j.put("fdata", fdata);
                    j.put("flen", lenBits);
                    j.put("startaddr", startAddress);
                    j.put("isInvert", isInvert ? 1 : 0);

                    return j.toString();
                } catch (Exception e) {

                }
            }
        } else if (pOptCat.equals("GEN2X")) {
            // 0xFF is preset as a marker. If the call fails or leaves the byte unchanged, the
            // default is returned; otherwise the byte's signed decimal value is.
            byte[] buf = new byte[1];
            buf[0] = (byte) 0xFF;
            int err = mApisModule.nlUFCGetGen2xSupport(buf);
            if (err == 0 && buf[0] != (byte) 0xFF) {
                sValue = String.valueOf(buf[0]);
            }
            debugMsg = String.format("---getParam, GEN2X:=[%s], rtCode:=[%d]", sValue, err);

            return sValue;
        } else if ("MODULE_INFO".equals(pOptCat)) {
            NLUrmFactoryInfoT beanForFactoryCfg = new NLUrmFactoryInfoT();
            // Filled by reflection with the NLApisModule getter that takes an NLUrmFactoryInfoT.
            // The fields are joined as CRLF-separated "label:value" lines.
            NLUrmFactoryInfoT beanFromDevice = getBeanValueFromDevice(beanForFactoryCfg);

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("\r\nSKU:");
            stringBuffer.append(beanFromDevice.sku);
            stringBuffer.append("\r\n");

            stringBuffer.append("MID:");
            stringBuffer.append(beanFromDevice.mid);
            stringBuffer.append("\r\n");

            stringBuffer.append("Date:");
            stringBuffer.append(beanFromDevice.date);
            stringBuffer.append("\r\n");

            stringBuffer.append("SN:");
            stringBuffer.append(beanFromDevice.sn);
            stringBuffer.append("\r\n");

            stringBuffer.append("manufactory:");
            stringBuffer.append(beanFromDevice.name);
            stringBuffer.append("\r\n");

            StringBuffer stringBufferFWV = new StringBuffer();
            // Also resolved by reflection, through a Get method whose single parameter is a
            // StringBuffer. If none exists, the buffer stays empty and "FWV:" is followed by
            // nothing.
            stringBufferFWV = getBeanValueFromDevice(stringBufferFWV);

            stringBuffer.append("FWV:");
            stringBuffer.append(stringBufferFWV.toString());
            stringBuffer.append("\r\n");

            return stringBuffer.toString();
        } else if (pOptCat.equals("FAST_ID")) {
            // The device is read only when no protocol bean is cached yet. After that, the cached
            // value is reported, and the protocol setters keep it in step by rereading after a
            // failed write.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            boolean fastIdEnable = mTagProtoT.fastIdEnable;
            sValue = fastIdEnable ? "1" : "0";
            return sValue;
        }
        return sValue;
    }

    @Override
    public String getUHFDeviceModel() {
        // The SKU is read once per connection and cached until disconnect clears it. Synchronizing
        // on this keeps two callers from reading the factory info at the same time.
        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) {
                return null;
            }

            if (mUhfDeviceModel == null) {
                NLUrmFactoryInfoT dstList = new NLUrmFactoryInfoT();
                int rtCode = mApisModule.nlUFCGetFactoryInfo(dstList);
                // A failed read is retried once. The SKU is stored even if the retry also fails,
                // whatever the bean then holds.
                if (rtCode != 0) {
                    rtCode = mApisModule.nlUFCGetFactoryInfo(dstList);
                }

                Wrapper.toString(dstList);
                mUhfDeviceModel = dstList.sku;

                return mUhfDeviceModel;
            } else {
                return mUhfDeviceModel;
            }
        }
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        // The device is queried only while no model is cached. After disconnect, getUHFDeviceModel
        // returns null, so this reports false.
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }

        boolean isConnected = !TextUtils.isEmpty(mUhfDeviceModel);
        return isConnected;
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
        isInv = false;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean connected = isConnected();
            // The path must be saved before disconnect sets mDevPath to null, so that the
            // reconnect can use it.
            String dev = mDevPath;
            READER_STATE rs = connected ? disconnect() : READER_STATE.OK_ERR;

            if (rs == READER_STATE.OK_ERR) {
                rs = mSettingsService.clearSavedUHFSettings() ? READER_STATE.OK_ERR
                        : READER_STATE.CMD_FAILED_ERR;

                if (rs == READER_STATE.OK_ERR && connected) {
                    // The power is cut for 1 s, and the module is given 500 ms to start again
                    // before connect reopens it. An interruption during either sleep lands in the
                    // catch below and gives false.
                    PowerSwitch.powerOff();
                    Thread.sleep(1000L);
                    PowerSwitch.powerOn();
                    Thread.sleep(500L);
                    rs = connect(dev);
                    rs.name();
                }
            }
            rs.name();
            boolean result = rs == READER_STATE.OK_ERR;

            // Listeners hear state 1 only after a successful reset of a reader that was connected.
            // If the reader was not connected, only the saved settings are cleared and nothing is
            // announced.
            if (mOnUHFDeviceStateChangeListener != null && result && connected)
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, 1);

            return result;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(
            IOnUHFDeviceStateChangeListener listener) {
        mOnUHFDeviceStateChangeListener = listener;
    }

    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        String str = String.format("---setParam, key:=[%s],", paramKey);
        str += "name:=[" + paramName + "],sValue:=[" + sValue + "]";

        // Not being connected returns UNKNOWN_READER_TYPE. A key no branch handles, or a branch
        // that finds no usable value, falls through to IO_ERR at the end.
        if (!isConnectedAndReady) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if ("CARRIER_WAVE".equals(paramKey)) {
            READER_STATE er = READER_STATE.IO_ERR;
            // Only the PARAM_DO_CARRIER_WAVE_REMAIN name acts; "1" keeps the carrier on and any
            // other value turns it off. Any other name returns IO_ERR.
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {

                int err = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
                er = Mapper.ResultCode.map(err);
            }
            String strState = er.name();
            String debugMsg = "---setParam, PARAM_DO_CARRIER_WAVE_REMAIN, er:=[";
            debugMsg += strState + "]";
            return er;
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            int rtCode;
            // "1" sets antenna slot 0 to 34 for both inventory and tag power. This does not update
            // mNlUrmAntsParamT, so that cache still holds the earlier powers.
            if ("1".equals(sValue)) {
                NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                rtCode = mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);

                if (rtCode == 0) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfg = nlUrmAntsParamT.antsCfg[0];
                    antCfg.txPowerInv = 34;
                    antCfg.txPowerTag = 34;

                    rtCode = mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT);
                }
            } else {
                // Turning the mode off writes back the powers last cached by an RF_ANTPOWER get or
                // set. With nothing cached, it fails with CMD_FAILED_ERR.
                if (mNlUrmAntsParamT == null) {
                    return READER_STATE.CMD_FAILED_ERR;
                }
                rtCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
            }

            return Mapper.ResultCode.map(rtCode);
        } else if (paramKey.equals("TAG_FILTER")) {
            // Clearing disables the per-operation filter and every select slot, and writes a
            // select set with a count of 0.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = mTagFilterEnable;

                NLUfcMultiSelectT multiSelectT = new NLUfcMultiSelectT();
                for (int i = 0; i < multiSelectT.selects.length; i++) {
                    multiSelectT.selects[i].enable = false;
                }
                multiSelectT.count = 0;

                int rtCode = mApisModule.nlUFCSetSelects(multiSelectT);
                return Mapper.ResultCode.map(rtCode);
            } else {
                mTagFilterEnable = true;

                // Expects JSON such as
                // {"bank":1,"startaddr":32,"fdata":"E200","flen":16,"isInvert":0}. Without flen,
                // the length is 4 bits per hex digit, so "E200" gives 16. The same values go into
                // the per-operation filter and into select slot 0. startaddr and the length are
                // cast to byte, so keep them within byte range. isInvert is required. The required
                // keys are read first, so a missing one leaves the filter as it was and returns
                // INVALID_PARA.
                try {
                    JSONObject j = new JSONObject(sValue);
                    j.getInt("bank"); j.getInt("startaddr"); j.getString("fdata"); j.getInt("isInvert");
                    mTagFilterDetails.enableFilter = mTagFilterEnable;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(j.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) j.getInt("startaddr");
                    int optInt = j.optInt("flen", -1);
                    mTagFilterDetails.lenBits = optInt != -1 ? (byte) optInt : (byte) (j.getString("fdata").length() * 4);
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(j.getString("fdata"));

                    NLUfcMultiSelectT multiSelectT = new NLUfcMultiSelectT();
                    NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT = multiSelectT.selects[0];
                    nlUfcSelectT.enable = true;
                    multiSelectT.count = 1;

                    nlUfcSelectT.action = 0;
                    nlUfcSelectT.memoryBank = (byte) Mapper.BankFilter.map(j.getInt("bank"));
                    nlUfcSelectT.addrBits = (byte) j.getInt("startaddr");
                    nlUfcSelectT.lenBits = optInt != -1 ? (byte) optInt : (byte) (j.getString("fdata").length() * 4);
                    nlUfcSelectT.data = NLApisModule.hexStrToBytes(j.getString("fdata"));

                    multiSelectT.bInverse = (byte) j.getInt("isInvert") == 0 ? false : true;

                    for (int i = 1; multiSelectT.selects != null
                            && i < multiSelectT.selects.length - 1; i++) {
                        multiSelectT.selects[i].enable = false;
                    }

                    int rtCode = mApisModule.nlUFCSetSelects(multiSelectT);
                    return Mapper.ResultCode.map(rtCode);
                } catch (JSONException e) {
                    return READER_STATE.INVALID_PARA;
                }
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            try {
                // Expects a JSON array of objects with "antid", "readPower" and "writePower", the
                // same keys getParam produces; "enable" is not read. An empty array is
                // INVALID_PARA.
                JSONArray jsonArray = new JSONArray(sValue);
                int count = jsonArray.length();
                if (count == 0) {
                    return READER_STATE.INVALID_PARA;
                }

                // Without a cached bean, the current powers are read first, so slots and fields
                // not given here keep their device values.
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();

                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }

                for (int i = 0; i < count; i++) {
                    JSONObject asJsonObject = jsonArray.getJSONObject(i);
                    int optInt = asJsonObject.optInt("antid", -1);
                    int aInt = asJsonObject.optInt("readPower");
                    int aInt1 = asJsonObject.optInt("writePower");

                    // A missing or non-positive antid becomes 1. Powers of 100 or more are divided
                    // by 100 using integer division, so 3000 becomes 30 while 30 stays 30.
                    optInt = optInt <= 0 ? 1 : optInt;
                    aInt = aInt >= 100 ? aInt / 100 : aInt;
                    aInt1 = aInt1 >= 100 ? aInt1 / 100 : aInt1;
                    mNlUrmAntsParamT.validAnts = (byte) count;

                    // Entries fill antsCfg by position, not by antid, and validAnts becomes the
                    // entry count. More entries than antsCfg holds throw
                    // ArrayIndexOutOfBoundsException, which this branch does not catch.
                    NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                    nlUrmAntCfgT.antNo = (byte) optInt;
                    nlUrmAntCfgT.txPowerInv = (short) aInt;
                    nlUrmAntCfgT.txPowerTag = (short) aInt1;
                }

                int rtCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                READER_STATE rState = Mapper.ResultCode.map(rtCode);
                str = String.format("---setParam, RF_ANTPOWER; rCode:=[%d]", rtCode);
                return rState;
            } catch (JSONException e) {
                Log.w(TAG, "--setParam, RF_ANTPOWER failed.", e);
            }
            return READER_STATE.INVALID_PARA;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first number of the comma-separated value is used, cast to byte. A value
            // with no numbers falls through to IO_ERR.
            int[] intArray = UHFConstants.convertToIntArray(sValue, ",");
            if (intArray != null && intArray.length > 0) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                byte newValue = (byte) intArray[0];
                mTagProtoT.session = newValue;
                int rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                // After a rejected write, the bean is reread so the cache again matches what the
                // module holds.
                if (rtCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                return Mapper.ResultCode.map(rtCode);
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] intArray = UHFConstants.convertToIntArray(sValue, ",");
            if (intArray != null && intArray.length > 0) {
                int q = intArray[0];

                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();

                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                int rtCode = 0;
                // -1 switches to dynamic Q and keeps the stored initialQ. Any other value becomes
                // a fixed Q.
                if (q == -1) {
                    mTagProtoT.fixedQMode = false;
                    rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                } else {
                    mTagProtoT.initialQ = (byte) q;
                    mTagProtoT.fixedQMode = true;
                    rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }

                if (rtCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                READER_STATE state = Mapper.ResultCode.map(rtCode);
                state.name();
                return state;
            }
            return READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // "1" enables and any other number disables. A non-numeric value throws
            // NumberFormatException.
            int i = Integer.parseInt(sValue);

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enRssi = i == 1 ? true : false;
            int rtCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rtCode);
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int i = Integer.parseInt(sValue);

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enAntfreq = i == 1 ? true : false;

            int rtCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rtCode);
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] intArray = UHFConstants.convertToIntArray(sValue, ",");
            if (intArray != null && intArray.length > 0) {
                int mode = intArray[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // This interface's encoding number is converted to the module's rfMode by
                // Mapper.Mode, the reverse of the getter.
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(mode);

                int rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                if (rtCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                return Mapper.ResultCode.map(rtCode);
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] intArray = UHFConstants.convertToIntArray(sValue, ",");
            if (intArray != null && intArray.length > 0) {
                int target = intArray[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                int rtCode = 0;

                // This reverses the getter's 0 to 3 encoding: bit 0 picks the start target and
                // values 2 and 3 turn on dual target.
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
                    // An out-of-range target skips the device write. The reread below then
                    // restores the cached bean, and the code is mapped like any device error.
                    rtCode = 60167;
                }

                if (rtCode == 0) {
                    rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }

                if (rtCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                return Mapper.ResultCode.map(rtCode);
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Non-digit text is rejected before setInvMode, which treats 0, 1 and 2 specially and
            // any other number like 0.
            if (!TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }

            READER_STATE state = setInvMode(Integer.parseInt(sValue));
            return state;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            // The region number is converted to the module's region id, and the frequency list
            // comes from getFreqs for that id; count and list are written together with the
            // region.
            int region = Integer.parseInt(sValue);
            int regionId = Mapper.Region.map(region);

            int[] freqList = getFreqs(regionId);

            mFreqsT.regionId = (byte) regionId;
            mFreqsT.cntFreqs = (byte) freqList.length;
            mFreqsT.freqs = freqList;
            int rtCode = mApisModule.nlUFCSetFreqList(mFreqsT);

            str = String.format("--setParam, FREQUENCY_REGION, " +
                            "sValue:=[%s], regionId:=[%d], rCode:=[%d]",
                    sValue, regionId, rtCode);

            return Mapper.ResultCode.map(rtCode);
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] intArray = UHFConstants.convertToIntArray(sValue, ",");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cntFreqs", (byte) intArray.length);
            params.put("freqs", intArray);

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            // The given channels replace the list while the region id is kept. The count is cast
            // to byte.
            mFreqsT.cntFreqs = (byte) intArray.length;
            mFreqsT.freqs = intArray;
            int rtCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            String debugMsg = "--setParam, FREQUENCY_HOPTABLE, " +
                    "sValue:=[%s], rCode:=[%d]";
            debugMsg = String.format(debugMsg, sValue, rtCode);
            return Mapper.ResultCode.map(rtCode);
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }

            // A count of 1 is assumed unless the value is null, or the name is PARAM_CLEAR with
            // the value "1"; then all extra commands are removed.
            mExtCmds.count = 1;
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mExtCmds.count = 0;
            } else {
                try {
                    JSONObject j = new JSONObject(sValue);

                    int memBank = j.optInt("bank");
                    int startAddress = j.optInt("startaddr");
                    int size = j.optInt("bytecnt");
                    String accessPwd = j.optString("accesspwd");
                    if (!TextUtils.isEmpty(accessPwd)) {
                        byte[] bytes = NLApisModule.hexStrToBytes(accessPwd);
                    }

                    NLUfcExtCmdReadT nlUfcExtCmdReadT = new NLUfcExtCmdReadT();
                    nlUfcExtCmdReadT.enabled = true;
                    nlUfcExtCmdReadT.cmd = 0x01;
                    nlUfcExtCmdReadT.bank = (byte) memBank;
                    // bytecnt is in bytes but stored in words, so 12 becomes 6 and an odd count
                    // loses its last byte. Missing keys read as 0.
                    nlUfcExtCmdReadT.lenWord = (byte) (size / 2);
                    nlUfcExtCmdReadT.addrWord = startAddress;

                    mExtCmds.transactions[0] = nlUfcExtCmdReadT;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    mExtCmds = new NLUfcExtCmdsT();
                    mApisModule.nlUFCGetExtCmds(mExtCmds);
                    return READER_STATE.INVALID_PARA;
                }
            }

            // If the module rejects the commands, a fresh bean is read back so the cache shows the
            // module's real state.
            READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetExtCmds(mExtCmds));
            if (state != READER_STATE.OK_ERR) {
                mExtCmds = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(mExtCmds);
            }

            state.name();
            return state;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Nothing is cached here to clear, so this returns OK_ERR without calling the module.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        } else if (paramKey.equals("FAST_ID")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Only "1" enables FastID. The cached flag also controls how inventoried tags are
            // mapped in the handler.
            mTagProtoT.fastIdEnable = "1".equals(sValue);
            int rtCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (rtCode != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            READER_STATE state = Mapper.ResultCode.map(rtCode);
            return state;
        } else if (paramKey.equals("GEN2X")) {
            // An empty or non-digit value is rejected with IO_ERR. The number is cast to byte for
            // the module.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.IO_ERR;
            }
            int gen2x = Integer.parseInt(sValue);
            int rtCode = mApisModule.nlUFCSetGen2xSupport((byte) gen2x);
            String debugMsg = "---setParam, GEN2X:=[%d], rtCode:=[%d]";
            debugMsg = String.format(debugMsg, gen2x, rtCode);

            return Mapper.ResultCode.map(rtCode);
        }

        return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE startTagInventory() {
        if (!isConnectedAndReady) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (mApisModule == null) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Calling this while inventory is already running returns OK_ERR without calling the
        // module again. Tags then arrive as event 12 messages on the handler thread.
        if (isInv) {
            return READER_STATE.OK_ERR;
        }

        int c = mApisModule.nlUFCInvStart();
        READER_STATE state = Mapper.ResultCode.map(c);
        isInv = state == READER_STATE.OK_ERR;
        return state;
    }

    @Override
    public READER_STATE stopTagInventory() {
        if (isConnectedAndReady) {
            if (mApisModule != null) {
                // isInv is cleared even when the stop command fails, so a later start will send
                // nlUFCInvStart again.
                int c = mApisModule.nlUFCInvStop();
                isInv = false;
                // Also calls stopTimer on the TagsCache instance obtained for mResultSender.
                TagsCache.getInstance(mResultSender).stopTimer();

                READER_STATE state = Mapper.ResultCode.map(c);
                String debugMsg = "---stopTagInventory, er:=[";
                debugMsg += state.name() + "]";
                return state;
            }
        }
        return READER_STATE.UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagData(int memBank, int startAddr, byte[] dataValue, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
            nlUrfTagWriteT.limitArgs = mTagFilterDetails;
            // The read bank mapping is used for writes too.
            nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(memBank);
            nlUrfTagWriteT.writeArgs.wordPointer = startAddr;
            // The data length in bytes is halved into 16-bit words, so 4 bytes write 2 words and
            // an odd length leaves its last byte out of the count.
            nlUrfTagWriteT.writeArgs.wordCount = (byte) (dataValue.length / 2);
            nlUrfTagWriteT.writeArgs.data = dataValue;
            String pwd = TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd;
            nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(pwd);
            nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            Wrapper.toString(nlUrfTagWriteT.writeArgs);

            int rtCode = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
            READER_STATE er;
            er = Mapper.ResultCode.map(rtCode);
            return er;
        }
        return READER_STATE.UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antId, int memBank, int startAddr, byte[] dataValue, String hexAccesspasswd) {
        // The antenna id is ignored.
        return writeTagData(memBank, startAddr, dataValue, hexAccesspasswd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] dataValue, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
            nlUrfTagWriteT.limitArgs = mTagFilterDetails;
            // Always bank 1 from word 2, with the word count taken from the data length as in
            // writeTagData.
            nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
            nlUrfTagWriteT.writeArgs.wordPointer = 2;
            nlUrfTagWriteT.writeArgs.wordCount = (byte) (dataValue.length / 2);
            nlUrfTagWriteT.writeArgs.data = dataValue;
            String pwd = TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd;
            nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(pwd);
            nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            int rtCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
            return Mapper.ResultCode.map(rtCode);
        }
        return READER_STATE.UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int antId, byte[] dataValue, String hexAccesspasswd) {
        // The antenna id is ignored.
        return writeTagEpcEx(dataValue, hexAccesspasswd);
    }

}
