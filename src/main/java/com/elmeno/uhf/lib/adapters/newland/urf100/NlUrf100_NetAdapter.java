/*
 * Drives a network-attached UHF RFID reader through NLApisModule. connect opens a TCP client from
 * an "ip:port" string, checks that the factory SKU is "URF100", and then applies saved settings
 * through the settings service. getParam and setParam read and write device beans (antenna power,
 * protocol, frequencies, filter, extra read, additional data), which are loaded lazily, cached in
 * fields, and reloaded from the device when a write fails. Inventory tags, readiness events and
 * SWR results arrive as Messages on a Handler bound to one static background HandlerThread and are
 * forwarded through the ResultSender. Single-tag read, write, lock and kill share one filter
 * object and one antenna id, and disconnect drops every cached bean.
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
import com.elmeno.uhf.lib.UHFReader;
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
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most device operations first check isConnectedAndReady and mApisModule. When either is missing
 * they answer UNKNOWN_READER_TYPE, null or the caller's default value, so nothing reaches the
 * reader before connect succeeds.
 */
public class NlUrf100_NetAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NlUrf100_NetAdapter.class.getSimpleName();
    /**
     * Maps a bean's simple class name to the NLApisModule getter that fills it. It is static and
     * therefore shared by all instances, and disconnect empties it.
     */
    private static HashMap<String, java.lang.reflect.Method> mBeanMethodMap;
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    /**
     * Host and port from the last connect, kept so that getConnectionInfo and
     * restoreDefaultSettings can rebuild the address. disconnect sets both to null.
     */
    private String mIp = "";
    private String mPort = "";
    /**
     * Cached antenna configuration, loaded from the device on first use by getParam or setParam
     * and dropped on disconnect.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    /**
     * Device-side filter written by setParam TAG_FILTER. It is kept apart from mTagFilterDetails,
     * which limits the single-tag operations.
     */
    private NLUfcFilterT mFilterT;
    /**
     * One instance is reused as limitArgs by every single-tag read, write, lock and kill. The
     * antenna id and timeout written onto it by one operation therefore stay on it for the next
     * one, and setParam TAG_FILTER fills its match fields.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    private NLUfcExtReadT mReadExtT;
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    /**
     * Cached protocol settings: session, Q, target, encoding and FastID. The handler also reads it
     * to decide how inventoried tags are mapped.
     */
    private NLUrmProtoT mProtoT;
    /**
     * Cached region and hop table, loaded on first use and replaced by FREQUENCY_REGION or
     * FREQUENCY_HOPTABLE writes.
     */
    private NLUrmFreqsT nlUrmFreqsT;
    /**
     * Model string taken from the factory SKU. While it is set, isConnected reports true, until
     * disconnect clears it.
     */
    private String mUhfDeviceModel;
    /**
     * True from a successful inventory start until any stop or disconnect.
     */
    protected boolean isInv = false;
    /**
     * 单标签（读取、写、lock等）操作超时时间
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * 连接并就绪
     */
    protected volatile boolean isConnectedAndReady = false;

    /**
     * 单标签操作的天线ID，默认为1
     */
    private int mSingleTagAntId = 1;
    /**
     * Mirrors mTagFilterDetails.enableFilter. setParam sets it when a tag filter is applied and
     * clears it on PARAM_CLEAR or when the filter JSON fails.
     */
    private boolean mTagFilterEnable = false;

    /**
     * Stores the context, settings service and result sender. The device module itself is created
     * later, by connect.
     */
    public NlUrf100_NetAdapter(Context ctx, UHFSettingService settingService, ResultSender sender) {
        mCtx = ctx;
        mSettingsService = settingService;
        mResultSender = sender;

        isInv = false;
    }

    /**
     * Leaves the context, settings service and result sender null. effectParams and the handler's
     * result forwarding both dereference the last two.
     */
    public NlUrf100_NetAdapter() {
    }

    /**
     * Counted down on each readiness event (event 30 with status 101). Because it is static, the
     * remaining count is shared by every instance.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);

    /**
     * One background thread serves all instances. Its Looper runs mUIHandler, so device callbacks
     * are handled off the caller's thread.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    static {
        // Static initializers run in textual order, so the thread is started here before the
        // looper field asks for it. getLooper waits until a started thread has its Looper.
        handlerThread.start();
    }

    private static Looper looper = handlerThread.getLooper();
    /**
     * connect installs this handler into NLApisModule. Each device event is a Message whose Bundle
     * holds an int "event" code and a byte array "Msg" payload.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is 100 are ignored entirely.
            if (msg.what != 100) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int msgType = bundle.getInt("event");
                byte msgData[] = bundle.getByteArray("Msg");
                switch (msgType) {

                    // Readiness report. Only status 101 marks the adapter ready; connect also sets
                    // the flag itself after a successful open.
                    case 30:
                        byte status = msgData[0];
                        TAG.concat("handleMessage: 30 status: " + status);
                        if (101 == status) {
                            isConnectedAndReady = true;
                            latch.countDown();
                        }
                        break;
                    case 12:
                        // Inventory tag report. The tag is parsed and mapped with the cached
                        // FastID flag, which counts as off until mProtoT has been loaded. Each tag
                        // is sent on its own as a one-element array, and a tag the mapper turns
                        // into null is dropped.
                        NLInvTagT nlInvTagT = NLInvTagT.parser(msgData);
                        boolean isFastId = mProtoT == null ? false : mProtoT.fastIdEnable;
                        TagInfo tagInfo = Mapper.TagInfos.map(nlInvTagT, isFastId);
                        if (tagInfo != null) {
                            TagInfo[] result = new TagInfo[]{tagInfo};
                            mResultSender.sendResult(result, null);
                        }
                        break;
                    case 17:
                        // SWR result from a sweep started by getParam GET_YJY_BEAN. A zero
                        // frequency marks the end of the sweep; otherwise the text is the
                        // frequency plus the SWR to two decimals, e.g. 920125 and 1.236 give "SWR:
                        // 920125 1.24". Both cases are broadcast.
                        NLVswrResultT vswrResultT = NLVswrResultT.parser(msgData);
                        final SwrInfo swrInfo = new SwrInfo();
                        if (vswrResultT.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            final NumberFormat numberFormat = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + vswrResultT.frequencyKhz + " " + numberFormat.format(vswrResultT.swr));
                        }
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                        break;
                }
            }
        }
    };

    /**
     * Fills target from the device through getBeanValueFromDevice, then reads one public field by
     * name. Returns null when the field does not exist; the array-to-string conversion only feeds
     * a formatted message.
     */
    private <T, K> T getBeanFieldValueFromDevice(K target, String fieldName) {
        try {
            getBeanValueFromDevice(target);
            final Field field = target.getClass().getField(fieldName);
            field.setAccessible(true);
            Object value = field.get(target);
            Object valueExceptArrayStr = Wrapper.isArray(value) ? Wrapper.arrayItem2String(value) : value;
            String.format("fieldName:%s,fieldValue:%s", fieldName, valueExceptArrayStr);
            return (T) value;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the NLApisModule getter for a bean by reflection. It looks for a declared method whose
     * name contains "Get", which takes exactly one parameter whose type has the same simple name
     * as t's class. The match is cached and invoked so the device fills t in place. If no getter
     * matches, t comes back unchanged, and reflection failures are rethrown as RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T t) {
        // After the first lookup the scan is skipped. The cache is keyed by simple name only, so
        // two classes sharing a simple name would share one entry.
        if (isInCache(t.getClass().getSimpleName())) {
            return invokeFromCached(t);
        }
        for (java.lang.reflect.Method method : NLApisModule.class.getDeclaredMethods()) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1) {
                if (method.getParameterTypes()[0].getSimpleName().equals(t.getClass().getSimpleName())) {
                    try {
                        mBeanMethodMap.put(t.getClass().getSimpleName(), method);
                        method.invoke(mApisModule, t);
                        break;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return t;
    }

    /**
     * Called only after isInCache has confirmed the entry, so the lookup finds a method.
     */
    private <T> T invokeFromCached(T t) {
        final java.lang.reflect.Method method = mBeanMethodMap.get(t.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return t;
    }

    static {
        mBeanMethodMap = new HashMap<>();
    }

    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Wraps a single name and value into a one-entry map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T t) {
        HashMap<String, K> nameValueMap = new HashMap<>();
        nameValueMap.put(fieldName, fieldValue);
        return modifySpecifiedFields(nameValueMap, t);
    }

    /**
     * Refreshes t from the device first, then overwrites the named public fields; nothing is
     * written back to the device here. A missing or inaccessible field prints the trace and yields
     * null, and any fields set before the failure stay changed on t.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> nameValueMap, T t) {
        try {
            t = (T) getBeanValueFromDevice(t);
            Set<String> keySet = nameValueMap.keySet();
            for (String item : keySet) {
                final Field field = t.getClass().getField(item);
                field.setAccessible(true);
                field.set(t, nameValueMap.get(item));
            }
            return t;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int state = 0;
        state = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        isInv = er == UHFReader.READER_STATE.OK_ERR;
        return er;
    }

    private UHFReader.READER_STATE setInvMode(int mode) {
        // Only mode 0 passes; any other value returns IO_ERR before anything is sent. For mode 0,
        // enabled is false, so the target becomes 2.
        if (mode != 0) { // only mode 0 is supported
            return UHFReader.READER_STATE.IO_ERR;
        }
        boolean enabled = mode != 0;
        int target = enabled ? 0 : 2;
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        int sceneValue = 0;
        // The four settings go through mSettingsService rather than straight to the device, in the
        // order scene, session, encoding, target. The chain stops at the first result that is not
        // OK_ERR.
        er = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(sceneValue));
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(0));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // The encoding is stored in the form produced by Mapper.Mode.yJy2It, the same
            // conversion getParam uses when reporting POTL_GEN2_TAGENCODING.
            int mapValue = Mapper.Mode.yJy2It(285);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(mapValue));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return er;
    }

    /**
     * Copies the range from start up to end, excluding end, into a new array. An end equal to
     * start gives an empty array, and an end past the source length throws
     * IndexOutOfBoundsException.
     */
    private byte[] subArray(byte[] sourceArray, int start, int end) {
        final byte[] destinationArray = new byte[end - start];
        System.arraycopy(sourceArray, start, destinationArray, 0, destinationArray.length);
        return destinationArray;
    }

    /**
     * 读标签
     *
     * @param memBank         Bank区
     * @param startAddr       开始地址
     * @param datalen         读取长度
     * @param hexAccesspasswd 访问密码，hex string格式
     * @return 成功返回读取内容；失败返回null
     */
    @Override
    public byte[] GetTagData(int memBank, int startAddr, int datalen, String hexAccesspasswd) {
        // The shared filter object becomes limitArgs, and the current single-tag antenna and the
        // timeout are written onto it. The bank is translated by Mapper.BankOperationRead, and an
        // empty password falls back to a fixed default hex string.
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagReadT tagReadT = new NLUrfTagReadT();
            tagReadT.limitArgs = mTagFilterDetails;
            tagReadT.limitArgs.ant = (byte) mSingleTagAntId;
            tagReadT.readArgs.enable = true;
            tagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            int bank = Mapper.BankOperationRead.map(memBank);
            tagReadT.readArgs.memoryBank = (byte) bank;
            tagReadT.readArgs.wordPointer = startAddr;
            tagReadT.readArgs.wordCount = (byte) datalen;
            String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d"
                    , memBank, startAddr, datalen, hexAccesspasswd, mSingleTagAntId);
            tagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            mApisModule.nlUFCTagOpRead(tagReadT);
            // The status returned by the read is not examined; success is judged only by
            // readbackLen. A zero-length readback therefore returns null, as does any call made
            // while not ready.
            byte[] data = subArray(tagReadT.readback, 0, tagReadT.readbackLen);
            String hexStr = HexUtil.bytesToHexString(data);
            if (data == null || data.length == 0) {
                return null;
            }
            return data;
        } else {
            return null;
        }
    }

    /**
     * 读标签
     *
     * @param memBank         Bank区
     * @param startAddr       开始地址
     * @param datalen         读取长度
     * @param hexAccesspasswd 访问密码，hex string格式
     * @return 成功返回读取内容；失败返回null
     */
    @Override
    public byte[] GetTagDataByAnt(int antId, int memBank, int startAddr, int datalen, String hexAccesspasswd) {
        // The antenna id is stored and not restored afterwards, so later calls without an antenna
        // keep using it.
        this.mSingleTagAntId = antId;
        return this.GetTagData(memBank, startAddr, datalen, hexAccesspasswd);
    }

    /**
     * 锁标签
     *
     * @param lockobjs         目标内存
     * @param locktype         锁定类型/锁定动作
     * @param passwd_hexstring 密码
     * @return 执行结果，参考 {@link UHFReader.READER_STATE}
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockobjs, int locktype, String passwd_hexstring) {
        // Lock object and lock type are translated with Mapper.BankOperationLockMemory and
        // Mapper.BankOperationLockMode. No timeout is set here, so limitArgs carries whatever
        // maxOpTimeoutMs an earlier read or write left on the shared filter object.
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT tagLockT = new NLUrfTagLockT();
        tagLockT.limitArgs = mTagFilterDetails;
        tagLockT.limitArgs.ant = (byte) mSingleTagAntId;
        tagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd_hexstring) ? "00000000" : passwd_hexstring);
        tagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockobjs);
        tagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(locktype);
        int state = mApisModule.nlUFCTagOpLock(tagLockT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",
                lockobjs, locktype, passwd_hexstring, mSingleTagAntId, er.name());
        return er;
    }

    /**
     * 锁标签
     *
     * @param lockobjs         目标内存
     * @param locktype         锁定类型/锁定动作
     * @param passwd_hexstring 密码
     * @return 执行结果，参考 {@link UHFReader.READER_STATE}
     */
    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int lockobjs, int locktype, String passwd_hexstring) {
        // Stores antId for this and all later single-tag calls, then delegates to LockTag.
        this.mSingleTagAntId = antId;
        return this.LockTag(lockobjs, locktype, passwd_hexstring);
    }

    /**
     * 连接读写器
     *
     * @param dev_address 地址，格式为 ip:port
     * @return 连接结果 {@link UHFReader.READER_STATE}
     */
    @Override
    public UHFReader.READER_STATE connect(String dev_address) {
        // An empty address is rejected before any module is created.
        if (TextUtils.isEmpty(dev_address)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(dev_address)) {
            return UHFReader.READER_STATE.IO_ERR;
        }
        // The module is created once and kept until disconnect. Attaching mUIHandler routes the
        // module's events to handleMessage.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = this.mUIHandler;
        }
        // The text before the first colon is the host and the next piece is the port, e.g.
        // "h:5000" gives host "h" and port 5000. A missing or non-numeric port is passed to the
        // device as -1.
        String[] items = dev_address.split(":");
        mIp = items[0];
        mPort = items.length > 1 ? items[1] : "";
        short port = TextUtils.isEmpty(mPort) == false && TextUtils.isDigitsOnly(mPort) ? Short.parseShort(mPort) : -1;
        String.format("---connect, ip:=[%s],port:=[%s]", mIp, mPort);
        int state = mApisModule.urf100OpenNetClient(mIp, port);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        // A successful open marks the adapter ready at once and caches the model read from the
        // factory SKU.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }
        String.format("---connect, ip:=[%s],port:=[%s],model:=[%s],er:=[%s]", mIp, mPort, mUhfDeviceModel, er.name());
        // Only a URF100 SKU is accepted, and it gets the saved settings through effectParams. Any
        // other model, including the null model left by a failed open, triggers disconnect and
        // UNKNOWN_READER_TYPE. A failed open therefore reports that state instead of its mapped
        // error.
        if ("URF100".equals(mUhfDeviceModel)) {
            effectParams();
        } else {
            disconnect();
            er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        return er;
    }

    @Override
    public void destroy() {


    }

    /**
     * 销毁标签
     *
     * @param passwd_hexstring 密码
     * @return 操作结果,参考 {@link UHFReader.READER_STATE}
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String passwd_hexstring) {
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Unlike the other single-tag operations, the kill password has no default value and no
        // timeout is written onto limitArgs.
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(passwd_hexstring);
        int state = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", passwd_hexstring, mSingleTagAntId, er.name());
        return er;
    }

    /**
     * 销毁标签
     *
     * @param passwd_hexstring 密码
     * @return 操作结果,参考 {@link UHFReader.READER_STATE}
     */
    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String passwd_hexstring) {
        // Stores antId for later single-tag calls too, then delegates to destroyTag.
        this.mSingleTagAntId = antId;
        return this.destroyTag(passwd_hexstring);
    }

    /**
     * 断开与读写器的连接
     *
     * @return 状态码
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        // Starts as OK_ERR, so a call with no module reports success. Inventory is stopped first,
        // and the device is reached only if the adapter is still ready.
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        this.stopTagInventory();
        if (mApisModule != null) {
            er = Mapper.ResultCode.map(mApisModule.urf100CloseNetClient());
            // Detaching the handler means later module events no longer reach this adapter.
            mApisModule.mUIHandler = null;
        }
        isInv = false;
        mUhfDeviceModel = null;
        mNlUrmAntsParamT = null;
        mFilterT = null;
        mReadExtT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        nlUrmFreqsT = null;
        mIp = null;
        mPort = null;
        // The static getter cache is cleared, so every instance rescans its getters after this.
        // mTagFilterDetails and mSingleTagAntId are not reset and survive into the next
        // connection.
        mBeanMethodMap.clear();
        isConnectedAndReady = false;
        // Dropping the module makes the next connect build a fresh one and reattach the handler.
        mApisModule = null;
        String.format("---disconnect, er:=[%s]", er.name());
        return er;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * The address is captured before disconnect(), because disconnect() nulls mIp and mPort. It
     * reconnects only if it was connected. There is a 500 ms wait between closing and reopening.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isConnected = isConnected();
            String conn_address = mIp + ":" + mPort;
            // isConnected reads the device model, so an adapter that is not ready counts as not
            // connected and only has its saved settings cleared.
            UHFReader.READER_STATE er = (UHFReader.READER_STATE) (isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR);
            if (er == UHFReader.READER_STATE.OK_ERR) {
                // If clearing the saved settings fails, the result becomes CMD_FAILED_ERR and no
                // reconnect happens. On a reconnect, connect applies settings again through
                // effectParams.
                if (mSettingsService.clearSavedUHFSettings()) {
                    if (isConnected) {
                        Thread.sleep(500);
                        er = connect(conn_address);
                        String.format("----restoreDefaultSettings, er:=[%s]", er.name());
                    }
                } else {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            String.format("----restoreDefaultSettings, er:=[%s]", er.name());
            return er == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String absFilePathName) {
        // Returns null rather than a state, so callers cannot assume a non-null result.
        return null;
    }

    /**
     * Hands this adapter to the settings service; connect calls it once the model check passes.
     */
    public void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        }
        // The address is rebuilt from the stored host and port, and the model comes from the
        // cached getUHFDeviceModel.
        return ConnectionInfo.create(mIp + ":" + mPort, 3, getUHFDeviceModel());
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue);
        if (!isConnectedAndReady || mApisModule == null) {
            return sDefValue;
        }
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            // Unlike most keys, the RSSI and frequency flags are re-read from the device on every
            // call. A non-zero status falls through to sDefValue.
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int state = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            boolean enRssi = mAdditionalDataT.enRssi;
            if (state == 0) {
                return enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int state = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            boolean enAntFreq = mAdditionalDataT.enAntfreq;
            if (state == 0) {
                return enAntFreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Derived from the RF_ANTPOWER answer. Only the first antenna counts, and both its
            // read and write power must exceed 33, e.g. 34/34 gives "true" while 34/33 gives
            // "false".
            String sRf_AntPowerJson = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(sRf_AntPowerJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jo = jsonArray.optJSONObject(0);
            int antId = jo.optInt("antid");
            int readPower = jo.optInt("readPower");
            int writePower = jo.optInt("writePower");
            short nlPower = (short) readPower;
            short nlWriteLevel = (short) writePower;
            if (nlPower > 33 && nlWriteLevel > 33) {
                return "true";
            }
            return "false";
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName carries antenna|region|txPower, e.g. "1|2|30", and each part is cast to a
            // byte. The sweep results arrive later as event 17 on the handler, and the returned
            // string is the mapped status of the start. With fewer than three parts, sDefValue is
            // returned.
            String[] params = paramName.split("\\|");
            if (params != null && params.length > 2) {
                int antenna = Integer.parseInt(params[0]);
                int regionId = Integer.parseInt(params[1]);
                int txPower = Integer.parseInt(params[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antenna;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower);
                int state = mApisModule.nlUFCVswr(swrParamT);
                return "" + Mapper.ResultCode.map(state);
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair 30,30 is reported without asking the device.
            String highLow = UHFConstants.converToString(new int[]{30, 30});
            if (highLow != null) {
                return highLow;
            }
        } else if (
                (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName))
                        || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                        || "READER_CONN_ANTS".equals(paramKey))
        ) {
            // The antenna count is always reported as 1, and validAnts on the cached bean is
            // forced to 1. That also limits later RF_ANTPOWER answers to a single entry.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = 1;
            return String.valueOf(1);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray jsonArray = new JSONArray();
            try {
                // A validAnts of 0 is treated as 4 entries; after any ANTS query or RF_ANTPOWER
                // write it is 1. Each entry carries antid, readPower, writePower and enable.
                byte validAnts = mNlUrmAntsParamT.validAnts != 0 ? mNlUrmAntsParamT.validAnts : 4;
                for (int i = 0; i < validAnts; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject obj = new JSONObject();
                    obj.put("antid", (short) nlUrmAntCfgT.antNo);
                    obj.put("readPower", nlUrmAntCfgT.txPowerInv);
                    obj.put("writePower", nlUrmAntCfgT.txPowerTag);
                    obj.put("enable", nlUrmAntCfgT.enable);
                    jsonArray.put(obj);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            return jsonArray.toString();
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            final String prefix = "";
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            return prefix + mProtoT.session;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            final String prefix = "";
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Fixed Q mode reports initialQ and automatic mode reports "-1", the same values
            // setParam POTL_GEN2_Q accepts.
            return mProtoT.fixedQMode ? prefix + mProtoT.initialQ : "-1";
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // The stored rfMode is converted with Mapper.Mode.yJy2It, whereas setParam stores
            // values converted with Mapper.Mode.it2Yjy.
            return "" + Mapper.Mode.yJy2It(mProtoT.rfMode);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
              /*
                    startTarget   single   dual
                    0             0        2
                    1             1        3
              */
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // For example, dualTarget true with startTarget 1 gives "3". Any startTarget other
            // than 0 or 1 reports "0".
            byte startTarget = mProtoT.startTarget;
            if (mProtoT.dualTarget) {
                if (startTarget == 0) return "2";
                if (startTarget == 1) return "3";
            } else {
                if (startTarget == 0) return "0";
                if (startTarget == 1) return "1";
            }
            return "0";
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // Only the first cntFreqs entries are valid, e.g. a cntFreqs of 3 copies freqs[0] to
            // freqs[2] and ignores the rest of the array.
            int[] freqList = nlUrmFreqsT.freqs;
            int len = nlUrmFreqsT.cntFreqs;
            int[] realFreqList = new int[len];
            System.arraycopy(freqList, 0, realFreqList, 0, len);
            return UHFConstants.converToString(realFreqList);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            int region = nlUrmFreqsT.regionId;
            // The device region id is translated with Mapper.Region.mapInvert; setParam uses
            // Mapper.Region.map for writes.
            region = Mapper.Region.mapInvert((byte) region);
            return "" + region;
        } else if ("COMMON_CMD".equals(paramKey)) {
            // The command is sent upper-cased. Only the bytes before the first NUL are decoded,
            // so the unused tail is dropped.
            byte[] temp = new byte[1024];
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), temp, 1000);
            return NLApisModule.nulTerminatedString(temp, 0);
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory as a side effect, but the answer is still sDefValue; the start key
            // just above does nothing.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {

        } else if ("MODULE_INFO".equals(paramKey)) {
            // Factory info and firmware version are both fetched through the reflective getter
            // lookup, the version by passing a StringBuffer that a getter fills. The text starts
            // with CRLF and puts each field on its own CRLF-terminated line, e.g. "SKU:URF100".
            NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
            nlUrmFactoryInfoT = getBeanValueFromDevice(nlUrmFactoryInfoT);
            StringBuffer temp = new StringBuffer();
            temp.append("\r\n");
            temp.append("SKU:").append(nlUrmFactoryInfoT.sku).append("\r\n");
            temp.append("MID:").append(nlUrmFactoryInfoT.mid).append("\r\n");
            temp.append("Date:").append(nlUrmFactoryInfoT.date).append("\r\n");
            temp.append("SN:").append(nlUrmFactoryInfoT.sn).append("\r\n");
            temp.append("manufactory:").append(nlUrmFactoryInfoT.name).append("\r\n");
            StringBuffer version = new StringBuffer();
            version = getBeanValueFromDevice(version);
            temp.append("FWV:").append(version.toString()).append("\r\n");
            return temp.toString();
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            // Only an enabled extra read is reported, and a disabled one answers sDefValue. The
            // word count is doubled into bytes, e.g. wordCount 6 gives bytecnt 12, and accesspwd
            // is always empty in the answer.
            if (mReadExtT.enable) {
                int bank = mReadExtT.memoryBank;
                int cnt_byte = mReadExtT.wordCount * 2;
                int startAddr = mReadExtT.wordPointer;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("bytecnt", cnt_byte);
                    obj.put("startaddr", startAddr);
                    obj.put("accesspwd", "");
                    return obj.toString();
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // fdata holds lenBits/8 bytes as hex, so 32 bits give 4 bytes (8 hex digits). A length
            // that is not a multiple of 8 drops the partial byte, e.g. 12 bits give 1 byte. A
            // disabled filter answers sDefValue.
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                int flen = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, flen / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("fdata", fdata);
                    obj.put("flen", flen);
                    obj.put("startaddr", startaddr);
                    obj.put("isInvert", isInvert);
                    return obj.toString();
                } catch (Exception e) {
                }
            }
        } else if (
                "SINGLE_TAG_ANT".equals(paramKey)
                        && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Reports the antenna used by single-tag operations, including any id stored by a
            // ByAnt call.
            return String.valueOf(mSingleTagAntId);
        } else if (paramKey.equals("FAST_ID")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            return mProtoT.fastIdEnable ? "1" : "0";
        }
        return sDefValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String paramValue) {
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // INVENTORY_SCENE is handled only when the value is all digits; otherwise the key matches
        // no later branch and ends at IO_ERR.
        if ("INVENTORY_SCENE".equals(paramKey) && TextUtils.isDigitsOnly(paramValue)) {
            int result = Integer.parseInt(paramValue);
            int code = mApisModule.nlUFCSetInventoryScene((byte) result);
            return Mapper.ResultCode.map(code);
        } else if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // PARAM_CLEAR or a null value turns off both the single-tag filter and the device
            // filter, but only the device filter is written. It is re-read if the write fails.
            if ("PARAM_CLEAR".equals(paramName) || paramValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int state = mApisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            }
            // The JSON needs bank, startaddr, fdata and isInvert, while flen is optional. The same
            // values go into mTagFilterDetails for single-tag operations and into mFilterT for the
            // device, with the bank mapped by Mapper.BankFilter.
            mTagFilterEnable = true;
            try {
                JSONObject obj = new JSONObject(paramValue);
                mTagFilterDetails.enableFilter = true;
                int bank = obj.getInt("bank");
                bank = Mapper.BankFilter.map(bank);
                mTagFilterDetails.memoryBank = (byte) bank;
                mTagFilterDetails.addrBits = (byte) obj.getInt("startaddr");
                int flen = obj.optInt("flen", -1);
                if (flen != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {
                    // Without flen, the bit length comes from the hex string at four bits per
                    // digit, e.g. "E2003412" gives 32.
                    mTagFilterDetails.lenBits = (byte) (obj.getString("fdata").length() * 4);
                }
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));

                mFilterT.enable = true;
                bank = obj.getInt("bank");
                bank = Mapper.BankFilter.map(bank);
                mFilterT.memoryBank = (byte) bank;
                mFilterT.addrBits = (byte) obj.getInt("startaddr");
                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else {
                    mFilterT.lenBits = (byte) (obj.getString("fdata").length() * 4);
                }
                mFilterT.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));
                // Any non-zero isInvert inverts the match.
                mFilterT.bInverse = (byte) obj.getInt("isInvert") != 0;
                int state = mApisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            } catch (Exception e) {
                // A missing key or bad JSON turns both filters off locally and reloads the device
                // filter, then falls through to IO_ERR.
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
                Log.w(TAG, "--setParam, set TAG_FILTER failed.", e);
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            try {
                // Only the first JSON entry is applied, and validAnts is forced to 1. Malformed
                // JSON is rethrown as RuntimeException.
                JSONArray jsonArray = new JSONArray(paramValue);
                int antCnt = jsonArray.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                mNlUrmAntsParamT.validAnts = 1;
                antCnt = antCnt <= 1 ? antCnt : 1;
                for (int i = 0; i < antCnt; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int antId = jo.optInt("antid");
                    int readPower = jo.optInt("readPower");
                    int writePower = jo.optInt("writePower");
                    boolean enable = jo.optBoolean("enable");
                    // Powers of 100 or more are divided by 100, e.g. 3000 becomes 30 while 30
                    // stays 30. An antid of 0 becomes its position plus one, and anything above 4
                    // becomes 4.
                    readPower = readPower < 100 ? readPower : readPower / 100;
                    writePower = writePower < 100 ? writePower : writePower / 100;
                    antId = antId != 0 ? antId : i + 1;
                    antId = antId <= 4 ? antId : 4;
                    NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                    nlUrmAntCfgT.antNo = (byte) antId;
                    nlUrmAntCfgT.txPowerInv = (short) readPower;
                    nlUrmAntCfgT.txPowerTag = (short) writePower;
                    nlUrmAntCfgT.enable = enable;
                }
                int state = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                // A failed write replaces the cached bean with a fresh read from the device.
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
                    mNlUrmAntsParamT = nlUrmAntsParamT;
                }
                return er;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            int[] sessions = UHFConstants.convertToIntArray(paramValue, ",");
            String.format("POTL_GEN2_SESSION=%s", Arrays.toString(sessions));
            // Only the first comma-separated value is used, e.g. "2,3" sets session 2. When
            // convertToIntArray gives null or no values, the key ends at IO_ERR.
            if (sessions != null && sessions.length > 0) {
                byte session = (byte) sessions[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                mProtoT.session = session;
                int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String.format("---setParam, %s,rCode:=[%d],er:=[%s]", paramKey, state, er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
                /*
                Q: -1 自动 / 其它为固定Q值
               */
            int[] Qs = UHFConstants.convertToIntArray(paramValue, ",");
            String.format("POTL_GEN2_Q=%s", Arrays.toString(Qs));
            byte Q = 0;
            // The first value picks the mode. -1 switches to automatic Q and leaves initialQ
            // unchanged; any other value is cast to a byte and stored as a fixed initial Q, e.g.
            // "4" sets fixed Q 4. With no value at all, IO_ERR is returned.
            if (Qs != null && Qs.length > 0) {
                Q = (byte) Qs[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                if (Qs[0] == -1/*auto*/) {
                    mProtoT.fixedQMode = false;
                    int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    String.format("---setParam, %s,PARAM_Q:=[%d],rCode:=[%d],er:=[%s]", paramKey, Q, state, er.name());
                    return er;
                } else {
                    mProtoT.initialQ = Q;
                    mProtoT.fixedQMode = true;
                    int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    String.format("---setParam, %s,PARAM_Q:=[%d],rCode:=[%d],er:=[%s]", paramKey, Q, state, er.name());
                    return er;
                }

            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Only "1" enables RSSI and any other number disables it. A non-numeric value throws
            // NumberFormatException out of setParam.
            int enRssi = Integer.parseInt(paramValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enRssi = enRssi == 1;
            int state = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            String.format("---setParam, %s,enRssi:=[%d],rCode:=[%d],er:=[%s]", paramKey, enRssi, state, er.name());
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rules as INV_FIELD_RSSI, applied to the antenna and frequency flag.
            int enFrequence = Integer.parseInt(paramValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enAntfreq = enFrequence == 1;
            int state = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            String.format("---setParam, %s,enFrequence:=[%d],rCode:=[%d],er:=[%s]", paramKey, enFrequence, state, er.name());
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] modes = UHFConstants.convertToIntArray(paramValue, ",");
            int target = 0;
            if (modes != null && modes.length > 0) {
                target = modes[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // The first value is converted with Mapper.Mode.it2Yjy and stored as rfMode.
                target = Mapper.Mode.it2Yjy(target);
                int mode = target;
                mProtoT.rfMode = (short) mode;

                int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String.format("---setParam, %s,rCode:=[%d],er:=[%s]", paramKey, state, er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
               /*
                        0
                        1
                        2   dual
                        3   dual
                 */
            String.format("---setParam, POTL_GEN2_TARGET,paramValue=[%s]", paramValue);
            // Values 0 and 1 set a single target starting there; 2 and 3 set dual targets starting
            // at 0 and 1. getParam reverses this mapping. Any other value returns IO_ERR without a
            // device write.
            int[] targets = UHFConstants.convertToIntArray(paramValue, ",");
            int target = 0;
            if (targets != null && targets.length > 0) {
                target = targets[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                if (target == 0) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = false;
                } else if (target == 1) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = false;
                } else if (target == 2) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = true;
                } else if (target == 3) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = true;
                } else {
                    UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
                    String.format("---setParam, POTL_GEN2_TARGET,er:=[%s]", er.name());
                    return er;
                }
                int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                String.format("---setParam, POTL_GEN2_TARGET,target:=[%d],_target:=[%d],rCode:=[%d],er:=[%s]"
                        , targets[0], target, state, er.name());
                return er;
            }
        } else if ("INV_POLICY".equals(paramKey)) {
            // Non-digit values fail with CMD_FAILED_ERR, and setInvMode then accepts only 0.
            if (!TextUtils.isDigitsOnly(paramValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            int mode = Integer.parseInt(paramValue);
            UHFReader.READER_STATE er = setInvMode(mode);
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The caller's region is mapped with Mapper.Region.map, and getFreqs supplies the
            // channel list written with it. The count is cast to a byte.
            int region = Integer.parseInt(paramValue);
            region = Mapper.Region.map(region);
            int[] freqs = getFreqs(region);
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.regionId = (byte) region;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            int state = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            String.format("---setParam, %s,region:=[%d],rCode:=[%d],er:=[%s]", paramKey, region, state, er.name());
            return er;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] paramsTable = UHFConstants.convertToIntArray(paramValue, ",");
            int[] freqs = paramsTable;
            // Uses the cached frequency bean and keeps its region. The bean is loaded from the
            // device first if it is not cached yet.
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // The new table replaces both the count and the list. A failed write reloads the
            // previous list from the device.
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            int state = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            String.format("---setParam, %s,rCode:=[%d],er:=[%s]", paramKey, state, er.name());
            return er;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            // A null value, or PARAM_CLEAR with the value "1", disables the extra read and keeps
            // its other fields.
            if (paramValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(paramValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    JSONObject params = new JSONObject(paramValue);
                    int bank = params.optInt("bank");
                    int startAddr = params.optInt("startaddr");
                    int cntByte = params.optInt("bytecnt");
                    String accessPwdHex = params.optString("accesspwd");
                    byte[] accessPwd = null;
                    if (!TextUtils.isEmpty(accessPwdHex)) {
                        accessPwd = NLApisModule.hexStrToBytes(accessPwdHex);
                    }
                    mReadExtT.enable = true;
                    // bytecnt is halved into words, e.g. 12 bytes give 6 words and an odd 5 gives
                    // 2. The stored password is replaced only when a non-empty accesspwd is given,
                    // and bad JSON returns IO_ERR before any device write.
                    mReadExtT.wordCount = (byte) (cntByte / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startAddr;
                    if (accessPwd != null) {
                        mReadExtT.accessPwd = accessPwd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return UHFReader.READER_STATE.IO_ERR;
                }
            }
            int state = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                // A failed write discards the edited bean and reloads a fresh one from the device.
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            String.format("---setParam, %s,rCode:=[%d],er:=[%s]", paramKey, state, er.name());
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted without doing anything.
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        } else if (paramKey.equals("FAST_ID")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Only "1" enables FastID. The flag also changes how the handler maps inventoried
            // tags.
            mProtoT.fastIdEnable = "1".equals(paramValue);
            int state = mApisModule.nlUFCSetTagProtocal(mProtoT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            String.format("---setParam FAST_ID,rCode:=[%d],er:=[%s]", state, er.name());
            return er;
        } else if (
                "SINGLE_TAG_ANT".equals(paramKey)
                        && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // The id must be a non-empty digit string and becomes the antenna for later single-tag
            // calls; an invalid value falls through to IO_ERR.
            if (!TextUtils.isEmpty(paramValue) && TextUtils.isDigitsOnly(paramValue)) {
                mSingleTagAntId = Integer.parseInt(paramValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
        } else if (
                "CARRIER_WAVE".equals(paramKey)
                        && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)
        ) {
            // paramValue 为 "1" 时开启持续载波，否则关闭
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(paramValue));
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name());
            return er;
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int membank, int startAddr, byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(membank);
        nlUrfTagWriteT.writeArgs.wordPointer = startAddr;
        // The word count is data.length / 2, so 12 bytes are 6 words, while an odd length such as
        // 5 declares 2 words yet passes all 5 bytes.
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);/* unit word*/
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int state = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",
                membank, startAddr, NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antid, int membank, int startAddr, byte[] data, String hexAccesspasswd) {
        // Stores antid for later single-tag calls as well, then delegates to writeTagData.
        this.mSingleTagAntId = antid;
        return this.writeTagData(membank, startAddr, data, hexAccesspasswd);
    }

    /* 写标签 EPC 区 */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] newData, String hexAccesspasswd) {
        // Writes to fixed bank 1 starting at word 2, with the bank mapped as in writeTagData. The
        // data goes through nlUFCTagOpWriteEx with a fixed first argument of 12.
        if (!isConnectedAndReady || mApisModule == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int bank = 1;
        int startAddr = 2; //地址固定

        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = startAddr;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (newData.length / 2); /* unit word*/
        nlUrfTagWriteT.writeArgs.data = newData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int state = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",
                NLApisModule.bytesToHexStr(newData, 0, newData.length), hexAccesspasswd, mSingleTagAntId, er.name());
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] newData, String hexAccesspasswd) {
        // Stores antId for later single-tag calls as well, then delegates to writeTagEpcEx.
        this.mSingleTagAntId = antId;
        return this.writeTagEpcEx(newData, hexAccesspasswd);
    }

    @Override
    public boolean isDeviceAvailable() {
        // Reports false whatever the connection state.
        return false;
    }

    @Override
    public Map<String, Object> getAllParams() {
        // Returns null instead of a map.
        return null;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        // While not ready, only the flag is cleared and UNKNOWN_READER_TYPE is returned.
        if (!isConnectedAndReady || mApisModule == null) {
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int state = mApisModule.nlUFCInvStop();
        // isInv is cleared whether or not the device accepts the stop, and the TagsCache timer for
        // mResultSender is stopped as well.
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(state);
        String.format("---stopTagInventory, er:=[%s]", er.name());
        return er;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {

    }

    @Override
    public boolean isConnected() {
        // Connection is judged by having a non-empty model. While not ready, getUHFDeviceModel
        // returns null, so this is false.
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return TextUtils.isEmpty(mUhfDeviceModel) == false;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        // Returns null; this adapter builds no module info.
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public String getUHFDeviceModel() {
        // Reads the factory SKU once per connection. Later calls return the cached value until
        // disconnect clears it.
        if (isConnectedAndReady == false || mApisModule == null) {
            return null;
        }
        if (mUhfDeviceModel != null) {
            return mUhfDeviceModel;
        }
        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        Wrapper.toString(nlUrmFactoryInfoT);
        mUhfDeviceModel = nlUrmFactoryInfoT.sku;
        return mUhfDeviceModel;
    }

    @Override
    public void ready() {

    }

}
