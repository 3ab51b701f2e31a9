/*
 * Runs the UHF RFID reader behind an Android bound service, with one process-wide binder,
 * MyBinder, that keeps at most one reader adapter and forwards tag, inventory and settings calls
 * to it. A connect request runs on a worker thread. It tries candidate adapters in turn, chosen by
 * model name, by the link type code, or by the shape of the address string, and keeps the first
 * one that returns OK_ERR as mUHFAdapter. State changes pass through sendStateChange. It drops the
 * adapter reference on terminal states and posts each state to a background handler thread, which
 * calls the registered listener and sends a broadcast. Settings are written both to
 * UHFSettingService and to the system ScanSettings store, with the caller's binder identity
 * cleared. A battery receiver is registered when inventory starts and unregistered when it stops;
 * it passes the battery temperature to the adapter.
 */
package com.elmeno.uhf.lib.services;

import aidc.uhf.pda.args_comm.NLApisModule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.bcr.IBCRService;
import com.android.server.bcr.IScanSettingsService;
import com.elmeno.uhf.lib.IUHFService;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.nation_rfid.NationRFIDSerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_NetAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf120.NlUrf120_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_NetAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2BleAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionBleUHFAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionUHFAdapter;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.scanner.ScanSettings;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UHFService extends Service {
    private static final String TAG = "NL_UHF/UHFService";
    /**
     * Set by onCreate or getInstance, read by MyBinder.stopService to call stopSelf, and cleared
     * in onDestroy.
     */
    private static UHFService mUHFService;
    /**
     * With a value of 1, the loop in asyncConnect calls doConnect exactly once and never sleeps.
     * After the first try reConnect is 1, and 1 < 1 is false.
     */
    private static final int RE_CONNECT_TIMES = 1;

    static {
        // init the native URM SDK
        NLApisModule.nlUrmSdkInit(null);
    }

    /**
     * Returns the instance that onCreate registered if there is one. Otherwise it builds one
     * around ctx through the private constructor; the framework never attaches that object, so
     * only mContext is set on it.
     */
    public static UHFService getInstance(Context ctx) {
        if (mUHFService == null) {
            mUHFService = new UHFService(ctx);
        }
        return mUHFService;
    }

    private MyBinder myBinder;
    private UHFSettingService mSettingsService;
    private UHFModuleInfo mUHFModuleInfo = null;
    private Context mContext;
    /**
     * Android creates services through a public no-argument constructor; mContext is filled in
     * later by onCreate.
     */
    public UHFService() {
    }

    private UHFService(Context ctx) {
        mContext = ctx;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The lock makes concurrent binds share one object. Because MyBinder is itself a static
        // singleton, every service instance hands out the same binder.
        synchronized (this) {
            if (myBinder == null) {
                myBinder = UHFService.MyBinder.getInstance(mContext);
            }
            return myBinder;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

   @Override
   public void onCreate() {
       super.onCreate();
       // The binder singleton outlives this service object and keeps this context, so the
       // application context is stored rather than the service itself.
       mContext = getApplicationContext();
       mUHFService = this;
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect powers the reader down and clears the persisted address. The MyBinder
        // singleton itself is kept, so a later bind gets the same binder with its adapter lists.
        if (myBinder != null) myBinder.disconnect();
        myBinder = null;
        mUHFService = null;
    }

    /**
     * Binder-side implementation of IUHFService. It owns the candidate adapter lists, the current
     * adapter, the connect state and the handler thread that delivers state changes.
     */
    public static class MyBinder extends IUHFService.Stub {
        private Handler mStateHandler;
        private Context mCtx;
        private UHFSettingService mSettingsService;
        private UHFBaseAdapter mUHFAdapter;  // 只有一个有效连接
        private String mOriginModelName;
        /**
         * Only asyncConnect writes this field: 3 while a connect runs, then 1 on success or 6 on
         * failure. States sent by other paths through sendStateChange do not update it.
         */
        private int mConnectState = -1;
        /**
         * Stays null unless the embedded-service check in initAdapters passes; the serial fallback
         * in doConnectOriginal tests for null before iterating.
         */
        private UHFBaseAdapter[] mUHFNativeAdapterList;
        private UHFBaseAdapter[] mUHFNetWorkAdapterList;
        private UHFBaseAdapter[] mUHFBLEAdapterList;
        private UHFManager.IUHFConnectStateListener mConnectStateListener;
        private static MyBinder mInstance;

        private ResultSender mResultSender;

        private final List<IUHFTagInventoryListener> mClientCallbackList = new ArrayList<>();

        /**
         * Binder construction builds every adapter and starts a thread, so one instance is shared.
         * The ctx of the first caller is kept for its lifetime.
         */
        public static MyBinder getInstance(Context ctx) {
            if (mInstance == null) {
                mInstance = new MyBinder(ctx);
            }
            return mInstance;
        }

        private MyBinder(Context ctx) {
            mCtx = ctx;
            initAdapters();

            // Must run before any connect or disconnect, because sendStateChange posts to the
            // handler created here.
            initOthers();
        }

        private void initOthers() {
            // Listener callbacks and state broadcasts run on this background-priority looper, away
            // from binder threads and the connect worker. The thread is never quit.
            HandlerThread thread = new HandlerThread("StateHandler", Process.THREAD_PRIORITY_BACKGROUND);

            thread.start();
            mStateHandler = new ThirdHandler(thread.getLooper());
        }

        /**
         * 初始化接入层对象
         */
        public void initAdapters(){
            // One settings service and one ResultSender are passed to every adapter. Clearing the
            // settings cache in disconnect therefore affects whichever adapter is used next.
            mSettingsService = new UHFSettingService(mCtx, null);
            mResultSender = new ResultSender(mCtx, mSettingsService);
            List<UHFBaseAdapter> nativeAdapters = new ArrayList<>();
            // When embedded, two native serial adapters and two BLE adapters are prepared.
            // Otherwise there is a single BLE adapter and no native list.
            if (UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                nativeAdapters.add(new NationRFIDSerialAdapter(mCtx, mSettingsService, mResultSender));
                nativeAdapters.add(new SilionUHFAdapter(mCtx, mSettingsService, mResultSender));
                mUHFBLEAdapterList = new UHFBaseAdapter[]{
                        new NLUrm300V2BleAdapter(mCtx, mSettingsService, mResultSender),
                        new SilionBleUHFAdapter(mCtx, mSettingsService, mResultSender),
                };
            } else {
                mUHFBLEAdapterList = new UHFBaseAdapter[]{
                        new NLUrm300V2BleAdapter(mCtx, mSettingsService, mResultSender),
                };
            }
            // An empty native list leaves the field null rather than holding a zero-length array.
            if (nativeAdapters.size() > 0) {
                mUHFNativeAdapterList = nativeAdapters.toArray(new UHFBaseAdapter[nativeAdapters.size()]);
            }
            // Always the same two network adapters, tried in this order for link type 3 or for
            // addresses that look like IPs.
            mUHFNetWorkAdapterList = new UHFBaseAdapter[] {
                    new NlUrf100_NetAdapter(mCtx, mSettingsService, mResultSender),
                    new NlUrf520_NetAdapter(mCtx, mSettingsService, mResultSender),
            };
        }

        /**
         * Returns true unless the device passes the PDA check and the scanner manager, loaded by
         * reflection, reports one of the listed scanner models. Any reflection failure is logged
         * and leaves the result true.
         */
        private boolean canConnectSerialDevice() {
            boolean flag = true;
            if (UHFConstants.isNewlandPDA()) {
                try {
                    Class clzz = Class.forName("com.elmeno.android.scan.ScanManager");
                    Method methodGetInstance = clzz.getMethod("getInstance");
                    // getInstance is static, so the receiver passed to invoke is ignored.
                    Object obj = methodGetInstance.invoke(clzz);
                    Method methodGetSModList = clzz.getMethod("getScannerModelList");
                    List<String> scanModels = (List<String>) methodGetSModList.invoke(obj);
                    if (scanModels != null) {
                        if (scanModels.contains("EX25")
                                || scanModels.contains("EX90")
                                || scanModels.contains("EX90D")
                                || scanModels.contains("EMD20")) {
                            flag = false;
                        }
                    }
                } catch (Exception e) {
                    Log.w("TAG", "Get api verion failed.", e);
                }
            }
            return flag;
        }

        /**
         * The single entry point that the connect worker calls.
         */
        private UHFReader.READER_STATE doConnect(String devOrMacOrIp, int type, String modelName) {
            return doConnectOriginal(devOrMacOrIp, type, modelName);
        }

        /**
         * Tries two model-name shortcuts first, then a fallback chosen by type: 1 serial, 2 BLE, 3
         * network; any other value is inferred from the address. On success it stores the adapter
         * in mUHFAdapter and calls ready() before returning OK_ERR. It returns the state of the
         * last attempt, or UNKNOWN_READER_TYPE if nothing was tried.
         */
        private UHFReader.READER_STATE doConnectOriginal(String devOrMacOrIp, int type, String modelName) {
            UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            boolean done = false;
            // The first shortcut applies only to these four model names and only inside the
            // embedded service. It builds a fresh SilionUHFAdapter rather than reusing the
            // instance from the native list.
            if (!TextUtils.isEmpty(modelName)
                    && ("URM_R2".equals(modelName)
                        || "URM_E7".equals(modelName)
                        || "MODOULE_SIM7100".equals(modelName)
                        || "MODOULE_SLR1200".equals(modelName))
                    && UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                if (!canConnectSerialDevice()) { // 老机型如EX25, EX90不加载此驱动
                    return er;
                }
                // done records that a shortcut was attempted. The fallback below still runs if
                // that attempt did not return OK_ERR.
                done = true;
                SilionUHFAdapter ua = new SilionUHFAdapter(mCtx, mSettingsService, mResultSender);
                er = ua.connect(devOrMacOrIp);
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mUHFAdapter = ua;
                    ua.ready();
                } else {
                    // A failed shortcut adapter is destroyed, because this instance is not kept
                    // anywhere else.
                    ua.destroy();
                }
            }

            // The URM500 shortcut does not depend on the embedded check; its model test is
            // delegated to UHFConstants.isURM500.
            if(!TextUtils.isEmpty(modelName) && UHFConstants.isURM500(modelName)){
                if (!canConnectSerialDevice()) { // 老机型如EX25, EX90不加载此驱动
                    return er;
                }
                done = true;
                NLUrm500APIAdapter ua = new NLUrm500APIAdapter(mCtx, mSettingsService, mResultSender);
                er = ua.connect(devOrMacOrIp);
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mUHFAdapter = ua;
                    ua.ready();
                } else
                    ua.destroy();

            }

            // Reached when no shortcut matched or a shortcut failed. A successful shortcut skips
            // all of the fallback.
            if (!done || (er != UHFReader.READER_STATE.OK_ERR)) {

                if (type == 1) {  //串口
                    // 1.connect current adapter
                    if (!canConnectSerialDevice()) { // 老机型如EX25, EX90不加载此驱动
                        return er;
                    }

                    // A fresh adapter chosen by probing the port's module id is tried first. If it
                    // fails it is disconnected, and the embedded native adapters are tried in list
                    // order.
                    UHFBaseAdapter curAdapter = findNewlandAdapterBySerialPath(devOrMacOrIp);
                    if (curAdapter != null) {
                        er = curAdapter.connect(devOrMacOrIp);
                        Log.w("TAG", "connect curAdapter:" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = curAdapter;
                            curAdapter.ready();
                            return er;
                        } else {
                            curAdapter.disconnect();
                        }
                    }
                    // 2.try native adapters
                    if (mUHFNativeAdapterList == null) return er;
                    // Each failed native adapter is disconnected before the next is tried. er ends
                    // up as the result of the last one.
                    for (UHFBaseAdapter na : mUHFNativeAdapterList) {
                        er = na.connect(devOrMacOrIp);
                        Log.w("TAG", na.getClass().getSimpleName() + ", connect nativeAdapter:" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = na;
                            na.ready();
                            return er;
                        }
                        na.disconnect();
                    }
                } else if (type == 3) { // wlan

                    // Network adapters are tried in list order. A failing one is not disconnected,
                    // and er keeps the last failure.
                    for (UHFBaseAdapter adp : mUHFNetWorkAdapterList) {
                        er = adp.connect(devOrMacOrIp);
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = adp;
                            adp.ready();
                            return er;
                        }
                    }
                } else if (type == 2) { // ble
                    // BLE adapters are tried in list order, the same way as the network branch.
                    for (UHFBaseAdapter adp : mUHFBLEAdapterList) {
                        er = adp.connect(devOrMacOrIp);
                        Log.w("TAG", "bleAdapter:" + adp.getClass().getSimpleName() + ", er:" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = adp;
                            adp.ready();
                            return er;
                        }
                    }
                } else {

                    // When the type is unknown, a MAC-shaped string goes to the BLE adapters and
                    // an IP-shaped string to the network adapters. Anything else is treated as a
                    // serial device path, possibly with a ":baud" suffix.
                    boolean isMac = UHFConstants.strIsMac(devOrMacOrIp);
                    boolean isIpAddr = UHFConstants.strIsIP(devOrMacOrIp);

                    // 仅针对未指定有效type值的情况做补充处理
                    if (isMac) { //mac
                        for (UHFBaseAdapter adp : mUHFBLEAdapterList) {
                            er = adp.connect(devOrMacOrIp);
                            Log.w("TAG", adp.getClass().getSimpleName() + ", er:" + er.name());
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = adp;
                                adp.ready();
                                return er;
                            }
                        }
                    } else if (isIpAddr) { // ip
                        for (UHFBaseAdapter adp : mUHFNetWorkAdapterList) {
                            er = adp.connect(devOrMacOrIp);
                            Log.w("TAG", adp.getClass().getSimpleName() + ", er:" + er.name());
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = adp;
                                adp.ready();
                                return er;
                            }
                        }
                    } else { // DEV

                        // 1.connect current adapter
                        if (!canConnectSerialDevice()) { // 老机型如EX25, EX90不加载此驱动
                            return er;
                        }
                        // Same probe-then-native sequence as type 1, including the scanner-model
                        // check just above.
                        UHFBaseAdapter curAdapter = findNewlandAdapterBySerialPath(devOrMacOrIp);
                        if (curAdapter != null) {
                            er = curAdapter.connect(devOrMacOrIp);
                            Log.w("TAG", "connect curAdapter:" + er.name());
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = curAdapter;
                                curAdapter.ready();
                                return er;
                            } else {
                                curAdapter.disconnect();
                            }
                        }
                        // 2.try native adapters
                        if (mUHFNativeAdapterList == null) return er;
                        for (UHFBaseAdapter na : mUHFNativeAdapterList) {
                            er = na.connect(devOrMacOrIp);
                            Log.w("TAG", na.getClass().getSimpleName() + ", connect nativeAdapter:" + er.name());
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = na;
                                na.ready();
                                return er;
                            }
                            na.disconnect();
                        }
                    }
                }
            }
            // Reached only when every attempt failed or none was made.
            return er;
        }

        /**
         * Takes the part before the first ':' as the device path and asks the native SDK for the
         * module id on it. It maps that id to a new adapter instance, as the inline comments show.
         * An unknown id or any exception gives null.
         */
        private UHFBaseAdapter findNewlandAdapterBySerialPath(String devOrMacOrIp) {
            UHFBaseAdapter curAdapter = null;
            NLApisModule mNlUrmApiModule;
            try {
                String dv = devOrMacOrIp.split(":")[0];// /dev/ttyS3:115200
                int modID = NLApisModule.nlUrmFetchUartModuleID(dv);
                if (modID == 0) { // URM500
                    curAdapter = new NLUrm500APIAdapter(mCtx, mSettingsService, mResultSender);
                    return curAdapter;
                }
                if (modID == 1) { // URM 300 V2
                    curAdapter = new NLUrm300V2SerialAdapter(mCtx, mSettingsService, mResultSender);
                    return curAdapter;
                }
                if (modID == 2 || modID == 8) { // URF 520
                    curAdapter = new NlUrf520_SerialAdapter(mCtx, mSettingsService, mResultSender);
                    return curAdapter;
                }
                if (modID == 3) { // URF 100
                    curAdapter = new NlUrf100_SerialAdapter(mCtx, mSettingsService, mResultSender);
                    return curAdapter;
                }
                if (modID == 7) { // URF 120
                    curAdapter = new NlUrf120_SerialAdapter(mCtx, mSettingsService, mResultSender);
                    return curAdapter;
                }
            } catch (Exception e) {
            } finally {
                // The finally block also runs on each early return, so the native module is closed
                // after every probe, before the caller connects the returned adapter.
                mNlUrmApiModule = new NLApisModule();
                mNlUrmApiModule.nlUrmClose();
            }
            return null;
        }

        /**
         * The listener is replaced on every call, even when already connected. If connected, it
         * just reports state 1. If a connect is already running (state 3), it repeats 3 and
         * returns. Otherwise it marks 3 and starts a worker thread. The lock covers only this
         * decision, not the connect itself.
         */
        public void asyncConnect(final String devOrMacOrIp,
                                 final int type,
                                 final String modelName,
                                 UHFManager.IUHFConnectStateListener l) {
            synchronized (this) {
                Log.w(TAG, "asyncConnect(), listener:=" + l);
                mConnectStateListener = l;

                if (isConnected() == false) {
                    // mConnectState goes back to 1 or 6 only when the worker finishes, so
                    // overlapping calls cannot start a second worker.
                    if (mConnectState == 3) { // connecting
                        sendStateChange(3);
                        return;
                    }
                    mConnectState = 3;
                    sendStateChange(mConnectState);

                    new Thread(() -> {
                        // Power is switched on before any attempt and switched off again only if
                        // every attempt fails.
                        PowerSwitch.powerOn();
                        int reConnect = 0;
                        int retryMs = 500; // ms
                        UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
                        while (er != UHFReader.READER_STATE.OK_ERR && reConnect < RE_CONNECT_TIMES) {
                            er = doConnect(devOrMacOrIp, type, modelName);
                            reConnect++;
                            if (er != UHFReader.READER_STATE.OK_ERR && reConnect < RE_CONNECT_TIMES) {
                                try {
                                    Thread.sleep(retryMs);
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            // Read once into a local because sendStateChange, called from other
                            // threads, can set the field to null.
                            UHFBaseAdapter cur = mUHFAdapter;
                            if (cur != null) {
                                // Adapter-reported state changes are wired in only after a
                                // successful connect and then go through sendStateChange.
                                cur.setOnUHFDeviceStateChangeListener(mOnUHFStateChangeListener);
                                // Cached for getUHFDeviceModel, which maps this name through
                                // UHFConstants.mModelNameMap.
                                mOriginModelName = cur.getUHFDeviceModel();
                            }
                            try {
                                // Records the connected address in a persistent system property,
                                // which disconnect sets back to empty. A failed write is
                                // swallowed, so the connect still counts as successful.
                                SystemProperties.set("persist.sys.uhf.devOrMacOrIp", devOrMacOrIp);
                                Log.d(TAG, "asyncConnect(), set 'persist.sys.uhf.devOrMacOrIp=\"" + devOrMacOrIp + "\"'");
                            } catch (Exception e) {
                            }
                        } else {
                            PowerSwitch.powerOff();
                        }

                        // 1: idle, 6: connecting error
                        mConnectState = er == UHFReader.READER_STATE.OK_ERR ? 1 : 6;
                        // State 6 makes sendStateChange drop mUHFAdapter, so a failed connect
                        // never leaves a half-set adapter in place.
                        sendStateChange(mConnectState);

                        // Used only to build the log line below.
                        String adp = "";
                        UHFBaseAdapter last = mUHFAdapter;
                        if (last != null) {
                            adp = last.getClass().getSimpleName();
                        }
                        String err = er.name();

                        String msg = "Connected adapter:=[" + adp + "], er:=[" + err + "]";
                        Log.w(TAG, msg);
                    }).start();

                } else {
                    sendStateChange(1);
                }
            }
        }

        /**
         * Adapter-originated states use the same path as local ones, so a 2, 6 or 17 from the
         * adapter also drops the reference.
         */
        private IOnUHFDeviceStateChangeListener mOnUHFStateChangeListener =
                new IOnUHFDeviceStateChangeListener() {
                    @Override
                    public void onUHFStateChanged(UHFBaseAdapter adapter, int state) {
                        sendStateChange(state);
                    }
                };

        /**
         * Drops the adapter reference on the states named below without calling disconnect on it.
         * Then it queues the state for the handler thread, so the listener and the broadcast
         * receive states one at a time, in the order they were posted.
         */
        private void sendStateChange(int state) {
            String stateName = UHFConstants.getUHFStateNameById(state);
            Log.d(TAG, "state:= " + stateName);

            // 2: disconnecting, 6: connecting error, 17: device lost
            if (state == 2
                    || state == 6
                    || state == 17) {
                if (mUHFAdapter != null) {
                    mUHFAdapter = null;
                }
            }

            // The state travels in arg1; MSG_SEND_CONNECT_STATE is the only message type handled.
            Message.obtain(mStateHandler, ThirdHandler.MSG_SEND_CONNECT_STATE, state, 0).sendToTarget();
        }

        /**
         * An inner (non-static) class, so it reads the binder's current listener and context when
         * each message is handled.
         */
        public class ThirdHandler extends Handler {
            public static final int MSG_SEND_CONNECT_STATE = 1;

            public ThirdHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_CONNECT_STATE: {
                        int state = msg.arg1;
                        // Read when the message is handled, so a state posted before asyncConnect
                        // swapped the listener goes to the new listener.
                        UHFManager.IUHFConnectStateListener l = mConnectStateListener;
                        if (l != null) l.onConnectStateChange(state);
                        // Sent for every state whether or not a listener is set; the state is in
                        // the "uhf_state" int extra.
                        Intent intent = new Intent("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX");
                        intent.putExtra("uhf_state", state);
                        mCtx.sendBroadcast(intent);
                    }
                    break;
                }
            }
        }

        /**
         * Turns off result sending first, whatever the outcome. When not connected it returns
         * OK_ERR right away, without switching power off or clearing the cache and property.
         * Otherwise it disconnects the adapter and, on OK_ERR, clears it and reports state 2.
         */
        public UHFReader.READER_STATE disconnect() {
            synchronized (this) {
                mResultSender.disableSender();
                if (!isConnected()) {
                    return UHFReader.READER_STATE.OK_ERR;
                }
                UHFReader.READER_STATE er = mUHFAdapter == null ? UHFReader.READER_STATE.UNKNOWN_READER_TYPE : mUHFAdapter.disconnect();
                Log.i(TAG, "disconnect UHF , er:" + er.name());
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mUHFAdapter = null;
                    sendStateChange(2);
                } else {
                    // 连接前处于断开连接状态，找不到有效的adapter
                    if (mUHFAdapter == null) {
                        er = UHFReader.READER_STATE.OK_ERR;
                    }
                }

                // Power-off, the settings cache clear and the property reset happen only on
                // success or when no adapter was present. A failed adapter disconnect leaves them
                // untouched.
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    PowerSwitch.powerOff();
                    mSettingsService.clearSettingCache();
                    try {
                        SystemProperties.set("persist.sys.uhf.devOrMacOrIp", "");
                    } catch (Exception e) {
                    }
                }
                return er;
            }
        }

        /**
         * Destroys the adapter without sending any state, then stops the service. The onDestroy
         * that follows calls disconnect, which finds no adapter and returns early, so
         * PowerSwitch.powerOff is not called on this path.
         */
        @Override
        public void stopService() {
            if(mUHFAdapter!=null)
               mUHFAdapter.destroy();
            mUHFAdapter=null;
            if(UHFService.mUHFService != null) {
                UHFService.mUHFService.stopSelf();
            }
        }

        /**
         * True only if an adapter is held and that adapter itself reports being connected.
         */
        public boolean isConnected() {
            synchronized (this) {
                return mUHFAdapter == null ? false : mUHFAdapter.isConnected();
            }
        }

        /**
         * Arguments are passed to the adapter unchanged; returns null when no adapter is held.
         */
        @Override
        public byte[] GetTagData(int mem, int wordPtr, int Cnt, String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return adp==null?null:adp.GetTagData(mem,wordPtr,Cnt,accesspwd);
            }
        }

        @Override
        public  byte[] GetTagDataByAnt(int ant,int mem, int wordPtr, int Cnt, String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return adp==null?null:adp.GetTagDataByAnt(ant,mem,wordPtr,Cnt,accesspwd);
            }
        }

        /**
         * Runs without the binder lock but reads the field once, so a concurrent clear cannot null
         * it between the check and the call. With no adapter it returns the value of
         * CMD_FAILED_ERR.
         */
        @Override
        public  int writeTagData(int mem, int wordPtr, byte[] data, String accesspwd) {
            UHFBaseAdapter adp = mUHFAdapter;
            return adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR.value():adp.writeTagData(mem,wordPtr,data,accesspwd).value();
        }

        /**
         * Same pattern as writeTagData, with the antenna index passed through.
         */
        @Override
        public  int writeTagDataByAnt(int ant, int mem, int wordPtr, byte[] data, String accesspwd) {
            UHFBaseAdapter adp = mUHFAdapter;
            return adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR.value():adp.writeTagDataByAnt(ant, mem, wordPtr, data, accesspwd).value();
        }

        /**
         * Same pattern; the EPC bytes and password go to the adapter unchanged.
         */
        @Override
        public int	writeTagEpcEx(byte[] epc, String accesspwd) {
            UHFBaseAdapter adp = mUHFAdapter;
            return adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR.value():adp.writeTagEpcEx(epc,accesspwd).value();
        }

        @Override
        public int 	writeTagEpcExByAnt(int ant, byte[] epc, String accesspwd) {
            UHFBaseAdapter adp = mUHFAdapter;
            return adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR.value():adp.writeTagEpcExByAnt(ant,epc,accesspwd).value();
        }

        /**
         * Runs under the binder lock; gives the value of CMD_FAILED_ERR when no adapter is held.
         */
        @Override
        public int 	LockTag(int LockSet, int LockType, String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return (adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR:adp.LockTag(LockSet,LockType,accesspwd)).value();
            }
        }

        @Override
        public int 	LockTagByAnt(int ant, int LockSet, int LockType, String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return (adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR:adp.LockTagByAnt(ant,LockSet,LockType,accesspwd)).value();
            }
        }

        /**
         * Runs under the binder lock; gives the value of CMD_FAILED_ERR when no adapter is held.
         */
        @Override
        public int 	destroyTag(String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return (adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR:adp.destroyTag(accesspwd)).value();
            }
        }

        @Override
        public int 	destroyTagByAnt(int ant, String accesspwd) {
            synchronized (this) {
                UHFBaseAdapter adp = mUHFAdapter;
                return (adp==null?UHFReader.READER_STATE.CMD_FAILED_ERR:adp.destroyTagByAnt(ant,accesspwd)).value();
            }
        }


        /**
         * Enables the result sender before starting. If the adapter is already in inventory it
         * returns OK_ERR without reporting state 4 again. Without an adapter it returns the value
         * of UNKNOWN_READER_TYPE and registers no receiver.
         */
        @Override
        public int startTagInventory() {
            synchronized (this) {
                UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
                if (mUHFAdapter != null) {
                    mResultSender.enableSender();
                    if (!mUHFAdapter.isInInventory()) {
                        er = mUHFAdapter.startTagInventory();
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            sendStateChange(4); // in inventory
                        }
                    } else {
                        er = UHFReader.READER_STATE.OK_ERR;
                    }
                }
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    // The battery receiver is registered on every OK_ERR, including when inventory
                    // was already running.
                    registerBatteryStateReceiver();
                }
                return er.value();
            }
        }

        /**
         * Accepted for the interface and ignored; the link type is given on each connect instead.
         */
        @Override
        public void setUHFType(final int type) {
        }

        @Override
        public int stopTagInventory() {
            // Unregistered first, whatever happens next. The helper swallows the exception thrown
            // when the receiver was not registered.
            unRegisterBatteryStateReceiver();

            UHFReader.READER_STATE er = mUHFAdapter == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR
                    : mUHFAdapter.stopTagInventory();
            Log.e("TAG", "e:" + er.name());
            // The sender is disabled and state 5 is reported only when the adapter confirms the
            // stop.
            if(er == UHFReader.READER_STATE.OK_ERR) {
                mResultSender.disableSender();
                sendStateChange(5); // inventory stopped
            }

            return er.value();
        }

        @Override
        public boolean isInInventory() {
            return mUHFAdapter == null ? false : mUHFAdapter.isInInventory();
        }

        /**
         * Listeners go to the adapter held right now. With no adapter the call does nothing, so
         * register after the connect reports success.
         */
        @Override
        public void registerTagInventoryListener(IUHFTagInventoryListener l) {
            if(mUHFAdapter !=null)
                mUHFAdapter.registerTagInventoryListener(l);
        }

        @Override
        public void unRegisterTagInventoryListener(IUHFTagInventoryListener l) {
            if(mUHFAdapter !=null)
                mUHFAdapter.unRegisterTagInventoryListener(l);
        }

        /**
         * "trigger_mode" keys go to setTrigger: "on" means sValue equals the string form of
         * VALUE_TRIGGER_ON, and a false result maps to INVALID_PARA. Every other key is stored
         * through the settings service.
         */
        @Override
        public int setParam(String pMainKey, String pNewKey, String sValue) throws RemoteException {
            synchronized (this) {
            Log.d(TAG, "pKey:" + pMainKey + ",pN:" + pNewKey + ",sV:" + sValue);
            if("trigger_mode".equals(pMainKey)) {
                boolean on = String.valueOf(ScanSettings.Global.VALUE_TRIGGER_ON).equals(sValue);
                boolean ok = setTrigger(pNewKey, on);
                return (ok ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.INVALID_PARA).value();
            } else {
                return (mSettingsService == null ? UHFReader.READER_STATE.CMD_FAILED_ERR
                        : mSettingsService.setParam(pMainKey, pNewKey, sValue)).value();
            }
        }
        }

        @Override
        public String getParam(String pMainKey, String pNewKey, String sValue) {
            // Trigger keys are answered from isTriggerOn as "1" or "0", not from the settings
            // service.
            if("trigger_mode".equals(pMainKey)) {
                return isTriggerOn(pNewKey) ? "1" : "0";
            }
            return mSettingsService == null ? null : mSettingsService.getParam(pMainKey, pNewKey, sValue);
        }

        @Override
        public Map<String, Object> getAllParams() {
            return mSettingsService == null ? null : mSettingsService.getAllSettings();
        }

        /**
         * On the PDA it resets the four trigger keys to off, prompt sound to 1 and vibrate to 0,
         * and the result is the last write. If an adapter is held, its own restore result replaces
         * that value.
         */
        @Override
        public boolean restoreDefaultSettings() {
            Binder.clearCallingIdentity();
            boolean suc = false;
            if (UHFConstants.isNewlandPDA()) {
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_main", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_left", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_right", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_black", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", 1);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", 0);
            }
            if(mUHFAdapter != null)
               suc = mUHFAdapter.restoreDefaultSettings();
            return suc;
        }

        /**
         * Saves the flag to the settings service as "true" or "false" and to the global store as 1
         * or 0. The return value reflects only the settings-service write.
         */
        @Override
        public boolean setPromptLEDEnable(boolean enable) {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            String s = String.valueOf(enable);
            UHFReader.READER_STATE er = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_LED", s);
            ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_led", enable ? 1 : 0);

            Binder.restoreCallingIdentity(idt);
            return er == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * Same two writes as the LED setter, for the vibrate prompt; only the settings-service
         * result is returned.
         */
        @Override
        public boolean setPromptVibrateEnable(boolean enable) {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            String s = String.valueOf(enable);
            UHFReader.READER_STATE er = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_VIBRATE", s);
            ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", enable ? 1 : 0);

            Binder.restoreCallingIdentity(idt);
            return er == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * Same two writes as the LED setter, for the sound prompt; only the settings-service
         * result is returned.
         */
        @Override
        public boolean setPromptSoundEnable(boolean enable) {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            String s = String.valueOf(enable);
            UHFReader.READER_STATE er = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", s);
            ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", enable ? 1 : 0);

            Binder.restoreCallingIdentity(idt);
            return er == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * Reads the settings service first, where "-1" marks a missing value, and then falls back
         * to the global store with a default of 0. A stored "true" gives 1 and "false" gives 0;
         * other strings are parsed as integers. Any exception, including an unparsable string,
         * gives false.
         */
        @Override
        public boolean isPromptLEDEnable() {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            boolean ok = false;
            try {
                String s = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_LED", "-1");
                int v = -1;
                if ("-1".equals(s)) { // 参数丢失重新获取
                    Class.forName("com.elmeno.android.scan.ScanSettings");
                    v = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_led", 0);
                } else {
                    v = "true".equals(s) ? 1 : "false".equals(s) ? 0 : Integer.parseInt(s);
                }
                ok = v == 1;
            } catch (Exception e) {
            }

            Binder.restoreCallingIdentity(idt);
            return ok;
        }

        /**
         * Reads the global store first and consults the settings service only when the global
         * value is -1. If both are unset or parsing throws, v stays -1, which counts as off.
         */
        @Override
        public boolean isPromptVibrateEnable() {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            int v = -1;
            try {
                Class.forName("com.elmeno.android.scan.ScanSettings");
                v = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", -1);
                if (v == -1) {
                    String s = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_VIBRATE", "-1");
                    v = Integer.parseInt(s);
                }
            } catch (Exception e) {
            }

            Binder.restoreCallingIdentity(idt);
            // unset means off
            return (v == -1 ? 0 : v) == 1;
        }

        /**
         * Same lookup order as the vibrate check, but unset (-1) counts as on. For example, both
         * sources missing gives 1 and returns true.
         */
        @Override
        public boolean isPromptSoundEnable() {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            int v = -1;
            try {
                Class.forName("com.elmeno.android.scan.ScanSettings");
                v = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", -1);
                if (v == -1) {
                    String s = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", "-1");
                    v = Integer.parseInt(s);
                }
            } catch (Exception e) {
            }

            Binder.restoreCallingIdentity(idt);
            // unset means on
            return (v == -1 ? 1 : v) == 1;
        }

        /**
         * Answers true when the global int for pKey equals VALUE_TRIGGER_ON, or when that key's
         * comma-separated function list contains "uhf". For example, a main-key list of "scan,uhf"
         * splits into two items and turns the main trigger on. Only the four listed pKey names can
         * pass this first test; any other name depends on the local trigger_mode fallback.
         */
        @Override
        public boolean isTriggerOn(String pKey) {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            String mainTriggerBindKeyValue = "";
            String leftTriggerBindKeyValue = "";
            String rightTriggerBindKeyValue = "";
            String backKeyTriggerBindKeyValue = "";
            String functionKey1 = "";
            String leftFunctionKey2 = "";
            String rightFunctionKey3 = "";
            String backFunctionKey4 = "";
            // If the cache is null or empty, every binding string stays "", and "".split(",")
            // gives a single empty item that never matches "uhf".
            Map funciontKeyCache = ScanSettings.getCache();
            if (funciontKeyCache != null && funciontKeyCache.size() > 0) {
                functionKey1 = (String) funciontKeyCache.get(ScanSettings.Global.TRIGGER_MODE_MAIN);
                if (TextUtils.isDigitsOnly(functionKey1)) {
                    Integer.parseInt(functionKey1);
                }
                leftFunctionKey2 = (String) funciontKeyCache.get(ScanSettings.Global.TRIGGER_MODE_LEFT);
                if (TextUtils.isDigitsOnly(leftFunctionKey2)) {
                    Integer.parseInt(leftFunctionKey2);
                }
                rightFunctionKey3 = (String) funciontKeyCache.get(ScanSettings.Global.TRIGGER_MODE_RIGHT);
                if (TextUtils.isDigitsOnly(rightFunctionKey3)) {
                    Integer.parseInt(rightFunctionKey3);
                }
                backFunctionKey4 = (String) funciontKeyCache.get(ScanSettings.Global.TRIGGER_MODE_BACK);
                if (TextUtils.isDigitsOnly(backFunctionKey4)) {
                    Integer.parseInt(backFunctionKey4);
                }

                // 各按键绑定的功能列表，以逗号分隔
                mainTriggerBindKeyValue = (String) funciontKeyCache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN);
                rightTriggerBindKeyValue = (String) funciontKeyCache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT);
                leftTriggerBindKeyValue = (String) funciontKeyCache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT);
                backKeyTriggerBindKeyValue = (String) funciontKeyCache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK);

                // Missing bindings become "" so the split calls below cannot hit a null.
                mainTriggerBindKeyValue = TextUtils.isEmpty(mainTriggerBindKeyValue) ? "" : mainTriggerBindKeyValue;
                rightTriggerBindKeyValue = TextUtils.isEmpty(rightTriggerBindKeyValue) ? "" : rightTriggerBindKeyValue;
                leftTriggerBindKeyValue = TextUtils.isEmpty(leftTriggerBindKeyValue) ? "" : leftTriggerBindKeyValue;
                backKeyTriggerBindKeyValue = TextUtils.isEmpty(backKeyTriggerBindKeyValue) ? "" : backKeyTriggerBindKeyValue;
            }

            List<String> mainKeyList = Arrays.asList(mainTriggerBindKeyValue.split(","));
            List<String> leftKeyList = Arrays.asList(leftTriggerBindKeyValue.split(","));
            List<String> rightKyList = Arrays.asList(rightTriggerBindKeyValue.split(","));
            List<String> backKeyList = Arrays.asList(backKeyTriggerBindKeyValue.split(","));

            // A key that is absent from the global store reads as VALUE_TRIGGER_OFF.
            int value = ScanSettings.Global.getInt(mCtx.getContentResolver(), pKey, ScanSettings.Global.VALUE_TRIGGER_OFF);
            boolean on = false;
            if ("uhf_trigger_mode_main".equals(pKey) && (value == ScanSettings.Global.VALUE_TRIGGER_ON || mainKeyList.contains("uhf"))) {
                on = true;
            }
            if ("uhf_trigger_mode_left".equals(pKey) && (value == ScanSettings.Global.VALUE_TRIGGER_ON || leftKeyList.contains("uhf"))) {
                on = true;
            }
            if ("uhf_trigger_mode_right".equals(pKey) && (value == ScanSettings.Global.VALUE_TRIGGER_ON || rightKyList.contains("uhf"))) {
                on = true;
            }
            if ("uhf_trigger_mode_black".equals(pKey) && (value == ScanSettings.Global.VALUE_TRIGGER_ON || backKeyList.contains("uhf"))) {
                on = true;
            }
            boolean on2 = false;
            if (!on) { // 回退到本地保存的触发配置
                String s = mSettingsService.getParam("trigger_mode", pKey, String.valueOf(ScanSettings.Global.VALUE_TRIGGER_OFF));
                on2 = String.valueOf(ScanSettings.Global.VALUE_TRIGGER_ON).equals(s);
            }

            Binder.restoreCallingIdentity(idt);
            return on || on2;
        }

        /**
         * Always saves the flag locally first. It then looks up the system scan settings service
         * through "bcr_service" and reflection. If that service is found, it adds or removes the
         * "uhf" function on the matching key binding and writes the global int. The return value
         * is the result of that global write.
         */
        @Override
        public boolean setTrigger(String pKey, boolean on) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            IScanSettingsService iScanSettingsService = null;
            try {
                IBCRService bcr = IBCRService.Stub.asInterface(ServiceManager.getService("bcr_service"));
                if (bcr != null) {
                    // getMethod throws NoSuchMethodException instead of returning null. The catch
                    // below swallows it and leaves iScanSettingsService null, which leads to the
                    // local-only path.
                    Method method = bcr.getClass().getMethod("getScanSettingsService");
                    if (method != null) {
                        iScanSettingsService = IScanSettingsService.Stub.asInterface((IBinder) method.invoke(bcr));
                    }
                }
            } catch (Exception e) {

            }

            // Saved before any remote call, so the local fallback in isTriggerOn has the value
            // even when the remote steps are skipped.
            UHFReader.READER_STATE suc = mSettingsService.setParam("trigger_mode", pKey, on ? "1" : "0");

            // bcr_service不可用时只保存本地配置
             if (iScanSettingsService == null) {
                 Binder.restoreCallingIdentity(idt);
                 return suc == UHFReader.READER_STATE.OK_ERR;
             }

          // Only these four pKey names map to a key binding. Any other name skips the binding
          // changes but still gets the global write below.
          if ("uhf_trigger_mode_main".equals(pKey)) {
              if (on) {
                  iScanSettingsService.addTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN, "uhf");
              } else {
                  iScanSettingsService.removeTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN, "uhf");
              }
          }

          if ("uhf_trigger_mode_left".equals(pKey)) {
              if (on) {
                  iScanSettingsService.addTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT, "uhf");
              } else {
                  iScanSettingsService.removeTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT, "uhf");
              }
          }

          if ("uhf_trigger_mode_right".equals(pKey)) {
              if (on) {
                  iScanSettingsService.addTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT, "uhf");
              } else {
                  iScanSettingsService.removeTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT, "uhf");
              }
          }

          if ("uhf_trigger_mode_black".equals(pKey)) {
              if (on) {
                  iScanSettingsService.addTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK, "uhf");
              } else {
                  iScanSettingsService.removeTriggerFunction("",
                          com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK, "uhf");
              }
          }

            boolean putOk = ScanSettings.Global.putInt(mCtx.getContentResolver(), pKey,
                    on ? ScanSettings.Global.VALUE_TRIGGER_ON : ScanSettings.Global.VALUE_TRIGGER_OFF);

            Binder.restoreCallingIdentity(idt);
            return putOk;
        }

        /**
         * The mode is stored only in the settings service, as a decimal string, without any range
         * check.
         */
        @Override
        public boolean setOutputMode(int mode) {
            if (!UHFConstants.isNewlandPDA()) return false;
            long idt = Binder.clearCallingIdentity();

            UHFReader.READER_STATE ok = mSettingsService.setParam("output_mode", "uhf_output_mode", String.valueOf(mode));

            Binder.restoreCallingIdentity(idt);
            return ok == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * Returns -1 when the device fails the PDA check. If the settings service returns "-1",
         * the global store is read with a default of 1. A parse failure or missing class keeps the
         * initial 1.
         */
        @Override
        public int getOutputMode() {
            if (!UHFConstants.isNewlandPDA()) return -1;
            long idt = Binder.clearCallingIdentity();
            int mode = 1;
            try {
                String s = mSettingsService.getParam("output_mode", "uhf_output_mode", "-1");
                if ("-1".equals(s)) { // 桌面配置的参数丢失重新获取
                    Class.forName("com.elmeno.android.scan.ScanSettings");
                    mode = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_output_mode", 1);
                } else {
                    mode = Integer.parseInt(s);
                }
            } catch (Exception e) {
            }
            Binder.restoreCallingIdentity(idt);
            return mode;
        }

        /**
         * Powering off is the same as a full disconnect, including power-off of the switch, the
         * cache clear and the property reset.
         */
        @Override
        public int powerOff() {
            return disconnect().value();
        }

        @Override
        public boolean isPowerOn() {
            return isConnected();
        }

        /**
         * Does not switch anything on: returns OK_ERR only if an adapter is already held and
         * connected, otherwise CMD_FAILED_ERR.
         */
        @Override
        public int powerOn() {
            return mUHFAdapter!=null? (mUHFAdapter.isConnected()?UHFReader.READER_STATE.OK_ERR.value():UHFReader.READER_STATE.CMD_FAILED_ERR.value()):
                    UHFReader.READER_STATE.CMD_FAILED_ERR.value();
        }

        /**
         * False when no adapter is held; otherwise the adapter's own answer.
         */
        @Override
        public boolean isDeviceAvailable() {
            return mUHFAdapter == null ? false : mUHFAdapter.isDeviceAvailable();
        }

        /**
         * Asks the adapter on every call; returns null when no adapter is held.
         */
        @Override
        public UHFModuleInfo loadUHFModule() {
            return mUHFAdapter == null ? null : mUHFAdapter.loadModuleInfo();
        }

        /**
         * Same call as loadUHFModule; no result is cached in this class.
         */
        @Override
        public UHFModuleInfo getUHFModuleInfo() {
            return mUHFAdapter == null ? null : mUHFAdapter.loadModuleInfo();
        }

        /**
         * Returns null when not connected. Otherwise it maps the model name cached at connect
         * through mModelNameMap, and falls back to asking the adapter when both the mapping and
         * the cached name give null.
         */
        @Override
        public String getUHFDeviceModel() {
            if (!isConnected()) {
                boolean loaded = isConnected();
                return null;
            }

            String newModelName;
            if (UHFConstants.mModelNameMap.containsKey(mOriginModelName)) {
                newModelName = UHFConstants.mModelNameMap.get(mOriginModelName);
            } else {
                newModelName = mOriginModelName;
            }
            newModelName = (newModelName == null ? mUHFAdapter.getUHFDeviceModel() : newModelName);
            return newModelName;
        }

        /**
         * Reads the field once into a local; returns null when no adapter is held.
         */
        public ConnectionInfo getConnectionInfo() {
            UHFBaseAdapter adp = mUHFAdapter;
            if (adp != null) {
                return adp.getConnectionInfo();
            }
            return null;
        }


        /**
         * Acts only on battery broadcasts while connected. The temperature extra is in tenths of a
         * degree Celsius, so an integer divide by 10 turns 356 into 35 before it is passed to the
         * adapter.
         */
        private BroadcastReceiver mBatteryStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) && isConnected()) {
                    long idt = Binder.clearCallingIdentity();
                    int status = intent.getIntExtra("status", -1);
                    int plugged = intent.getIntExtra("plugged", -1);
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    int temperature = intent.getIntExtra("temperature", 0) / 10;
                    setBatteryTemperature(temperature);
                    Binder.restoreCallingIdentity(idt);
                }
            }
        };

        private void registerBatteryStateReceiver() {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current battery state at once. Any registration error is swallowed.
                mCtx.registerReceiver(mBatteryStateReceiver, intentFilter);
            } catch (Exception e) {
            }
        }

        private void unRegisterBatteryStateReceiver() {
            try {
                mCtx.unregisterReceiver(mBatteryStateReceiver);
            } catch (Exception e) {
            }
        }

        /**
         * Does nothing when no adapter is held; otherwise passes the whole-degree value on.
         */
        public void setBatteryTemperature(int t) {
            if(mUHFAdapter != null)
                mUHFAdapter.setBatteryTemperature(t);
        }
    }
}
