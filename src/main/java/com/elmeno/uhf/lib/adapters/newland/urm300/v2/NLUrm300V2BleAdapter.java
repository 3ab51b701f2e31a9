/*
 * Adapts a UHF RFID reader reached over BLE through NLApisModule to the UHFBLEBaseAdapter
 * contract: connecting, inventory start and stop, tag read, write, lock and kill, and string-keyed
 * parameter get and set. connect() opens the link and blocks on connectLock until the shared
 * handler thread reports a device state or 30 seconds pass. It then loads every device parameter
 * into mAllParamsT and has the settings service apply saved settings. Device events arrive as
 * Messages on one static HandlerThread and are forwarded as tag results, broadcast strings or
 * state-listener callbacks. getParam mostly answers from the mAllParamsT cache. setParam edits
 * that cache and pushes the changed part to the device, or between batch START and COMMIT only
 * edits the cache so that COMMIT sends everything in one call.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLRegularTimeT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
import aidc.uhf.pda.args_comm.NLUfcParamsT;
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
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBLEBaseAdapter;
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
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLUrm300V2BleAdapter extends UHFBLEBaseAdapter {
    private static final String TAG = "NLUrm300V2BleAdapter";
    /**
     * Set only when connect() succeeds and reported by getConnectionInfo(); it keeps the last path
     * after a disconnect.
     */
    private String mDevPath = "";
    protected UHFSettingService mSettingsService;
    protected Context mCtx;
    /**
     * Set and cleared by startTagInventory and stopTagInventory and also by handler events 21 and
     * 13, so it follows inventories the device starts or ends by itself; isInInventory() returns
     * it.
     */
    protected boolean isInv= false;
    /**
     * connect() holds this monitor from before the link is opened until its wait(), and
     * abortConnectWaiting() notifies it, so a device state report cannot wake connect before it is
     * actually waiting.
     */
    private Object connectLock = new Object();
    /**
     * Set by the handler when the device reports state 101 and cleared by disconnect(). getParam,
     * setParam and getUHFDeviceModel require only this flag, not isConnectedAndReady, so they
     * already work while connect() runs initDataOnConnect().
     */
    private volatile boolean isDevConnectPreInit = false;
    /**
     * True only after connect() has loaded mAllParamsT and applied settings; tag operations and
     * inventory require it.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * True only while connect() is waiting; the state-30 handler uses it to tell a failed connect
     * attempt from a drop after connecting.
     */
    private boolean isConnecting = false;
    /**
     * Cache of every device parameter, filled by nlUFCGetParams in initDataOnConnect and null
     * before the first connect. setParam edits it in place, and the handler reads its fast-ID flag
     * when mapping inventory tags.
     */
    private NLUfcParamsT mAllParamsT;
    /**
     * True between BATCH_SETTING START and COMMIT; while true, setParam only edits mAllParamsT and
     * reports OK_ERR without contacting the device.
     */
    private boolean beginBatchSetting = false;
    private boolean mTagFilterEnable = false;
    /**
     * Passed by reference as limitArgs of every read, write, lock and kill request, so a
     * TAG_FILTER change applies to the next tag operation without being copied.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Static, so it is shared by every adapter instance; it maps a bean's simple class name to the
     * NLApisModule getter found for it, and disconnect() clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();

    /**
     * One handler thread serves every instance and is never quit; the static block starts it
     * before any Looper is requested.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");
    static {
        handlerThread.start();
    }
    /**
     * Static initializers run in textual order, so the thread is already started here;
     * HandlerThread.getLooper() waits until the looper exists and returns null only when the
     * thread was never started.
     */
    private static Looper looper = handlerThread.getLooper();
    /**
     * Each instance's handler runs on the shared thread; connect() assigns it to
     * mApisModule.mUIHandler so device events are delivered here, and disconnect() detaches it.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {

            // Messages whose what is 100 are ignored; all others carry an int "event" and a byte
            // array "Msg" in their data bundle.
            if(msg.what != 100) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int event = bundle.getInt("event");

                byte[] msgBody = bundle.getByteArray("Msg");

                // Used only for the log line: the event code is turned back into a constant name
                // by scanning NLArgUrmDefines.
                String name = int2Name(event, NLArgUrmDefines.class);
                Log.d(TAG, "int2Name=" + name);
                switch (event) {
                    case 12:

                        // Event 12 parses the body as one inventoried tag. The fast-ID flag passed
                        // to the mapper comes from mAllParamsT, so this relies on connect() having
                        // loaded it. A tag the mapper rejects (null) is dropped, and each accepted
                        // tag is sent as a one-element array.
                        NLInvTagT mNLInvTagT = NLInvTagT.parser(msgBody);

                        Log.d(TAG, "===INV:=[" +mNLInvTagT.mEpcInfo.rssi + "]" );
                        TagInfo tagInfo = Mapper.TagInfos.map(mNLInvTagT, mAllParamsT.tag_proto != null && mAllParamsT.tag_proto.fastIdEnable);

                        if(tagInfo != null){
                            TagInfo[] tagInfos = new TagInfo[1];
                            tagInfos[0] = tagInfo;
                            mResultSender.sendResult(tagInfos, null);
                        }

                        break;

                    case 21:
                        // Events 21 and 13 keep isInv in line with the device and pass state codes
                        // 4 and 5 to the listener.
                        isInv = true;
                        if(mStateListener != null){
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, 4);
                        }
                        break;
                    case 13:
                        isInv = false;
                        if(mStateListener != null){
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, 5);
                        }
                        break;
                    case 30:
                        // The first body byte is the device state. For 103, 102, 97 or 113 during
                        // connect(), the link is closed and connect() is woken; it then finds
                        // isDevConnectPreInit false and returns IO_ERR. If the same states come
                        // after a connect, the link is closed and the listener gets 17. State 101
                        // marks the device ready and wakes connect().
                        byte state = msgBody[0];
                        Log.d(TAG, "--EVENT_STATE_CONNECTING, state=" + state);
                        if(103 == state || 102 == state || 97 == state || 113 == state){
                            if(isConnecting){
                                disconnect();
                                abortConnectWaiting();
                                // Returning here leaves handleMessage with the same effect as the
                                // break below.
                                return; // Connect failed.
                            }else if(isDevConnectPreInit){
                                // Callback explicitly.
                                disconnect();
                                Log.d(TAG, "--!!call disconnectReader explicitly.");
                                if(mStateListener != null){
                                    mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, 17);
                                }
                            }
                        }else if(101 == state){
                            isDevConnectPreInit = true;
                            abortConnectWaiting();
                            Log.d(TAG, "--UFC_DEVSTATE_READY");
                        }
                        break;
                    case 17:
                        // Event 17 carries one VSWR sweep point. A frequency of 0 marks the end of
                        // the sweep; otherwise the text is the frequency and the SWR with two
                        // decimals, for example frequencyKhz 920125 and swr 1.234 give "SWR:
                        // 920125 1.23". Results come from a sweep started with
                        // getParam("GET_YJY_BEAN").
                        NLVswrResultT result = NLVswrResultT.parser(msgBody);
                        SwrInfo swrInfo = new SwrInfo();
                        if (result.frequencyKhz == 0) {
                            //VSWRX 扫描结束
                            swrInfo.setFinish(true);
                        } else {
                            NumberFormat df = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + result.frequencyKhz + " " + df.format(result.swr));
                        }
                        Log.d(TAG, "SWR: " + swrInfo.getData());
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                        break;
                    case 38:
                        // Event 38 gives the listener 9 when the first body byte is 48 and 10 for
                        // any other value.
                        Log.d(TAG, String.format("mStateListener=%s,msg[0]:=%d", mStateListener, msgBody[0]));
                        if(mStateListener != null){
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, msgBody[0] == 48 ? 9 : 10);
                        }
                        break;
                }
            }

        }
    };

    /**
     * May stay null; every callback site checks it first.
     */
    private IOnUHFDeviceStateChangeListener mStateListener;

    /**
     * Only stores its collaborators; mApisModule is created later by connect(), so no device work
     * happens here.
     */
    public NLUrm300V2BleAdapter(Context ctx, UHFSettingService settingService,
                                ResultSender resultSender){
        this.mCtx = ctx;
        this.mSettingsService = settingService;
        mResultSender=resultSender;
        isInv= false;
    }

    /**
     * The notify runs on a new thread because connect() holds connectLock outside its wait() while
     * initDataOnConnect runs, and a direct synchronized block would stall the caller, often the
     * handler thread. If nothing is waiting, the notify has no effect.
     */
    private void abortConnectWaiting(){
        synchronized(this){
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (connectLock) {
                            connectLock.notifyAll();
                        }
                    }catch (Exception e){}
                }
            })).start();

        }
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        if(!isConnectedAndReady || mApisModule == null){return null;}
        Log.d(TAG, new StringBuilder().append("bank=").append(bank)
                .append(",address=").append(address)
                .append(",blkcnt=").append(blkcnt).toString());

        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, new StringBuilder().append("nlUrfTagReadT.readArgs.memoryBank=").append(nlUrfTagReadT.readArgs.memoryBank)
                        .append(",nlUrfTagReadT.readArgs.wordPointer=").append(nlUrfTagReadT.readArgs.wordPointer)
                        .append(",nlUrfTagReadT.readArgs.wordCount=").append(nlUrfTagReadT.readArgs.wordCount)
                        .toString()
        );

        // The call is synchronous and fills readback and readbackLen in the request object; only
        // the first readbackLen bytes are kept.
        NLUrm300V2BleAdapter.this.mApisModule.nlUFCTagOpRead(nlUrfTagReadT);

        byte[] data = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        String result = HexUtil.bytesToHexString(data);
        Log.d(TAG,"=GetTagData=" + result );
        return data == null || data.length == 0 ? null : data;
    }
    /**
     * Copies the half-open range [begin, end); for example begin 0 and end 8 give the first eight
     * bytes. end equal to begin gives an empty array.
     */
    private byte[] subArray(byte[] bytes, int begin, int end) {
        byte[] dst = new byte[end - begin];
        System.arraycopy(bytes,begin,dst,0,end - begin);
        return dst;
    }

    @Override
    public byte[] GetTagDataByAnt(int antenna, int bank, int address, int blkcnt, String kill_psw) {
        return GetTagData(bank, address, blkcnt, kill_psw);
    }

    @Override
    public UHFReader.READER_STATE LockTag(int type_code, int lock_type,String passwd) {
        if(!isConnectedAndReady || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        Log.d(TAG, new StringBuilder().append("lockObjects=").append(type_code)
                .append(",lockTypes=").append(lock_type).toString());
        NLUrfTagLockT lockT = new NLUrfTagLockT();
        lockT.limitArgs = mTagFilterDetails;

        lockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd) ? "00000000" : passwd);

        lockT.lockArgs.memoryBank = (byte)Mapper.BankOperationLockMemory.it2Yjy(type_code);
        lockT.lockArgs.lockMode = (byte)Mapper.BankOperationLockMode.it2Yjy(lock_type);
        int ret = mApisModule.nlUFCTagOpLock(lockT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        return er;
    }

    /**
     * Single-field form of modifySpecifiedFields, wrapping the pair in a one-entry map.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K value, T t) {
        HashMap<String, K> properties = new HashMap<>();
        properties.put(fieldName, value);
        return modifySpecifiedFields(properties, t);
    }

    /**
     * First refreshes the bean from the device through getBeanValueFromDevice, then overwrites
     * each named public field by reflection. It only changes the local object and does not send it
     * back. A missing field or access failure is printed and gives null.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> properties, T t) {
        try {
            t = getBeanValueFromDevice(t);
            for (String p :
                    properties.keySet()) {
                Field fieldAntsParams = t.getClass().getField(p);
                fieldAntsParams.setAccessible(true);
                fieldAntsParams.set(t, properties.get(p));
            }
            return t;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes the bean from the device, then reads one public field and casts it unchecked to
     * the caller's type; a missing field or access failure gives null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K k, String fieldName) {
        try {
            k = getBeanValueFromDevice(k);
            Field fieldAntsParams = k.getClass().getField(fieldName);
            fieldAntsParams.setAccessible(true);
            Object fieldValue = fieldAntsParams.get(k);
            Log.d(TAG, String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return (T) fieldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Returns the name of the first primitive field of cls whose int value equals value, in
     * getDeclaredFields order, which Java does not fix, so duplicate values may match either name.
     * With no match it returns null.
     */
    public String int2Name(int value, Class<?> cls) {
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.getType().isPrimitive() && field.getInt(cls) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isInCache(String beanName) {
        return mBeanMethodMap.keySet().contains(beanName);
    }

    /**
     * Fills the bean through the NLApisModule "Get" method that takes the bean's type;
     * the method found is cached by the bean's simple class name.
     */
    private <T> T getBeanValueFromDevice(T bean) {
        // A cache hit skips the search and invokes the stored method on mApisModule.
        if(isInCache(bean.getClass().getSimpleName())){
            return invokeFromCached(bean);
        }
        // Takes the first declared method, in reflection order, whose name contains "Get", which
        // has one parameter, and whose parameter type has the bean's simple name. If none matches,
        // the bean comes back unchanged and nothing is cached, so the next call searches again.
        Method[] declaredMethods = NLApisModule.class.getDeclaredMethods();
        for(Method method : declaredMethods){
            if(!method.getName().contains("Get") || method.getParameterTypes().length != 1){
                continue;
            }
            if(!method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())){
                continue;
            }
            try {
                // The method is cached before it is invoked, so a getter that throws stays cached.
                // Reflection failures are rethrown as RuntimeException.
                mBeanMethodMap.put(bean.getClass().getSimpleName(),method);
                method.invoke(mApisModule, bean);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            break;
        }
        return bean;
    }

    /**
     * Assumes isInCache was checked; the cached method fills the bean in place on the current
     * mApisModule.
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

    /**
     * Malformed JSON is rethrown unchecked, so a bad INVENTORY_REGULAR_TIME value escapes setParam
     * instead of returning an error state.
     */
    private JSONObject string2Json(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antenna, int type_code, int lock_type, String passwd) {
        return LockTag(type_code, lock_type, passwd);
    }

    @Override
    public UHFReader.READER_STATE connect(String path) {
        synchronized (connectLock) {
            if (isConnectedAndReady) return UHFReader.READER_STATE.OK_ERR;
            if(TextUtils.isEmpty(path)) return UHFReader.READER_STATE.INVALID_PARA;

            // The handler is reattached even to an existing module because disconnect() sets it to
            // null.
            if(mApisModule == null){
                mApisModule = new NLApisModule();
                mApisModule.mUIHandler = mUIHandler;
            }else{
                mApisModule.mUIHandler = mUIHandler;
            }
            // The flags are set before the link opens, so any state report that arrives sees a
            // connect in progress.
            isConnecting = true;
            isConnectedAndReady = false;
            mApisModule.urmBleCommonOpen(path, mCtx);
            try {
                // Woken early by abortConnectWaiting() once the device reports its state.
                connectLock.wait(30000L);
            } catch (Exception e) {
                Log.w(TAG, "---Connect failed.", e);
            } finally {
                // isConnecting is cleared before disconnect() can run, so disconnect() does not
                // wake a waiter that no longer exists. Parameters are loaded before
                // isConnectedAndReady is set, so tag operations stay rejected until the cache
                // exists. Without a ready report, the link is closed and IO_ERR is returned.
                isConnecting = false;

                if (isDevConnectPreInit) {
                    mDevPath = path;
                    initDataOnConnect();
                    isConnectedAndReady = true;
                } else {
                    disconnect();
                }
            }
            return isConnectedAndReady ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Replaces the cache with a fresh read of all device parameters, then hands this adapter to
     * the settings service through effectParams().
     */
    private void initDataOnConnect() {
        mAllParamsT = new NLUfcParamsT();
        mApisModule.nlUFCGetParams(mAllParamsT);
        effectParams();
    }

    @Override
    public void destroy() {

    }

    @Override
    public UHFReader.READER_STATE destroyTag(String passwd) {
        if(!isConnectedAndReady || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(passwd);
        int ret = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antenna, String passwd) {
        return destroyTag(passwd);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        UHFReader.READER_STATE status = UHFReader.READER_STATE.OK_ERR;
        if(isConnecting){
            abortConnectWaiting();
        }
        stopTagInventory();
        if(mApisModule != null){
            int ret = mApisModule.urmBleCommonClose();
            status = Mapper.ResultCode.map(ret);
            mApisModule.mUIHandler = null;
        }
        isInv = false;
        mUhfDeviceModel = null;
        isConnecting = isConnectedAndReady = isDevConnectPreInit = false;
        mBeanMethodMap.clear();
        Log.d(TAG, "-=disconnect(), uhf_close, stPort:=[" + status.name() + "].");
        return status;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmPath) {
        return null;
    }

    /**
     * Delegates to the settings service, which receives this adapter; both connect() and
     * restoreDefaultSettings() call it.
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
        // Null until connect() completes; the device model comes from getUHFDeviceModel().
        if (!isConnectedAndReady) return null;
        ConnectionInfo connInfo = ConnectionInfo.create(mDevPath, 2, getUHFDeviceModel());
        return connInfo;
    }

    @Override
    public String getParam(String key, String param, String sDefValue) {
        if(!isDevConnectPreInit || mApisModule == null){return sDefValue;}
        Log.d(TAG, new StringBuffer().append("paramKey=").append(key)
                .append(",paramName=").append(param)
                .append(",sDefValue=").append(sDefValue)
                .toString());
        if("TAG_FILTER".equals(key)){
            // Only select slot 0 is reported, and only while enabled; otherwise sDefValue is
            // returned. The hex data covers lenBits/8 bytes, for example 96 bits give 12 bytes and
            // 24 hex characters. bank is the device bank code, not the one given to setParam.
            NLUfcMultiSelectT ufc_selects = mAllParamsT.ufc_selects;
            NLUfcMultiSelectT.NLUfcSelectT selectT = ufc_selects.selects[0];
            if (selectT.enable) {
                byte bank = selectT.memoryBank;
                int flen = selectT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(selectT.data, 0, flen / 8);
                int startaddr = selectT.addrBits;
                int isInvert = ufc_selects.bInverse ? 1 : 0;
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("bank", bank);
                    jo.put("fdata", fdata);
                    jo.put("flen", flen);
                    jo.put("startaddr", startaddr);
                    jo.put("isInvert", isInvert);
                    return jo.toString();
                } catch (Exception e) {}
            }
        } else if("INV_FIELD_RSSI".equals(key)){
            if("PARAM_INV_FIELD_RSSI".equals(param)){
                return mAllParamsT.tag_addtional_enables.enRssi ? "1" : "0";
            }
        }else if("INV_FIELD_FREQUENCE".equals(key)){
            if("PARAM_INV_FIELD_FREQUENCE".equals(param)){
                return mAllParamsT.tag_addtional_enables.enAntfreq  ? "1" : "0";
            }
        }else if("IS_PLAID_MODE".equals(key)){
            // Reads the RF_ANTPOWER JSON built below and checks antenna 0 only: "true" needs both
            // read and write power above 33, so 30 and 30 give "false".
            String antPowerJsonArray = getParam("RF_ANTPOWER", "", "");
            JSONArray powerJsonArray = null;
            try {
                powerJsonArray = new JSONArray(antPowerJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject powerJsonObject = powerJsonArray.optJSONObject(0);
            int antId = powerJsonObject.optInt("antid");
            int rPower =  powerJsonObject.optInt("readPower");
            int wPower =  powerJsonObject.optInt("writePower");
            short readPower = (short) rPower;
            short writePower = (short)wPower;
            if(readPower > 33 && writePower > 33){
                return "true";
            }else{
                return "false";
            }
        }else if("GET_YJY_BEAN".equals(key)){
            // param has the form "antenna|region|power", for example "1|3|30". It starts a VSWR
            // sweep whose points arrive later as handler event 17, and returns the mapped start
            // result as text. Fewer than three parts gives sDefValue, and a non-numeric part
            // throws NumberFormatException.
            String[] params = param.split("\\|");
            if(params != null && params.length > 2){
                int ant = Integer.parseInt(params[0]);
                int regionId = Integer.parseInt(params[1]);
                int txPower = Integer.parseInt(params[2]);
                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte)ant;
                nlSwrParamT.regionId = (byte)regionId;
                nlSwrParamT.txPower = (byte)txPower;
                Log.d(TAG, new StringBuilder().append("antenna=").append(ant)
                        .append(",regionId=").append(regionId)
                        .append(",txPower=").append(txPower)
                        .toString());
                int retCode = mApisModule.nlUFCVswr(nlSwrParamT);
                String r = Mapper.ResultCode.map(retCode) + "";
                return r;
            }
        }

            else if ("RF_MAXPOWER".equals(key)) {
                // A fixed two-element list, not a device query.
                String maxPower = UHFConstants.converToString(new int[]{3300, 3300});
            return maxPower == null ? sDefValue : maxPower;
        } else if(key.equals("RF_ANTPOWER")){
            // Gives one JSON object per valid antenna. For example, validAnts 1 gives
            // [{"antid":1,"readPower":…,"writePower":…,"enable":…}] with power values as cached.
            NLUrmAntsParamT ants_params = mAllParamsT.obj_ants_params;
            int  validAnts = ants_params.validAnts;
            JSONArray ants = new JSONArray();
            for (int i = 0; i < validAnts; i++) {
                NLUrmAntsParamT.NLUrmAntCfgT cfg = ants_params.antsCfg[i];
                JSONObject ant = new JSONObject();
                try {
                    ant.put("antid", (short)cfg.antNo);
                    ant.put("readPower", cfg.txPowerInv);
                    ant.put("writePower", cfg.txPowerTag);
                    ant.put("enable", cfg.enable);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ants.put(ant);
            }
            return ants.toString();
        } else if(key.equals("POTL_GEN2_SESSION")){
            int session_ = mAllParamsT.tag_proto.session;
            return session_ + "";
        } else if (key.equals("POTL_GEN2_Q")) {
            // "-1" means the Q value is not fixed, matching what setParam("POTL_GEN2_Q") accepts.
            return  mAllParamsT.tag_proto.fixedQMode ? mAllParamsT.tag_proto.initialQ + "" : "-1";
        } else if(key.equals("POTL_GEN2_TAGENCODING")){
            int mode = Mapper.Mode.yJy2It(mAllParamsT.tag_proto.rfMode);
            return mode + "";
        } else if(key.equals("POTL_GEN2_TARGET")){
            // Inverse of the setParam encoding: dual target starting at 0 gives "2", dual starting
            // at 1 gives "3", single starting at 1 gives "1", and anything else gives "0".
            NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
            byte initialTarget = nlUrmProtoT.startTarget;
            if(nlUrmProtoT.dualTarget){
                if(initialTarget == 0){
                    return "2";
                }else if(initialTarget == 1){
                    return "3";
                }
            }else if(initialTarget == 1){
                return "1";
            }
            return "0";
        } else if(key.equals("FREQUENCY_HOPTABLE")){
            // Only the first cntFreqs entries are valid, so the array is trimmed before
            // formatting.
            NLUrmFreqsT freqs_cfg = mAllParamsT.freqs_cfg;
            int[] mFreqList = freqs_cfg.freqs;
            int count = freqs_cfg.cntFreqs;
            int[] freqListWrapped = new int[count];
            System.arraycopy(mFreqList,0, freqListWrapped, 0, count);
            return UHFConstants.converToString(freqListWrapped);
        } else if(key.equals("FREQUENCY_REGION")){
            // Converts the device region id back to the caller's numbering, the reverse of
            // Mapper.Region.map in setParam.
            byte regionIdSilion = mAllParamsT.freqs_cfg.regionId;
            return Mapper.Region.mapInvert(regionIdSilion) + "";
        } else if("COMMON_CMD".equals(key)){
            // The result code is not checked. Only the bytes before the first NUL are decoded with
            // the platform charset, so the unused tail is dropped.
            byte[] response = new byte[1024];
            // The command text is upper-cased before sending.
            int ret = mApisModule.nlUFCCommonQA(param.toUpperCase(), response, 1000);
            return NLApisModule.nulTerminatedString(response, 0);
        } else if("COMMON_CMD_INV_Start".equals(key)){
            // Both inventory keys act and then fall through to return sDefValue.
            startTagInventory();
        } else if("COMMON_CMD_INV_STOP".equals(key)){
            stopTagInventory();
        } else if("URM_BAUD_SWITCH".equals(key)){
        } else if ("MODULE_INFO".equals(key)) {
            // Two reflective lookups: one fills the factory-info bean, and the other finds a Get
            // method taking a StringBuffer for the firmware version. Each line ends with CRLF and
            // the text begins with one.
            NLUrmFactoryInfoT nlUrmFwv = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            StringBuilder stringBuilder = new StringBuilder("\r\nSKU:");
            stringBuilder.append(nlUrmFwv.sku).append("\r\n")
                    .append("MID:").append(nlUrmFwv.mid).append("\r\n")
                    .append("Date:").append(nlUrmFwv.date).append("\r\n")
                    .append("SN:").append(nlUrmFwv.sn).append("\r\n")
                    .append("manufactory:").append(nlUrmFwv.name).append("\r\n");
            StringBuffer sb = getBeanValueFromDevice(new StringBuffer());
            stringBuilder.append("FWV:").append(sb.toString()).append("\r\n");
            return stringBuilder.toString();
        } else if (key.equals("FAST_ID")) {
            // Loads the whole cache on demand, so FAST_ID can be read even if initDataOnConnect
            // has not run.
            if (mAllParamsT == null) {
                // Get all params from device.
                mAllParamsT = new NLUfcParamsT();
                mApisModule.nlUFCGetParams(mAllParamsT);
            }
            return mAllParamsT.tag_proto.fastIdEnable ? "1" : "0";
        }
        return sDefValue;
    }

    @Override
    public String getUHFDeviceModel() {
        if(!isDevConnectPreInit || mApisModule == null){return null;}
        if(!TextUtils.isEmpty((mUhfDeviceModel))) return mUhfDeviceModel;

        NLUrmFactoryInfoT nlUrmFwv = new NLUrmFactoryInfoT();

        int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFwv);

        Log.d(TAG, String.format("---getUHFDeviceModel(), GetFwv, Ecode:=[%d], model:=[%s]", rCode, mUhfDeviceModel));



        if(TextUtils.isEmpty((mUhfDeviceModel))) {
            return "URM300";
        }else {
            return mUhfDeviceModel;
        }

    }

    private String mUhfDeviceModel;

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return !TextUtils.isEmpty(getUHFDeviceModel());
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
        if(!isConnectedAndReady){
            return false;
        }
        try {
            boolean retVal = mSettingsService.clearSavedUHFSettings();
            if(retVal) effectParams();
            return retVal;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {
        String.format("stateListener=%s", stateListener);
        mStateListener = stateListener;
    }

    @Override
    public UHFReader.READER_STATE setParam(String key, String param, String sValue) {
        if(!isDevConnectPreInit || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        Log.d(TAG, new StringBuffer().append("paramKey=").append(key)
                .append(",paramName=").append(param)
                .append(",sValue=").append(sValue)
                .toString());

        // START only raises the flag. COMMIT sends the whole cache in one call, even without a
        // START, and on failure replaces the cache with a device read so it matches the device
        // again. Any other param name returns OK_ERR without action.
        if("BATCH_SETTING".equals(key)){
            if("PARAM_BATCH_SETTING_START".equals(param)){
                beginBatchSetting = true;
            }
            if("PARAM_BATCH_SETTING_COMMIT".equals(param)){
                int ret = mApisModule.nlUFCSetParams(mAllParamsT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
                if(er != UHFReader.READER_STATE.OK_ERR){
                    // get params from device
                    mAllParamsT = new NLUfcParamsT();
                    mApisModule.nlUFCGetParams(mAllParamsT);
                }
                beginBatchSetting = false;
                Log.d(TAG, String.valueOf(er));
                return er;
            }
            return UHFReader.READER_STATE.OK_ERR;
        }

        // er starts as CMD_FAILED_ERR and is returned by branches whose input fails validation.
        int ret = -65536;
        UHFReader.READER_STATE er = UHFReader.READER_STATE.CMD_FAILED_ERR;
        // Unlike most keys below, the scene and idle-time branches update the cache only after
        // success, wrapping the value in a one-element array. Outside a batch, a non-numeric value
        // throws NumberFormatException.
        if("INVENTORY_SCENE".equals(key)){
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetInventoryScene(Byte.parseByte(sValue));
                er = Mapper.ResultCode.map(ret);
            }
            if(er == UHFReader.READER_STATE.OK_ERR) {
                // set setting to all cache.
                mAllParamsT.scene_id = new byte[] {Byte.parseByte(sValue)};
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if(key.equals("INVENTORY_IDLE_TIME")){
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetInventoryIdleTime(Integer.parseInt(sValue));
                er = Mapper.ResultCode.map(ret);
            }
            if(er == UHFReader.READER_STATE.OK_ERR) {
                // set setting to all cache.
                mAllParamsT.idle_ms = new int[] {Integer.parseInt(sValue)};
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if(key.equals("INVENTORY_REGULAR_TIME")){
            // A null value gives IO_ERR; missing JSON keys become 0 through optInt.
            if(sValue == null) return UHFReader.READER_STATE.IO_ERR;
            JSONObject jo = string2Json(sValue);
            int nominal = jo.optInt("nominal");
            int extended = jo.optInt("extended");
            int regulatory = jo.optInt("regulatory");
            int offSameChannel = jo.optInt("offSameChannel");
            NLRegularTimeT nlRegularTimeT = new NLRegularTimeT((byte)0);
            nlRegularTimeT.nominal = nominal; nlRegularTimeT.extended = extended;
            nlRegularTimeT.regulatory = regulatory; nlRegularTimeT.offSameChannel = offSameChannel;
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetInventoryRegularTime(nlRegularTimeT);
                er = Mapper.ResultCode.map(ret);
            }
            if(er == UHFReader.READER_STATE.OK_ERR) {
                // set setting to all cache.
                mAllParamsT.reg_timer = nlRegularTimeT;
            }
            return er;
        }

        if(key.equals("TAG_FILTER")){
            // PARAM_CLEAR or a null value disables the operation filter and every select slot and
            // sets count to 0.
            NLUfcMultiSelectT ufc_slects = mAllParamsT.ufc_selects;
            if("PARAM_CLEAR".equals(param) || sValue == null){
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                for(byte cnt = 0; ufc_slects != null && cnt < ufc_slects.selects.length; cnt ++){
                    ufc_slects.selects[cnt].enable = false;
                }
                ufc_slects.count = 0;

            }else{
                mTagFilterEnable = true;
                // The required fields are read before anything changes, so a missing one leaves
                // the filter as it was and returns an error without sending the select.
                try {
                    JSONObject jo = new JSONObject(sValue);
                    jo.getInt("bank"); jo.getInt("startaddr"); jo.getString("fdata"); jo.getInt("isInvert");
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte)Mapper.BankFilter.map(jo.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jo.getInt("startaddr");
                    // flen is optional; without it the length is 4 bits per hex character, so 8
                    // characters give 32 bits. Lengths and addresses are narrowed to bytes.
                    int flen = jo.optInt("flen", -1);
                    if (flen != -1) {
                        mTagFilterDetails.lenBits = (byte) flen;
                    } else {
                        mTagFilterDetails.lenBits = (byte) (jo.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));

                    // The same values go to select slot 0, which nlUFCSetSelects sends to the
                    // device, while mTagFilterDetails is what tag operations send.
                    ufc_slects.selects[0].enable = true;
                    ufc_slects.selects[0].memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                    ufc_slects.selects[0].addrBits = (byte) jo.getInt("startaddr");
                    if (flen != -1) {
                        ufc_slects.selects[0].lenBits = (byte) flen;
                    } else {
                        ufc_slects.selects[0].lenBits = (byte) (jo.getString("fdata").length() * 4);
                    }
                    ufc_slects.selects[0].data = NLApisModule.hexStrToBytes(jo.getString("fdata"));

                    ufc_slects.bInverse = (byte) jo.getInt("isInvert") != 0 ? true : false;

                    // Slots from index 1 up to length-2 are disabled, and count is set to 1.
                    for (int cnt = 1; ufc_slects.selects!=null&&cnt < ufc_slects.selects.length -1; cnt++) {
                        ufc_slects.selects[cnt].enable = false;

                    }
                    ufc_slects.count = 1;
                } catch (Exception jsonException) {
                    jsonException.printStackTrace();
                    return er;
                }
            }
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                byte count_ = ufc_slects.count;
                NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT0 = ufc_slects.selects[0];
                boolean enable = nlUfcSelectT0.enable;
                byte memoryBank = nlUfcSelectT0.memoryBank;
                int addrBits = nlUfcSelectT0.addrBits;
                byte lenBits = nlUfcSelectT0.lenBits;
                byte[] data = nlUfcSelectT0.data;
                String dataStr = NLApisModule.bytesToHexStr(data, 0, data.length);
                ret = mApisModule.nlUFCSetSelects(ufc_slects);
                er = Mapper.ResultCode.map(ret);
            }
            // On failure the cached selects are replaced by a device read.
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                mApisModule.nlUFCGetSelects(nlUfcMultiSelectT);
                mAllParamsT.ufc_selects = nlUfcMultiSelectT;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        // Values of 100 or more are divided by 100, so 3000 becomes 30 and 33 stays 33. Every
        // array entry writes antenna slot 0 as antenna 1 with validAnts 1, so the last entry wins.
        // Outside a batch, each entry is sent in turn. An empty array returns CMD_FAILED_ERR, and
        // exceptions are logged with er left as it stood.
        if(key.equals("RF_ANTPOWER")){
            try {
                JSONArray ants = new JSONArray(sValue);
                int count = ants.length();
                for (int cnt = 0; cnt < count; cnt++) {
                    JSONObject ant = ants.getJSONObject(cnt);
                    int antId = ant.optInt("antid");
                    int rPower =  ant.optInt("readPower");
                    int wPower =  ant.optInt("writePower");

                    if (rPower >= 100) {
                        rPower = rPower / 100;
                    }
                    if (wPower >= 100) {
                        wPower = wPower / 100;
                    }
                    NLUrmAntsParamT ants_params = mAllParamsT.obj_ants_params;
                    ants_params.validAnts = 1;
                    NLUrmAntsParamT.NLUrmAntCfgT cfg0 = ants_params.antsCfg[0];
                    cfg0.antNo = 1; cfg0.txPowerInv = (short)rPower; cfg0.txPowerTag = (short)wPower;

                    if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
                    else{
                        ret = mApisModule.nlUFCSetAntsPower(ants_params);
                        er = Mapper.ResultCode.map(ret);
                    }
                    if(er != UHFReader.READER_STATE.OK_ERR){
                        NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
                        mAllParamsT.obj_ants_params = nlUrmAntsParamT;
                    }

                }
            } catch (Exception e) {
                Log.w(TAG, "--setParams, key:=" + key + ", param:=" + param + ", sValue:=" + sValue + ", failed.", e);
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }
        // Only the first comma-separated value is used; if none parses, the key falls through and
        // the call returns IO_ERR.
        if(key.equals("POTL_GEN2_SESSION")){
            int[] tt = UHFConstants.convertToIntArray(sValue, ",");
            if(tt != null && tt.length > 0){
                byte session = (byte)tt[0];
                Log.d(TAG, "session=" + session);
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                nlUrmProtoT.session = session;
                if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
                else{
                    ret = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    er = Mapper.ResultCode.map(ret);
                    String name = er.name();
                    Log.d(TAG, "usedTime " + name);
                }
                if(er != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, String.valueOf(er));
                return er;
            }
        }

        if(key.equals("POTL_GEN2_Q")){
            int[] tt = UHFConstants.convertToIntArray(sValue, ",");
            if(tt != null && tt.length > 0){
                int initialQ = tt[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                // -1 switches to non-fixed Q and leaves initialQ as it was; any other value fixes
                // Q at that value.
                if (initialQ == -1) {
                    nlUrmProtoT.fixedQMode = false;
                } else {
                    nlUrmProtoT.initialQ = (byte)initialQ; nlUrmProtoT.fixedQMode = true;
                }

                if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
                else{
                    ret = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    er = Mapper.ResultCode.map(ret);
                }
                if(er != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, String.valueOf(er));
                return er;
            } else return UHFReader.READER_STATE.IO_ERR;
        }

        // Only "1" enables the field, and a non-numeric value throws NumberFormatException. The
        // following keys share this edit-cache, send, reread-on-failure pattern.
        if("INV_FIELD_RSSI".equals(key)){
            int enRssi = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT tag_addtional_enables = mAllParamsT.tag_addtional_enables;
            tag_addtional_enables.enRssi = enRssi == 1 ? true : false;
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetTagAdditionCfg(tag_addtional_enables);
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUrmTagAddtionalDataT nlUrmTagAddtionalDataT1 = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(nlUrmTagAddtionalDataT1);
                mAllParamsT.tag_addtional_enables = nlUrmTagAddtionalDataT1;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if("INV_FIELD_FREQUENCE".equals(key)){
            int enAntfreqInt = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT tag_addtional_enables = mAllParamsT.tag_addtional_enables;
            tag_addtional_enables.enAntfreq = enAntfreqInt == 1 ? true : false;

            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetTagAdditionCfg(tag_addtional_enables);
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUrmTagAddtionalDataT nlUrmTagAddtionalDataT1 = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(nlUrmTagAddtionalDataT1);
                mAllParamsT.tag_addtional_enables = nlUrmTagAddtionalDataT1;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        // The caller's encoding number is translated to the device rfMode by Mapper.Mode before it
        // is cached.
        if(key.equals("POTL_GEN2_TAGENCODING")){
            int[] tt = UHFConstants.convertToIntArray(sValue, ",");
            if(tt != null && tt.length > 0){
                int rMode = tt[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                nlUrmProtoT.rfMode = (short) Mapper.Mode.it2Yjy(rMode);
                if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
                else{
                    ret = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    er = Mapper.ResultCode.map(ret);
                }
                if(er != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, String.valueOf(er));
                return er;
            }
        }

        if(key.equals("POTL_GEN2_TARGET")){
            int[] tt = UHFConstants.convertToIntArray(sValue, ",");
            if(tt != null && tt.length > 0){
                int tt_ = tt[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                // Values 0 to 3 set the start target (0 or 1) and whether both targets are used;
                // any other value returns IO_ERR with the cache untouched.
                if(tt_ == 0){
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = false;
                }else if (tt_ == 1){
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = false;
                }else if (tt_ == 2){
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = true;
                }else if(tt_ == 3){
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = true;
                }else {
                    return UHFReader.READER_STATE.IO_ERR;
                }

                if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
                else{
                    ret = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    er = Mapper.ResultCode.map(ret);
                }
                if(er != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, String.valueOf(er));
                return er;
            }
        }
        if(key.equals("INV_POLICY")){
            // A digits-only value selects a policy in setInvMode; other text returns
            // CMD_FAILED_ERR.
            if(TextUtils.isDigitsOnly(sValue)){
                er = setInvMode(Integer.parseInt(sValue));
                Log.d(TAG, String.valueOf(er));
                return er;
            }
            return er;
        }

        if(key.equals("FREQUENCY_REGION")){
            // The caller's region is mapped to the device id, remembered in mCurrRegion, and
            // paired with the frequency list getFreqs gives for it. Both branches store region,
            // count and list in the cache, and only the non-batch branch sends them.
            ret = Mapper.Region.map(Integer.parseInt(sValue));
            mCurrRegion = (byte)ret;
            int[] freqs = getFreqs(ret);
            if(beginBatchSetting){
                er = UHFReader.READER_STATE.OK_ERR;
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
                    nlUrmFreqsT.regionId = mCurrRegion; nlUrmFreqsT.cntFreqs = (byte)freqs.length;
                    nlUrmFreqsT.freqs = freqs;
                }
            }else{
                NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
                nlUrmFreqsT.regionId = mCurrRegion; nlUrmFreqsT.cntFreqs = (byte)freqs.length;
                nlUrmFreqsT.freqs = freqs;

                ret = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUrmFreqsT nlUrmFreqsT1 = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT1);
                mAllParamsT.freqs_cfg = nlUrmFreqsT1;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if(key.equals("FREQUENCY_HOPTABLE")){
            int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
            // A value that does not parse into a list returns IO_ERR; the region id in the cache
            // is kept.
            if(freqs == null){
                return UHFReader.READER_STATE.IO_ERR;
            }
            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.freqs = freqs; nlUrmFreqsT.cntFreqs = (byte)freqs.length;
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUrmFreqsT nlUrmFreqsT1 = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT1);
                mAllParamsT.freqs_cfg = nlUrmFreqsT1;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }
        if("TAG_EMBEDEDDATA".equals(key)){
            NLUfcExtCmdsT ufc_ext_cmds = mAllParamsT.ufc_ext_cmds;
            // count is set to 1 before validation, so an invalid bank or value returns
            // CMD_FAILED_ERR with the cached count already changed.
            ufc_ext_cmds.count = (byte) 1;
            // The extra read is cleared when the value is null, or when param is PARAM_CLEAR and
            // the value is "1".
            if(sValue == null || (param.equals("PARAM_CLEAR") && "1".equals(sValue))){
                ufc_ext_cmds.count = (byte) 0;
            }else {
                try {
                    JSONObject joTempData = new JSONObject(sValue);
                    int bank = joTempData.optInt("bank");
                    int startaddr = joTempData.optInt("startaddr");
                    int bytecnt = joTempData.optInt("bytecnt");
                    String accesspwd = joTempData.optString("accesspwd");
                    // Only banks above NONE and up to USER are accepted.
                    if(bank > UHFReader.BANK_TYPE.USER.value() || bank <= UHFReader.BANK_TYPE.NONE.value()) {
                        return er;
                    }
                    // A transaction of another type throws ClassCastException, which the catch
                    // below turns into CMD_FAILED_ERR.
                    NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) ufc_ext_cmds.transactions[0];
                    nlUfcExtCmdReadT.enabled = true; nlUfcExtCmdReadT.cmd = 1;
                    // The byte count is halved to words, so 12 bytes give 6 words and an odd 5
                    // gives 2.
                    nlUfcExtCmdReadT.bank = (byte)bank; nlUfcExtCmdReadT.lenWord = (byte)(bytecnt / 2);
                    nlUfcExtCmdReadT.addrWord = startaddr;
                } catch (Exception e) {
                    return er;
                }
            }
            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetExtCmds(ufc_ext_cmds);
                boolean enabled = ((NLUfcExtCmdReadT) ufc_ext_cmds.transactions[0]).enabled;
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUfcExtCmdsT nlUfcExtCmds = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(nlUfcExtCmds);
                mAllParamsT.ufc_ext_cmds = nlUfcExtCmds;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        // Accepted with no device call.
        if (key.equals("INV_CLEAR_CACHE")) {
            er = UHFReader.READER_STATE.OK_ERR;
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if(key.equals("FAST_ID")) {
            NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
            // Only "1" enables fast ID; the cached flag also changes how handler event 12 maps
            // inventoried tags.
            nlUrmProtoT.fastIdEnable = "1".equals(sValue);

            if(beginBatchSetting) er = UHFReader.READER_STATE.OK_ERR;
            else{
                ret = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                er = Mapper.ResultCode.map(ret);
            }
            if(er != UHFReader.READER_STATE.OK_ERR) {
                NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                mAllParamsT.tag_proto = nlUrmProtoT1;
            }
            Log.d(TAG, String.valueOf(er));
            return er;
        }

        if("CARRIER_WAVE".equals(key)){
            String PARAM_DO_CARRIER_WAVE_REMAIN = "PARAM_DO_CARRIER_WAVE_REMAIN";
            // Only this param acts, and it is sent at once even during a batch, without touching
            // the cache; other params return IO_ERR.
            if(PARAM_DO_CARRIER_WAVE_REMAIN.equals(param)){
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
                er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
                return er;
            }
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * -1 until FREQUENCY_REGION is set; it then holds the mapped device region id.
     */
    private byte mCurrRegion = -1;

    /**
     * Settings go through mSettingsService.setParam rather than this class directly. Policy 1 sets
     * scene 0, session 1, encoding 10 and target 0. Policy 2 only sets scene 1. Any other policy
     * sets scene 0, session 0, encoding 11 and target 2. The chain stops at the first result that
     * is not OK_ERR and returns it.
     */
    private UHFReader.READER_STATE setInvMode(int policy) {
        String rf_session;
        String inv_mod;
        String rf_target;
        switch (policy) {
            case 1:
                rf_target = "0";
                inv_mod = "10";
                rf_session = "1";
                break;
            case 2:
                return mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(1));
            default:
                rf_target = "2";
                inv_mod = "11";
                rf_session = "0";
                break;
        }
        UHFReader.READER_STATE status = UHFReader.READER_STATE.OK_ERR;
        status = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(0));
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(rf_session));
        }
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", inv_mod);
        }
        if (status == UHFReader.READER_STATE.OK_ERR) {
            status = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", rf_target);
        }
        return status;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {

        // A repeated start returns OK_ERR without a second device call. isInv is set before the
        // call, cleared again if the device rejects it, and also follows handler events 21 and 13.
        if(!isConnectedAndReady || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        if(isInv) return UHFReader.READER_STATE.OK_ERR;
        isInv = true;
        int ret = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        if(er != UHFReader.READER_STATE.OK_ERR) isInv = false;

        return er;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        if(!isConnectedAndReady || mApisModule == null){isInv = false; return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        if(!isInv) return UHFReader.READER_STATE.OK_ERR;
        isInv = false;
        int ret = mApisModule.nlUFCInvStop();
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        String name = er.name();
        Log.d(TAG, new StringBuilder().append("---stopTagInventory, er:=[").append(name).append("]").toString());
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int address,
                                               byte[] bytesData, String kill_psw) {
        if(!isConnectedAndReady || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte)Mapper.BankOperationRead.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = address;
        nlUrfTagWriteT.writeArgs.wordCount = (byte)(bytesData.length / 2);
        nlUrfTagWriteT.writeArgs.data = bytesData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(kill_psw) ? "00000000" : kill_psw);

        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int ret = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antenna, int bank, int address, byte[] bytesData, String kill_psw) {
        return writeTagData(bank, address, bytesData, kill_psw);
    }

    /**
     * Writes from word 2 of the bank Mapper gives for 1. As in writeTagData, an empty password is
     * replaced by "00000000" before conversion.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] bytesData, String kill_psw) {
        if(!isConnectedAndReady || mApisModule == null){return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;}
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte)(bytesData.length / 2);
        nlUrfTagWriteT.writeArgs.data = bytesData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(kill_psw) ? "00000000" : kill_psw);

        int ret = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(ret);
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antenna, byte[] bytesData, String kill_psw) {
        return writeTagEpcEx(bytesData, kill_psw);
    }

}
