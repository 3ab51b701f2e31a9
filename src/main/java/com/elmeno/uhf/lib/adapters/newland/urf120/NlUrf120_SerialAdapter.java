/*
 * Adapts a UHF RFID module on a serial port to the UHFSerialBaseAdapter interface, using the
 * NLApisModule SDK for every device call. connect opens the port and marks the adapter ready, and
 * every other device method checks that ready flag first. Asynchronous module events (tag reads,
 * VSWR sweep points, ready reports) reach a Handler on a shared background looper and are
 * forwarded through mResultSender. getParam and setParam translate string keys and JSON payloads
 * into SDK parameter structs, which are cached lazily, pushed to the module, and reloaded from the
 * module when a push fails. disconnect clears the caches and the SDK instance, so the next connect
 * starts from fresh device reads.
 */
package com.elmeno.uhf.lib.adapters.newland.urf120;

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
 * Device methods return UNKNOWN_READER_TYPE, null or a caller default while isConnectedAndReady is
 * false. Single-tag operations share one filter struct, so filter, antenna and timeout values
 * carry over from one call to the next.
 */
public class NlUrf120_SerialAdapter extends UHFSerialBaseAdapter {
    /**
     * Cached sku from getUHFDeviceModel; it stays null until a query succeeds and is reset by
     * disconnect.
     */
    private String mUhfDeviceModel;
    private static final String TAG = "NlUrf120_SerialAdapter";
    /**
     * Static cache from a bean class's simple name to the NLApisModule getter found by reflection.
     * Every instance shares it, and disconnect empties it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * Cached RSSI and antenna/frequency report flags; it is loaded on first use and reloaded after
     * a failed set.
     */
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Cached per-antenna power table, filled from the module on first use.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    /**
     * Cached inventory filter that is mounted on the module. It is separate from
     * mTagFilterDetails, which holds the filter used by single-tag operations.
     */
    private NLUfcFilterT mFilterT;
    /**
     * Cached embedded-data read settings that are attached to inventory results.
     */
    private NLUfcExtReadT mReadExtT;
    /**
     * Counted down by each ready report from the module; it is static, so every instance shares
     * the same counter.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    // disconnect 清除所有标记, setP会尝试设置
    private NLUrmFreqsT mFreqsT;
    /**
     * Cached Gen2 protocol settings (session, Q, encoding, target, fast ID). The handler also
     * reads its fastIdEnable flag when it decodes tags.
     */
    private NLUrmProtoT mTagProtoT;
    /**
     * Last GPIO state that was read or successfully set; setParam GIPO uses it as the base for
     * partial updates.
     */
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    /**
     * Started once when the class loads; its looper runs mUIHandler for every instance, so SDK
     * callbacks are handled off both the main thread and the caller's thread.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    private static Looper looper;

    static {
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Full connect path, including any part after ':'; only the part before ':' opens the port,
     * and the whole string goes into ConnectionInfo.
     */
    private String mDevPath = "";
    /** 单标签操作(读、写、锁、销毁)公共参数:过滤条件、天线、超时。 */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * True only after the module accepts an inventory start; stopTagInventory and disconnect clear
     * it.
     */
    protected boolean isInv = false;
    /**
     * Milliseconds, stored into maxOpTimeoutMs of the shared filter details by read, write and EPC
     * write; lock and kill keep whatever value was left there.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Volatile because the handler thread sets it on a ready report while caller threads read it.
     */
    protected volatile boolean isConnectedAndReady = false;//默认false,只有连接成功才变成true.
    /**
     * Antenna for single-tag operations; the ByAnt variants and setParam SINGLE_TAG_ANT overwrite
     * it, and the value stays for later plain calls.
     */
    private int mSingleTagAntId = 1;
    /**
     * Receives every event that the SDK posts once connect has assigned this handler to
     * mApisModule.mUIHandler.
     */
    protected Handler mUIHandler = new Handler(looper) {

        @Override
        public void handleMessage(Message msg) {
            // Messages with what 100 are dropped; all others carry an event code under "event" and
            // a raw payload under "Msg".
            if (msg.what != 100) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int flag = bundle.getInt("event");
                byte[] data = bundle.getByteArray("Msg");
                TagInfo[] tagInfos=null;
                switch (flag) {
                    case 12://读到标签，上报。
                        // The fast-ID flag comes from the cached protocol settings and is false
                        // when they were never loaded. A null mapping result sends nothing.
                        TagInfo info = Mapper.TagInfos.map(NLInvTagT.parser(data),
                                mTagProtoT != null && mTagProtoT.fastIdEnable);
                        if (info != null) {
                            tagInfos = new TagInfo[]{info};
                            mResultSender.sendResult(tagInfos, null);
                        }
                        break;
                    case 17://驻波测试结果
                        NLVswrResultT vswr = NLVswrResultT.parser(data);
                        SwrInfo swrInfo = new SwrInfo();
                        // A zero frequency ends the sweep: only the finish flag is set. Otherwise,
                        // 915250 kHz with an SWR of 1.234 gives "SWR: 915250 1.23".
                        if (vswr.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        }else{
                            NumberFormat formatter = new DecimalFormat("0.00");
                            String s = "SWR: "+vswr.frequencyKhz+" "+formatter.format(vswr.swr);
                            swrInfo.setData(s);
                        }

                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                        break;
                    case 30 ://模块就绪上报
                        // Only the first payload byte is checked; one matching report sets the
                        // ready flag and counts the shared latch down once.
                        byte er_cd = data[0];
                        if (101 == er_cd) {
                            isConnectedAndReady = true;
                            latch.countDown();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /** Actual android content.  */
    protected Context mCtx;

    /**
     * Used to save UHF settings.
     */
    protected UHFSettingService mSettingsService;

    /**
     * No-argument form leaves the context, settings service and result sender null, so event
     * forwarding and effectParams need the other constructor.
     */
    public NlUrf120_SerialAdapter() {
    }

    /**
     * The settings service is used by connect (effectParams), restoreDefaultSettings and
     * setInvMode.
     */
    public NlUrf120_SerialAdapter(Context context, UHFSettingService uhfSettingService,
        ResultSender resultSender) {
        mCtx = context;
        mSettingsService = uhfSettingService;
        mResultSender = resultSender;
        isInv = false;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener l) {

    }

    @Override
    public boolean isInInventory() {
        // Reflects the local flag only; it is not queried from the module.
        return isInv;
    }

    @Override
    public byte[] GetTagData(int mem, int wordPtr, int numWords, String passwd) {
        // Returns null when not ready, and also when the module reads back zero bytes.
        if (isConnectedAndReady&&null != mApisModule) {

            NLUrfTagReadT paramBean = new NLUrfTagReadT();
            // limitArgs is the shared mTagFilterDetails object itself, so setting the antenna and
            // timeout here also changes them for later lock and kill calls.
            paramBean.limitArgs = mTagFilterDetails;
            paramBean.limitArgs.ant = (byte)mSingleTagAntId;
            NLUfcExtReadT readArgs = paramBean.readArgs;
            readArgs.enable = true;
            // An empty or null password becomes eight zero hex digits, which hexStrToBytes turns
            // into the access password bytes.
            readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd) ? "00000000" : passwd);
            // The caller's bank number goes through the Mapper table before it is narrowed to a
            // byte; numWords is narrowed the same way.
            readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(mem);
            readArgs.wordPointer = wordPtr;
            readArgs.wordCount = (byte) numWords;
            String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", mem, wordPtr, numWords, passwd, mSingleTagAntId);

            paramBean.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            // Synchronous call; the read result is left in paramBean.readback with its length in
            // readbackLen.
            mApisModule.nlUFCTagOpRead(paramBean);

            // Copies the first readbackLen bytes; for example, a readbackLen of 4 gives a new
            // 4-byte array.
            byte[] result = subArray(paramBean.readback, 0, paramBean.readbackLen);
            byte[] bnt = result;
            String sdkResult = HexUtil.bytesToHexString(bnt);
            if (null != bnt && bnt.length != 0) {
                return bnt;
            }
        }
        return null;
    }

    @Override
    public byte[] GetTagDataByAnt(int iIndexAnt, int mem, int wordPtr, int numWords, String passwd) {
        // The antenna is stored before delegating, so it stays in effect for later calls without
        // an antenna argument.
        mSingleTagAntId = iIndexAnt;
        return GetTagData(mem, wordPtr, numWords, passwd);
    }

    @Override
    public READER_STATE startTagInventory() {
        if (isConnectedAndReady&&mApisModule != null) {
            // A second start while one is running returns OK_ERR without calling the module.
            if (isInv) {
                return READER_STATE.OK_ERR;
            }
            int rCode = mApisModule.nlUFCInvStart();
            // isInv becomes true only when the module accepted the start.
            isInv = Mapper.ResultCode.map(rCode) == READER_STATE.OK_ERR;
            return Mapper.ResultCode.map(rCode);
        }else{ return READER_STATE.UNKNOWN_READER_TYPE; }
    }

    @Override
    public READER_STATE stopTagInventory() {
        if (isConnectedAndReady&&mApisModule != null) {
            // The local flag and the tag cache timer are cleared whatever code the module returns.
            int rCode = mApisModule.nlUFCInvStop();
            isInv = false;
            TagsCache.getInstance(mResultSender).stopTimer();
            READER_STATE er = Mapper.ResultCode.map(rCode);
            String.format("---stopTagInventory, er:=[%s]", er.name());
            return er;
        }else {  isInv = false;  return READER_STATE.UNKNOWN_READER_TYPE; }
    }

    @Override
    public READER_STATE LockTag(int lockObject, int lockType, String passwd) {
        if (isConnectedAndReady&&mApisModule != null) {
            NLUrfTagLockT paramBean = new NLUrfTagLockT();
            // Shares mTagFilterDetails as the read path does; the antenna written here persists,
            // and the timeout is whatever an earlier operation stored.
            paramBean.limitArgs = mTagFilterDetails ;
            paramBean.limitArgs.ant = (byte)mSingleTagAntId;
            paramBean.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd) ? "00000000" : passwd);
            // Lock object and lock type are each converted through their own Mapper table.
            paramBean.lockArgs.memoryBank = (byte)Mapper.BankOperationLockMemory.it2Yjy(lockObject);
            paramBean.lockArgs.lockMode = (byte)Mapper.BankOperationLockMode.it2Yjy(lockType);

            int rCode =  mApisModule.nlUFCTagOpLock(paramBean);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObject, lockType, passwd, mSingleTagAntId, er.name());
            return er;
        }else{ return READER_STATE.UNKNOWN_READER_TYPE; }
    }

    @Override
    public READER_STATE LockTagByAnt(int iIndexAnt, int lockObject, int lockType, String passwd) {
        mSingleTagAntId = iIndexAnt;
        return  LockTag(lockObject, lockType, passwd);
    }

    @Override
    public READER_STATE destroyTag(String passwd) {
        if (isConnectedAndReady&&mApisModule != null) {
            NLUrfTagKillT paramBean = new NLUrfTagKillT();
            paramBean.limitArgs = mTagFilterDetails;
            paramBean.limitArgs.ant = (byte)mSingleTagAntId;
            // The kill password is converted directly from passwd; no zero default is substituted
            // as in read, write and lock.
            paramBean.killPwd = NLApisModule.hexStrToBytes(passwd);
            int rCode = mApisModule.nlUFCTagOpKill(paramBean);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", passwd, mSingleTagAntId, er.name());
            return er;
        }else{ return READER_STATE.UNKNOWN_READER_TYPE; }
    }

    @Override
    public READER_STATE destroyTagByAnt(int iIndexAnt, String passwd) {
        mSingleTagAntId = iIndexAnt;
        return destroyTag(passwd);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int iIndexAnt, int mem, int wordPtr, byte[] data, String passwd) {
        mSingleTagAntId = iIndexAnt;
        return writeTagData( mem, wordPtr, data, passwd);
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int iIndexAnt, byte[] data, String passwd) {
        mSingleTagAntId = iIndexAnt;
        return writeTagEpcEx(data, passwd);
    }

    @Override
    public boolean isConnected() {
        // The model is queried only while it is still null, so after one success later calls skip
        // the device; before that, each call retries and fails while not ready.
        if(null == mUhfDeviceModel){
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);

    }

    @Override
    public boolean isDeviceAvailable() {
        // Always false, whatever the connection state.
        return false;
    }

    @Override
    public String getUHFDeviceModel() {
        if (isConnectedAndReady&&null != mApisModule) {

            NLUrmFactoryInfoT paramBean = new NLUrmFactoryInfoT();
            // The return code is not checked, so a failed query can still return whatever sku the
            // bean holds.
            int rCode = mApisModule.nlUFCGetFactoryInfo(paramBean);
            Wrapper.toString(paramBean);
            //我们读取sku作为型号
            return paramBean.sku;
        }
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Null when not ready; otherwise the stored path, a fixed 1, and a fresh model query.
        if(!isConnectedAndReady)return null;
        ConnectionInfo obj = ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
        return obj;
    }

    @Override
    public READER_STATE connect(String devPath) {
        // detectModuleType must accept this module before any path check or SDK call.
        if(!detectModuleType()) return READER_STATE.UNKNOWN_READER_TYPE;
        if (TextUtils.isEmpty(devPath)) return READER_STATE.UNKNOWN_READER_TYPE;
        if (TextUtils.isEmpty(devPath)) return READER_STATE.IO_ERR;
        // A new SDK instance is created only when none exists; disconnect nulls it, so every
        // reconnect creates a fresh one.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            // Routes SDK events to this instance's handler on the shared background looper.
            mApisModule.mUIHandler = mUIHandler;//回调到本类的mUIHandler
        }
        mDevPath = devPath;

        // Only the text before the first ':' names the serial device; for example, "X:Y" opens
        // "X".
        String uhf12Path = mDevPath.split(":")[0];
        int moduleId = NLApisModule.nlUrmFetchUartModuleID(uhf12Path);
        if (7 != moduleId) {// 串口上的模块ID必须为7
            // Cleans up the freshly created SDK instance when the module ID check fails.
            disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = mApisModule.urf120OpenUart(uhf12Path);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        er.name();
        if (READER_STATE.OK_ERR == er) {
            // Readiness is set before effectParams, because setParam rejects every call until this
            // flag is true.
            isConnectedAndReady = true;
            effectParams();//下发已保存的参数
        }else{
            // Any open failure resets all cached state and nulls the SDK instance.
            disconnect();
        }
        return er;

    }
    /**
     * get params from device
     *
     * @param paramKey   param category
     * @param paramName  param name
     * @param sDefValue  default value
     * @return the found value or default value given by outter
     * */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        // sDefValue is returned when not ready, when a branch leaves value unchanged, and when a
        // device read fails in the RSSI or frequency branch.
        String value = sDefValue;
        String s = new StringBuilder().append("paramKey=").append(paramKey).append(",").append("paramName=").append(paramName).append(",").append("sDefValue=").append(sDefValue).toString();

        if(!isConnectedAndReady) return value;

        // This branch and the next re-read the flags from the module on every call, unlike the
        // lazily cached branches below.
        if ("PARAM_INV_FIELD_RSSI".equals(paramName)&&"INV_FIELD_RSSI".equals(paramKey)) {
            if(null == mTagAdditionalDataT){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int err = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean b = mTagAdditionalDataT.enRssi;
            // "1" or "0" only when the read succeeds; otherwise the default falls through to the
            // end.
            if(0 == err){ value = b? "1": "0"; return value;}
        }else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if(null == mTagAdditionalDataT){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int err = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            boolean b = mTagAdditionalDataT.enAntfreq;
            if(0 == err){ value = b? "1": "0";return value;}
        }else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Reuses the RF_ANTPOWER branch and looks only at the first antenna's JSON entry.
            String antpowerStr = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(antpowerStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = jsonArray.optJSONObject(0);

            int antid = jsonObject.optInt("antid");
            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            // 第一个天线的读写功率均大于33时为true
            boolean B = (readPower > 33 && writePower >33) ;
            return  B? "true": "false";

        }else if ("GET_YJY_BEAN".equals(paramKey)) {//驻波测试, paramName格式: 天线|区域|功率

            // Expects at least three '|'-separated integers, for example "1|2|30" for antenna 1,
            // region 2 and power 30. Fewer parts fall through and return the default.
            String[] split = paramName.split("\\|");
            if(null != split && split.length>2){
                int antId = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);
                NLSwrParamT paramBean = new NLSwrParamT();
                paramBean.antenna = (byte) antId;
                paramBean.regionId = (byte) regionId;
                paramBean.txPower = (byte) txPower;
                String.format("antenna=%d,regionId=%d,txPower=%d", antId, regionId, txPower);
                // Starts the sweep; the measured points arrive later as event 17 in the handler,
                // and only the start result is returned here.
                int rCode = mApisModule.nlUFCVswr(paramBean);
                return Mapper.ResultCode.map(rCode)+"";
            }

        }else if ("RF_MAXPOWER".equals(paramKey)) {
            // Fixed values returned without asking the module.
            int body[] = new int[]{3300,3300};//33.00dBm
            String s1 = UHFConstants.converToString(body);
            if (s1 != null) {
                return s1;
            }
        }else if (("PARAM_MAX_ANTS_COUNT".equals(paramName)&&"ANTS".equals(paramKey))
                ||"READER_AVAILABLE_ANTPORTS".equals(paramKey)
                ||"READER_CONN_ANTS".equals(paramKey)
        ) {//最大天线数目
            // The power table is loaded once and kept; validAnts is then forced to 4, so this
            // branch always answers "4".
            if (null == mNlUrmAntsParamT) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                //同步阻塞调用.
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = 4;
            value = String.valueOf(4);
            return value;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (null == mNlUrmAntsParamT) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                //同步阻塞调用.
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray jArr = new JSONArray();
            try {
                // A zero antenna count falls back to 4 entries; each entry reports the stored
                // power values, with no unit conversion.
                int maxloop = mNlUrmAntsParamT.validAnts !=  0 ? mNlUrmAntsParamT.validAnts : 4;
                for (int i = 0; i < maxloop; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT singleAnt = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jObj = new JSONObject();
                    jObj.put("antid", (short) singleAnt.antNo);
                    jObj.put("readPower", singleAnt.txPowerInv);
                    jObj.put("writePower", singleAnt.txPowerTag);
                    jObj.put("enable", singleAnt.enable);
                    jArr.put(jObj);
                }

            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            value = jArr.toString();

        } else if (paramKey.equals("POTL_GEN2_SESSION")) {//会话SESSION
            // Protocol settings are read from the module once, then served from the cache until
            // disconnect or a failed set.
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            value = BleResultFormatter.toText(mTagProtoT.session, "");
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            boolean fixedQMode = mTagProtoT.fixedQMode;
            // "-1" stands for dynamic Q, which matches the value setParam POTL_GEN2_Q takes to
            // switch fixed Q off.
            if (fixedQMode) {
                value = BleResultFormatter.toText(mTagProtoT.initialQ, "");
            } else {
                value = "-1";
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {//标签编码
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            int rfMode = mTagProtoT.rfMode;
            // The stored RF mode is turned back into the caller's encoding number by
            // Mapper.Mode.yJy2It, the inverse of what setParam uses.
            value = "" + (Mapper.Mode.yJy2It(rfMode));
        }else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            byte startTarget = (byte)mTagProtoT.startTarget;
            boolean dualTarget = mTagProtoT.dualTarget;
            // Dual target gives "2" or "3" for start target 0 or 1; single target gives "0" or
            // "1". Any other start target falls back to "0". This is the inverse of setParam
            // POTL_GEN2_TARGET.
            if(dualTarget){
                if(startTarget == 0) value ="2";
                else if(startTarget == 1) value ="3";
                else value ="0";
            }else{
                if(startTarget == 0) value ="0";
                else if(startTarget == 1) value ="1";
                else value ="0";
            }
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (null == mFreqsT) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // Only the first cntFreqs entries are valid; for example, cntFreqs 3 copies three
            // frequencies into the comma text.
            int[] freqsEx = mFreqsT.freqs;
            int len = mFreqsT.cntFreqs;
            int[] freqs = new int[len];
            System.arraycopy(freqsEx, 0, freqs, 0, len);
            String s1 = UHFConstants.converToString(freqs);
            value = s1;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (null == mFreqsT) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            byte regionId = mFreqsT.regionId;
            // Converts the module's region ID back to the caller's region number.
            int i = Mapper.Region.mapInvert(regionId);
            value = String.valueOf(i);

        } else if ("COMMON_CMD".equals(paramKey)) {
            // paramName is sent upper-cased. Only the bytes before the first NUL become the
            // String, with the platform charset, so the unused tail is dropped.
            byte[] rsp = new byte[1024];
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), rsp, 1000);
            String cmdRep = NLApisModule.nulTerminatedString(rsp, 0);
            value = cmdRep;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            /** Do stop tag inventory directely if stop inventory. */
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
            // 未使用
        } else if ("MODULE_INFO".equals(paramKey)) {
            NLUrmFactoryInfoT paramBean = new NLUrmFactoryInfoT();
            // Fills a fresh factory-info bean through the reflection lookup, which finds a getter
            // taking this bean type.
            paramBean = getBeanValueFromDevice(paramBean);

            StringBuilder sbDeviceInfo = new StringBuilder();
            sbDeviceInfo.append("\r\n");
            sbDeviceInfo.append("SKU:").append(paramBean.sku).append("\r\n");
            sbDeviceInfo.append("MID:").append(paramBean.mid).append("\r\n");
            sbDeviceInfo.append("Date:").append(paramBean.date).append("\r\n");
            sbDeviceInfo.append("SN:").append(paramBean.sn).append("\r\n");
            sbDeviceInfo.append("manufactory:").append(paramBean.name).append("\r\n");

            StringBuffer sb = new StringBuffer();
            // The same lookup finds an NLApisModule getter whose single parameter is a
            // StringBuffer, and its text becomes the FWV line.
            sb = getBeanValueFromDevice(sb);

            sbDeviceInfo.append("FWV:").append(sb.toString()).append("\r\n");
            value = sbDeviceInfo.toString();
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (null == mReadExtT) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            boolean enableCarrier = mReadExtT.enable;

            // When the feature is off, the default is returned instead of JSON.
            if (enableCarrier) {
                byte bank = mReadExtT.memoryBank;
                // The module counts words, while the JSON reports bytes; for example, 16 words
                // become bytecnt 32.
                int wCount = mReadExtT.wordCount * 2;//字数转为字节数
                int sAddr = mReadExtT.wordPointer;
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("bank", bank);
                    jObj.put("bytecnt", wCount);
                    jObj.put("startaddr", sAddr);
                    // The stored password is never reported back; the field is always empty.
                    jObj.put("accesspwd", "");
                    value = jObj.toString();

                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }

        } else if ("TAG_FILTER".equals(paramKey)) {
            //{bank:0,startaddr:32,flen:32,fdata:"12345678",isInvert:0}
            if (null == mFilterT) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            boolean enable = mFilterT.enable;
            // A disabled filter returns the default; an enabled one is reported in the same JSON
            // shape that setParam accepts.
            if (enable) {
                byte memoryBank = mFilterT.memoryBank;
                byte lenBits = mFilterT.lenBits;//位
                byte[] data = mFilterT.data;
                // Converts lenBits/8 bytes of the filter data to hex; for example, 32 bits give 4
                // bytes, or 8 hex digits.
                String hexStr = NLApisModule.bytesToHexStr(data, 0, lenBits / 8);
                int startAddr = mFilterT.addrBits;
                boolean bInverse = mFilterT.bInverse;
                int inverse = bInverse ? 1 : 0;
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("bank", memoryBank);
                    jObj.put("fdata", hexStr);
                    jObj.put("flen", lenBits);//以位为单位
                    jObj.put("startaddr", startAddr);
                    jObj.put("isInvert", inverse);
                    value = jObj.toString();
                } catch (Exception e) {
                }
            }

        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            value = String.valueOf(mSingleTagAntId);
        } else if ("GIPO".equals(paramKey) && "PARAM_GIPO_LIST".equals(paramName)) {
            //{GPIO_0:1,GPIO_1:0,GPIO_2:0,GPIO_3:0}
            NLUrmExtGpioConfigT ret = new NLUrmExtGpioConfigT();
            // Reads the module every time; the cache is refreshed only when the read succeeds and
            // the JSON builds without error.
            int err = mApisModule.nlUFCGetGpioState(ret);
            if(0 == err){
                try {
                    JSONObject jObj = new JSONObject();

                    // Only output levels are reported, one per index 0 to 3.
                    jObj.put("GPIO_0", ret.gpoLvl[0]);
                    jObj.put("GPIO_1", ret.gpoLvl[1]);
                    jObj.put("GPIO_2", ret.gpoLvl[2]);
                    jObj.put("GPIO_3", ret.gpoLvl[3]);

                    value = jObj.toString();
                    mNLUrmExtGpioConfigT = ret;

                } catch (Exception e) {
                    Log.w(TAG, "--getParam, GPIO fail", e);
                }
            }
            Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", err, value));
        } else if (paramKey.equals("FAST_ID")) {
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Served from the cached protocol settings, loading them first if needed.
            value =  mTagProtoT.fastIdEnable ? "1":"0";
        }
        return value;
    }

    /** 将已保存的用户参数下发到模块。 */
    public void effectParams() {
        // Hands this adapter to the settings service so it can replay saved parameters, presumably
        // through setParam; connect calls it right after setting the ready flag.
        mSettingsService.effectParams(this);
    }

    @Override
    public Map<String, Object> getAllParams() {
        // Always null.
        return null;
    }

    @Override
    public READER_STATE setParam(String namePrium, String nameSlave, String params) {

        // Unhandled keys and several failure paths fall through to IO_ERR at the end of the
        // method.
        if(!isConnectedAndReady) return READER_STATE.UNKNOWN_READER_TYPE;

        READER_STATE er = null;
        int rCode = -1;

        if(namePrium.equals("TAG_FILTER")){
            {
                if(null == mFilterT){
                    mFilterT = new NLUfcFilterT();
                }
                // A clear request disables both the single-tag filter and the mounted filter. If
                // the module refuses, the cached filter is reloaded from the module.
                if ("PARAM_CLEAR".equals(nameSlave) || params == null) {//结束filter
                    mTagFilterDetails.enableFilter = false;
                    mFilterT.enable = false;
                    int rCode1 = mApisModule.nlUFCSetUfcFilter(mFilterT);
                    READER_STATE er1 = Mapper.ResultCode.map(rCode1);
                    if (er1 != READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    return er1;
                }

                try {
                    //{bank:1,startaddr:32,flen:32,fdata:"12345678",isInvert:0}
                    JSONObject jObj = new JSONObject(params);
                    {//单标签操作的过滤条件
                        // The single-tag filter is updated before the global push, so it keeps the
                        // new values even if the push fails. A JSON error partway disables the
                        // filter, reloads the global one and ends in IO_ERR.
                        mTagFilterDetails.enableFilter = true;
                        // The JSON bank number goes through Mapper.BankFilter before it is stored;
                        // startaddr is cut to a byte.
                        mTagFilterDetails.memoryBank = (byte)Mapper.BankFilter.map(jObj.getInt("bank"));
                        mTagFilterDetails.addrBits = (byte)jObj.getInt("startaddr");
                        final int  filterBitLen ;
                        // Without flen the length comes from the hex text; for example, fdata
                        // "12345678" gives 8 × 4 = 32 bits.
                        int newlen = jObj.optInt("flen", -1);
                        if(newlen != -1){
                            filterBitLen = newlen ;
                            mTagFilterDetails.lenBits = (byte)newlen ;
                        }else{
                            filterBitLen = jObj.getString("fdata").length() * 4;
                            mTagFilterDetails.lenBits = (byte)filterBitLen;
                        }
                        mTagFilterDetails.data = NLApisModule.hexStrToBytes(jObj.getString("fdata"));
                    }
                    {//全局挂载filter
                        int newlen = jObj.optInt("flen", -1);
                        mFilterT.enable = true;
                        mFilterT.memoryBank = (byte)Mapper.BankFilter.map(jObj.getInt("bank"));
                        mFilterT.addrBits = (byte)jObj.getInt("startaddr");
                        if(newlen != -1){ mFilterT.lenBits = (byte)newlen ; }
                        else{
                            mFilterT.lenBits = (byte)(jObj.getString("fdata").length() * 4);
                        }
                        mFilterT.data = NLApisModule.hexStrToBytes(jObj.getString("fdata"));
                        // Any nonzero isInvert after byte narrowing selects an inverted match.
                        mFilterT.bInverse = (byte)jObj.getInt("isInvert") != 0? true: false;
                    }

                    int rCode1 = mApisModule.nlUFCSetUfcFilter(mFilterT);
                    READER_STATE er1 = Mapper.ResultCode.map(rCode1);
                    // On refusal, the cache is replaced by what the module actually holds, so
                    // later getParam calls report the real filter.
                    if (er1 != READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    er1.name();
                    return er1;
                } catch (Exception e) {
                    // A missing key or bad JSON disables only the single-tag filter; the mounted
                    // filter cache is reloaded, and the method returns IO_ERR from its end.
                    mTagFilterDetails.enableFilter = false;
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                    Log.w(TAG, "--setParam, set TAG_FILTER failed.", e);
                }
            }
        } else if (namePrium.equals("RF_ANTPOWER")) {
            //{"antid":1,"readPower":300,"writePower":420}
            try {
                // A JSON error in the payload is rethrown as a RuntimeException instead of being
                // returned as a state.
                JSONArray jArr = new JSONArray(params);
                int len = jArr.length();
                if (null == mNlUrmAntsParamT) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // The table is always pushed with four antennas, whatever the array length.
                mNlUrmAntsParamT.validAnts = 4;
                for (int i = 0; i < len; i++) {
                    JSONObject jObj = jArr.getJSONObject(i);
                    int antId = jObj.optInt("antid");
                    int readPower = jObj.optInt("readPower");
                    int writePower = jObj.optInt("writePower");
                    boolean enable = jObj.optBoolean("enable");

                    // Values of 100 or more are treated as hundredths of a dBm; for example, 3000
                    // becomes 30, while 25 stays 25.
                    readPower = readPower >= 100 ? readPower / 100 : readPower;
                    writePower = writePower >= 100 ? writePower / 100 : writePower;

                    // A missing or zero antid takes the position plus one, and ids above 4 are
                    // capped; for example, 6 becomes 4. The entry written is chosen by array
                    // position, not by antid.
                    if (antId == 0) antId = i + 1;
                    if(antId > 4) antId = 4;

                    NLUrmAntsParamT.NLUrmAntCfgT singleAnt = mNlUrmAntsParamT.antsCfg[i];
                    singleAnt.antNo = (byte)antId;
                    singleAnt.txPowerInv = (short)readPower;
                    singleAnt.txPowerTag = (short)writePower;
                    singleAnt.enable = enable;
                }

                rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                er = Mapper.ResultCode.map(rCode);
                // On refusal, the cache is reloaded from the module so it matches the hardware.
                if (er != READER_STATE.OK_ERR) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    //同步阻塞调用.
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                er.name();
                return er;

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (namePrium.equals("POTL_GEN2_SESSION")) {//会话SESSION
            {
                int[] body = UHFConstants.convertToIntArray(params, ",");
                if (null != body && body.length > 0) {
                    // Only the first comma-separated value is used; an empty or unparsable list
                    // falls through to IO_ERR.
                    int i = body[0];//这是要真正设置的
                    byte session = (byte) i;

                    if (null == mTagProtoT) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    mTagProtoT.session = session;

                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                }
            }
        } else if (namePrium.equals("POTL_GEN2_Q")) {
            {
                int[] body = UHFConstants.convertToIntArray(params, ",");
                if (null == body || body.length <= 0) {
                    er = READER_STATE.IO_ERR;
                }
                else {
                    if (null == mTagProtoT) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    int initialQ = body[0];
                    // Dynamic Q keeps the stored initialQ and only clears fixedQMode.
                    if (initialQ == -1) {// -1 表示动态Q
                        mTagProtoT.fixedQMode = false;
                        rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                        er = Mapper.ResultCode.map(rCode);
                        if (er != READER_STATE.OK_ERR) {
                            mTagProtoT = new NLUrmProtoT();
                            mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                        }
                        er.name();
                        return er;
                    } else {
                        byte A = (byte) initialQ;
                        mTagProtoT.initialQ = A;
                        mTagProtoT.fixedQMode = true;

                        rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                        er = Mapper.ResultCode.map(rCode);
                        if (er != READER_STATE.OK_ERR) {
                            mTagProtoT = new NLUrmProtoT();
                            mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                        }
                        er.name();
                        return er;
                    }
                }
            }
        } else if ("INV_FIELD_RSSI".equals(namePrium)) {
            // "1" enables the field, and any other integer disables it; a non-number throws
            // NumberFormatException out of this method.
            int values = Integer.parseInt(params);
            if (null == mTagAdditionalDataT) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = values == 1;
            rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(namePrium)) {
            int values = Integer.parseInt(params);
            if (null == mTagAdditionalDataT) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = values == 1;
            rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            er.name();
            return er;
        } else if (namePrium.equals("POTL_GEN2_TAGENCODING")) {//标签编码
            {
                int[] body = UHFConstants.convertToIntArray(params, ",");
                if (null != body && body.length > 0) {
                    int i = body[0];
                    if (null == mTagProtoT) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // The caller's encoding number is converted to the module's RF mode, the
                    // reverse of the mapping in getParam.
                    mTagProtoT.rfMode = (short) (Mapper.Mode.it2Yjy(i));
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                }
            }
        } else if (namePrium.equals("POTL_GEN2_TARGET")) {
            {
                int[] body = UHFConstants.convertToIntArray(params, ",");
                if (null != body && body.length > 0) {
                    int initialQ = body[0];
                    if (null == mTagProtoT) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // Values 0 and 1 set a single start target, while 2 and 3 turn on dual target
                    // starting at 0 or 1. Anything else returns IO_ERR without touching the
                    // module.
                    if (initialQ == 0) {
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = false;
                    } else if (initialQ == 1) {
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = false;
                    } else if (initialQ == 2) {
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = true;
                    } else if (initialQ == 3) {
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = true;
                    } else {
                        er = READER_STATE.IO_ERR;
                        er.name();
                        return er;
                    }

                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    er.name();
                    return er;
                }
            }

        } else if (namePrium.equals("INV_POLICY")) {
            {
                // Non-digit input is refused with CMD_FAILED_ERR before setInvMode runs.
                if(!TextUtils.isDigitsOnly(params)) {
                    er = READER_STATE.CMD_FAILED_ERR;
                    return er;
                }
                er = setInvMode(Integer.parseInt(params));
                er.name();
                return er;
            }
        } else if (namePrium.equals("FREQUENCY_REGION")) {
            int region = Integer.parseInt(params);
            // The caller's region number is mapped to the module's region ID, and getFreqs
            // supplies the matching frequency list that replaces the hop table.
            region = Mapper.Region.map(region);
            int[] freq = getFreqs(region);
            if (null == mFreqsT) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.regionId = (byte)region;
            mFreqsT.cntFreqs = (byte)freq.length;
            mFreqsT.freqs = freq;

            rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            er.name();
            return er;

        } else if (namePrium.equals("FREQUENCY_HOPTABLE")) {
            // Replaces the hop list but keeps the cached region ID.
            int[] value = UHFConstants.convertToIntArray(params, ",");
            if (null == mFreqsT) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.cntFreqs = (byte)value.length;
            mFreqsT.freqs = (value);

            rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            er.name();
            return er;

        } else if ("TAG_EMBEDEDDATA".equals(namePrium)) {
            if(null == mReadExtT){
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            //{"bank":1,"startaddr":2,"bytecnt":32,"accesspwd":"00000000"}
            if(null == params || (nameSlave.equals("PARAM_CLEAR") && "1".equals(params))){
                mReadExtT.enable = false;
            }else {
                try {
                    JSONObject jObj = new JSONObject(params);
                    int bank = jObj.optInt("bank");
                    int sAddr = jObj.optInt("startaddr");
                    int wCount = jObj.optInt("bytecnt");
                    String accesspwd = jObj.optString("accesspwd");
                    byte[] uint8Arrpwd = null;
                    if(!TextUtils.isEmpty(accesspwd)) {
                        uint8Arrpwd = NLApisModule.hexStrToBytes(accesspwd);
                    }

                    mReadExtT.enable = true;
                    // Converts bytes to words; for example, bytecnt 32 gives 16 words, and an odd
                    // count rounds down.
                    mReadExtT.wordCount = (byte)(wCount / 2);
                    mReadExtT.memoryBank = (byte)(bank);
                    mReadExtT.wordPointer = sAddr;
                    // An empty password leaves the previously stored password in place.
                    if(null != uint8Arrpwd) { mReadExtT.accessPwd = uint8Arrpwd;   }

                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    mReadExtT = new NLUfcExtReadT();
                    mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                    return READER_STATE.IO_ERR;
                }
            }
            rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            er.name();
            return er;

        } else if(namePrium.equals("INV_CLEAR_CACHE")){
            // Returns success without any device call.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(namePrium)) {
        } else if (namePrium.equals("FAST_ID")) {
            if (null == mTagProtoT) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Only "1" turns fast ID on; the handler reads this cached flag when it decodes tags.
            mTagProtoT.fastIdEnable = "1".equals(params);
            rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            er.name();
            return er;
        } else if ("SINGLE_TAG_ANT".equals(namePrium) && "PARAM_SINGLE_TAG_ANT_ID".equals(nameSlave)) {
            // Stored locally only; nothing is sent to the module until the next single-tag
            // operation.
            if(!TextUtils.isEmpty(params) && TextUtils.isDigitsOnly(params)) {
                mSingleTagAntId = Integer.parseInt(params);
                return READER_STATE.OK_ERR;
            }
        } else if (namePrium.equals("GIPO") && nameSlave.equals("PARAM_GIPO_LIST")) {
            NLUrmExtGpioConfigT ps = null;
            //{GPIO_0:1,GPIO_1:0,GPIO_2:0,GPIO_3:0}
            try {
                JSONObject jObj = new JSONObject(params);

                // -1 marks a GPIO that was left out of the JSON; such a GPIO keeps its current
                // level.
                int d0 = jObj.optInt("GPIO_0", -1);
                int d1 = jObj.optInt("GPIO_1", -1);
                int d2 = jObj.optInt("GPIO_2", -1);
                int d3 = jObj.optInt("GPIO_3", -1);

                // Uses the last known state as the base; when none is cached, it reads the module
                // and returns IO_ERR if that read fails.
                ps = mNLUrmExtGpioConfigT;
                if(null == ps){
                    ps = new NLUrmExtGpioConfigT();
                    int rCode1 = mApisModule.nlUFCGetGpioState(ps);
                    if(0 != rCode1) return READER_STATE.IO_ERR;
                }
                // Zero or negative values become 0, and any positive value becomes 1.
                if(  d0 != -1){ps.gpoLvl[0] = (byte)(d0 <= 0? 0 : 1);}
                if(  d1 != -1){ps.gpoLvl[1] = (byte)(d1 <= 0? 0 : 1);}
                if(  d2 != -1){ps.gpoLvl[2] = (byte)(d2 <= 0? 0 : 1);}
                if(  d3 != -1){ps.gpoLvl[3] = (byte)(d3 <= 0? 0 : 1);}

                Arrays.toString(ps.gpoLvl);
                Arrays.toString(ps.gpiLvl);

                rCode = mApisModule.nlUFCSetGpioState(ps);
                // Caches the new state only when the module accepted it.
                if(0 == rCode)mNLUrmExtGpioConfigT = ps;
                er = Mapper.ResultCode.map(rCode);
                return er;
            } catch (Exception e) {
                // JSON errors are logged, and the method then ends with IO_ERR.
                Log.w(TAG, "--setParam, set GIPO fail.", e);
            }
        } else if ("CARRIER_WAVE".equals(namePrium)&&"PARAM_DO_CARRIER_WAVE_REMAIN".equals(nameSlave)) {
            // "1" keeps the carrier wave on, and any other value turns it off.
            boolean value = "1".equals(params);
            rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(value);
            er = Mapper.ResultCode.map(rCode);
            String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name());
            return er;

        }

        // Reached by unknown keys, empty value lists, GPIO exceptions, and a non-digit
        // SINGLE_TAG_ANT value.
        return READER_STATE.IO_ERR;
    }


    @Override
    public void ready() {

    }

    @Override
    public READER_STATE disconnect() {
        READER_STATE ret = READER_STATE.OK_ERR;
        // Stops inventory first, while the ready flag and SDK instance still exist, so the stop
        // command actually reaches the module.
        stopTagInventory();

        if (mApisModule != null) {
            // The close result becomes the return value; with no SDK instance, OK_ERR is returned.
            int rCode = mApisModule.urf120CloseUart();//close
            ret = Mapper.ResultCode.map(rCode);
            // Detaches the handler so this instance stops receiving module events.
            mApisModule.mUIHandler = null;
        }

        mUhfDeviceModel = null;

        // Every cached struct is dropped, so the next connection reads fresh values from the
        // module on first use.
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mNLUrmExtGpioConfigT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mTagAdditionalDataT = null;

        isConnectedAndReady = false;
        // The reflection cache is static, so clearing it affects every instance.
        mBeanMethodMap.clear();
        mDevPath = null;
        mApisModule = null;

        ret.name();
        return ret;
    }

    @Override
    public void destroy() {

    }

    @Override
    public READER_STATE doUpdateFirmware(String filePath) {
        // Always null; no update is performed.
        return null;
    }

    /**
     * The connection state and path must be read before disconnect, which sets mDevPath to null
     * and clears the model. After the saved settings are cleared, connect reopens the port and
     * runs effectParams again. When no connection existed, clearing alone decides the result.
     */
    @Override
    public boolean restoreDefaultSettings() {
        // Exceptions, including an interrupted sleep, are logged and reported as false.
        try {
            boolean isConnected = isConnected();// 决定重连时需不需要connect
            String devPath = mDevPath;// 重连设备地址
            READER_STATE ret;
            if (isConnected()) {// 先断开现在的连接。
                ret = disconnect();
            } else {
                ret = READER_STATE.OK_ERR;// 忽略未连接的状态，继续往下执行。
            }
            if (ret == READER_STATE.OK_ERR) {
                boolean isOk = mSettingsService.clearSavedUHFSettings();
                if (isOk) {
                    if (isConnected) {// 重连设备。
                        Thread.sleep(500);// Wait for previous disconnection to complete.
                        ret = connect(devPath);
                        ret.name();
                    }
                } else {
                    // If the saved settings cannot be cleared, the result is failure, and no
                    // reconnect is attempted.
                    ret = READER_STATE.CMD_FAILED_ERR;
                }
            }

            ret.name();
            return ret == READER_STATE.OK_ERR;
        } catch (Exception e) {
            // Ignore any exception.
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public READER_STATE writeTagData(int mem, int wordPtr, byte[] data, String passwd) {
        if (isConnectedAndReady&&null != mApisModule) {
            NLUrfTagWriteT paramBean = new NLUrfTagWriteT();
            // Shares mTagFilterDetails, so the active single-tag filter selects the tag that gets
            // written.
            paramBean.limitArgs = mTagFilterDetails;
            paramBean.limitArgs.ant = (byte) mSingleTagAntId;
            paramBean.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(mem);
            paramBean.writeArgs.wordPointer = (int) wordPtr;
            // Word count is half the byte length, rounded down; for example, 6 bytes write 3
            // words, and 5 bytes also write 2 words.
            paramBean.writeArgs.wordCount = (byte) (data.length / 2);
            paramBean.writeArgs.data = data;
            paramBean.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd) ? "00000000" : passwd);
            paramBean.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            Wrapper.toString(paramBean.writeArgs) ;

            // Synchronous write; the SDK code is mapped to a READER_STATE.
            int rCode = mApisModule.nlUFCTagOpWrite(paramBean);

            READER_STATE er = Mapper.ResultCode.map(rCode);
            String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", mem, wordPtr, NLApisModule.bytesToHexStr(data, 0, data.length), passwd, mSingleTagAntId, er.name());
            return er;
        }else{return READER_STATE.UNKNOWN_READER_TYPE;}
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] data, String passwd) {
        if (isConnectedAndReady&&null != mApisModule) {

            // Writes bank 1 from word 2 through nlUFCTagOpWriteEx. An empty password gets
            // writeTagData's default, and the word count rounds down the same way.
            final byte epcuii = 0x0c;
            NLUrfTagWriteT paramBean = new NLUrfTagWriteT();
            paramBean.limitArgs = mTagFilterDetails;
            paramBean.limitArgs.ant = (byte) mSingleTagAntId;
            paramBean.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
            paramBean.writeArgs.wordPointer = (int) 2; // 从第2个字开始写入
            paramBean.writeArgs.wordCount = (byte) (data.length / 2);
            paramBean.writeArgs.data = data;
            paramBean.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(passwd) ? "00000000" : passwd);
            paramBean.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            // Passes epcuii as the extra first argument, which plain writeTagData does not send.
            int rCode = mApisModule.nlUFCTagOpWriteEx(epcuii, paramBean);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(data, 0, data.length), passwd, mSingleTagAntId, er.name());
            return er;
        }else{return READER_STATE.UNKNOWN_READER_TYPE;}
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        // Always null.
        return null;
    }

    //
    //==================================<Chip Util>===========================================================
    //

    private READER_STATE setInvMode(int policy) {
        // Policy 2 only switches the inventory scene to 1. Policy 1 uses session 1, module
        // encoding 244 and target 0. Any other policy uses session 0, module encoding 285 and
        // target 2.
        int mInvSessionValue = 1;
        int mInvStartTarget;
        int mInvTagEnc;
        if (policy == 2) {
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else if (policy == 1) {
            mInvTagEnc = 244;
            mInvStartTarget = 0;
        } else {
            mInvTagEnc = 285;
            mInvStartTarget = 2;
            mInvSessionValue = 0;
        }

        // Each later step runs only while every earlier one returned OK_ERR, so the first failure
        // ends the chain with that state.
        READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if(er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(mInvSessionValue));
        }
        if(er == READER_STATE.OK_ERR) {
            // The module encoding is turned back into the caller's number, because the settings
            // service expects the same value a caller would pass to setParam.
            int invTgenEnc = Mapper.Mode.yJy2It(mInvTagEnc);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(invTgenEnc));
        }
        if(er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + mInvStartTarget);
        }
        return er;
    }


    /**
     * Copies lenght minus beginIndex bytes starting at beginIndex; with beginIndex 0, as in
     * GetTagData, this is exactly lenght bytes.
     */
    private byte[] subArray(byte[] array, int beginIndex, int lenght) {
        int total = lenght - beginIndex;
        byte[] mybytearray = new byte[total];

        System.arraycopy(array, beginIndex, mybytearray, 0, total);

        return mybytearray;
    }

    /**
     * <p>从设备查询Bean对象的值后, 返回其中指定字段的值</p>
     *
     * @param bean      Bean对象
     * @param fieldName 字段名
     * @param <T>       泛型
     * @param <K>       泛型
     * @return 字段值, 失败时为null
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        // Fills the bean from the module, then reads the named public field, since getField finds
        // public fields only. Reflection failures are printed and give null.
        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(bean);
            String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue);
            return (T) fieldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>获取类中的属性值, 从内部通道查询(阻塞方法调用)</p>
     * example : {@code
     * NLUrmFactoryInfoT mBeanValue = getBeanValueFromDevice(new NLUrmFactoryInfoT());
     *}
     *
     * @param clazz Bean对象 (其类名用于查找NLApisModule中对应的Get方法)
     * @param <T>   泛型
     * @return
     */
    private <T> T getBeanValueFromDevice(T clazz) {
        // After the first lookup for a bean class, the stored Method is invoked directly instead
        // of scanning again.
        if (isInCache(clazz.getClass().getSimpleName())) {
            return invokeFromCached(clazz);
        }
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method declaredMethod : methods) {
            String methodName = declaredMethod.getName();
            // Matches the first declared method whose name contains "Get", that takes exactly one
            // parameter, and whose parameter type has the bean's simple name.
            if (methodName.contains("Get") && declaredMethod.getParameterTypes().length == 1 &&
                    declaredMethod.getParameterTypes()[0].getSimpleName().equals(clazz.getClass().getSimpleName())) {
                try {
                    // The method is cached before the call, so it stays cached even when the
                    // invocation throws.
                    mBeanMethodMap.put(clazz.getClass().getSimpleName(), declaredMethod);
                    declaredMethod.invoke(mApisModule, clazz);
                    break;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // The same object that was passed in comes back; if no method matched, it is returned
        // unfilled.
        return clazz;
    }

    private <T> T invokeFromCached(T clazz) {
        // Only called after isInCache confirms the key, so the lookup finds a method.
        Method method = mBeanMethodMap.get(clazz.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, clazz);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return clazz;
    }

    private static boolean isInCache(String simpleName) {
        // Keys are simple class names, so two bean classes with the same simple name would share
        // one entry.
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * example : {@code
     * modifySpecifiedField("session", (byte) 0, new NLUrmProtoT());
     *}
     * @param key       字段名
     * @param value     要修改成的目标值
     * @param ipPolling Bean对象
     * @param <T>       泛型
     * @param <K>       泛型
     * @return
     */
    private <T, K> T modifySpecifiedField(String key, K value, T ipPolling) {
        // Wraps the single field in a one-entry map and reuses the multi-field path.
        HashMap<String, K> objectObjectHashMap = new HashMap<>();
        objectObjectHashMap.put(key, value);
        return modifySpecifiedFields(objectObjectHashMap, ipPolling);
    }

    /**
     * @param fieldExcludeMap   HashMap<String, Vs>类型,key为字段名,value为要修改成的目标值
     * @param ipPolling         Bean对象
     * @param <T>               泛型
     * @param <Vs>              泛型
     * @return
     *
     * <br>Example :<br>
    HashMap<String, Integer> objectObjectHashMap = new HashMap<>();
    objectObjectHashMap.put("Q", 0);
    objectObjectHashMap.put("S", 1);
    modifySpecifiedFields(objectObjectHashMap, mIpPollingBean);
    */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldExcludeMap, T ipPolling) {
        try {
            // Reads the current values from the module first, so fields that are not listed keep
            // their device values. Nothing here writes the changed bean back to the module.
            Object beanValueFromDevice = getBeanValueFromDevice(ipPolling);
            Set<String> strings = fieldExcludeMap.keySet();
            for (String key : strings) {
                Field fieldOld = beanValueFromDevice.getClass().getField(key);
                fieldOld.setAccessible(true);
                // Each key must name a public field whose type accepts the given value; a missing
                // field ends the method with null.
                fieldOld.set(beanValueFromDevice, fieldExcludeMap.get(key));
            }
            return ((T) beanValueFromDevice);//We view success or failure based on whether a return value is received.
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

}
