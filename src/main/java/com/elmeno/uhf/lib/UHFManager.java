/*
 * A singleton front end that sends every UHF reader operation to one of two back ends. The
 * constructor picks the back end once: when UHFConstants.isNewlandPDA() is true and
 * isEmbedInNewlandInnerUHFService is false, it loads the device-level
 * com.elmeno.android.uhf.UHFManager by reflection into mPDAUHFMgr; otherwise it takes the local
 * UHFService instance. Each public operation first calls initObject when mUHFBinder is null. It
 * then prefers mPDAUHFMgr when that is non-null and otherwise uses the binder. Any exception is
 * caught and turned into a failure value such as CMD_FAILED_ERR, false, null or a caller default.
 * Results from the device manager are converted into this library's types through their integer
 * values or by copying fields, and listeners are held in shared lists and maps that the
 * ServiceConnection and the tag proxy read.
 */
package com.elmeno.uhf.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elmeno.android.uhf.UHFManager.AbsUHFStateListener;
import com.elmeno.android.uhf.UHFManager.AbsUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.UHFService;
import com.elmeno.uhf.lib.services.UHFService.MyBinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UHF manager ,third party app call 'getInstance' to create instance of this
 * class.
 */
public class UHFManager {

    /**
     * Broadcast which UHF module state change will send. The broadcast received
     * result is in the key 'EXTRA_UHF_STATE', and this is an int value. The
     * result can be 'UHF_STATE_CONNECTING','UHF_STATE_CONNECTED'
     * ,'UHF_STATE_DISCONNECTED','UHF_STATE_START_INVENTORY','
     * UHF_STATE_STOP_INVENTORY','UHF_STATE_GUN_KEY_DOWN','UHF_STATE_GUN_KEY_UP'.
     */
    public static final String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";

    /**
     * Broadcast action for event reports; a receiver reads the report type and the payload from
     * the two extras declared below.
     */
    public static final String ACTION_UHF_EVENT_REPORT = "elmeno.intent.action.UHF_EVENT_REPORT";

    /**
     * Extra key under which an event report broadcast carries its type, compared against values
     * such as EVENT_REPORT_TYPE_GPIO.
     */
    public static final String EXTRA_EVENT_REPORT_TYPE = "event_report_type";
    /**
     * Extra key under which an event report broadcast carries its data.
     */
    public static final String EXTRA_EVENT_REPORT_DATA = "event_report_data";
    /**
     * Event report type value 1, read from EXTRA_EVENT_REPORT_TYPE.
     */
    public static final int EVENT_REPORT_TYPE_GPIO = 1;

    /**
     * UHF broadcast which scan result send. The broadcast's result will saved
     * in the key 'EXTRA_TAG_INFO'.
     */
    public static final String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX";

    /**
     * The UHF module connect state ,just connected.
     */
    public static final int UHF_STATE_CONNECTED = 1;

    /**
     * The UHF module connect state ,just disconnected.
     */
    public static final int UHF_STATE_DISCONNECTED = 2;

    /**
     * The gun key state ,just press down.
     */
    public static final int UHF_STATE_GUN_KEY_DOWN = 10;

    /**
     * The gun key state ,just press up.
     */
    public static final int UHF_STATE_GUN_KEY_UP = 9;

    /**
     * None state
     */
    public static final int UHF_STATE_NONE = -1;

    /**
     * Disconnected in background.
     */
    public static final int UHF_STATE_DISCONNECTED_BACKGROUND = 17;

    /**
     * Start tag inventory
     */
    public static final int UHF_STATE_START_INVENTORY = 4;

    /**
     * Start tag inventory (BLE)
     */
    public static final int UHF_STATE_START_INVENTORY_BLE = 7;

    /**
     * The UHF state for stopped tag inventory, the counterpart of UHF_STATE_START_INVENTORY (4).
     */
    public static final int UHF_STATE_STOP_INVENTORY = 5;

    /**
     * The stop-inventory state for the BLE connection, paired with UHF_STATE_START_INVENTORY_BLE
     * (7).
     */
    public static final int UHF_STATE_STOP_INVENTORY_BLE = 8;

    /**
     * UHF module connection failed
     */
    public static final int UHF_STATE_CONNECT_FAIL = 6;

    /**
     * UHF module start connection
     */
    public static final int UHF_STATE_CONNECTING = 3;

    /**
     * The extra key for uhf state change receiver ,the result value is use this
     * as the key's name.
     */
    public static final String EXTRA_UHF_STATE = "uhf_state";

    /**
     * The extra key for uhf tag info send receiver ,the result value is use
     * this as the key's name.
     */
    public static final String EXTRA_TAG_INFO = "tag_info";

    /**
     * pluginType value 1 for asyncConnect: devPath is then a serial device path.
     */
    public static final int PLUGIN_TYPE_SERIEL = 1;

    /**
     * pluginType value 2 for asyncConnect: devPath is then a Bluetooth MAC address.
     */
    public static final int PLUGIN_TYPE_BLE = 2;

    /**
     * pluginType value 3 for asyncConnect: devPath is then an IPv4 address.
     */
    public static final int PLUGIN_TYPE_NETWORK = 3;


	/**
	 * Service state change: connected.
	 */
	public static final int STATE_UHF_SERVICE_CONNECTED = 0x201;

	/**
	 * Service state change: disconnected.
	 */
	public static final int STATE_UHF_SERVICE_DISCONNECT = 0x202;

	/**
	 * Service state change: ready.
	 */
	public static final int STATE_UHF_READY = 0x203;

	/**
	 * Service state change: unavailable.
	 */
	public static final int STATE_UHF_UNAVAILABLE = 0x204;


    /**
     * Log tag.
     */
    private static final String TAG = "NL_UHF/UHFManager";

    /**
     * Instance of this class.
     */
    private static UHFManager mInstance;

    /**
     * The context passed to the first getInstance call. Because the class is a singleton, it is
     * kept for the life of the process and used for the back end checks, UHFService.getInstance,
     * and bindService/unbindService.
     */
    private Context mContext;

    /**
     * Set only on the local path. It stays null when the constructor takes the device manager
     * path, and initObject reads it directly without binding through the system.
     */
    private UHFService mUHFServiceImpl;

    /**
     * The binder used by the local path. initObject and onServiceConnected set it;
     * onServiceDisconnected and stopService clear it. A null value makes the next operation call
     * initObject again.
     */
    private MyBinder mUHFBinder;

    /**
     * Typed as Object and cast to com.elmeno.android.uhf.UHFManager at each call. Being non-null
     * is what sends every operation to the device manager; it stays null when the reflective
     * lookup throws.
     */
    private Object mPDAUHFMgr;


    /**
     * Copy-on-write, so the ServiceConnection callbacks iterate over a snapshot. A listener may
     * register or unregister during a notification without a ConcurrentModificationException.
     */
    private List<IServiceStateListener> mServStateListenerList = new CopyOnWriteArrayList<>();

    /**
     * Holds the connect-state callback weakly. asyncConnect keeps an existing live referent
     * instead of replacing it, and disconnect clears it.
     */
    private WeakReference<IUHFConnectStateListener> mWF_ConnectStateListener;

    /**
     * map k:注册的UHFTagInventoryListener对象的身份标识（hashcode) ，v：注册的UHFTagInventoryListener对象的弱引用
     */
    private final Map<Integer, WeakReference<UHFTagInventoryListener>> mTagListenerMap = new HashMap<>();

    /**
     * The single adapter registered with the device manager that fans tag batches out to
     * mTagListenerMap. Only this field holds it strongly. It is set to null once the last tag
     * listener is removed, so the next registration creates and registers a fresh adapter.
     */
    private Object mTagInventoryListenerProxy = null;

    /**
     * Service connection instance used to connect UHF Service;
     */
    private ServiceConnection mServConnection = new ServiceConnection() {
        // Runs after bindService from startService succeeds; it stores the binder and then
        // notifies every service-state listener.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs asInterface to return the local binder object, which AIDL does when
            // the service lives in this process; a proxy would make the cast throw.
            mUHFBinder = (MyBinder) IUHFService.Stub.asInterface(service);
            // A listener that throws ends the loop, so the remaining listeners are not told; the
            // exception is swallowed.
            try {
                Iterator<IServiceStateListener> it = mServStateListenerList.iterator();
                while (it.hasNext()) {
                    IServiceStateListener listener = it.next();
                    listener.onServiceStateChange(STATE_UHF_SERVICE_CONNECTED);
                }
            } catch (Exception ex) {
            }
        }

        // Called when the bound service goes away; the binder is dropped and listeners receive
        // STATE_UHF_SERVICE_DISCONNECT.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes the next operation fall back to initObject.
            mUHFBinder = null;
            try {
                Iterator<IServiceStateListener> it = mServStateListenerList.iterator();
                while (it.hasNext()) {
                    IServiceStateListener listener = it.next();
                    listener.onServiceStateChange(STATE_UHF_SERVICE_DISCONNECT);
                }
            } catch (Exception ex) {
            }
        }

    };

    /**
     * Builds the adapter that asyncConnect hands to the device manager, or null when
     * isNewlandPDA() is false. The adapter reads mWF_ConnectStateListener at callback time, so it
     * follows any later replacement and goes quiet after disconnect clears the field.
     */
    private AbsUHFStateListener createUHFStateListener() {
        if (UHFConstants.isNewlandPDA()) {
            return new AbsUHFStateListener() {
                @Override
                public void onConnectStateChange(final int state) {
                    // Nothing is forwarded when the weak reference is absent or its referent has
                    // been collected.
                    if (mWF_ConnectStateListener != null && mWF_ConnectStateListener.get() != null) {
                        mWF_ConnectStateListener.get().onConnectStateChange(state);
                    }
                }
            };
        }
        return null;

    }

    /**
     * Builds the proxy listener that converts device tag batches into this library's TagInfo
     * objects and passes one shared array to every live registered listener; it returns null when
     * isNewlandPDA() is false.
     */
    private AbsUHFTagInventoryListener createUHFTagListener() {
        if (UHFConstants.isNewlandPDA()) {
            return new AbsUHFTagInventoryListener() {
                @Override
                public void onReadingResult(com.elmeno.android.uhf.TagInfo[] tagInfos) {
                    // Empty or null batches are dropped, and so are batches that arrive while no
                    // listener is registered; then no array is built.
                    if(!mTagListenerMap.isEmpty() && tagInfos != null && tagInfos.length>0){
                        // One output slot per input tag, filled by index so the order of the batch
                        // is kept.
                        TagInfo taginfArr[]=new TagInfo[tagInfos.length];
                        for(int i=0;i<tagInfos.length;i++){
                            com.elmeno.android.uhf.TagInfo taginf = tagInfos[i];
                            // Copies the fields one by one. The protocol enum is carried across by
                            // its integer value(), so both enums must share the same codes for
                            // valueOf to map it.
                            taginfArr[i] = new TagInfo(
                                    taginf.AntennaID,
                                    taginf.Frequency,
                                    taginf.TimeStamp,
                                    taginf.EmbededDatalen,
                                    taginf.EmbededData,
                                    taginf.Res,
                                    taginf.Epclen,
                                    taginf.PC,
                                    taginf.CRC,
                                    taginf.EpcId,
                                    taginf.Phase,
                                    TagInfo.SL_TagProtocol.valueOf(taginf.protocol.value()),
                                    taginf.ReadCnt,
                                    taginf.RSSI
                            );
                        }

                        // Entries whose referent has been collected are skipped but stay in the
                        // map until unRegisterTagInventoryListener removes them by key.
                        for (Integer tag : mTagListenerMap.keySet()) {
                            WeakReference<UHFTagInventoryListener> listener = mTagListenerMap.get(tag);
                            if(listener != null){
                                UHFTagInventoryListener tmp = listener.get();
                                if(tmp != null ){
                                    tmp.onReadingResult(taginfArr);
                                }
                            }
                        }
                    }

                 }
            };
        }
        return null;
    }

    /**
     * Create an instance of this class.
     *
     * @param context
     * @return
     */
    public static UHFManager getInstance(Context context) {
        // Creates the instance on first use only; the context given on later calls is ignored.
        if (mInstance == null) {
            mInstance = new UHFManager(context);
        }
        return mInstance;
    }

    /**
     * Get the action name of broadcast of the scan work result.
     *
     * @return
     */
    public static String getResultActionName() {
        UHFConstants.isNewlandPDA();
        // Picks the result broadcast action to listen for: the device's own action string when
        // isNewlandPDA() is true, otherwise ACTION_UHF_RESULT_SEND.
        final boolean newland_pda = UHFConstants.isNewlandPDA();
        if(newland_pda) {
            return "elmeno.intent.action.uhf.ACTION_RESULT";
        }
        return ACTION_UHF_RESULT_SEND;

    }

    /**
     * Get the action name of broadcast's type which the UHF state change.
     *
     * @return
     */
    public static String getStateActionName() {
        UHFConstants.isNewlandPDA();
        // Picks the state-change broadcast action: the device's own action string when
        // isNewlandPDA() is true, otherwise ACTOIN_UHF_STATE_CHANGE.
        final boolean newland_pda = UHFConstants.isNewlandPDA();
        if(newland_pda){
            return "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE";
        }

        return ACTOIN_UHF_STATE_CHANGE;
    }

    /**
     * Private
     *
     * @param context
     */
    private UHFManager(Context context) {
        // Stores the context before the back end is chosen, because both branches below read it.
        mContext = context;
        // The device manager is used only on a device where isNewlandPDA() holds and this code is
        // not embedded in the device's inner UHF service; every other case uses the local
        // UHFService.
        if(UHFConstants.isNewlandPDA() && !UHFConstants.isEmbedInNewlandInnerUHFService(mContext) ) {
            final String classname = "com.elmeno.android.uhf.UHFManager";
            Class<?> mc = null;
            try {
                mc = Class.forName(classname);
                // getInstance is static, so invoke ignores the receiver argument and returns the
                // device's singleton.
                Method m = mc.getMethod("getInstance");
                mPDAUHFMgr = m.invoke(mc);
            } catch (Exception e) {
            }
            // Returns without creating a UHFService, so on this path mUHFServiceImpl stays null
            // and initObject obtains no binder.
            return;
        }else {
            mUHFServiceImpl = UHFService.getInstance(mContext);
        }
    }

    /**
     * Binds to the local UHF service implementation when the device's own
     * UHF manager is not used.
     */
    private void initObject() {
        // Calls onBind directly on the service object instead of going through bindService, so no
        // ServiceConnection callbacks fire. The embedded case and the non-device case both bind
        // this way; the non-embedded device case leaves the binder null and relies on mPDAUHFMgr.
        if (UHFConstants.isEmbedInNewlandInnerUHFService(mContext)  && mUHFBinder == null) {
            mUHFBinder = (MyBinder) mUHFServiceImpl.onBind(null);
        } else if (!UHFConstants.isNewlandPDA() && mUHFBinder == null) {
            mUHFBinder = (MyBinder) mUHFServiceImpl.onBind(null);
        }
    }

    /**
     * Connect to the UHF module.
     *
     * @param devPath    device path : if pluginType = 1, then devPath is the serial device path;
     *                   if pluginType = 2, then devPath is a MAC address;
     *                   if pluginType = 3, then devPath is an IPv4 address;
     * @param pluginType 0x01 connect with serial，0x02 connect with bluetooth,
     *                   0x03 connect with network
     * @param modelName  name of the UHF module.
     * @return
     */

    public READER_STATE asyncConnect(String devPath, int pluginType, String modelName, final IUHFConnectStateListener cb) {
        // Connects to the module. On the device path it registers a state adapter; on the local
        // path it hands the callback to the binder and returns OK_ERR at once, with the actual
        // outcome reported through the callback.
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            if (mPDAUHFMgr != null) {
                // A non-null cb is stored only when no live listener is held, so while an earlier
                // callback is still reachable a new one is ignored; a null cb clears the stored
                // listener.
                if (null != cb) {
                    if(null == mWF_ConnectStateListener || null == mWF_ConnectStateListener.get()){
                        mWF_ConnectStateListener = new WeakReference<>(cb);
                    }
                }else {
                    mWF_ConnectStateListener = null;
                }

                AbsUHFStateListener abs = null;
                // The adapter is created only when a listener is stored; otherwise null is passed
                // and the device manager gets no state callback.
                if(null != mWF_ConnectStateListener){abs= createUHFStateListener();}
                String str = String.format("---asyncConnect.mPDAUHFMgr, devPathOrMacOrIp:=[%s],pluginType:=[%d],deviceModel:=[%s],listener:=[%s]"
                        , devPath, pluginType, modelName, abs);
                // The device manager's state enum is converted through its integer value into
                // READER_STATE.
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).asyncConnect(devPath,pluginType,modelName, abs).value());

            }
            String str = String.format("---asyncConnect.mUHFBinder, devPathOrMacOrIp:=[%s],pluginType:=[%d],deviceModel:=[%s],listener:=[%s]"
                    , devPath, pluginType, modelName, cb);
            // Here OK_ERR only means the request was handed over; the callback receives the
            // connection state.
            mUHFBinder.asyncConnect(devPath, pluginType, modelName,cb);
            return READER_STATE.OK_ERR;
        } catch (Exception ex) {
            Log.w(TAG, "Connect failed.", ex);
        }
        // Reached only when the call above throws.
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Disconnect to the UHF module.
     *
     */
    public READER_STATE disconnect() {
        // Disconnects through the chosen back end and, in all cases, drops the stored
        // connect-state listener.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).disconnect().value());
            // The binder already returns a READER_STATE, so no conversion is needed here.
            return mUHFBinder.disconnect();
        } catch (Exception ex) {
            Log.w(TAG, "Disconnect failed.", ex);
        } finally{
            // The finally block runs even after a successful return, so the listener is always
            // released and the next asyncConnect can store a new one.
            if(null != mWF_ConnectStateListener){
                mWF_ConnectStateListener.clear();
                mWF_ConnectStateListener = null;
            }
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Return All parameters.
     * @return All parameters
     */
    public Map<String,Object> getAllParams() {
        // Returns the back end's parameter map, or null when the call throws.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).getAllParams();
            return mUHFBinder.getAllParams();

        } catch (Exception ex) {
            Log.w(TAG, "Get all params failed", ex);
        }
        return null;
    }

    /**
     * Has no device-manager branch and reads only the binder; any exception, including a missing
     * binder, yields null.
     */
    public ConnectionInfo getConnectionInfo() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            return mUHFBinder.getConnectionInfo();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Return the output mode setted.
     * @return the output mode type, 1 on failure.
     */
    public int getOutputMode() {
        // Returns the current output mode, or 1 when the back end call throws.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).getOutputMode();

            return mUHFBinder.getOutputMode();

        } catch (Exception ex) {
            Log.w(TAG, "Set output mode  failed", ex);
        }
        return 1;
    }

    /**
     * Get the param which the 'paramName' represent.
     *
     * @param paramKey
     * @param paramName
     * @param defaultValue
     * @return
     */
    public String getParam(String paramKey, String paramName, String defaultValue) {
        // Forwards the key, name and default to the back end; the same defaultValue is also
        // returned when the call throws.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).getParam(paramKey,paramName,defaultValue);
            return mUHFBinder.getParam(paramKey, paramName, defaultValue);
        } catch (Exception ex) {
            Log.w(TAG, "Get param failed.", ex);
        }
        return defaultValue;
    }



    /**
     * Returns the module model name reported by the back end, or null on failure.
     */
    public String getUHFDeviceModel() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).getUHFDeviceModel();

            return mUHFBinder.getUHFDeviceModel();

        } catch (Exception ex) {
            Log.w(TAG, "Get UHFModel  failed", ex);
        }
        return null;
    }

    /**
     * Get UHF module information.
     *
     * @return
     */
    public UHFModuleInfo getUHFModuleInfo() {
        // On the device path the result is rebuilt as this library's UHFModuleInfo by copying the
        // seven fields below; a null from the device manager is passed through as null.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null) {
                com.elmeno.android.uhf.UHFModuleInfo uhfMod = ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).getUHFModuleInfo();
                if(uhfMod == null) return null;
                UHFModuleInfo uhfNewland = new UHFModuleInfo();
                uhfNewland.moduleType = uhfMod.moduleType;
                uhfNewland.packageName=uhfMod.packageName;
                uhfNewland.power_driver= uhfMod.power_driver;
                uhfNewland.serial_path=uhfMod.serial_path;
                uhfNewland.read_lock_action=uhfMod.read_lock_action;
                uhfNewland.service_action=uhfMod.service_action;
                uhfNewland.settings_action=uhfMod.settings_action;
                return uhfNewland;

            }
            return mUHFBinder.getUHFModuleInfo();
        } catch (Exception ex) {
            Log.w(TAG, "Get UHF ModuleInfo  failed", ex);
        }
        return null;
    }

    /**
     * Get the connection state of the UHF Module.
     *
     * @return true if UHF Module is connected.
     */
    public boolean isConnected() {
        // The device manager's method is named isConnect; any exception reports not connected.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null){
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isConnect();
            }
            return mUHFBinder.isConnected();
        } catch (Exception ex) {
            Log.w(TAG, "Is PowerOn failed.", ex);
        }
        return false;
    }

    /**
     * Is the UHF module in inventory.
     *
     * @return true is in inventory,else not.
     */
    public boolean isInInventory() {
        // Reports whether an inventory is running; false is returned both when none is running and
        // when the call fails.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isInInventory();

            return mUHFBinder.isInInventory();

        } catch (Exception ex) {
            Log.w(TAG, "Is in  inventory failed.", ex);
        }
        return false;
    }

    /**
     * Get the power state of the UHF Module.
     *
     * @return true if UHF Module is power on.
     */
    public boolean isPowerOn() {
        // Reports module power; a failed call reads as powered off.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isPowerOn();

            return mUHFBinder.isPowerOn();

        } catch (Exception ex) {
            Log.w(TAG, "Is PowerOn failed.", ex);
        }
        return false;
    }

    /**
     * Get whether the LED prompt is enable.
     *
     * @return true if LED prompt is enable.
     */
    public boolean isPromptLEDEnable() {
        // Reads the LED prompt flag; a failed call reads as disabled.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isPromptLEDEnable();

            return mUHFBinder.isPromptLEDEnable();

        } catch (Exception ex) {
            Log.w(TAG, "Is Prompt LED Enable  failed", ex);
        }
        return false;
    }

    /**
     * Get whether the Sound prompt is enable.
     *
     * @return true if Sound prompt is enable.
     */
    public boolean isPromptSoundEnable() {
        // Reads the sound prompt flag; a failed call reads as disabled.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isPromptSoundEnable();

            return mUHFBinder.isPromptSoundEnable();

        } catch (Exception ex) {
            Log.w(TAG, "Is Prompt Sound Enable  failed", ex);
        }
        return false;
    }

    /**
     * Get whether the Vibrate prompt is enable.
     *
     * @return true if Vibrate prompt is enable.
     */
    public boolean isPromptVibrateEnable() {
        // Reads the vibrate prompt flag; a failed call reads as disabled.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isPromptVibrateEnable();

            return mUHFBinder.isPromptVibrateEnable();

        } catch (Exception ex) {
            Log.w(TAG, "Is Prompt Vibrate Enable  failed", ex);
        }
        return false;
    }

    /**
     * Asks the back end whether the named trigger is on; a failed call reads as off.
     */
    public boolean isTriggerOn(String trigger) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).isTriggerOn(trigger);

            return mUHFBinder.isTriggerOn(trigger);

        } catch (Exception ex) {
            Log.w(TAG, "Is trigger on  failed", ex);
        }
        return false;
    }

    /**
     * Load the UHF module.
     *
     * @return
     */
    public UHFModuleInfo loadUHFModule() {
        // Loads the module and returns its description, copied field by field on the device path
        // in the same way as getUHFModuleInfo.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null) {
                com.elmeno.android.uhf.UHFModuleInfo uhfMod = ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).loadUHFModule();
                if(uhfMod == null) return null;;
                UHFModuleInfo uhfNewland = new UHFModuleInfo();
                uhfNewland.moduleType = uhfMod.moduleType;
                uhfNewland.packageName=uhfMod.packageName;
                uhfNewland.power_driver= uhfMod.power_driver;
                uhfNewland.serial_path=uhfMod.serial_path;
                uhfNewland.read_lock_action=uhfMod.read_lock_action;
                uhfNewland.service_action=uhfMod.service_action;
                uhfNewland.settings_action=uhfMod.settings_action;
                return uhfNewland;

            }

            return mUHFBinder.loadUHFModule();
        } catch (Exception ex) {
            Log.w(TAG, "Load uhf module failed", ex);
        }
        return null;
    }

    /**
     * Power off the UHF module
     *
     * @return
     */
    public READER_STATE powerOff() {
        // The binder returns an int code, which READER_STATE.valueOf maps to the enum; the device
        // path converts through value() first.
        if (mUHFBinder == null) {
            initObject() ;
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).powerOff().value());
            return READER_STATE.valueOf(mUHFBinder.powerOff());
        } catch (Exception ex) {
            Log.w(TAG, "Power off failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;

    }

    /**
     * Power on the UHF module
     *
     * @return
     */
    public READER_STATE powerOn() {
        // Same conversion as powerOff: an int code from the binder, or the device enum's value,
        // mapped by READER_STATE.valueOf.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).powerOn().value());
            return READER_STATE.valueOf(mUHFBinder.powerOn());
        } catch (Exception ex) {
            Log.w(TAG, "Power on failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;

    }

    /**
     * Register state change listener.
     *
     * @param listener
     */
    public void registerServiceStateListener(IServiceStateListener listener) {
        // Duplicates, compared with equals, are ignored, so a listener is notified at most once
        // per service event.
        if (!mServStateListenerList.contains(listener)) {
            mServStateListenerList.add(listener);
        }
    }

    /**
     * Register the tag inventory listener to get notify when tag data arrived.
     *
     * @param listener
     */
    public void registerTagInventoryListener(UHFTagInventoryListener listener) {
        // A null listener is ignored before any back end work is done.
        if(listener == null) return;

        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null){
                // The proxy is created and registered with the device manager only once; later
                // listeners are only added to the map it fans out to.
                if (mTagInventoryListenerProxy == null) {
                    AbsUHFTagInventoryListener absTag = createUHFTagListener();

                    mTagInventoryListenerProxy = absTag;
                    // The weak reference is dereferenced immediately, so the device manager
                    // receives the adapter itself; mTagInventoryListenerProxy keeps it alive.
                    WeakReference<AbsUHFTagInventoryListener> wr_tag  = new WeakReference<>(absTag);
                    ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).registerTagInventoryListener(wr_tag.get());

                }
                WeakReference<UHFTagInventoryListener> weakReference = new WeakReference<>(listener);
                // Keyed by identity hash, so registering the same object twice leaves a single
                // entry, and unregistering computes the same key.
                int k = System.identityHashCode(listener);
                mTagListenerMap.put(k, weakReference);
                return ;
            }
            // UHFTagInventoryListener extends the AIDL stub, so the listener object itself is
            // passed to the binder.
            mUHFBinder.registerTagInventoryListener(listener);
        } catch (Exception ex) {
            Log.w(TAG, "Register tag inventory  failed", ex);
        }
    }

    /**
     * Restore the default settings.
     *
     * @return
     */
    public boolean restoreDefaultSettings() {
        // Resets the module settings through the back end; false covers both a refused reset and a
        // thrown exception.
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).restoreDefaultSettings();

            return mUHFBinder.restoreDefaultSettings();

        } catch (Exception ex) {
            Log.w(TAG, "Restore default settings failed", ex);
        }
        return false;
    }

    /**
     * Set output mode.
     *
     * @param outputMode
     * @return true if set success, else false.
     */
    public boolean setOutputMode(final int outputMode) {
        // Sets the output mode; it returns false when the back end refuses the mode or the call
        // throws.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setOutputMode(outputMode);

            return mUHFBinder.setOutputMode(outputMode);

        } catch (Exception ex) {
            Log.w(TAG, "Set output mode  failed", ex);
        }
        return false;
    }


    /**
     * Writes one parameter; binder results are int codes mapped by READER_STATE.valueOf, and on
     * failure the key, name and value are logged.
     */
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        String str = "pKey:" + paramKey + ",pN:" + paramName + ",sV:" + sValue;
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setParam(paramKey, paramName, sValue).value());
            return READER_STATE.valueOf(mUHFBinder.setParam(paramKey, paramName, sValue));
        } catch (Exception ex) {
            Log.w(TAG, "Set params failed," +
                    "paramKey : " + paramKey + ",paramName : " + paramName + ",sValue : " + sValue, ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Sets the LED prompt and returns the back end's result, or false when the call throws.
     */
    public boolean setPromptLEDEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setPromptLEDEnable(enable);

            return mUHFBinder.setPromptLEDEnable(enable);

        } catch (Exception ex) {
            Log.w(TAG, "set Prompt LED Enable  failed", ex);
        }
        return false;
    }

    /**
     * Sets the sound prompt and returns the back end's result, or false when the call throws.
     */
    public boolean setPromptSoundEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setPromptSoundEnable(enable);

            return mUHFBinder.setPromptSoundEnable(enable);

        } catch (Exception ex) {
            Log.w(TAG, "set Prompt Sound Enable  failed", ex);
        }
        return false;
    }

    /**
     * Sets the vibrate prompt and returns the back end's result, or false when the call throws.
     */
    public boolean setPromptVibrateEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setPromptVibrateEnable(enable);

            return mUHFBinder.setPromptVibrateEnable(enable);

        } catch (Exception ex) {
            Log.w(TAG, "set Prompt Vibrate Enable  failed", ex);
        }
        return false;
    }

    /**
     * Enables or disables the named trigger; false covers both refusal and failure.
     */
    public boolean setTrigger(String trigger, boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).setTrigger(trigger, enable);

            return mUHFBinder.setTrigger(trigger, enable);

        } catch (Exception ex) {
            Log.w(TAG, "Set trigger  failed", ex);
        }
        return false;
    }


    /**
     * Binds to UHFService through the system with BIND_AUTO_CREATE; the binder arrives later in
     * onServiceConnected. Nothing happens when a binder already exists, for example one set by
     * initObject.
     */
    public void startService() {

        if (mUHFBinder == null) {
            Intent intent = new Intent(mContext, UHFService.class);
            mContext.bindService(intent, mServConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Start tag inventory.
     */
    public READER_STATE startTagInventory() {
        // Starts an inventory; on the device path tag batches then reach registered listeners
        // through the proxy adapter.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).startTagInventory().value());
            return READER_STATE.valueOf(mUHFBinder.startTagInventory());
        } catch (Exception ex) {
            Log.w(TAG, "Start tag inventory failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Shuts the local service down and releases the binding; every exception, including one from
     * unbindService, is swallowed, so the method always returns normally.
     */
    public void stopService() {
        if (null != mServConnection) {
            try {
                // The steps run in order: stop inventory, power off, stop the service, then
                // unbind. If a binder step throws, the later binder steps are skipped, but
                // unbind still runs and the binder is dropped once unbind succeeds.
                try {
                    mUHFBinder.stopTagInventory();
                    mUHFBinder.powerOff();
                    mUHFBinder.stopService();
                } finally {
                    mContext.unbindService(mServConnection);
                    mUHFBinder = null;
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Stop tag inventory.
     */
    public READER_STATE stopTagInventory() {
        // Stops a running inventory through the chosen back end; the binder's int code is mapped
        // by READER_STATE.valueOf.
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).stopTagInventory().value());
            return READER_STATE.valueOf(mUHFBinder.stopTagInventory());

        } catch (Exception ex) {
            Log.w(TAG, "Stop tag inventory failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Reads blockCount blocks from the given bank and address using the access password; null is
     * returned on failure.
     */
    public byte[] GetTagData(int bank, int address, int blockCount, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).GetTagData(bank, address, blockCount, password);
            return mUHFBinder.GetTagData(bank, address, blockCount, password);
        } catch (Exception ex) {
            Log.w(TAG, "Get tag data failed.", ex);
        }
        return null;
    }

    /**
     * Applies a lock of lockType to lockObject with the password and returns the mapped result
     * code.
     */
    public READER_STATE LockTag(int lockObject, int lockType, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).LockTag(lockObject, lockType, password).value());
            return READER_STATE.valueOf(mUHFBinder.LockTag(lockObject, lockType, password));
        } catch (Exception ex) {
            Log.w(TAG, "Lock tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Destroys the tag protected by the password; the result code is mapped into READER_STATE.
     */
    public READER_STATE destroyTag(String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).destroyTag(password).value());
            return READER_STATE.valueOf(mUHFBinder.destroyTag(password));
        } catch (Exception ex) {
            Log.w(TAG, "Destroy tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Writes data into the bank at the given address; binder int codes are mapped through
     * READER_STATE.valueOf.
     */
    public READER_STATE writeTagData(int bank, int address, byte[] data, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).writeTagData(bank, address, data, password).value());
            return READER_STATE.valueOf(mUHFBinder.writeTagData(bank, address, data, password));
        } catch (Exception ex) {
            Log.w(TAG, "Write tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Writes a new EPC to the tag using the password; CMD_FAILED_ERR is returned if the call
     * throws.
     */
    public READER_STATE writeTagEpcEx(byte[] epc, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).writeTagEpcEx(epc, password).value());
            return READER_STATE.valueOf(mUHFBinder.writeTagEpcEx(epc, password));
        } catch (Exception ex) {
            Log.w(TAG, "Write tag epc ex failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Antenna variants; the device's own UHF manager ignores the antenna.
     */
    public byte[] GetTagData(int antennaId, int bank, int address, int blockCount, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return ((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).GetTagData(bank, address, blockCount, password);
            // The local path uses the binder's ByAnt variant so the antenna id reaches the
            // service.
            return mUHFBinder.GetTagDataByAnt(antennaId, bank, address, blockCount, password);
        } catch (Exception ex) {
            Log.w(TAG, "Get tag data failed.", ex);
        }
        return null;
    }

    /**
     * On the device path antennaId is dropped and the plain LockTag is called; the local path uses
     * LockTagByAnt.
     */
    public READER_STATE LockTag(int antennaId, int lockObject, int lockType, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).LockTag(lockObject, lockType, password).value());
            return READER_STATE.valueOf(mUHFBinder.LockTagByAnt(antennaId, lockObject, lockType, password));
        } catch (Exception ex) {
            Log.w(TAG, "Lock tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * On the device path antennaId is dropped; the local path calls destroyTagByAnt.
     */
    public READER_STATE destroyTag(int antennaId, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).destroyTag(password).value());
            return READER_STATE.valueOf(mUHFBinder.destroyTagByAnt(antennaId, password));
        } catch (Exception ex) {
            Log.w(TAG, "Destroy tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * On the device path antennaId is dropped; the local path calls writeTagDataByAnt.
     */
    public READER_STATE writeTagData(int antennaId, int bank, int address, byte[] data, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).writeTagData(bank, address, data, password).value());
            return READER_STATE.valueOf(mUHFBinder.writeTagDataByAnt(antennaId, bank, address, data, password));
        } catch (Exception ex) {
            Log.w(TAG, "Write tag failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * On the device path antennaId is dropped; the local path calls writeTagEpcExByAnt.
     */
    public READER_STATE writeTagEpcEx(int antennaId, byte[] epc, String password) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            if(mPDAUHFMgr != null)
                return READER_STATE.valueOf(((com.elmeno.android.uhf.UHFManager)mPDAUHFMgr).writeTagEpcEx(epc, password).value());
            return READER_STATE.valueOf(mUHFBinder.writeTagEpcExByAnt(antennaId, epc, password));
        } catch (Exception ex) {
            Log.w(TAG, "Write tag epc ex failed.", ex);
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Unregister state change listener
     */
    public void unRegisterServiceStateListener(IServiceStateListener listener) {
        // Removes the listener if present, compared by equals; an unknown listener is ignored.
        if (mServStateListenerList.contains(listener)) {
            mServStateListenerList.remove(listener);
        }
    }

    /**
     * Unregister the tag inventory listener
     *
     * @param listener  the listener we want unregister.
     */
    public void unRegisterTagInventoryListener(UHFTagInventoryListener listener) {
        // A caught exception is kept and logged once at the end; a null listener does nothing.
        Exception eExp = null;
        if(listener != null){
            if(mUHFBinder == null){ initObject(); }
            try {
                if (mPDAUHFMgr == null) {
                    mUHFBinder.unRegisterTagInventoryListener(listener);
                } else {
                    // The same identity-hash key used at registration, so only that exact object's
                    // entry is removed.
                    int k = System.identityHashCode(listener);
                    mTagListenerMap.remove(k);
                    // When the last listener goes, the proxy is unregistered from the device
                    // manager and cleared, so the next registerTagInventoryListener registers a
                    // new one.
                    if (mTagListenerMap.isEmpty() && mTagInventoryListenerProxy != null) {
                        ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).unRegisterTagInventoryListener((AbsUHFTagInventoryListener)mTagInventoryListenerProxy);
                        this.mTagInventoryListenerProxy = null;
                    }
                }
            } catch (Exception e) {
                eExp = e;
            }
        }
        if (null != eExp)Log.w(TAG, "unRegister tag inventory  failed", eExp);
    }


    /**
     * Extends the AIDL stub, so each listener is a binder object that the local service can call
     * directly; on the device path the proxy adapter calls onReadingResult instead.
     */
    public abstract static class UHFTagInventoryListener extends IUHFTagInventoryListener.Stub {
    }




    /**
     * Receives module connection states; on the device path they arrive through the adapter from
     * createUHFStateListener, and on the local path the binder is given the object directly.
     */
    public interface IUHFConnectStateListener {
        /**
         * @param state the connection state
         */
        public void onConnectStateChange(int state);
    }

    /**
     * Callback that takes an event type and a Bundle carrying that event's details.
     */
    public interface IUHFMiscEventListener {

        public void onEventLog(int eventType, Bundle bundle);

    }

}
