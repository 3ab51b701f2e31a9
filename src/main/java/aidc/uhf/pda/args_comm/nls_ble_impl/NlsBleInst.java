/*
 * Manages one Bluetooth LE link to a remote device through static state. urmRemoteBLEConnect
 * checks the address, bonds if needed and opens a GATT connection whose callbacks feed one state
 * reporter, onBleConnStateChanged. That reporter posts each new state to the UI handler, and on
 * CONNECTED_AND_PAIRED it starts a message chain on a background HandlerThread that negotiates MTU
 * and PHY and enables two notification channels. A watchdog thread then turns
 * CONNECTED_AND_INITING into a second chain that works through NLApisModule and ends in
 * CONNECTED_AND_READY, and it also times out stuck states. Incoming notification frames are
 * checked and handed to the module, urmSendCtrl and urmSendData block until the write callback
 * answers, and ending states close the module and release the GATT link.
 */
package aidc.uhf.pda.args_comm.nls_ble_impl;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.pub_utils.LogSdk;
import aidc.uhf.pda.args_comm.pub_utils.PubUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NlsBleInst {
    /**
     * Device states, sent as the one-byte payload of DTURM_BT_DEV_CONNECTION events.
     * onBleConnStateChanged treats INVALID, DISCONNECTED, BLE_NOT_ENABLED and
     * ERROR_MAC_ADDRESS_FORMAT as ending states that tear the link down, while CLOSED is only
     * reported.
     */
    public static final byte BLEDEV_STATE_BLE_NOT_ENABLED = 0x71/*113*/;
    public static final byte BLEDEV_STATE_CLOSED = 0x66;
    public static final byte BLEDEV_STATE_CONNECTED_AND_INITING = 0x68;
    public static final byte BLEDEV_STATE_CONNECTED_AND_PAIRED = 0x64;
    public static final byte BLEDEV_STATE_CONNECTED_AND_READY = 0x65;
    public static final byte BLEDEV_STATE_CONNECTED_NOT_READY = 0x63;
    public static final byte BLEDEV_STATE_CONNECTING = 0x62;
    public static final byte BLEDEV_STATE_DISCONNECTED = 0x61;
    public static final byte BLEDEV_STATE_ERROR_MAC_ADDRESS_FORMAT = 0x72;
    public static final byte BLEDEV_STATE_INVALID = 0x67;
    public static final byte BLEDEV_STATE_NONE = 0x60;
    /**
     * Event codes put under the "event" key of the messages that onBleEvent posts to mUIHandler.
     */
    public static final int DTURM_BT_BATTTERY_CAPACITY = 34;
    public static final int DTURM_BT_BATTTERY_CHARGING = 35;
    public static final int DTURM_BT_BATTTERY_TEMPERATURE = 37;
    public static final int DTURM_BT_DEV_CONNECTION = 30;
    public static final int DTURM_BT_DEV_RECVED = 32;
    public static final int DTURM_BT_DEV_RSSI = 31;
    public static final int DTURM_BT_DEV_SCAN = 36;
    public static final int DTURM_BT_DEV_SENDED = 33;
    public static final int DTURM_BT_KEY_EVENT = 38;
    /**
     * The exact MTU the init chain requests and then demands. Any other value stored by
     * onMtuChanged makes the WAIT_MTU step report BLEDEV_STATE_INVALID.
     */
    public static final int FIXED_MTU_SIZE = 247;
    /**
     * Values of mBleDevScan. It is SCANNING while the scan started by urmBleCheckExist runs, and
     * SCANNED once that scan ends through a match, the timeout runnable or onScanFailed.
     */
    public static final byte enum_BLE_SCANNED = 0x68;
    public static final byte enum_BLE_SCANNING = 0x67;
    /**
     * Set by urmRemoteBLEConnect. The watchdog thread acts only while this, mSdkModule, mUIHandler
     * and mBleGatt are all non-null.
     */
    public static Context mAppCtx = null;
    /**
     * Address the running scan looks for. onScanResult compares each result against it, and both a
     * match and the scan timeout clear it.
     */
    public static String mCurBleMac = null;
    public static NLApisModule mSdkModule = null;
    /**
     * Receives every event posted by onBleEvent; while it is null, events are dropped.
     */
    public static Handler mUIHandler = null;
    /**
     * Step codes carried in arg2 of init-chain messages. Chain codes sit in arg1, so
     * ARG2_BLE_EN_NOTIFY_CMD can share the value 90 with ARG_BLE_INIT_CONN without a clash.
     */
    static final int ARG2_BLE_EN_NOTIFY_CMD = 90;
    static final int ARG2_BLE_EN_NOTIFY_DATA = 92;
    static final int ARG2_BLE_SYNC_MTU = 94;
    static final int ARG2_BLE_SYNC_PHY = 96;
    static final int ARG2_BLE_WAIT_MTU = 95;
    static final int ARG2_BLE_WAIT_NOTIFY_CMD = 91;
    static final int ARG2_BLE_WAIT_NOTIFY_DATA = 93;
    static final int ARG2_BLE_WAIT_PHY = 97;
    /**
     * Chain codes carried in arg1. ARG_BLE_INIT_CONN selects the step switch on arg2, and GET_UHF,
     * CFG_X1500 and CFG_UHF run in that order as the second chain.
     */
    static final int ARG_BLE_CFG_UHF = 103;
    static final int ARG_BLE_CFG_X1500 = 102;
    static final int ARG_BLE_GET_UHF = 101;
    static final int ARG_BLE_INIT_CONN = 90;
    static final int ARG_BLE_WAIT_BLE_BUSY = 104;
    static final int CFG_NOTIFY_CHARACTERISTIC_TIMEOUT = 1500;
    /**
     * Longest time in ms that urmSendCtrl and urmSendData wait for BleFuncUtils.isBleBusy to
     * clear. After that they write anyway.
     */
    static final int MAX_BLE_BUSY_WAITTIME = 1000;
    /**
     * Bounds in ms for the scan window in urmBleCheckExist. A request of 500 becomes 1000, a
     * request of 8000 becomes 5000, and 3000 is kept.
     */
    static final long MAX_SCAN_TIME = 5000;
    static final long MIN_SCAN_TIME = 1000;
    static final String TAG = "NLS-BLE-SDK";
    static final int TimeoutBlePaired = 3000;
    /**
     * Longest wait in ms for the write callback after a send. urmSendCtrl polls in 10 ms steps,
     * about 100 polls, and urmSendData polls in 50 ms steps, 20 polls.
     */
    static final int TimeoutBleSend = 1000;
    static final int WHAT_BLE_FLOWCHART = 100;
    /**
     * Cleared when isBluetoothEnabled launches the enable request, and set when its result
     * arrives, even a null one.
     */
    static boolean bCbEnableOcurred = false;
    static boolean bCbEnablePermission = false;
    /**
     * True while a watchdog thread runs its loop. startBleStateFoolProofListen uses it to wait for
     * an old thread to finish before starting another.
     */
    static boolean bFoolProofRunning = false;
    /**
     * Completion flags for the init chain's asynchronous requests. Each postAction_cfg method
     * clears its flag before the request and the matching GATT callback sets it, so a WAIT step
     * sees only the answer to the request just made.
     */
    static boolean bSyncDescriptorWrite = false;
    static boolean bSyncMtuChanged = false;
    static boolean bSyncPHYChanged = false;
    static ActivityResultLauncher<Intent> enableBlueTooth = null;
    static ActivityResultLauncher<Intent> enablePermission = null;
    /**
     * Device resolved from the connect address by urmRemoteBLEConnect. discardCurrentBleConnection
     * uses it to remove a bond that BondBleFirst created.
     */
    static BluetoothDevice mBleDev = null;
    static byte mBleDevScan = 0;
    /**
     * Current GATT connection, set by urmRemoteBLEConnect and nulled by
     * discardCurrentBleConnection. Callbacks and chain steps check it for null, so events that
     * arrive after teardown either do nothing or report INVALID.
     */
    static BluetoothGatt mBleGatt = null;
    /**
     * Service stored by onServicesDiscovered. The notify-enable steps take their characteristics
     * from it.
     */
    static BluetoothGattService mBleService = null;
    /**
     * Address of the device being connected. Every GATT callback compares its device address
     * against this and ignores other devices.
     */
    static String mCurrentMac = null;
    static BluetoothLeScanner mLeScanner = null;
    static Thread mThreadBLEStateTimeoutListener = null;
    /**
     * The one background thread of the class, started in the static initializer. Its looper runs
     * the scan timeout and every chain message one at a time, in queue order.
     */
    private static HandlerThread mBleHandlerThread = new HandlerThread("MyBleBackgroundThread");
    private static Looper mLooper;
    /**
     * Service and characteristics on the remote device. The CMD pair carries command frames and
     * the DATA pair carries data frames; this side receives notifications on RX and writes to TX.
     */
    private static final UUID BT_CMD_NOTIFY_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BT_CMD_RX_CHARACTERISTIC_UUID = UUID.fromString("6e4000b5-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BT_CMD_TX_CHARACTERISTIC_UUID = UUID.fromString("6e4000b4-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BT_DATA_NOTIFY_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BT_DATA_RX_CHARACTERISTIC_UUID = UUID.fromString("6e4000b3-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BT_DATA_TX_CHARACTERISTIC_UUID = UUID.fromString("6e4000b2-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BT_SERVICE_UUID = UUID.fromString("6e4000b1-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Two-byte headers that onCmdArrived and onDataArrived use to tell a command frame from a data
     * frame.
     */
    private static final byte[] CMD_RECVED_START_PACKET_HEX = {93, -51};
    private static final byte[] DATA_RECVED_START_PACKET_HEX = {93, -52};
    /**
     * Last newState from onConnectionStateChange, a BluetoothProfile value read through
     * nlBleLastedConnStateGet. It starts at 0, which equals STATE_DISCONNECTED.
     */
    private static int mCBBleConnState = 0;
    static NlsBlePairReceiver mPairReceiver = null;
    /**
     * Whether the device was already bonded before connecting. False means BondBleFirst created
     * the bond; discardCurrentBleConnection then removes it once and sets this back to true.
     */
    static boolean bUserBonded = true;
    /**
     * State set by the caller's own actions: NONE on connect and CLOSED on disconnect.
     * onBleConnStateChanged checks it to hold back every report other than CLOSED.
     */
    static byte mBleDevState = BLEDEV_STATE_NONE;
    /**
     * Last state accepted by onBleConnStateChanged. It is set even when the CLOSED rule then stops
     * the post, and the send gates and the watchdog read it.
     */
    static byte mLastedReportBleDevState = BLEDEV_STATE_NONE;
    /**
     * Tick of the latest onBleConnStateChanged call. It is taken before the duplicate check, so
     * reporting the same state again restarts the watchdog's timer for that state.
     */
    static int mLastedTickBleDevState = 0;
    static final Object mBleRecvLock = new Object();
    static byte[] mBleRecvBuf = new byte[16384];
    /**
     * Number of valid bytes at the front of mBleRecvBuf. urmRemoteBLEConnect clears it on each new
     * connection.
     */
    static int mBleRecvlen = 0;
    /**
     * Result slots for the last write: 0 while waiting, the written byte count on success, and -1
     * on a failed write callback. They are volatile because onCharacteristicWrite sets them on the
     * GATT callback thread while the sending thread polls them.
     */
    static volatile int miBleSended = 0;
    static volatile int miBleRequested = 0;
    static final Handler mBleScanHandler;
    static final Runnable mBleScanRun;
    private static ScanCallback mScanCallback = null;
    /**
     * MTU reported by onMtuChanged, stored whatever the callback's status.
     */
    static int gMTU = 0;
    /**
     * One callback object serves every connection. It filters events by mCurrentMac, not by the
     * gatt instance.
     */
    @SuppressLint("MissingPermission")
    static final BluetoothGattCallback mCBGatt;
    /**
     * Runs both connection chains on the background looper.
     */
    static final CB_BLE_Handler mBleHandler;

    /**
     * Runs the connection chains as a state machine of messages. arg1 picks the chain and arg2 the
     * step, and messages whose what is not WHAT_BLE_FLOWCHART are ignored. Waiting steps repost
     * themselves every 100 ms, so no thread blocks while a GATT answer is pending.
     */
    public static class CB_BLE_Handler extends Handler {
        /**
         * Poll limit shared by the WAIT steps. Because the test is iBusyCnt++ > 50, a step gives
         * up on its 52nd poll, about 5.1 s after its first poll at 100 ms intervals.
         */
        static final int MAX_BUSY_CNT_100MS = 50;
        /**
         * Poll counter shared by all WAIT steps. Each request step zeroes it before its wait
         * starts, so one wait's count does not carry into the next.
         */
        static int iBusyCnt;

        public CB_BLE_Handler(Looper looper) {
            super(looper);
        }

        /**
         * Queues step `step` of the init chain, with arg1 ARG_BLE_INIT_CONN. A delayMs of 0 or
         * less sends without delay.
         */
        public void doInitConnPart(int step, int delayMs) {
            Message obtainMessage = obtainMessage();
            obtainMessage.what = WHAT_BLE_FLOWCHART;
            obtainMessage.arg1 = ARG_BLE_INIT_CONN;
            obtainMessage.arg2 = step;
            if (delayMs > 0) {
                mBleHandler.sendMessageDelayed(obtainMessage, delayMs);
            } else {
                mBleHandler.sendMessage(obtainMessage);
            }
        }

        /**
         * Queues the first message of chain `chain` with arg2 set to 0. The second chain's cases
         * ignore arg2.
         */
        public void doNextFlowChart(int chain, int delayMs) {
            Message obtainMessage = obtainMessage();
            obtainMessage.what = WHAT_BLE_FLOWCHART;
            obtainMessage.arg1 = chain;
            obtainMessage.arg2 = 0;
            if (delayMs > 0) {
                mBleHandler.sendMessageDelayed(obtainMessage, delayMs);
            } else {
                mBleHandler.sendMessage(obtainMessage);
            }
        }

        @SuppressLint({"SetTextI18n", "MissingPermission"})
        @Override // android.os.Handler
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (message.what == WHAT_BLE_FLOWCHART) {
                int chain = message.arg1;
                // Init chain order: 0, then SYNC_MTU, WAIT_MTU, SYNC_PHY, WAIT_PHY, EN_NOTIFY_CMD,
                // WAIT_NOTIFY_CMD, EN_NOTIFY_DATA and WAIT_NOTIFY_DATA, ending by reporting
                // CONNECTED_AND_INITING. Any failed request or timed-out wait, except the PHY
                // wait, reports INVALID, and that tears the link down.
                if (chain == ARG_BLE_INIT_CONN) {
                    switch (message.arg2) {
                        // Entry message sent by onBleConnStateChanged on CONNECTED_AND_PAIRED. Its
                        // arg2 is 0 because obtainMessage hands back a message with cleared
                        // fields.
                        case 0:
                            doInitConnPart(ARG2_BLE_SYNC_MTU, 0);
                            return;
                        case ARG2_BLE_EN_NOTIFY_CMD:
                            if (!postAction_cfgBleConnEnNotifyCmd()) {
                                LogSdk.e(NlsBleInst.TAG, "EN_NOTIFY_CMD Request Failed. ");
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                return;
                            } else {
                                iBusyCnt = 0;
                                doInitConnPart(ARG2_BLE_WAIT_NOTIFY_CMD, 100);
                                LogSdk.d(NlsBleInst.TAG, "EN_NOTIFY_CMD Request OK, waiting responce. ");
                                return;
                            }
                        case ARG2_BLE_WAIT_NOTIFY_CMD:
                            // Set by onDescriptorWrite once the CMD notify descriptor is written;
                            // polled here every 100 ms.
                            if (!NlsBleInst.bSyncDescriptorWrite) {
                                if (iBusyCnt++ > MAX_BUSY_CNT_100MS) {
                                    iBusyCnt = 0;
                                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                    LogSdk.e(NlsBleInst.TAG, "EN_NOTIFY_CMD wait responce timeout. ");
                                    return;
                                }
                                doInitConnPart(ARG2_BLE_WAIT_NOTIFY_CMD, 100);
                                return;
                            } else {
                                iBusyCnt = 0;
                                doInitConnPart(ARG2_BLE_EN_NOTIFY_DATA, 0);
                                LogSdk.d(NlsBleInst.TAG, "EN_NOTIFY_CMD responce OK ");
                                return;
                            }
                        case ARG2_BLE_EN_NOTIFY_DATA:
                            if (!NlsBleInst.postAction_cfgBleConnEnNotifyData()) {
                                LogSdk.e(NlsBleInst.TAG, "EN_NOTIFY_DATA Request Failed. ");
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                return;
                            } else {
                                iBusyCnt = 0;
                                doInitConnPart(ARG2_BLE_WAIT_NOTIFY_DATA, 100);
                                LogSdk.d(NlsBleInst.TAG, "EN_NOTIFY_DATA Request OK, waiting responce. ");
                                return;
                            }
                        case ARG2_BLE_WAIT_NOTIFY_DATA:
                            if (!NlsBleInst.bSyncDescriptorWrite) {
                                if (iBusyCnt++ > MAX_BUSY_CNT_100MS) {
                                    LogSdk.e(NlsBleInst.TAG, "EN_NOTIFY_DATA wait responce timeout. ");
                                    iBusyCnt = 0;
                                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                    return;
                                }
                                doInitConnPart(ARG2_BLE_WAIT_NOTIFY_DATA, 100);
                                return;
                            }
                            iBusyCnt = 0;
                            LogSdk.d(NlsBleInst.TAG, "EN_NOTIFY_DATA responce OK. ");
                            // INITING ends this chain. The watchdog thread sees the state held for
                            // over 50 ms and starts the second chain through
                            // postAction_onBleReady.
                            NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_CONNECTED_AND_INITING);
                            return;
                        case ARG2_BLE_SYNC_MTU:
                            iBusyCnt = 0;
                            if (!postAction_cfgBleConnSyncMTU()) {
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                LogSdk.e(NlsBleInst.TAG, "ex_MTU request failed. ");
                                return;
                            } else {
                                doInitConnPart(ARG2_BLE_WAIT_MTU, 0);
                                return;
                            }
                        case ARG2_BLE_WAIT_MTU:
                            if (!NlsBleInst.bSyncMtuChanged) {
                                if (iBusyCnt++ > MAX_BUSY_CNT_100MS) {
                                    iBusyCnt = 0;
                                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                    LogSdk.e(NlsBleInst.TAG, "ex_MTU wait responce timeout. connection invalid. ");
                                    return;
                                }
                                doInitConnPart(ARG2_BLE_WAIT_MTU, 100);
                                return;
                            } else if (NlsBleInst.gMTU != NlsBleInst.FIXED_MTU_SIZE) {
                                iBusyCnt = 0;
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                LogSdk.e(NlsBleInst.TAG, "ex_MTU responce " + NlsBleInst.gMTU + " Meet minimum requirements. " + NlsBleInst.FIXED_MTU_SIZE);
                                return;
                            } else {
                                doInitConnPart(ARG2_BLE_SYNC_PHY, 0);
                                return;
                            }
                        case ARG2_BLE_SYNC_PHY:
                            if (!postAction_cfgBleConnSyncPHY()) {
                                LogSdk.e(NlsBleInst.TAG, "Phy 1|2M Request Failed. ");
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                return;
                            } else {
                                iBusyCnt = 0;
                                doInitConnPart(ARG2_BLE_WAIT_PHY, 100);
                                LogSdk.d(NlsBleInst.TAG, "Phy 1|2M Request OK, waiting responce. ");
                                return;
                            }
                        case ARG2_BLE_WAIT_PHY:
                            // Unlike the other waits, timing out here goes on to the notify steps
                            // instead of reporting INVALID.
                            if (!NlsBleInst.bSyncPHYChanged) {
                                if (iBusyCnt++ > MAX_BUSY_CNT_100MS) {
                                    iBusyCnt = 0;
                                    LogSdk.e(NlsBleInst.TAG, "Phy 1|2M wait responce timeout. continue sync-parameters. ");
                                    doInitConnPart(ARG2_BLE_EN_NOTIFY_CMD, 0);
                                    return;
                                }
                                doInitConnPart(ARG2_BLE_WAIT_PHY, 100);
                                return;
                            }
                            doInitConnPart(ARG2_BLE_EN_NOTIFY_CMD, 0);
                            return;
                        default:
                            return;
                    }
                }
                switch (chain) {
                    // Second chain, started by postAction_onBleReady. It first drops every pending
                    // message of this handler, so no earlier queued message runs after it starts.
                    case ARG_BLE_GET_UHF:
                        removeCallbacksAndMessages(null);
                        try {
                            if (NlsBleInst.mBleGatt != null) {
                                // Each step checks mBleGatt again because
                                // discardCurrentBleConnection can null it between messages. An
                                // exception from the module calls ends the chain with INVALID.
                                NlsBleInst.mSdkModule.postAction_UrmBleGetUhfID();
                                doNextFlowChart(ARG_BLE_CFG_X1500, 0);
                                return;
                            } else {
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                LogSdk.e(NlsBleInst.TAG, "mBleGatt has changed to null.");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            removeCallbacksAndMessages(null);
                            NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                            return;
                        }
                    case ARG_BLE_CFG_X1500:
                        try {
                            if (NlsBleInst.mBleGatt != null) {
                                NlsBleInst.mSdkModule.postAction_UrmBleCfgX1500();
                                doNextFlowChart(ARG_BLE_CFG_UHF, 0);
                                return;
                            } else {
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                LogSdk.e(NlsBleInst.TAG, "mBleGatt has changed to null.");
                                return;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            removeCallbacksAndMessages(null);
                            NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                            return;
                        }
                    // Last step, which only reports READY; the watchdog thread ends once it sees
                    // that state.
                    case ARG_BLE_CFG_UHF:
                        try {
                            if (NlsBleInst.mBleGatt != null) {
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_CONNECTED_AND_READY);
                                return;
                            } else {
                                NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                LogSdk.e(NlsBleInst.TAG, "mBleGatt has changed to null.");
                                return;
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            removeCallbacksAndMessages(null);
                            NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                            return;
                        }
                    // Any chain code not handled above, ARG_BLE_WAIT_BLE_BUSY included, lands here
                    // and fails the connection.
                    default:
                        removeCallbacksAndMessages(null);
                        NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                        LogSdk.e(NlsBleInst.TAG, "unkown ARG_BLE_XXX_XXX.");
                        return;
                }
            }
        }
    }

    static {
        // getLooper blocks until the started thread has prepared its looper, so the handlers built
        // below get a live looper.
        mBleHandlerThread.start();
        mLooper = mBleHandlerThread.getLooper();
        mBleScanHandler = new Handler(mLooper);
        // Scan timeout. It stops the scan and marks it SCANNED without a match, and clears
        // mCurBleMac so that later results cannot match.
        mBleScanRun = new Runnable() {
            @Override // java.lang.Runnable
            @SuppressLint({"MissingPermission"})
            public void run() {
                NlsBleInst.stopBleScan();
                NlsBleInst.mBleDevScan = NlsBleInst.enum_BLE_SCANNED;
                NlsBleInst.mCurBleMac = null;
            }
        };
        mScanCallback = new ScanCallback() {
            @Override // android.bluetooth.le.ScanCallback
            public void onBatchScanResults(List<ScanResult> list) {
                super.onBatchScanResults(list);
                LogSdk.d(NlsBleInst.TAG, "onBatchScanResults, result: " + list.size());
            }

            @Override // android.bluetooth.le.ScanCallback
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                LogSdk.d(NlsBleInst.TAG, "onScanFailed, errorCode: " + errorCode);
                NlsBleInst.mBleScanHandler.removeCallbacks(NlsBleInst.mBleScanRun);
                NlsBleInst.mBleDevScan = NlsBleInst.enum_BLE_SCANNED;
            }

            @Override // android.bluetooth.le.ScanCallback
            public void onScanResult(int callbackType, ScanResult scanResult) {
                super.onScanResult(callbackType, scanResult);
                String address = scanResult.getDevice().getAddress();
                // TextUtils.equals gives false when mCurBleMac is null, so results that arrive
                // after the scan has ended are ignored.
                if (TextUtils.equals(address, NlsBleInst.mCurBleMac)) {
                    LogSdk.d(NlsBleInst.TAG, "onScanResult, result address: " + address);
                    NlsBleInst.mBleScanHandler.removeCallbacks(NlsBleInst.mBleScanRun);
                    NlsBleInst.stopBleScan();
                    NlsBleInst.mCurBleMac = null;
                    NlsBleInst.mBleDevScan = NlsBleInst.enum_BLE_SCANNED;
                }
            }
        };
        mCBGatt = new BluetoothGattCallback() {
            // Frame: 2-byte start header, payload length at [4], payload from [7], 9 framing bytes in total.
            private void onCmdArrived(UUID uuid, byte[] data) {
                if (data != null && data.length > 0
                        && NLApisModule.arrayCompare(data, 0, NlsBleInst.CMD_RECVED_START_PACKET_HEX, 0, 2)) {
                    // data[4] & 0xff reads the length as unsigned, 0 to 255. A frame with a
                    // 20-byte payload must be exactly 29 bytes long; a 28- or 30-byte frame is
                    // logged and dropped.
                    int payloadLen = data[4] & 0xff;
                    if (data.length != payloadLen + 9) {
                        LogSdk.e(NlsBleInst.TAG, "指令数据不完整(长度不够), 丢弃data = " + data.length + " payload_len = " + payloadLen);
                        return;
                    }
                    // Only the payload range is handed on, from offset 7 for payloadLen bytes. The
                    // 7 leading bytes and the 2 trailing bytes stay behind.
                    NlsBleInst.mSdkModule.nlBleOnCmdArrive(data, 7, payloadLen);
                }
            }

            // Same framing and length check as onCmdArrived, but with the data header, and
            // delivered to nlBleOnDataArrive.
            private void onDataArrived(UUID uuid, byte[] data) {
                if (data != null && data.length > 0
                        && NLApisModule.arrayCompare(data, 0, NlsBleInst.DATA_RECVED_START_PACKET_HEX, 0, 2)) {
                    int payloadLen = data[4] & 0xff;
                    if (data.length != payloadLen + 9) {
                        LogSdk.e(NlsBleInst.TAG, "透传数据不完整(长度不够), 丢弃data = " + data.length + " payload_len = " + payloadLen);
                        return;
                    }
                    NlsBleInst.mSdkModule.nlBleOnDataArrive(data, 7, payloadLen);
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Notifications from any device other than mCurrentMac are logged and dropped.
                // Only the two RX characteristics are routed; others are ignored.
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onCharacteristicChanged this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                UUID uuid = characteristic.getUuid();
                byte[] value = characteristic.getValue();
                if (uuid.equals(NlsBleInst.BT_CMD_RX_CHARACTERISTIC_UUID)) {
                    onCmdArrived(uuid, value);
                } else if (uuid.equals(NlsBleInst.BT_DATA_RX_CHARACTERISTIC_UUID)) {
                    onDataArrived(uuid, value);
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onCharacteristicRead this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] value = characteristic.getValue();
                    UUID uuid = characteristic.getUuid();
                    if (uuid.equals(NlsBleInst.BT_CMD_RX_CHARACTERISTIC_UUID)) {
                        LogSdk.w(NlsBleInst.TAG, "onCharacteristicRead CMD is" + value.length + "bytes, [" + NLApisModule.bytesToHexStr(value, 0, value.length) + "]");
                        onCmdArrived(uuid, value);
                    } else if (uuid.equals(NlsBleInst.BT_DATA_RX_CHARACTERISTIC_UUID)) {
                        LogSdk.w(NlsBleInst.TAG, "onCharacteristicRead DATA is" + value.length + "bytes, [" + NLApisModule.bytesToHexStr(value, 0, value.length) + "]");
                        onDataArrived(uuid, value);
                    }
                }
                // Runs after every read from the current device, success or not, so each completed
                // read starts the next. The CMD RX characteristic is read over and over until
                // mBleGatt is null or the service or characteristic is missing.
                NlsBleInst.reStartReadCmdChannel();
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onCharacteristicWrite this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                UUID uuid = characteristic.getUuid();
                int length;
                // On success the written length is posted to the UI as a DTURM_BT_DEV_SENDED event
                // and stored. A failed status stores -1 so the waiting send returns at once. For
                // example, a 20-byte command that succeeds makes urmSendCtrl return 20.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    length = characteristic.getValue().length;
                    NlsBleInst.onBleEvent(DTURM_BT_DEV_SENDED, NLApisModule.short2BytesLE((short) length), 0);
                } else {
                    length = -1;
                }
                // The TX characteristic tells which sender is waiting. CMD TX wakes urmSendCtrl
                // through miBleRequested, and DATA TX wakes urmSendData through miBleSended.
                if (uuid.equals(NlsBleInst.BT_CMD_TX_CHARACTERISTIC_UUID)) {
                    NlsBleInst.miBleRequested = length;
                } else if (uuid.equals(NlsBleInst.BT_DATA_TX_CHARACTERISTIC_UUID)) {
                    NlsBleInst.miBleSended = length;
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Once discardCurrentBleConnection has nulled mBleGatt, late callbacks are ignored
                // and mCBBleConnState keeps its old value.
                if (NlsBleInst.mBleGatt == null) {
                    return;
                }
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onConnectionStateChange this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                // CONNECTED_NOT_READY is reported before discoverServices, so the fool-proof
                // thread's 2 s discovery timeout counts from here.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogSdk.w(NlsBleInst.TAG, "onConnectionStateChange newState: " + NlsBleInst.getBleConnStateDesc(newState) + "  status=" + NlsBleInst.getBleConnResultDesc(status) + " this=" + gatt);
                    // If discovery never answers, the watchdog's 2 s limit on CONNECTED_NOT_READY
                    // reports INVALID.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_CONNECTED_NOT_READY);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && NlsBleInst.mCBBleConnState != BluetoothProfile.STATE_DISCONNECTED) {
                    LogSdk.w(NlsBleInst.TAG, "onConnectionStateChange newState: " + NlsBleInst.getBleConnStateDesc(newState) + "  status=" + NlsBleInst.getBleConnResultDesc(status) + " this=" + gatt);
                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_DISCONNECTED);
                }
                // Stored after handling. The postAction_cfg methods require this value to be
                // STATE_CONNECTED before they issue any request.
                NlsBleInst.mCBBleConnState = newState;
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onDescriptorRead this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onDescriptorWrite this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                // The status is not checked: any descriptor-write answer from the current device
                // counts as done for whichever notify step is waiting.
                NlsBleInst.bSyncDescriptorWrite = true;
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onMtuChanged this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                LogSdk.d(NlsBleInst.TAG, "MTU:" + mtu + " status=" + status);
                NlsBleInst.gMTU = mtu;
                NlsBleInst.bSyncMtuChanged = true;
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onPhyUpdate this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                LogSdk.d(NlsBleInst.TAG, "PHY:" + txPhy + " : " + rxPhy + " status=" + status);
                // Any PHY update from the current device ends WAIT_PHY, whatever PHYs or status it
                // carries.
                NlsBleInst.bSyncPHYChanged = true;
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onReadRemoteRssi this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onReliableWriteCompleted this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                }
            }

            @Override // android.bluetooth.BluetoothGattCallback
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (NlsBleInst.mBleGatt == null) {
                    return;
                }
                if (!gatt.getDevice().getAddress().equals(NlsBleInst.mCurrentMac)) {
                    LogSdk.e(NlsBleInst.TAG, "[not fit] onServicesDiscovered this=" + gatt + " dev_mac=" + gatt.getDevice().getAddress() + ", but We need " + NlsBleInst.mCurrentMac);
                    return;
                }
                LogSdk.w(NlsBleInst.TAG, "onServicesDiscovered status=" + NlsBleInst.getBleConnResultDesc(status) + " this=" + String.valueOf(this));
                int state = BLEDEV_STATE_INVALID;
                // The state stays BLEDEV_STATE_INVALID unless discovery succeeded and the service
                // exists. CONNECTED_AND_PAIRED (100) starts the init chain through
                // onBleConnStateChanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    NlsBleInst.mBleService = gatt.getService(NlsBleInst.BT_SERVICE_UUID);
                    if (NlsBleInst.mBleService != null) {
                        state = BLEDEV_STATE_CONNECTED_AND_PAIRED;
                    }
                } else {
                    LogSdk.w("BLE", "服务发现失败，状态: " + status);
                }
                NlsBleInst.onBleConnStateChanged((byte) state);
            }
        };
        mBleHandler = new CB_BLE_Handler(mLooper);
    }

    @SuppressLint({"MissingPermission"})
    public static boolean BondBleFirst(Context context, String mac, int timeoutMs) {
        // The pairing receiver is registered once and kept; macPairing names the device being
        // paired. Returns true when already bonded (BOND_BONDED) or when createBond has started.
        // Returns false while a bond is in progress (any state other than BOND_NONE) or when
        // createBond refuses.
        NlsBlePairReceiver.macPairing = mac;
        if (mPairReceiver == null) {
            mPairReceiver = new NlsBlePairReceiver();
            // Priority 1000 places this receiver ahead of lower-priority receivers for the ordered
            // PAIRING_REQUEST broadcast.
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
            intentFilter.setPriority(1000);
            context.registerReceiver(mPairReceiver, intentFilter);
        }
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        if (remoteDevice == null) {
            return false;
        }
        int bondState = remoteDevice.getBondState();
        if (bondState == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        // urmRemoteBLEConnect treats false as a bond failure and reports INVALID.
        if (bondState != BluetoothDevice.BOND_NONE) {
            return false;
        }
        if (!remoteDevice.createBond()) {
            Log.w(TAG, "createBond failed.");
            return false;
        }
        // true only means createBond started. urmRemoteBLEConnect calls connectGatt right after
        // without waiting for the bond to finish.
        return true;
    }

    /**
     * Target of the launcher registered in isBluetoothEnabled.
     */
    public static void onBluetoothEnableResult(ActivityResult activityResult) {
        handleBluetoothEnableResult(activityResult);
    }

    @SuppressLint({"MissingPermission"})
    public static void discardCurrentBleConnection() {
        LogSdk.w(TAG, "+++ discardCurrentBleConnection");
        // disconnect followed by close releases the GATT client. mBleGatt is set to null even when
        // either call throws, and that null is what every callback and chain step checks.
        if (mBleGatt != null) {
            try {
                mBleGatt.disconnect();
                mBleGatt.close();
                LogSdk.w(TAG, "+++ mBleGatt free OK");
            } catch (Exception e) {
                LogSdk.w(TAG, e.getMessage());
            }
            mBleGatt = null;
        }
        try {
            // Removes the bond only when this connection created it (bUserBonded false) and waits
            // 100 ms after removal. It then resets the flag, so removal happens once per
            // connection.
            if (!bUserBonded) {
                if (mBleDev != null && mBleDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BleFuncUtils.removeBond(mBleDev.getClass(), mBleDev);
                    NLApisModule.nlDelayMs(100);
                }
                bUserBonded = true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        System.gc();
    }

    /**
     * Log text for a GATT status code. Unknown codes get a generic failure text followed by the
     * number.
     */
    private static String getBleConnResultDesc(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "成功 0";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "失败 GATT_INVALID_ATTRIBUTE_LENGTH " + status;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "失败  GATT_REQUEST_NOT_SUPPORTED " + status;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "失败  GATT_INVALID_ATTRIBUTE_LENGTH " + status;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "失败  GATT_INSUFFICIENT_ENCRYPTION " + status;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "失败  GATT_INSUFFICIENT_AUTHENTICATION " + status;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION:
                return "失败  GATT_INSUFFICIENT_AUTHORIZATION " + status;
            case BluetoothGatt.GATT_FAILURE:
                return "失败  GATT_FAILURE " + status;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "失败  GATT_CONNECTION_CONGESTED " + status;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "失败  GATT_INVALID_OFFSET " + status;
            default:
                return "调用结果-失败 " + status;
        }
    }

    public static String getBleConnStateDesc(int state) {
        // Tests DISCONNECTED, CONNECTING, CONNECTED and DISCONNECTING in that order, giving texts
        // for disconnected, connecting, connected and disconnecting, and an unknown-state text for
        // anything else.
        return state != BluetoothProfile.STATE_DISCONNECTED ? state != BluetoothProfile.STATE_CONNECTING ? state != BluetoothProfile.STATE_CONNECTED ? state != BluetoothProfile.STATE_DISCONNECTING ? "未知状态" : "断开中" : "已连接" : "连接中" : "已断开";
    }

    /**
     * Text for a BLEDEV_STATE value. CONNECTED_NOT_READY skips the inner checks and reaches the
     * final return; NONE, ERROR_MAC_ADDRESS_FORMAT and other values give the unknown-state text.
     */
    public static String getBleStateDescription(byte state) {
        if (state == BLEDEV_STATE_DISCONNECTED) {
            return "连接断开";
        }
        if (state == BLEDEV_STATE_CONNECTING) {
            return "连接中";
        }
        if (state != BLEDEV_STATE_CONNECTED_NOT_READY) {
            if (state == BLEDEV_STATE_CONNECTED_AND_PAIRED) {
                return "已连接-配对OK";
            }
            if (state == BLEDEV_STATE_CONNECTED_AND_READY) {
                return "就绪-等待数据收发";
            }
            if (state == BLEDEV_STATE_CLOSED) {
                return "手动已关闭";
            }
            if (state == BLEDEV_STATE_INVALID) {
                return "连接失败";
            }
            if (state == BLEDEV_STATE_CONNECTED_AND_INITING) {
                return "已连接-设备初始化中";
            }
            if (state == BLEDEV_STATE_BLE_NOT_ENABLED) {
                return "不支持蓝牙或者蓝牙未开启";
            }
            return "未知状态";
        }
        return "已连接-等待设备认证";
    }

    /**
     * When the adapter is off, asks the user to turn Bluetooth on, and the outcome comes back
     * through onBluetoothEnableResult. The launcher is registered once and then reused; AndroidX
     * requires registerForActivityResult before the activity is STARTED, so the first call must
     * come before that.
     */
    public static boolean isBluetoothEnabled(ComponentActivity componentActivity) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bCbEnableOcurred = false;
            if (enableBlueTooth == null) {
                enableBlueTooth = componentActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), NlsBleInst::onBluetoothEnableResult);
            }
            enableBlueTooth.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
        }
        return true;
    }

    public static boolean isBluetoothSupport() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            LogSdk.e(TAG, "设备不支持蓝牙");
            return false;
        }
        return true;
    }

    private static void handleBluetoothEnableResult(ActivityResult activityResult) {
        // Set first, so that a null or cancelled result still counts as an answer.
        bCbEnableOcurred = true;
        if (activityResult == null) {
            LogSdk.e(TAG, "打开失败");
            return;
        }
        if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
            LogSdk.d(TAG, "用户取消使能BT");
        } else {
            LogSdk.d(TAG, "用户BT使能OK");
        }
    }

    /**
     * Returns the raw BluetoothProfile state from the last GATT callback, not a BLEDEV_STATE
     * value. The postAction methods require STATE_CONNECTED.
     */
    public static int nlBleLastedConnStateGet() {
        return mCBBleConnState;
    }

    /**
     * The single reporter of device states, called from GATT callbacks, chain steps, the watchdog
     * and the public calls. It filters repeats, posts the state to the UI, starts the init chain
     * on CONNECTED_AND_PAIRED and tears down on ending states. For example, after
     * urmRemoteBLEDisconn a DISCONNECTED callback updates mLastedReportBleDevState but posts
     * nothing and closes nothing.
     */
    public static void onBleConnStateChanged(byte state) {
        mLastedTickBleDevState = NLApisModule.nlGetMsTick();
        // Only a change from the last accepted state goes on. Reporting INVALID twice posts once
        // and tears down once.
        if (mLastedReportBleDevState == state) {
            return;
        }
        if ((mBleDevState == BLEDEV_STATE_INVALID && state == BLEDEV_STATE_DISCONNECTED) || (mBleDevState == BLEDEV_STATE_DISCONNECTED && state == BLEDEV_STATE_INVALID)) {
            return;
        }
        mLastedReportBleDevState = state;
        if (mBleDevState == BLEDEV_STATE_CLOSED && state != BLEDEV_STATE_CLOSED) {
            return;
        }
        onBleEvent(DTURM_BT_DEV_CONNECTION, new byte[]{state}, 0);
        // Starts the init chain on the background handler, with arg2 left at 0.
        if (mLastedReportBleDevState == BLEDEV_STATE_CONNECTED_AND_PAIRED) {
            Message obtainMessage = mBleHandler.obtainMessage();
            obtainMessage.what = WHAT_BLE_FLOWCHART;
            obtainMessage.arg1 = ARG_BLE_INIT_CONN;
            mBleHandler.sendMessage(obtainMessage);
        }
        // Ending states close the module and release the GATT link. CLOSED is not among them
        // because urmRemoteBLEDisconn has already released the link before reporting it.
        if (BLEDEV_STATE_INVALID == mLastedReportBleDevState || BLEDEV_STATE_DISCONNECTED == mLastedReportBleDevState || mLastedReportBleDevState == BLEDEV_STATE_BLE_NOT_ENABLED || mLastedReportBleDevState == BLEDEV_STATE_ERROR_MAC_ADDRESS_FORMAT) {
            mSdkModule.nlUrmClose();
            discardCurrentBleConnection();
        }
    }

    /**
     * Posts to the UI handler under the keys "event" and "Msg". Nothing is sent while mUIHandler
     * is null. delayMs is a delay in ms, and 0 sends at once.
     */
    public static void onBleEvent(int event, byte[] data, int delayMs) {
        if (mUIHandler == null) {
            return;
        }
        Message obtainMessage = mUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putByteArray("Msg", data);
        obtainMessage.setData(bundle);
        if (delayMs == 0) {
            mUIHandler.sendMessage(obtainMessage);
        } else {
            mUIHandler.sendMessageDelayed(obtainMessage, delayMs);
        }
    }

    /**
     * Request step of the init chain. Returns true when BleFuncUtils.enableNotification does;
     * completion is signalled later by onDescriptorWrite through bSyncDescriptorWrite. A null
     * mBleService throws inside the try and ends as false.
     */
    @SuppressLint({"MissingPermission"})
    public static boolean postAction_cfgBleConnEnNotifyCmd() {
        try {
            if (mBleGatt == null) {
                LogSdk.w(TAG, "postAction_cfgBleConnEnNotifyCmd (mBleGatt == null)");
                return false;
            } else if (nlBleLastedConnStateGet() != BluetoothProfile.STATE_CONNECTED) {
                LogSdk.w(TAG, "postAction_cfgBleConnEnNotifyCmd (not connectted)");
                return false;
            } else {
                BluetoothGattCharacteristic characteristic = mBleService.getCharacteristic(BT_CMD_RX_CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    LogSdk.e(TAG, "cmdNotifyCharacteristic == null");
                    return false;
                }
                // Cleared right before the request so that WAIT_NOTIFY_CMD does not take an
                // earlier answer as this one.
                bSyncDescriptorWrite = false;
                if (BleFuncUtils.enableNotification(mBleGatt, true, characteristic, BT_CMD_NOTIFY_DESC_UUID)) {
                    return true;
                }
                LogSdk.e(TAG, "cmd Notify enable failed.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as the CMD version but for the DATA RX characteristic. It reuses bSyncDescriptorWrite,
     * which works because the chain waits for the CMD answer before this step clears the flag.
     */
    @SuppressLint({"MissingPermission"})
    public static boolean postAction_cfgBleConnEnNotifyData() {
        try {
            if (mBleGatt == null) {
                LogSdk.w(TAG, "postAction_cfgBleConnEnNotifyData (mBleGatt == null)");
                return false;
            } else if (nlBleLastedConnStateGet() != BluetoothProfile.STATE_CONNECTED) {
                LogSdk.w(TAG, "postAction_cfgBleConnEnNotifyData (not connectted)");
                return false;
            } else {
                BluetoothGattCharacteristic characteristic = mBleService.getCharacteristic(BT_DATA_RX_CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    LogSdk.e(TAG, "dataNotifyCharacteristic == null");
                    return false;
                }
                bSyncDescriptorWrite = false;
                if (BleFuncUtils.enableNotification(mBleGatt, true, characteristic, BT_DATA_NOTIFY_DESC_UUID)) {
                    return true;
                }
                LogSdk.e(TAG, "data Notify enable failed.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears bSyncMtuChanged and asks for FIXED_MTU_SIZE. true means the request was accepted; the
     * negotiated value arrives later in onMtuChanged.
     */
    @SuppressLint({"MissingPermission"})
    public static boolean postAction_cfgBleConnSyncMTU() {
        try {
            if (mBleGatt == null) {
                LogSdk.w(TAG, "postAction_cfgBleConnSyncMTU (mBleGatt == null)");
                return false;
            } else if (nlBleLastedConnStateGet() != BluetoothProfile.STATE_CONNECTED) {
                LogSdk.w(TAG, "postAction_cfgBleConnSyncMTU (not connectted)");
                return false;
            } else {
                bSyncMtuChanged = false;
                boolean requestMtu = mBleGatt.requestMtu(FIXED_MTU_SIZE);
                LogSdk.w(TAG, "requestMtu(" + FIXED_MTU_SIZE + "): " + requestMtu);
                return requestMtu;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean postAction_cfgBleConnSyncPHY() {
        try {
            if (mBleGatt == null) {
                LogSdk.w(TAG, "postAction_cfgBleConnSyncPHY (mBleGatt == null)");
                return false;
            } else if (nlBleLastedConnStateGet() != BluetoothProfile.STATE_CONNECTED) {
                LogSdk.w(TAG, "postAction_cfgBleConnSyncPHY (not connectted)");
                return false;
            } else {
                int phyMask;
                // The result arrives in onPhyUpdate, so true here only means the request was made.
                if (BluetoothAdapter.getDefaultAdapter().isLe2MPhySupported()) {
                    phyMask = BluetoothDevice.PHY_LE_2M_MASK;
                } else {
                    phyMask = BluetoothDevice.PHY_LE_1M_MASK;
                }
                bSyncPHYChanged = false;
                mBleGatt.setPreferredPhy(phyMask, phyMask, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                LogSdk.w(TAG, "setPreferredPhy(" + phyMask + ")");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entry to the second chain. An exception, a null gatt or a connection state other than
     * STATE_CONNECTED is reported as BLEDEV_STATE_INVALID.
     */
    public static void postAction_onBleReady() {
        try {
            if (mBleGatt == null) {
                LogSdk.w(TAG, "postAction_onBleReady (mBleGatt == null)");
                onBleConnStateChanged(BLEDEV_STATE_INVALID);
            } else if (nlBleLastedConnStateGet() != BluetoothProfile.STATE_CONNECTED) {
                LogSdk.w(TAG, "postAction_onBleReady (not connectted)");
                onBleConnStateChanged(BLEDEV_STATE_INVALID);
            } else {
                LogSdk.w(TAG, "postAction_onBleReady running...");
                // The watchdog calls this once CONNECTED_AND_INITING has lasted over 50 ms.
                mBleHandler.doNextFlowChart(ARG_BLE_GET_UHF, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onBleConnStateChanged(BLEDEV_STATE_INVALID);
        }
    }

    /**
     * Stops the background looper. The thread is created once in the static initializer and
     * nothing here starts it again, so after this no chain step or scan timeout runs.
     */
    public static void quitBleHandlerThread() {
        if (mBleHandlerThread != null) {
            mBleHandlerThread.quit();
        }
    }

    /**
     * Looks the service up on mBleGatt again instead of using mBleService, then issues one read.
     * Its answer lands in onCharacteristicRead, which calls this again.
     */
    @SuppressLint({"MissingPermission"})
    private static void reStartReadCmdChannel() {
        try {
            if (mBleGatt == null) {
                return;
            }
            BluetoothGattService service = mBleGatt.getService(BT_SERVICE_UUID);
            if (service == null) {
                LogSdk.d(TAG, "syncWriteData: gatt service not found.");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BT_CMD_RX_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                LogSdk.d(TAG, "syncWriteData: read cmd characteristic not found.");
                return;
            }
            mBleGatt.readCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watchdog for stuck connection states, one thread at a time. A running thread is interrupted
     * and given up to 100 ms, ten waits of 10 ms, to clear bFoolProofRunning. The flag is then
     * forced false and a new thread is started.
     */
    public static void startBleStateFoolProofListen() {
        if (bFoolProofRunning) {
            try {
                mThreadBLEStateTimeoutListener.interrupt();
                int waitedMs = 0;
                while (bFoolProofRunning && waitedMs < 100) {
                    NLApisModule.nlDelayMs(10);
                    waitedMs += 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "FoolProofListen-check is running, now is " + bFoolProofRunning);
            bFoolProofRunning = false;
        }
        mThreadBLEStateTimeoutListener = new Thread(new Runnable() {
            @Override // java.lang.Runnable
            @SuppressLint({"MissingPermission"})
            public void run() {
                LogSdk.d(NlsBleInst.TAG, "FoolProofListen: thread_name : " + Thread.currentThread().getName());
                // Set inside the new thread, so for a short time just after start() the flag is
                // still false.
                NlsBleInst.bFoolProofRunning = true;
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Limits are measured as NLApisModule.nlGetSpanMs of
                        // mLastedTickBleDevState. Over 5000 ms in CONNECTING or over 2000 ms in
                        // CONNECTED_NOT_READY reports INVALID; over 50 ms in CONNECTED_AND_INITING
                        // starts the second chain.
                        if (NlsBleInst.mBleGatt != null && NlsBleInst.mSdkModule != null && NlsBleInst.mUIHandler != null && NlsBleInst.mAppCtx != null) {
                            byte state = NlsBleInst.mLastedReportBleDevState;
                            if (state == BLEDEV_STATE_CONNECTING) {
                                int nlGetSpanMs = NLApisModule.nlGetSpanMs(NlsBleInst.mLastedTickBleDevState);
                                if (nlGetSpanMs > 5000) {
                                    LogSdk.e(NlsBleInst.TAG, "ble-state timeout: Connecting Fooling. expire= " + nlGetSpanMs);
                                    // Each trigger stamps a fresh tick and ends this thread with
                                    // break. The next connection starts a new watchdog.
                                    NlsBleInst.mLastedTickBleDevState = NLApisModule.nlGetMsTick();
                                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                    break;
                                }
                            } else if (state == BLEDEV_STATE_CONNECTED_AND_INITING) {
                                int nlGetSpanMs2 = NLApisModule.nlGetSpanMs(NlsBleInst.mLastedTickBleDevState);
                                if (nlGetSpanMs2 > 50) {
                                    LogSdk.e(NlsBleInst.TAG, "ble-state timeout: 92T . expire= " + nlGetSpanMs2);
                                    NlsBleInst.mLastedTickBleDevState = NLApisModule.nlGetMsTick();
                                    NlsBleInst.postAction_onBleReady();
                                    break;
                                }
                            } else if (BLEDEV_STATE_CONNECTED_NOT_READY == state) {
                                int nlGetSpanMs3 = NLApisModule.nlGetSpanMs(NlsBleInst.mLastedTickBleDevState);
                                if (nlGetSpanMs3 > 2000) {
                                    LogSdk.e(NlsBleInst.TAG, "ble-state timeout: discoverServices . expire= " + nlGetSpanMs3);
                                    NlsBleInst.mLastedTickBleDevState = NLApisModule.nlGetMsTick();
                                    NlsBleInst.onBleConnStateChanged(BLEDEV_STATE_INVALID);
                                    break;
                                }
                            } else if (BLEDEV_STATE_CONNECTED_AND_READY == state || BLEDEV_STATE_CLOSED == state || BLEDEV_STATE_INVALID == state || BLEDEV_STATE_DISCONNECTED == state) {
                                break;
                            }
                        }
                        // Polls every 100 ms. The interrupt check lets
                        // startBleStateFoolProofListen stop an old thread between polls.
                        if (!Thread.currentThread().isInterrupted()) {
                            NLApisModule.nlDelayMs(100);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                NlsBleInst.getBleStateDescription(NlsBleInst.mLastedReportBleDevState);
                NlsBleInst.bFoolProofRunning = false;
            }
        });
        mThreadBLEStateTimeoutListener.start();
    }

    /**
     * Stops the scan started by urmBleCheckExist and drops the scanner, so a second call does
     * nothing.
     */
    @SuppressLint({"MissingPermission"})
    private static void stopBleScan() {
        if (mLeScanner != null) {
            mLeScanner.stopScan(mScanCallback);
            mLeScanner = null;
        }
    }

    /**
     * Starts the watchdog one second later on the calling thread's looper. new Handler() throws if
     * the calling thread has no Looper.
     */
    public static void testFoolProofListen() {
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NlsBleInst.startBleStateFoolProofListen();
            }
        }, 1000);
    }

    /**
     * Starts an LE scan filtered to mac; the outcome is recorded only in mBleDevScan and
     * mCurBleMac. Returns -1 when no LE scanner is available, else 0. It also returns 0 when a
     * scan is already running, and no second scan starts then.
     */
    @SuppressLint({"MissingPermission"})
    private static int urmBleCheckExist(String mac, long scanTimeMs) {
        mCurBleMac = mac;
        mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (mLeScanner == null) {
            LogSdk.e(TAG, "urmBleCheckExist mLeScanner is null");
            return -1;
        }
        if (mBleDevScan == enum_BLE_SCANNING) {
            return 0;
        }
        mBleDevScan = enum_BLE_SCANNING;
        if (scanTimeMs <= MIN_SCAN_TIME) {
            scanTimeMs = MIN_SCAN_TIME;
        } else if (scanTimeMs >= MAX_SCAN_TIME) {
            scanTimeMs = MAX_SCAN_TIME;
        }
        // The filter limits results to mCurBleMac, and mBleScanRun stops the scan if the window
        // ends without a match.
        mLeScanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(mCurBleMac).build()), new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        mBleScanHandler.postDelayed(mBleScanRun, scanTimeMs);
        return 0;
    }

    public static int urmRecvData(byte[] buffer) {
        // Copies at most buffer.length bytes from the front and moves the rest to the start.
        // Example: with 10 bytes buffered and a buffer of 4, it returns 4 and leaves 6. Returns 0
        // when nothing is buffered.
        if (mBleRecvlen > 0) {
            int count = mBleRecvlen > buffer.length ? buffer.length : mBleRecvlen;
            System.arraycopy(mBleRecvBuf, 0, buffer, 0, count);
            int remaining = mBleRecvlen - count;
            if (remaining > 0) {
                System.arraycopy(Arrays.copyOfRange(mBleRecvBuf, count, count + remaining), 0, mBleRecvBuf, 0, remaining);
                mBleRecvlen = remaining;
            } else {
                mBleRecvlen = 0;
            }
            return count;
        }
        return 0;
    }

    /**
     * Public connect entry. It resets both state fields to NONE, which lifts an earlier CLOSED
     * block, and stores the handler, context and module before any check so that even early
     * failures are posted and closed through them. Returns 0 once connectGatt gives a GATT object,
     * and the rest of the setup then runs through callbacks, chains and the watchdog. Returns -1
     * on a bad address, Bluetooth off, a missing or short name, a failed bond or a null GATT.
     */
    @SuppressLint({"MissingPermission"})
    public static int urmRemoteBLEConnect(String mac, Context context, Handler handler, NLApisModule nLApisModule) {
        mBleDevState = BLEDEV_STATE_NONE;
        mLastedReportBleDevState = BLEDEV_STATE_NONE;
        mCurrentMac = mac;
        mUIHandler = handler;
        mAppCtx = context;
        mSdkModule = nLApisModule;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogSdk.e(TAG, "mBleDev mac_addr invaild.");
            onBleConnStateChanged(BLEDEV_STATE_ERROR_MAC_ADDRESS_FORMAT);
            return -1;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            mBleDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            String name = mBleDev == null ? null : mBleDev.getName();
            LogSdk.d(TAG, "mBleDev=" + mBleDev + "  name=" + name);
            // A device name of at least 6 characters is needed to go on. With no name or a shorter
            // one, a 3 s scan for the address is started and INVALID is reported.
            if (name != null && name.length() >= 6) {
                bUserBonded = mBleDev.getBondState() == BluetoothDevice.BOND_BONDED;
                if (bUserBonded || BondBleFirst(context, mac, TimeoutBlePaired)) {
                    // CONNECTING is reported before connectGatt, so the fool-proof thread's 5 s
                    // connecting timeout starts here. autoConnect is false.
                    onBleConnStateChanged(BLEDEV_STATE_CONNECTING);
                    mBleGatt = mBleDev.connectGatt(mAppCtx, false, mCBGatt, BluetoothDevice.TRANSPORT_LE);
                    LogSdk.d(TAG, "connectGatt=" + mBleGatt);
                    LogSdk.d(TAG, "urmRemoteBLEConnect: Got remote device: " + name);
                    // Started after connectGatt; any watchdog left from an earlier connection is
                    // interrupted first.
                    startBleStateFoolProofListen();
                    // Drops bytes left over from an earlier connection.
                    mBleRecvlen = 0;
                    LogSdk.d(TAG, "on Button Event: gatt: " + mBleGatt);
                    if (mBleGatt != null) {
                        return 0;
                    }
                    return -1;
                }
                LogSdk.e(TAG, "mBleDev bond failed.");
                onBleConnStateChanged(BLEDEV_STATE_INVALID);
                return -1;
            }
            LogSdk.e(TAG, "mBleDev getName failed.");
            urmBleCheckExist(mac, 3000L);
            onBleConnStateChanged(BLEDEV_STATE_INVALID);
            return -1;
        }
        LogSdk.e(TAG, "蓝牙未开启或不支持");
        onBleConnStateChanged(BLEDEV_STATE_BLE_NOT_ENABLED);
        return -1;
    }

    public static void urmRemoteBLEDisconn() {
        // CLOSED is set before teardown so that onBleConnStateChanged holds back every later
        // report except CLOSED until the next urmRemoteBLEConnect.
        mBleDevState = BLEDEV_STATE_CLOSED;
        discardCurrentBleConnection();
        onBleConnStateChanged(BLEDEV_STATE_CLOSED);
    }

    /**
     * Writes one command frame to the CMD TX characteristic and blocks until onCharacteristicWrite
     * answers or TimeoutBleSend passes. Returns the written length, -1 on any failure before the
     * write or on a failed write callback, and 0 if no callback came in time. Sends are accepted
     * in PAIRED and INITING as well as READY.
     */
    @SuppressLint({"MissingPermission"})
    public static int urmSendCtrl(byte[] data) {
        try {
            if ((mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_READY && mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_PAIRED && mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_INITING) || mBleGatt == null) {
                LogSdk.e(TAG, "urmSendCtrl: mLastedReportBleDevState: " + mLastedReportBleDevState);
                return -1;
            }
            BluetoothGattService service = mBleGatt.getService(BT_SERVICE_UUID);
            if (service == null) {
                LogSdk.d(TAG, "syncWriteData: gatt service not found.");
                return -1;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BT_CMD_TX_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                LogSdk.d(TAG, "syncWriteData: write characteristic not found.");
                return -1;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Waits up to MAX_BLE_BUSY_WAITTIME for BleFuncUtils.isBleBusy to clear, then writes
            // anyway.
            while (System.currentTimeMillis() - currentTimeMillis < MAX_BLE_BUSY_WAITTIME && BleFuncUtils.isBleBusy(mBleGatt)) {
                PubUtils.delayTicks(10L);
            }
            // Cleared before the write so that the wait below sees only this write's callback.
            miBleRequested = 0;
            // WRITE_TYPE_DEFAULT is a write with response from the peripheral.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(data);
            try {
                LogSdk.d(TAG, "urmSendCtrl ... ");
                if (!mBleGatt.writeCharacteristic(characteristic)) {
                    LogSdk.e(TAG, "urmSendCtrl: failed.");
                    return -1;
                }
            } catch (Exception e) {
                LogSdk.d(TAG, "urmSendCtrl: failed.", e);
                return -1;
            }
        } catch (Exception e2) {
            LogSdk.d(TAG, "urmSendCtrl: error.", e2);
            return -1;
        }
        int waitedMs = 0;
        // Polls every 10 ms for at most TimeoutBleSend. For example, a callback at 35 ms is seen
        // by the check after the 40 ms sleep.
        while (miBleRequested == 0 && waitedMs < TimeoutBleSend) {
            NLApisModule.nlDelayMs(10);
            waitedMs += 10;
        }
        return miBleRequested;
    }

    /**
     * Same as urmSendCtrl but for the DATA TX characteristic, with miBleSended as its result slot
     * and 50 ms polling steps.
     */
    @SuppressLint({"MissingPermission"})
    public static int urmSendData(byte[] data) {
        try {
            if ((mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_READY && mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_PAIRED && mLastedReportBleDevState != BLEDEV_STATE_CONNECTED_AND_INITING) || mBleGatt == null) {
                LogSdk.e(TAG, "urmSendData: mLastedReportBleDevState: " + mLastedReportBleDevState);
                return -1;
            }
            BluetoothGattService service = mBleGatt.getService(BT_SERVICE_UUID);
            if (service == null) {
                LogSdk.d(TAG, "syncWriteData: gatt service not found.");
                return -1;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BT_DATA_TX_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                LogSdk.d(TAG, "syncWriteData: write characteristic not found.");
                return -1;
            }
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < MAX_BLE_BUSY_WAITTIME && BleFuncUtils.isBleBusy(mBleGatt)) {
                PubUtils.delayTicks(10L);
            }
            miBleSended = 0;
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(data);
            try {
                if (!mBleGatt.writeCharacteristic(characteristic)) {
                    LogSdk.e(TAG, "urmSendData: failed.");
                    return -1;
                }
            } catch (Exception e) {
                LogSdk.d(TAG, "urmSendData: failed.", e);
                return -1;
            }
        } catch (Exception e2) {
            LogSdk.d(TAG, "urmSendData: error.", e2);
            return -1;
        }
        int waitedMs = 0;
        // At most 20 polls of 50 ms. A callback at 35 ms is seen only after the first 50 ms sleep.
        while (miBleSended == 0 && waitedMs < TimeoutBleSend) {
            NLApisModule.nlDelayMs(50);
            waitedMs += 50;
        }
        return miBleSended;
    }
}
