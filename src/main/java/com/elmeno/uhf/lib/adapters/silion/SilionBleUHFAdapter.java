/*
 * Drives a UHF RFID reader module over a Bluetooth LE UART link, behind the library's adapter
 * interface. connect() registers a link-state listener and a notification callback, starts the
 * link, and waits on mConnectLockObj until sendUHFState reports a settled state; a worker thread
 * produces that state after probing the module and applying saved settings. Commands are hex
 * strings (FF header, length byte, code, payload, CRC) that syncSendCommand sends, and each is
 * judged by the reply's status field at chars 6–10. During inventory the callback queues raw
 * records, and a loop on the reading HandlerThread drains them in doStartReading, decodes tags and
 * passes them to the ResultSender until doStopReading sets mForceStoped.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBLEBaseAdapter;
import com.elmeno.uhf.lib.adapters.upgrade.Native;
import com.elmeno.uhf.lib.ble.NewlandBLEOperator;
import com.elmeno.uhf.lib.ble.NewlandUUIDS;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.Reader.READER_ERR;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work happens on several threads: the caller's, the BLE callbacks, the worker started on link-up,
 * and the reading HandlerThread. mUhfList and mImuList are locked on themselves for every add and
 * poll. mIvnTagList and mImuDataList are filled and drained by doStartReading on the reading
 * thread, and clearCaches also empties them.
 */
public class SilionBleUHFAdapter extends UHFBLEBaseAdapter {

	private static final String TAG = "NL_UHF/SilionBleUHFAdapter";
	/**
	 * getCachedData joins at most this many IMU payloads per pass, and it takes them only when no
	 * UHF record is waiting.
	 */
	private static final int MAX_IMU_TAG = 10;
	/**
	 * getCachedData joins at most this many UHF records into one batch per reading pass.
	 */
	private static final int MAX_UHF_TAG = 15;
	/**
	 * getImuData converts at most this many raw samples per call; the rest stay queued for later
	 * passes.
	 */
	private static final int MAX_IMU = 20;
	/**
	 * syncSendCommand wraps commands that start with this header before writing them, and it
	 * checks that replies starting with it echo the command code.
	 */
	private static final String SILION_COMMAND_HEADER = "FF";
	/**
	 * Extra key under which sendBLEState puts its state string.
	 */
	private static final String EXTRA_BLE = "extra_ble";
	private static final String STATE_CONNECT = "connect";
	private static final String STATE_DISCONNECT = "dis_connect";
	private Context mContext;
	private Map<String, Object> mSettingsMap;
	private UHFSettingService mSettingsService;
	private UHFModuleInfo mUHFConfigInfo;
	private UHFModuleInfo mUHFModuleInfo;
	private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
	/**
	 * Set by onBLEConnected only when the device-information model characteristic can be read.
	 * doPowerOff and doDisconnect clear it. Most public operations, and paramSet, return early
	 * while it is false.
	 */
	private boolean mConnected = false;
	/**
	 * While false, each doStartReading pass re-posts itself. It starts true, so no loop runs
	 * before startTagInventory clears it.
	 */
	private boolean mForceStoped = true;
	private ReadingState mReadingState = ReadingState.IDLE;
	/**
	 * connect() waits on this monitor, and sendUHFState notifies it for states 1, 2 and 6.
	 */
	private Object mConnectLockObj = new Object();
	/**
	 * The notification callback notifies this after queueing each packet, so a reading pass
	 * blocked in its one-second wait resumes early.
	 */
	private Object mReadTagLockObj = new Object();
	private NewlandBLEOperator mBleInterface;
	/**
	 * Last code given to sendUHFState; -1 until the first report.
	 */
	private int mCurState = -1;
	private String mUHFDeviceModel;
	private static final String DEFAULT_MODULE = "BU10";
	/**
	 * Set by the first reading pass after a start, sent with every result batch, and reset to 0 by
	 * doStopReading.
	 */
	private long mStartReadTime;
	/**
	 * Pack index of the last accepted notification, used to drop an immediate repeat.
	 */
	private int mLastPackIndex = 0;
	private String mBTAddress;
	/**
	 * Counts reading passes and is reset to 0 once it passes 100. IMU data is broadcast on passes
	 * where count % 4 == 1.
	 */
	private int mReadCount;
	/**
	 * Decoded tags waiting to be pulled one at a time by GetNextTag.
	 */
	private LinkedList<Reader.TAGINFO> mIvnTagList = new LinkedList<Reader.TAGINFO>();
	/**
	 * Raw UHF record strings from notifications, with the type code at chars 4–6, waiting for
	 * getCachedData.
	 */
	private LinkedList<String> mUhfList = new LinkedList<String>();
	/**
	 * Raw IMU payloads, with the first 16 chars already stripped by solveImuData.
	 */
	private LinkedList<String> mImuList = new LinkedList<String>();
	/**
	 * Items from a drained batch whose type is neither 29 nor AA; getImuData turns them into
	 * scaled text.
	 */
	private LinkedList<String> mImuDataList = new LinkedList<String>();
	private HandlerThread mReadingHandlerThread;
	private OperateHandler mOperHandler;
	/**
	 * Computes the CRC hex that is appended to every FF-headed command built in this class.
	 */
	private Native mCrcModel = new Native();
	private Reader mSilionReader = new Reader();
	/**
	 * Current tag filter, added as a select clause to the write, read, lock, kill and EPC-write
	 * frames. A nonzero isInvert leaves the clause out, and bank 1 is stored as 4.
	 */
	private Reader.TagFilter_ST m_tagFilter_st = mSilionReader.new TagFilter_ST();
	/**
	 * Region most recently passed to paramSet. It decides which fixed hop table paramGet reports,
	 * and it starts as RG_NA.
	 */
	private Reader.Region_Conf mCurrentConf = Reader.Region_Conf.RG_NA;
	private static final String FAILED_STR = "failed";

	/**
	 * The settings map is fetched once here. setIntArrayParam writes accepted values into it, and
	 * initTagFilterData, getOperateAnt and isQuickMode read from it.
	 */
	public SilionBleUHFAdapter(Context context, UHFSettingService settingsService, ResultSender resultSender) {
		mContext = context;
		mSettingsService = settingsService;
		mResultSender = resultSender;
		mBleInterface = NewlandBLEOperator.getInstance(mContext);
		mSettingsMap = mSettingsService.getAllSettings();
	}

	// UHF state codes: 1 connected, 2 disconnected, 3 connecting, 6 connect failed
	private NewlandBLEOperator.BLEStateChangeListener mBLEStateChangeListener = new NewlandBLEOperator.BLEStateChangeListener() {
		@Override
		public void onBLEStateChange(BluetoothGatt gatt, int state, int newState) {
			// Only newState values -3, -1, -5 and 0 are handled; any other value reports nothing.
			switch (newState) {
				case -3:
					// Runs on a fresh thread because onBLEConnected sleeps two seconds and then
					// waits on synchronous command replies, which would otherwise hold the BLE
					// callback thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							READER_STATE connRet = onBLEConnected();
							// Any result other than OK_ERR, including UNKNOWN_READER_TYPE from an
							// exception, reports 6. connect() decides success by mConnected, so if
							// state 1 is sent while the model read failed, connect() still drops
							// the link.
							int uhfConnState = connRet == READER_STATE.OK_ERR ? 1 : 6;
							sendUHFState(uhfConnState);
						}
					}).start();
					break;
				case -1:
					sendUHFState(3);
					break;
				case -5:
					sendUHFState(6);
					break;
				case 0:
					sendUHFState(2);
					break;
			}
		}
	};

	private NewlandBLEOperator.DataCallback mBLEDataCallback = new NewlandBLEOperator.DataCallback() {
		@Override
		public void onDataChange(BluetoothGatt gatt, UUID uuid, byte[] value) {
			// Defaults to 1 so that short notifications never count as duplicates.
			int packIndex = 1;
			if(NewlandUUIDS.UART_NOTIFY_UUID.equals(uuid)) {
				String rxData = HexUtil.bytesToHexString(value);
				// In notifications longer than 8 hex chars, chars 6–8 hold the pack index; for
				// example "5DCC0003…" gives index 3.
				if(rxData.length() > 8) {
					packIndex = Integer.parseInt(rxData.substring(6,8),16);
				}
				// A packet whose index is above 1 and equal to the previous one is dropped as a
				// repeat; index 1 is never dropped.
				if ((packIndex > 1) && (mLastPackIndex == packIndex)) {
					return;
				}
				mLastPackIndex = packIndex;
				String decodeData = "";
				// Only notifications starting with 5DCC are unpacked. Anything else leaves an
				// empty string, which solveUhfData rejects by length, although waiters are still
				// notified.
				if (rxData.startsWith("5DCC")) {
					decodeData = NewlandBLEOperator.decodePackageData(rxData);
				}
				String headerData = "";
				if(decodeData != null && decodeData.length() >= 8){
					headerData = decodeData.substring(0, 8);
				}
				String realData = decodeData;
				long packageRecvTime = System.currentTimeMillis();
				// A null unpack result queues nothing and wakes no waiter.
				if (realData != null) {
					// Payloads starting with 02FE are IMU samples; everything else goes to the UHF
					// record parser.
					if (realData.startsWith("02FE")) {
						solveImuData(realData);
					} else {
						solveUhfData(realData);
					}
					// The callback blocks here while a reading pass holds mReadTagLockObj outside
					// its wait, so packets are never queued in the middle of a pass's decode.
					synchronized (mReadTagLockObj) {
						mReadTagLockObj.notifyAll();
					}
				}
				long decodeTime = System.currentTimeMillis();
			}
		}
	};

	/**
	 * Waits 2 s after link-up, then probes the module through doPowerOn. Only when the probe
	 * succeeds does it read the model characteristic into mConnected and push saved settings.
	 * mConnected must be set first, because paramSet refuses every change while it is false. The
	 * settings result is what gets returned, so a failed model read does not change it.
	 */
	private UHFReader.READER_STATE onBLEConnected() {
		try {
			Thread.sleep(2000);
			UHFReader.READER_STATE connRet = UHFReader.READER_STATE.OK_ERR;
			connRet = doPowerOn();
			connRet.name();
			if (connRet == UHFReader.READER_STATE.OK_ERR) {
				mConnected = checkConnected();
				connRet = doInitReaderParams();
			}
			return connRet;
		} catch (Exception ex) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
	}

	/**
	 * Registration errors are swallowed, so a connection can succeed without adapter-off
	 * monitoring.
	 */
	private void registerBTStateReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mContext.registerReceiver(mBTStateReceiver, intentFilter);
		} catch (Exception e) {

		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * swallowing it lets disconnect() run after a failed or repeated connect.
	 */
	private void unRegisterBTStateReceiver() {
		try {
			mContext.unregisterReceiver(mBTStateReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Acts only on the adapter turning off: it reports state 2, then tears the link down through
	 * disconnect(). Other adapter states are ignored.
	 */
	private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				return;
			}
			// A missing extra defaults to STATE_OFF, so it is handled the same as the adapter
			// being switched off.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			switch (state) {
				case BluetoothAdapter.STATE_OFF:
					sendUHFState(2);
					disconnect();
					break;
			}
		}
	};

	/**
	 * Maps a state code to a label. This class passes only 1, 2, 3 and 6 to sendUHFState, never 4
	 * or 5.
	 */
	private String getStateName(int state) {
		switch (state) {
			case 1:
				return "UHF_STATE_CONNECTED";
			case 2:
				return "UHF_STATE_DISCONNECTED";
			case 3:
				return "UHF_STATE_CONNECTING";
			case 4:
				return "UHF_STATE_START_INVENTORY";
			case 5:
				return "UHF_STATE_STOP_INVENTORY";
			case 6:
				return "UHF_STATE_CONNECT_FAIL";
			default:
				return "UHF_STATE_NONE";
		}
	}

	/**
	 * Runs on whichever thread reports the state: the BLE callback, the link-up worker, or the
	 * Bluetooth receiver. The listener is invoked on that same thread.
	 */
	private void sendUHFState(int state) {
		mCurState = state;
		getStateName(state);
		// Read into a local so that destroy() nulling the field between the check and the call
		// cannot cause a NullPointerException.
		IOnUHFDeviceStateChangeListener listener = mOnUHFDeviceStateChangeListener;
		if (listener != null) {
			listener.onUHFStateChanged(this, state);
		}
		// wake up a pending connect() once the connection attempt has settled
		if (state != 1 && state != 2 && state != 6) {
			return;
		}
		// notifyAll needs the monitor, and it can be taken here because connect() releases
		// mConnectLockObj while it is inside wait().
		synchronized (mConnectLockObj) {
			mConnectLockObj.notifyAll();
		}
	}

	@Override
	public void ready() {
		mReadingHandlerThread = new HandlerThread("ReadingHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		mReadingHandlerThread.start();
		mOperHandler = new OperateHandler(mReadingHandlerThread.getLooper());
	}

	@Override
	public void destroy() {
		// Stops inventory and drops the link only when connected, but it always quits the reading
		// thread and detaches both BLE callbacks and the listener.
		if(mConnected) {
			stopTagInventory();
			disconnect();
		}
		if(mReadingHandlerThread != null){
			mReadingHandlerThread.quit();
		}
		if (mBleInterface != null) {
			mBleInterface.unRegisterStateChangeListener(mBLEStateChangeListener);
			mBleInterface.unRegisterDataCallback(mBLEDataCallback);
		}
		mOnUHFDeviceStateChangeListener = null;
	}

	@Override
	public READER_STATE connect(String btAddress) {
		synchronized (mConnectLockObj) {
			if (mConnected) {
				return READER_STATE.OK_ERR;
			}
			mBleInterface.registerStateChangeListener(mBLEStateChangeListener);
			mBleInterface.registerDataCallback(mBLEDataCallback);
			// When the asynchronous connect does not start, no wait happens, mConnected is still
			// false, and the cleanup branch runs immediately.
			boolean connecting = mBleInterface.asynConnectBLE(btAddress);
			// State 1 arrives only after onBLEConnected's 2 s pause plus the power-on and settings
			// exchange, so the wait ends on the settled state (1, 2 or 6) and gives up only after
			// 30 s, when the link is dropped below.
			if (connecting) {
				try {
					// Wakes on states 1, 2 or 6, on the 30 s timeout, or on interruption, which is
					// swallowed; state 3 does not wake it. The outcome is read only from
					// mConnected afterwards.
					mConnectLockObj.wait(1000*30);
				}catch (Exception ex){

				}
			}
			// On success the address is kept for getConnectionInfo and adapter-off monitoring
			// begins. On failure both callbacks are detached before the link is dropped.
			if (mConnected) {
				mBTAddress = btAddress;
				registerBTStateReceiver();
			}else{
				mBleInterface.unRegisterStateChangeListener(mBLEStateChangeListener);
				mBleInterface.unRegisterDataCallback(mBLEDataCallback);
				mBleInterface.disconnectBLE();

			}
			return mConnected ? READER_STATE.OK_ERR : READER_STATE.UNKNOWN_READER_TYPE;
		}
	}

	@Override
	public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
		mOnUHFDeviceStateChangeListener = listener;
	}

	@Override
	public READER_STATE disconnect() {
		READER_STATE ret = doDisconnect();
		mBleInterface.unRegisterStateChangeListener(mBLEStateChangeListener);
		mBleInterface.unRegisterDataCallback(mBLEDataCallback);
		unRegisterBTStateReceiver();
		mBTAddress = null;
		mUHFDeviceModel = null;
		mUHFModuleInfo = null;
		return ret;
	}

	@Override
	public ConnectionInfo getConnectionInfo() {
		if (!mConnected) {
			return null;
		}
		return ConnectionInfo.create(mBTAddress, 2, getUHFDeviceModel());
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public boolean isDeviceAvailable() {
		return isConnected();
	}

	@Override
	public UHFModuleInfo loadModuleInfo() {
		if (!isConnected()) {
			return null;
		}
		try {
			if (isDeviceAvailable()) {
				String modelName = getUHFDeviceModel();
				UHFModuleInfo moduleInfo = new UHFModuleInfo();
				Map<String, String> moduleNameMap = moduleInfo.getModuleMap();
				if ((moduleNameMap != null) && moduleNameMap.containsKey(modelName)) {
					moduleInfo.moduleType = moduleNameMap.get(modelName);
				} else if (UHFConstants.mModelNameMap.containsKey(modelName)) {
					moduleInfo.moduleType = UHFConstants.mModelNameMap.get(modelName);
				} else {
					moduleInfo.moduleType = modelName;
				}
				mUHFModuleInfo = moduleInfo;
				return moduleInfo;
			}
		} catch (Exception ex) {

		}
		return null;
	}

	@Override
	public UHFModuleInfo getUHFModuleInfo() {
		return mUHFModuleInfo;
	}

	@Override
	public String getUHFDeviceModel() {
		if (!isConnected()) {
			return null;
		}
		String deviceModel = mUHFDeviceModel;
		if (deviceModel == null) {
			deviceModel = DEFAULT_MODULE;
		}
		mUHFDeviceModel = deviceModel;
		return deviceModel;
	}

	@Override
	public boolean isInInventory() {
		if (!isConnected()) {
			return false;
		}
		return mReadingState == ReadingState.READING;
	}

	@Override
	public boolean restoreDefaultSettings() {
		if (!isConnected()) {
			return false;
		}
		return doResetDefaultSettings();
	}

	@Override
	public READER_STATE startTagInventory() {
		synchronized (this) {
			if (mConnected) {
				clearCaches();
				mForceStoped = false;
				// Removing a pending pass first keeps two start calls from running two parallel
				// loops. mForceStoped is already false, so the first pass will re-post itself.
				mOperHandler.removeMessages(OperateHandler.MSG_START_READING);
				mOperHandler.sendEmptyMessage(OperateHandler.MSG_START_READING);
				// The loop is posted before the start command is written. Early passes may
				// therefore find empty queues and wait up to one second each.
				Reader.READER_ERR result = doStartTagInventory();
				mReadingState = (result == Reader.READER_ERR.MT_OK_ERR ? ReadingState.READING : ReadingState.IDLE);
				return UHFReader.READER_STATE.valueOf(result.value());
			}
		}
		return READER_STATE.UNKNOWN_READER_TYPE;
	}

	@Override
	public READER_STATE stopTagInventory() {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		// Clears the Binder caller identity so the BLE work runs under this process's identity
		// when reached through an IPC call, then restores it.
		long ident = Binder.clearCallingIdentity();
		doStopReading();
		Binder.restoreCallingIdentity(ident);
		return READER_STATE.OK_ERR;
	}

	@Override
	public READER_STATE writeTagData(final int bank, final int offset, byte[] data, final String psw) {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		final int address = offset;
		final int antID = getOperateAnt();
		final byte[] toPsd = UHFReader.Str2Hex(psw);
		final int len = data.length;
		final byte[] toData = data;
		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);
		String cmdTimeOut = String.format("%04X", (short) 1000);
		String hexBank = String.format("%02X", this.m_tagFilter_st.bank);
		String hexSAddr = String.format("%08X", address);
		String hexOptBank = String.format("%02X", bank);
		String hexData = HexUtil.bytesToHexString(toData);
		String hexPsd = psw;
		// The password is cut to its first 8 hex chars or left-padded with zeros; for example
		// "1234" becomes "00001234".
		if (hexPsd.length() >= 8) {
			hexPsd = hexPsd.substring(0, 8);
		} else {
			int arrcnt = 8 - psw.length();
			for (int i = 0; i < arrcnt; i++) {
				hexPsd = "0" + hexPsd;
			}
		}
		String startaddr = "";
		String flen = "";
		String fdata = "";
		// With an active filter, its start address, bit length and data follow the password. An
		// inverted filter drops the password and sends filter bank 00.
		if (this.m_tagFilter_st.isInvert == 0) {
			startaddr = String.format("%08X", this.m_tagFilter_st.startaddr);
			flen = String.format("%02X", this.m_tagFilter_st.flen);
			fdata = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
		} else {
			hexPsd = "";
			hexBank = "00";
			startaddr = "";
			flen = "";
			fdata = "";
		}
		// The length byte counts the payload bytes between the command code and the CRC: the total
		// hex chars of every field except the timeout prefix? No—the timeout is included, and the
		// sum is halved.
		sb.append(String.format("%02X", (cmdTimeOut.length() + hexBank.length() + hexSAddr.length() + hexOptBank.length()
				+ hexPsd.length() + startaddr.length() + flen.length() + fdata.length() + hexData.length()) / 2));
		sb.append("24");
		sb.append(cmdTimeOut);
		String wtTag = hexBank + hexSAddr + hexOptBank + hexPsd + startaddr + flen + fdata + hexData;
		sb.append(wtTag);
		// The CRC covers everything from the FF header to the end of the payload and is appended
		// last.
		String crcRet = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(crcRet);
		String ReType = syncSendCommand(sb.toString());
		// A reply of "failed", or one shorter than 10 chars, is rejected before the status at
		// chars 6–10 is read. Any status other than 0000 returns CMD_FAILED_ERR.
		if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return READER_STATE.CMD_FAILED_ERR;
		} else {
			return READER_STATE.OK_ERR;
		}
	}

	@Override
	public READER_STATE writeTagDataByAnt(int op_ant, int bank, int offset, byte[] data, String psw) {
		return writeTagData(bank, offset, data, psw);
	}


	@Override
	public byte[] GetTagData(final int bank, final int offset, final int num, final String psw) {
		if (!isConnected()) {
			return null;
		}
		final int address = offset;

		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);

		String hexTOut = String.format("%04X", (short) 1000);
		String hexBank = String.format("%02X", this.m_tagFilter_st.bank);
		String hexOptBank = String.format("%02X", bank);
		String hexOptSAddr = String.format("%08X", address);
		String hexOptNum = String.format("%02X", num);
		String hexPsd = psw;
		if (hexPsd.length() >= 8) {
			hexPsd = hexPsd.substring(0, 8);
		} else {
			int arrcnt = 8 - psw.length();
			for (int i = 0; i < arrcnt; i++) {
				hexPsd = "0" + hexPsd;
			}
		}
		String startaddr = "";
		String flen = "";
		String fdata = "";
		// Unlike writeTagData, the filter fields here simply stay empty when the filter is
		// inverted; the password is dropped and the bank is forced to 00.
		if (this.m_tagFilter_st.isInvert == 0) {
			startaddr = String.format("%08X", this.m_tagFilter_st.startaddr);
			flen = String.format("%02X", this.m_tagFilter_st.flen);
			fdata = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
		} else {
			hexPsd = "";
			hexBank = "00";
		}
		sb.append(String.format("%02X", (hexTOut.length() + hexBank.length() + hexOptBank.length()
				+ hexOptSAddr.length() + hexOptNum.length() + hexPsd.length() + startaddr.length() + flen.length()
				+ fdata.length()) / 2));
		sb.append("28");
		sb.append(hexTOut);
		String gxRet = hexBank + hexOptBank + hexOptSAddr + hexOptNum + hexPsd + startaddr + flen + fdata;
		sb.append(gxRet);
		String crcRet = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(crcRet);
		String ReType = syncSendCommand(sb.toString());
		if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
			return null;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return null;
		}
		// An odd or oversized len makes substring throw, and that exception propagates to the
		// caller.
		int len = Integer.parseInt(ReType.substring(2, 4), 16);
		String rdDat = ReType.substring(12, 2 * len + 10);
		return HexUtil.toByteArray(rdDat);
	}

	@Override
	public byte[] GetTagDataByAnt(int op_ant, int bank, int offset, int num, String psw) {
		return GetTagData(bank, offset, num, psw);
	}

	@Override
	public READER_STATE LockTag(final int bank, final int lockType, final String psw) {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		final byte lock_bank = (byte) bank;
		final short operate = (short) lockType;
		final int antID = getOperateAnt();
		final byte[] toPsd = UHFReader.Str2Hex(psw);
		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);
		String cmdTimeOut = String.format("%04X", (short) 1000);
		String hexBank = String.format("%02X", this.m_tagFilter_st.bank);
		String hexPsd = psw;
		if (hexPsd.length() >= 8) {
			hexPsd = hexPsd.substring(0, 8);
		} else {
			int arrcnt = 8 - psw.length();
			for (int i = 0; i < arrcnt; i++) {
				hexPsd = "0" + hexPsd;
			}
		}
		// lockT selects the memory area, lockP repeats it to lock or is zero to unlock
		String lockT = "0020";
		String lockP;
		// Banks 0–4 each pick a mask; any other bank keeps 0020, the same as bank 2.
		switch (lock_bank) {
			case 0:
				lockT = "0080";
				break;
			case 1:
				lockT = "0200";
				break;
			case 2:
				lockT = "0020";
				break;
			case 3:
				lockT = "0008";
				break;
			case 4:
				lockT = "0002";
				break;
			default:
				break;
		}
		if (operate == 0) {
			lockP = "0000";
		} else {
			lockP = lockT;
		}
		String startaddr = "";
		String flen = "";
		String fdata = "";
		// A filter bit length above 254 returns CMD_FAILED_ERR without sending anything.
		if (this.m_tagFilter_st.flen > 254) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		startaddr = String.format("%08X", this.m_tagFilter_st.startaddr);
		flen = String.format("%02X", this.m_tagFilter_st.flen);
		fdata = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
		// An inverted filter drops the clause, but here the password and filter bank are still
		// sent.
		if (this.m_tagFilter_st.isInvert != 0) {
			startaddr = "";
			flen = "";
			fdata = "";
		}
		sb.append(String.format("%02X", (cmdTimeOut.length() + hexBank.length() + hexPsd.length() + lockT.length()
				+ lockP.length() + startaddr.length() + flen.length() + fdata.length()) / 2));
		sb.append("25");
		sb.append(cmdTimeOut);
		String lkTag = hexBank + hexPsd + lockT + lockP;
		sb.append(lkTag);
		sb.append(startaddr);
		sb.append(flen);
		sb.append(fdata);
		String crcRet = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(crcRet);
		String ReType = syncSendCommand(sb.toString());
		if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return READER_STATE.CMD_FAILED_ERR;
		} else {
			return READER_STATE.OK_ERR;
		}
	}

	@Override
	public READER_STATE LockTagByAnt(int op_ant, int bank, int lockType, String psw) {
		return LockTag(bank, lockType, psw);
	}

	@Override
	public READER_STATE destroyTag(final String psw) {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		final int antID = getOperateAnt();
		final byte[] toPsd = UHFReader.Str2Hex(psw);
		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);
		String cmdTimeOut = String.format("%04X", (short) 1000);
		String hexBank;
		// paramSet and initTagFilterData store bank 1 as 4; this frame sends it back as 01, while
		// the other tag frames send 04.
		if (this.m_tagFilter_st.bank == 4) {
			hexBank = String.format("%02X", 1);
		} else {
			hexBank = String.format("%02X", this.m_tagFilter_st.bank);
		}
		String hexPsd = psw;
		if (hexPsd.length() >= 8) {
			hexPsd = hexPsd.substring(0, 8);
		} else {
			int arrcnt = 8 - psw.length();
			for (int i = 0; i < arrcnt; i++) {
				hexPsd = "0" + hexPsd;
			}
		}
		String FDATA = "00";
		String startaddr = "";
		String flen = "";
		String fdata = "";
		if (this.m_tagFilter_st.isInvert == 0) {
			startaddr = String.format("%08X", this.m_tagFilter_st.startaddr);
			flen = String.format("%02X", this.m_tagFilter_st.flen);
			fdata = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
		} else {
			hexBank = "00";
			startaddr = "";
			flen = "";
			fdata = "";
		}

		sb.append(String.format("%02X", (cmdTimeOut.length() + hexBank.length() + hexPsd.length() + FDATA.length()
				+ startaddr.length() + flen.length() + fdata.length()) / 2));
		sb.append("26");
		sb.append(cmdTimeOut);
		String dstyTag = hexBank + hexPsd + FDATA + startaddr;
		sb.append(dstyTag);
		sb.append(flen);
		sb.append(fdata);
		String crcRet = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(crcRet);
		String ReType = syncSendCommand(sb.toString());
		if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return READER_STATE.CMD_FAILED_ERR;
		} else {
			return READER_STATE.OK_ERR;
		}
	}

	@Override
	public READER_STATE destroyTagByAnt(int op_ant, String psw) {
		return destroyTag(psw);
	}

	@Override
	public READER_STATE writeTagEpcEx(final byte[] epc, final String psw) {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);
		String cmdTimeOut = String.format("%04X", (short) 1000);
		String hexTag = HexUtil.bytesToHexString(epc);
		String hexPsd = psw;
		String enperm = "04";
		String hexBank = "00";
		String startaddr = "";
		// An empty password sends no password bytes at all, so the frame is four bytes shorter
		// than with a padded one.
		if (hexPsd.length() >= 8) {
			hexPsd = hexPsd.substring(0, 8);
		} else {
			if (psw.length() == 0) {
				hexPsd = "";
				enperm = "00";
			} else {
				int arrcnt = 8 - psw.length();
				for (int i = 0; i < arrcnt; i++) {
					hexPsd = "0" + hexPsd;
				}
			}
		}
		String flen = "";
		String fdata = "";
		// With an active filter the bank field is removed and the clause is sent; with an inverted
		// filter the bank 00 stays and no clause follows.
		if (this.m_tagFilter_st.isInvert == 0) {
			startaddr = String.format("%08X", this.m_tagFilter_st.startaddr);
			flen = String.format("%02X", this.m_tagFilter_st.flen);
			fdata = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
			hexBank = "";
		} else {
			if (psw.length() > 0) {
				enperm = "05";
			}
		}
		// For example, an inverted filter, an empty password and a 12-byte EPC give 4+2+2+0+24 =
		// 32 chars, so the length byte is 10.
		sb.append(String.format("%02X", (cmdTimeOut.length() + enperm.length() + hexBank.length() + hexPsd.length()
				+ startaddr.length() + flen.length() + fdata.length() + hexTag.length()) / 2));
		sb.append("23");
		sb.append(cmdTimeOut);
		String wtEpcEx = enperm + hexBank + hexPsd + startaddr;
		sb.append(wtEpcEx);
		sb.append(flen);
		sb.append(fdata);
		sb.append(hexTag);
		String crcRet = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(crcRet);
		String ReType = syncSendCommand(sb.toString());
		if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return READER_STATE.CMD_FAILED_ERR;
		} else {
			return READER_STATE.OK_ERR;
		}
	}

	@Override
	public READER_STATE writeTagEpcExByAnt(int op_ant, byte[] epc, String psw) {
		return writeTagEpcEx(epc, psw);
	}

	@Override
	public String getParam(String keyName, String paramName, String defaultValue) {
		if ("BLE_STATE".equals(keyName) && "PARAM_BLE_STATE".equals(paramName)) {
			return (mConnected + "");
		}
		try {
			int[] intArr = null;
			// These keys are seeded with -1. paramGet fills only the session among them, so for
			// example POTL_GEN2_Q returns the converted seed -1. TAG_SEARCH_MODE has no Mtr_Param
			// mapping and keeps defaultValue.
			if ("POTL_GEN2_SESSION".equals(keyName) ||
					"POTL_GEN2_Q".equals(keyName) ||
					"POTL_GEN2_TAGENCODING".equals(keyName) ||
					"POTL_GEN2_MAXEPCLEN".equals(keyName) ||
					"POTL_GEN2_BLF".equals(keyName)
					|| "POTL_GEN2_WRITEMODE".equals(keyName)
					|| "POTL_GEN2_TARGET".equals(keyName)
					|| "TAGDATA_UNIQUEBYANT".equals(keyName)
					|| "TAGDATA_UNIQUEBYEMDDATA".equals(keyName)
					|| "TAGDATA_RECORDHIGHESTRSSI".equals(keyName)
					|| "POTL_ISO180006B_BLF".equals(keyName)
					|| "POTL_GEN2_TARI".equals(keyName)) {
				intArr = new int[1];
				intArr[0] = -1;
			}
			// These keys are seeded with 0. RF_MAXPOWER returns 3000 from paramGet, and
			// RF_MINPOWER comes back as the untouched 0.
			if ("RF_MAXPOWER".equals(keyName) || "RF_MINPOWER".equals(keyName) || "READER_AVAILABLE_ANTPORTS".equals(keyName)
					|| "TAG_SEARCH_MODE".equals(keyName)) {
				intArr = new int[1];
			}
			if (intArr != null) {
				READER_STATE readerState = loadIntArrayParamsModule(keyName, paramName, intArr);
				if (readerState == READER_STATE.OK_ERR) {
					String ret = UHFConstants.converToString(intArr);
					if (ret != null) {
						defaultValue = ret;
					}
				}
			}
			if ("RF_ANTPOWER".equals(keyName)) {
				defaultValue = load_PARAM_RF_ANTPOWER_Module();
			}
			if ("TAG_FILTER".equals(keyName)) {
				defaultValue = load_PARAM_TAG_FILTER_Module();
			}
			if ("TAG_EMBEDEDDATA".equals(keyName)) {
				defaultValue = load_PARAM_TAG_EMBEDEDDATA_Module();
			}
			if ("READER_CONN_ANTS".equals(keyName)) {
				defaultValue = load_PARAM_READER_CONN_ANTS_Module();
			}
			if ("READER_IP".equals(keyName)) {
				defaultValue = load_PARAM_READER_IP_Module();
			}
			if ("FREQUENCY_REGION".equals(keyName)) {
				defaultValue = load_PARAM_FREQUENCY_REGION_Module();
			}
			if ("FREQUENCY_HOPTABLE".equals(keyName)) {
				defaultValue = load_PARAM_FREQUENCY_HOPTABLE_Module();
			}
			if ("ANTS".equals(keyName) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) {
				defaultValue = "1";
			}
			if ("REGION_CERTIFICATION".equals(keyName)) {
				defaultValue = null;
			}
			if ("MODULE_INFO".equals(keyName)) {
				defaultValue = readDeviceInfo();
			}
			// Every key except TEMPTURE returns here. An exception above returns defaultValue as
			// any earlier branch had already changed it.
			if (!"TEMPTURE".equals(keyName)) {
				return defaultValue;
			}
		} catch (Exception e) {
			Log.w(TAG, "Get param failed, paramKey : " + keyName + " , paramName : " + paramName, e);
			return defaultValue;
		}
		try {
			// A reply with a failing status returns null rather than defaultValue, while an
			// exception returns defaultValue.
			int[] vals = new int[]{0};
			Reader.READER_ERR readerError = paramGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE, vals);
			if (readerError == Reader.READER_ERR.MT_OK_ERR) {
				return String.valueOf(vals[0]);
			}
			readerError.toString();
			return null;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public READER_STATE setParam(String paramKey, String paramName, String paramValue) {
		if (!isConnected()) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		// doPowerOff clears mConnected, which is then forced back to true so that this call and
		// later calls are not refused.
		if ("PARAM_RESTORE_FACTORY".equals(paramName)) {
			doPowerOff();
			mConnected = true;
		}
		// Keys whose Mtr_Param has no case in paramSet, such as RF_HOPTIME or POTL_GEN2_BLF, send
		// nothing and report OK_ERR, and setIntArrayParam still stores their values.
		READER_STATE retState = READER_STATE.INVALID_PARA;
		try {
			if (paramKey.equals("POTL_GEN2_SESSION")) {
				int[] vals = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, vals);
			}
			if (paramKey.equals("POTL_GEN2_Q")) {
				int[] vals = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, vals);
				Arrays.toString(vals);
				retState.toString();
			}
			if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, vals);
			}
			if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, vals);
			}
			if (paramKey.equals("RF_ANTPOWER")) {
				retState = set_PARAM_RF_ANTPOWER(paramValue);
			}
			if (paramKey.equals("TAG_FILTER")) {
				retState = set_PARAM_TAG_FILTER(paramName, paramValue);
			}
			if (paramKey.equals("TAG_EMBEDEDDATA")) {
				retState = set_PARAM_TAG_EMBEDEDDATA(paramName, paramValue);
			}
			if (paramKey.equals("TAG_INVPOTL")) {
				retState = set_PARAM_TAG_INVPOTL(paramName, paramValue);
			}
			if (paramKey.equals("READER_IS_CHK_ANT")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, vals);
			}
			if (paramKey.equals("FREQUENCY_REGION")) {
				retState = set_FREQUENCY_REGION(paramName, paramValue);
			}
			if (paramKey.equals("FREQUENCY_HOPTABLE")) {
				retState = set_FREQUENCY_HOPTABLE(paramName, paramValue);
			}
			if (paramKey.equals("POTL_GEN2_BLF")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF, vals);
			}
			if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, vals);
			}
			if (paramKey.equals("POTL_GEN2_TARGET")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, vals);
			}
			if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT, vals);
			}
			if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, vals);
			}
			if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, vals);
			}
			if (paramKey.equals("RF_HOPTIME")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME, vals);
			}
			if (paramKey.equals("RF_LBT_ENABLE")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE, vals);
			}
			if (paramKey.equals("POTL_GEN2_TARI")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI, vals);
			}
			if (paramKey.equals("TAG_SEARCH_MODE")) {
				int vals[] = UHFConstants.convertToIntArray(paramValue, ",");
				retState = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, vals);
			}
			if (paramKey.equals("INV_QUICK_MODE")) {
				retState = set_PARAM_INV_QUICK_MODE(paramName, paramValue);
			}
			if (paramKey.equals("FIRMWARE_UPDATE")) {
				synchronized (this) {
					retState = doUpdateFirmware(paramValue);
				}
			}
		} catch (Exception ex) {
		}
		return retState;
	}

	@Override
	public READER_STATE doUpdateFirmware(String firmwarePath) {
		return null;
	}

	@Override
	public Map<String, Object> getAllParams() {
		if (!isConnected()) {
			return null;
		}
		if (mSettingsService == null) {
			return null;
		}
		return mSettingsService.getAllSettings();
	}

	/**
	 * Check connected.
	 *
	 * @return true, if the device information can be read
	 */
	private boolean checkConnected() {
		// readDeviceInfo also caches the model string as a side effect.
		String comRst = readDeviceInfo();
		if (comRst != null) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the fields of the oldest queued tag into the caller's object. Fields not copied, such
	 * as protocol and Phase, keep the caller's values. Returns MT_CMD_FAILED_ERR when the queue is
	 * empty.
	 */
	public Reader.READER_ERR GetNextTag(Reader.TAGINFO tfs) {
		if (mIvnTagList.size() > 0) {
			Reader.TAGINFO tmpTag = mIvnTagList.poll();
			tfs.ReadCnt = tmpTag.ReadCnt;
			tfs.RSSI = tmpTag.RSSI;
			tfs.AntennaID = tmpTag.AntennaID;
			tfs.Frequency = tmpTag.Frequency;
			tfs.TimeStamp = tmpTag.TimeStamp;
			tfs.Res = tmpTag.Res;
			tfs.PC = tmpTag.PC;
			tfs.EpcId = tmpTag.EpcId;
			tfs.Epclen = tmpTag.Epclen;
			tfs.CRC = tmpTag.CRC;
		} else {
			return Reader.READER_ERR.MT_CMD_FAILED_ERR;
		}
		return Reader.READER_ERR.MT_OK_ERR;
	}

	private UHFReader.READER_STATE loadIntArrayParamsModule(String KeyName, String ParamName,
												int[] vals) {
		int vallen = vals.length;
		try {
			Reader.Mtr_Param tmpKey = getMtrParamKey(KeyName);
			if (tmpKey == null) {
				return READER_STATE.CMD_FAILED_ERR;
			}
			Reader.READER_ERR tmrst = paramGet(tmpKey, vals);
			if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
				Arrays.toString(vals);
			} else {
				tmpKey.toString();
				tmrst.toString();
			}
			READER_STATE retState = UHFReader.READER_STATE.valueOf(tmrst.value());
			return retState;
		} catch (Exception e) {
			Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Keys not listed, such as TAG_SEARCH_MODE or TEMPTURE, return null.
	 */
	private Reader.Mtr_Param getMtrParamKey(String KeyName) {
		if ("POTL_GEN2_SESSION".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
		} else if ("POTL_GEN2_Q".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
		} else if ("POTL_GEN2_TAGENCODING".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
		} else if ("POTL_GEN2_MAXEPCLEN".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
		} else if ("RF_ANTPOWER".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
		} else if ("RF_MAXPOWER".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
		} else if ("RF_MINPOWER".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
		} else if ("TAG_FILTER".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
		} else if ("TAG_EMBEDEDDATA".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
		} else if ("READER_CONN_ANTS".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
		} else if ("READER_AVAILABLE_ANTPORTS".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
		} else if ("READER_IS_CHK_ANT".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
		} else if ("READER_IP".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_READER_IP;
		} else if ("FREQUENCY_REGION".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
		} else if ("FREQUENCY_HOPTABLE".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
		} else if ("POTL_GEN2_BLF".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
		} else if ("POTL_GEN2_WRITEMODE".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
		} else if ("POTL_GEN2_TARGET".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
		} else if ("TAGDATA_UNIQUEBYANT".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
		} else if ("TAGDATA_UNIQUEBYEMDDATA".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
		} else if ("TAGDATA_RECORDHIGHESTRSSI".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
		} else if ("RF_HOPTIME".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
		} else if ("RF_LBT_ENABLE".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
		} else if ("POTL_ISO180006B_BLF".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
		} else if ("POTL_GEN2_TARI".equals(KeyName)) {
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
		}
		return null;
	}

	/**
	 * Only session, antenna power, max power, region, hop table and temperature are handled; every
	 * other parameter returns MT_OK_ERR with val untouched. val must be the matching type (int[],
	 * AntPowerConf, Region_Conf[] or HoptableData_ST), or the cast throws ClassCastException.
	 */
	public Reader.READER_ERR paramGet(Reader.Mtr_Param cmd, Object val) {
		switch (cmd) {
			case MTR_PARAM_POTL_GEN2_SESSION: {
				String ReType = syncSendCommand("FF026B05003A6F");
				if (ReType.equals(FAILED_STR)) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				if (ReType.length() < 10 || !ReType.substring(6, 10).equals("0000")) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				// The session is the byte at chars 14–16 of the reply.
				String RT = ReType.substring(14, 16);
				int tmSN[] = (int[]) val;
				tmSN[0] = Integer.parseInt(RT, 16);
				break;
			}
			case MTR_PARAM_RF_ANTPOWER: {
				String ReType = syncSendCommand("FF016103BDBE");
				if (ReType.equals(FAILED_STR)) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				if (ReType.length() < 10 || !ReType.substring(6, 10).equals("0000")) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				Reader.AntPower ant = mSilionReader.new AntPower();
				// Read and write power come from chars 14–18 and 18–22; antid is not set here.
				ant.readPower = (short) Integer.parseInt(ReType.substring(14, 18), 16);
				ant.writePower = (short) Integer.parseInt(ReType.substring(18, 22), 16);
				Reader.AntPowerConf tmast = (Reader.AntPowerConf) val;
				// Reports a single antenna in slot 0, so the passed conf must already hold a
				// Powers array of at least one entry.
				tmast.antcnt = 1;
				tmast.Powers[0] = ant;
				break;
			}
			case MTR_PARAM_RF_MAXPOWER: {
				int[] rf = (int[]) val;
				// A fixed value of 3000, without querying the module.
				rf[0] = 3000;
				break;
			}
			case MTR_PARAM_FREQUENCY_REGION: {
				String ReType = syncSendCommand("FF00671D68");
				if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				String Status = ReType.substring(6, 10);
				if (!Status.equals("0000")) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				// The region code at chars 10–12 uses the same table as paramSet. Unknown codes
				// fall back to RG_NA.
				String RT = ReType.substring(10, 12);
				Reader.Region_Conf fg = Reader.Region_Conf.RG_NA;
				switch (RT) {
					case "01":
						fg = Reader.Region_Conf.RG_NA;
						break;
					case "06":
						fg = Reader.Region_Conf.RG_PRC;
						break;
					case "08":
						fg = Reader.Region_Conf.RG_EU3;
						break;
					case "0A":
						fg = Reader.Region_Conf.RG_PRC2;
						break;
					case "FF":
						fg = Reader.Region_Conf.RG_OPEN;
						break;
					default:
						break;
				}

				Reader.Region_Conf[] tmst = (Reader.Region_Conf[]) val;
				tmst[0] = fg;
				break;
			}
			case MTR_PARAM_FREQUENCY_HOPTABLE: {
				Reader.HoptableData_ST hopTableST = mSilionReader.new HoptableData_ST();
				// The table is not queried from the module; it follows the last region set in this
				// session. Other regions leave the struct as it was constructed.
				switch (this.mCurrentConf) {
					case RG_NA:
						hopTableST.htb = new int[]{915750, 915250, 903250, 926750, 926250, 904250,
								927250, 920250, 919250, 909250, 918750, 917750, 905250, 904750, 925250,
								921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750,
								905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250,
								910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250,
								923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750,
								902750, 923250};
						hopTableST.lenhtb = 50;
						break;
					case RG_PRC:
						hopTableST.htb = new int[]{921375, 922625, 920875, 923625, 921125, 920625, 923125, 921625, 922125, 923875, 921875, 922875, 924125, 923375, 924375, 922375};
						hopTableST.lenhtb = 16;
						break;
					case RG_PRC2:
						hopTableST.htb = new int[]{841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875, 842875, 844125, 843375, 844375, 842375};
						hopTableST.lenhtb = 16;
						break;
					case RG_EU3:
						hopTableST.htb = new int[]{865700, 866300, 866900, 867500};
						hopTableST.lenhtb = 4;
						break;
					case RG_OPEN:
						hopTableST.htb = new int[]{840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};
						hopTableST.lenhtb = 13;
						break;
					default:
						break;
				}

				Reader.HoptableData_ST tmst = (Reader.HoptableData_ST) val;
				tmst.htb = hopTableST.htb;
				tmst.lenhtb = hopTableST.lenhtb;
				break;
			}
			case MTR_PARAM_RF_TEMPERATURE: {
				String ReType = syncSendCommand("FF00721D7D");
				if (ReType.equals(FAILED_STR) || ReType.length() < 10) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				String Status = ReType.substring(6, 10);
				if (!Status.equals("0000")) {
					return Reader.READER_ERR.MT_CMD_FAILED_ERR;
				}
				String RT = ReType.substring(10, 12);
				// The byte at chars 10–12 is passed to HexUtil.parseSignedHex with a 255 mask to
				// get the temperature.
				int temC = HexUtil.parseSignedHex(RT, 255);
				int tmp[] = (int[]) val;
				tmp[0] = temC;
				break;
			}
			default:
				break;
		}
		return Reader.READER_ERR.MT_OK_ERR;
	}

	/**
	 * Copies the first lenhtb entries and converts them; a length of zero or less returns null.
	 */
	private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
		Reader.HoptableData_ST tm_frt = mSilionReader.new HoptableData_ST();
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, tm_frt);
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			int[] htb = tm_frt.htb;
			int htblen = tm_frt.lenhtb;
			if (htblen > 0) {
				int[] htbarr = Arrays.copyOf(htb, htblen);
				String stmp = UHFConstants.converToString(htbarr);
				Arrays.toString(htbarr);
				return stmp;
			}
		} else {
			tmrst.toString();
		}
		return null;
	}

	/**
	 * Returns the region's numeric value as a decimal string, or null on failure.
	 */
	private String load_PARAM_FREQUENCY_REGION_Module() {
		Reader.Region_Conf[] tmfcp = new Reader.Region_Conf[1];
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, tmfcp);
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			Reader.Region_Conf fcp = tmfcp[0];
			if (fcp != null) {
				int fcpi = fcp.value();
				String stmp = String.valueOf(fcpi);
				return stmp;
			}
		}
		return null;
	}

	/**
	 * paramGet has no case for connected antennas, so the result reflects the antcnt and
	 * connectedants that ConnAnts_ST starts with.
	 */
	private String load_PARAM_READER_CONN_ANTS_Module() {
		Reader.ConnAnts_ST tmant = mSilionReader.new ConnAnts_ST();
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS, tmant);
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			int[] canas = tmant.connectedants;
			int len = tmant.antcnt;
			if (len > 0 && canas != null) {
				int[] tmlen = Arrays.copyOf(canas, len);
				String stmp = UHFConstants.converToString(tmlen);
				Arrays.toString(tmlen);
				return stmp;
			}
		}
		return null;
	}


	/**
	 * paramGet has no case for the IP, so the three hex strings come from the fields Reader_Ip
	 * starts with.
	 */
	private String load_PARAM_READER_IP_Module() {
		Reader.Reader_Ip tmip = mSilionReader.new Reader_Ip();
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_READER_IP, tmip);
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			String ip_s, netmask_s, gateway_s;
			byte[] ip, netmask, gateway;
			ip = tmip.ip;
			netmask = tmip.mask;
			gateway = tmip.gateway;
			ip_s = HexUtil.bytesToHexString(ip);
			netmask_s = HexUtil.bytesToHexString(netmask);
			gateway_s = HexUtil.bytesToHexString(gateway);
			try {
				JSONObject jResult = new JSONObject();
				jResult.put("ip", ip_s);
				jResult.put("mask", netmask_s);
				jResult.put("gateway", gateway_s);
				jResult.toString();
				return jResult.toString();
			} catch (Exception e) {
				Log.w(TAG, "load_PARAM_READER_IP_Module failed.", e);
			}
		} else {
			tmrst.toString();
		}
		return null;
	}

	/**
	 * After a successful paramGet there is one entry with the module's read and write power, and
	 * an antid that keeps its initial value.
	 */
	private String load_PARAM_RF_ANTPOWER_Module() {
		Reader.AntPowerConf powcf = mSilionReader.new AntPowerConf();
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powcf);
		tmrst.name();
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			Reader.AntPower[] anp = powcf.Powers;
			int len = powcf.antcnt;
			JSONArray mJSONArray = new JSONArray();
			// With no powers, a fixed entry is returned instead: antid 0, readPower 2000,
			// writePower 1500.
			if (anp != null && len > 0) {
				for (int i = 0; i < len; i++) {
					Reader.AntPower curant = anp[i];
					try {
						JSONObject jResult = new JSONObject();
						jResult.put("antid", curant.antid);
						jResult.put("readPower", curant.readPower);
						jResult.put("writePower", curant.writePower);
						mJSONArray.put(jResult);
					} catch (Exception e) {
					}
				}
			} else {
				try {
					JSONObject jResult = new JSONObject();
					jResult.put("antid", 0);
					jResult.put("readPower", 2000);
					jResult.put("writePower", 1500);
					mJSONArray.put(jResult);
				} catch (Exception e) {
				}
			}
			return mJSONArray.toString();
		}
		return null;
	}


	/**
	 * paramGet leaves embedded-data structs untouched, so the JSON shows EmbededData_ST's initial
	 * fields.
	 */
	private String load_PARAM_TAG_EMBEDEDDATA_Module() {
		Reader.EmbededData_ST tmebd = mSilionReader.new EmbededData_ST();
		Reader.READER_ERR tmrst = Reader.READER_ERR.MT_CMD_FAILED_ERR;
		try {
			tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, tmebd);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			int membnk = tmebd.bank;
			byte[] psd = tmebd.accesspwd;
			int bytec = tmebd.bytecnt;
			String psdstr = (psd == null) ? null : UHFReader.bytes_Hexstr(psd);
			int addr = tmebd.startaddr;
			try {
				JSONObject jResult = new JSONObject();
				jResult.put("bank", membnk);
				jResult.put("accesspwd", psdstr);
				jResult.put("bytecnt", bytec);
				jResult.put("startaddr", addr);
				return jResult.toString();
			} catch (Exception e) {
				Log.w(TAG, "load_PARAM_TAG_EMBEDEDDATA failed.", e);
			}
		}
		return null;
	}

	/**
	 * The filter struct is not filled by paramGet either, so a result appears only if TagFilter_ST
	 * starts with flen above 0.
	 */
	private String load_PARAM_TAG_FILTER_Module() {
		Reader.TagFilter_ST tmfte = mSilionReader.new TagFilter_ST();
		Reader.READER_ERR tmrst = paramGet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tmfte);
		if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
			int membnk = tmfte.bank;
			byte[] fdata = tmfte.fdata;
			int flen = tmfte.flen;
			if (flen > 0) {
				// flen is in bits, so 96 keeps 12 bytes; a length that is not a multiple of 8
				// drops the trailing partial byte.
				fdata = Arrays.copyOf(fdata, flen / 8);
				String fdatastr = UHFReader.bytes_Hexstr(fdata);
				int addr = tmfte.startaddr;
				int invert = tmfte.isInvert;
				try {
					JSONObject jResult = new JSONObject();
					jResult.put("bank", membnk);
					jResult.put("fdata", fdatastr);
					jResult.put("flen", flen);
					jResult.put("startaddr", addr);
					jResult.put("isInvert", invert);
					return jResult.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Builds a frame with code 9B by default. The body concatenates cmdLen, lenStr, cmdData,
	 * cmdPrafix, antCount, readPowerStr, cmdSuffix and regionStr in that order, and each case
	 * fills only some of them. For example, session 2 gives the body 050002, the length byte 03
	 * and the frame FF039B050002 plus CRC.
	 */
	private Reader.READER_ERR paramSet(Reader.Mtr_Param cmd, Object val) {
		// setParam's factory-reset path forces mConnected back to true so that this check passes
		// afterwards.
		if (!mConnected) {
			return Reader.READER_ERR.MT_UNKNOWN_READER_TYPE;
		}
		StringBuilder sb = new StringBuilder();
		String cmdHead = SILION_COMMAND_HEADER;
		sb.append(cmdHead);
		String cmdCode = "9B";
		String cmdLen = "05";
		String lenStr = "00";
		String cmdData = "";
		String cmdPrafix = "";
		String antCount = "";
		String readPowerStr = "";
		String cmdSuffix = "";
		String regionStr = "";
		switch (cmd) {
			case MTR_PARAM_POTL_GEN2_SESSION:
				cmdPrafix = String.format("%02X", ((int[]) val)[0]);
				break;
			case MTR_PARAM_POTL_GEN2_Q: {
				int qval = ((int[]) val)[0];
				lenStr = "12";
				// Q value -1 sends 051200; any other value, such as 4, sends 05120104.
				if (qval == -1) {
					cmdData = "00";
				} else {
					cmdData = "01";
					cmdPrafix = String.format("%02X", qval);
				}
			}
			break;
			case MTR_PARAM_POTL_GEN2_TARGET: {
				int tval = ((int[]) val)[0];
				String target;
				// Target 0–3 maps to (target, flag) pairs 00/01, 01/01, 00/00 and 01/00; any other
				// value sends the body 0501 alone.
				switch (tval) {
					case 0:
						target = "00";
						cmdData = "01";
						break;
					case 1:
						target = "01";
						cmdData = "01";
						break;
					case 2:
						target = "00";
						cmdData = "00";
						break;
					case 3:
						target = "01";
						cmdData = "00";
						break;
					default:
						target = "";
						cmdData = target;
						break;
				}
				lenStr = "01";
				cmdPrafix = target;
			}
			break;
			// Uses code 91 and only Powers[0]. For example, read 3000 and write 2500 give the body
			// 03010BB809C4, the length byte 06 and the frame FF069103010BB809C4 plus CRC.
			case MTR_PARAM_RF_ANTPOWER: {//set read write power
				Reader.AntPowerConf powerConf = (Reader.AntPowerConf) val;
				cmdCode = "91";
				cmdLen = "";
				lenStr = "";
				cmdData = "03";
				antCount = "01";
				readPowerStr = String.format("%04X", powerConf.Powers[0].readPower);
				cmdSuffix = String.format("%04X", powerConf.Powers[0].writePower);
			}
			break;
			case MTR_PARAM_FREQUENCY_REGION: {//set region
				// mCurrentConf is updated before anything is sent, so the reported hop table
				// follows the new region even if the command fails.
				this.mCurrentConf = (Reader.Region_Conf) val;
				switch (this.mCurrentConf) {
					case RG_NA:
						regionStr = "01";
						break;
					case RG_PRC:
						regionStr = "06";
						break;
					case RG_PRC2:
						regionStr = "0A";
						break;
					case RG_EU3:
						regionStr = "08";
						break;
					case RG_OPEN:
						regionStr = "FF";
						break;
					// Regions without a code, such as RG_EU, RG_KR or RG_NONE, send an empty body,
					// so the length byte is 00.
					default:
						regionStr = "";
						break;
				}
				cmdCode = "97";
				cmdLen = "";
				lenStr = "";
			}
			break;
			case MTR_PARAM_POTL_GEN2_TAGENCODING://set M value
				cmdPrafix = String.format("%02X", ((int[]) val)[0]);
				lenStr = "02";
				break;
			// No frame is sent for a filter; it is stored locally. null clears it by setting
			// isInvert to 1, and bank 1 is stored as 4 for the tag frames.
			case MTR_PARAM_TAG_FILTER://set tag filter
				if (val == null)//clear filter
				{
					this.m_tagFilter_st.isInvert = 1;
					return Reader.READER_ERR.MT_OK_ERR;
				} else {
					Reader.TagFilter_ST tpfilter = (Reader.TagFilter_ST) val;
					this.m_tagFilter_st.bank = tpfilter.bank;
					if (tpfilter.bank == 1)//bank 1 is mapped to 4
					{
						this.m_tagFilter_st.bank = 4;
					}
					this.m_tagFilter_st.fdata = tpfilter.fdata;
					this.m_tagFilter_st.startaddr = tpfilter.startaddr;
					this.m_tagFilter_st.flen = tpfilter.flen;
					this.m_tagFilter_st.isInvert = tpfilter.isInvert;
					return Reader.READER_ERR.MT_OK_ERR;
				}
			// Unhandled parameters return success without sending anything.
			default:
				return READER_ERR.MT_OK_ERR;
		}
		// Halving the body's hex length gives the length byte, which counts bytes after the
		// command code.
		String cmdBody = cmdLen + lenStr + cmdData + cmdPrafix + antCount + readPowerStr + cmdSuffix + regionStr;
		sb.append(String.format("%02X", cmdBody.length() / 2));
		sb.append(cmdCode);
		sb.append(cmdBody);
		String CRCStr = mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString()));
		sb.append(CRCStr);
		// Only the literal failure marker counts as an error; the reply's status field is not
		// examined.
		String ReType = syncSendCommand(sb.toString());
		if (ReType.equals(FAILED_STR)) {
			return Reader.READER_ERR.MT_CMD_FAILED_ERR;
		}else {
			return Reader.READER_ERR.MT_OK_ERR;
		}
	}

	/**
	 * A null or empty value array returns CMD_FAILED_ERR. On success the int[] is stored under
	 * paramKey in the settings map.
	 */
	private UHFReader.READER_STATE setIntArrayParam(String paramKey, Reader.Mtr_Param cmd, int[] vals) {
		try {
			if (vals != null && vals.length > 0) {
				Reader.READER_ERR tmrst = paramSet(cmd, vals);
				if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
					mSettingsMap.put(paramKey, vals);
				}
				return UHFReader.READER_STATE.valueOf(tmrst.value());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * paramSet has no hop-table case, so this returns OK_ERR without sending, and the table read
	 * back afterwards still comes from the region.
	 */
	private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String paramName, String paramValue) {
		try {
			Reader.HoptableData_ST hopTableST = mSilionReader.new HoptableData_ST();
			int[] vals = UHFConstants.convertToIntArray(paramValue, ",");
			if (vals != null) {
				int len = vals.length;
				hopTableST.htb = vals;
				hopTableST.lenhtb = len;
			}
			Reader.READER_ERR tmrst = paramSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hopTableST);
			if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
				load_PARAM_FREQUENCY_HOPTABLE_Module();
			}
			return UHFReader.READER_STATE.valueOf(tmrst.value());
		} catch (Exception e) {
			Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
			return READER_STATE.INVALID_PARA;
		}
	}

	/**
	 * The digit string selects a UHFReader region, which is mapped to the Reader enum; unmatched
	 * values stay RG_NONE. An empty string passes isDigitsOnly, but parseInt then throws, so the
	 * result is INVALID_PARA.
	 */
	private UHFReader.READER_STATE set_FREQUENCY_REGION(String paramName, String paramValue) {
		try {
			if (paramValue != null && TextUtils.isDigitsOnly(paramValue)) {
				Reader.Region_Conf region = Reader.Region_Conf.RG_NONE;
				UHFReader.Region_Conf uhfRegion = UHFReader.Region_Conf.valueOf(Integer.parseInt(paramValue));
				uhfRegion.toString();
				if (uhfRegion == UHFReader.Region_Conf.RG_EU) {
					region = Reader.Region_Conf.RG_EU;
				} else if (uhfRegion == UHFReader.Region_Conf.RG_EU2) {
					region = Reader.Region_Conf.RG_EU2;
				} else if (uhfRegion == UHFReader.Region_Conf.RG_EU3) {
					region = Reader.Region_Conf.RG_EU3;
				} else if (uhfRegion == UHFReader.Region_Conf.RG_KR) {
					region = Reader.Region_Conf.RG_KR;
				} else if (uhfRegion == UHFReader.Region_Conf.RG_NA) {
					region = Reader.Region_Conf.RG_NA;
				} else if (uhfRegion != UHFReader.Region_Conf.RG_NONE) {
					if (uhfRegion == UHFReader.Region_Conf.RG_OPEN) {
						region = Reader.Region_Conf.RG_OPEN;
					} else if (uhfRegion == UHFReader.Region_Conf.RG_PRC) {
						region = Reader.Region_Conf.RG_PRC;
					} else if (uhfRegion == UHFReader.Region_Conf.RG_PRC2) {
						region = Reader.Region_Conf.RG_PRC2;
					}
				}
				region.toString();
				Reader.READER_ERR tmrst = paramSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region);
				if (tmrst == Reader.READER_ERR.MT_OK_ERR) {
					load_PARAM_FREQUENCY_HOPTABLE_Module();
				}
				return UHFReader.READER_STATE.valueOf(tmrst.value());
			}
		} catch (Exception e) {
			Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * A value that is null or not numeric means 0, which selects normal mode. Otherwise it raises
	 * every stored read power to the maximum, sets the inventory interval to 0, and then sends the
	 * quick-mode command, stopping at the first step that does not return OK_ERR.
	 */
	private UHFReader.READER_STATE set_PARAM_INV_QUICK_MODE(String paramName, String paramValue) {
		int mode = (paramValue != null && TextUtils.isDigitsOnly(paramValue)) ? Integer.parseInt(paramValue) : 0;
		if (mode == 0) {
			return UHFReader.READER_STATE.valueOf(setInvNormalMode().value());
		}
		Map<String, Object> allSettings = mSettingsService.getAllSettings();
		Object antsGroup = allSettings.get("PARAM_ANTS_GROUP");
		// With no saved PARAM_ANTS_GROUP a single antenna is assumed, and with no saved
		// RF_MAXPOWER both powers default to 3000.
		int antCount = (antsGroup != null ? (int[]) antsGroup : new int[]{1}).length;
		Object maxPowerObj = allSettings.get("RF_MAXPOWER");
		int[] maxPower;
		if (maxPowerObj != null) {
			maxPower = (int[]) maxPowerObj;
		} else {
			maxPower = new int[]{3000, 3000};
		}
		int readPower = maxPower[0];
		int writePower = maxPower.length > 1 ? maxPower[1] : readPower;
		try {
			String antPowerJSON = (String) allSettings.get("RF_ANTPOWER");
			JSONArray mJSONArray = new JSONArray();
			if (antPowerJSON != null) {
				mJSONArray = new JSONArray(antPowerJSON);
				int len = mJSONArray.length();
				for (int i = 0; i < len; i++) {
					// A non-object entry makes optJSONObject return null, and the resulting
					// exception returns CMD_FAILED_ERR.
					mJSONArray.optJSONObject(i).put("readPower", readPower);
				}
			} else {
				// With no saved power JSON, entries are built with antid counted from 1. For
				// example, one antenna gives antid 1, readPower 3000 and writePower 3000.
				int i = 0;
				while (i < antCount) {
					JSONObject jResult = new JSONObject();
					i++;
					jResult.put("antid", i);
					jResult.put("readPower", readPower);
					jResult.put("writePower", writePower);
					mJSONArray.put(jResult);
				}
			}
			READER_STATE retState = mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", mJSONArray.toString());
			if (retState == READER_STATE.OK_ERR) {
				retState = mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
				if (retState == READER_STATE.OK_ERR) {
					retState = UHFReader.READER_STATE.valueOf(setInvQuickMode().value());
				}
			}
			return retState;
		} catch (Exception e) {
			Log.w(TAG, "set_PARAM_INV_QUICK_MODE failed.", e);
			return READER_STATE.CMD_FAILED_ERR;
		}
	}

	/**
	 * An empty value returns INVALID_PARA, and missing JSON fields become 0. Only the first entry
	 * reaches the module. An empty array "[]" makes paramSet index Powers[0] and fail, so the
	 * result is CMD_FAILED_ERR.
	 */
	private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String paramValue) {
		if (TextUtils.isEmpty(paramValue)) {
			return READER_STATE.INVALID_PARA;
		}
		try {
			JSONArray mJSONArray = new JSONArray(paramValue);
			int len = mJSONArray.length();
			Reader.AntPower[] powers = new Reader.AntPower[len];
			for (int i = 0; i < len; i++) {
				JSONObject jObj = mJSONArray.getJSONObject(i);
				Reader.AntPower ant = mSilionReader.new AntPower();
				ant.antid = jObj.optInt("antid");
				ant.readPower = (short) jObj.optInt("readPower");
				ant.writePower = (short) jObj.optInt("writePower");
				powers[i] = ant;
			}
			Reader.AntPowerConf powcf = mSilionReader.new AntPowerConf();
			powcf.antcnt = len;
			powcf.Powers = powers;
			return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powcf).value());
		} catch (Exception e) {
			Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
			return READER_STATE.CMD_FAILED_ERR;
		}
	}

	/**
	 * A null value, or PARAM_CLEAR with "1", passes null. paramSet has no case for embedded data,
	 * so OK_ERR is returned without sending.
	 */
	private UHFReader.READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramName, String paramValue) {
		try {
			Reader.EmbededData_ST tmebd;
			if (paramValue != null && (!paramName.equals("PARAM_CLEAR") || !"1".equals(paramValue))) {
				tmebd = mSilionReader.new EmbededData_ST();
				JSONObject jObj = new JSONObject(paramValue);
				tmebd.bank = jObj.optInt("bank");
				tmebd.startaddr = jObj.optInt("startaddr");
				tmebd.bytecnt = jObj.optInt("bytecnt");
				String psdstr = jObj.optString("accesspwd");
				if (psdstr != null) {
					tmebd.accesspwd = UHFReader.Str2Hex(psdstr);
				}
			} else {
				tmebd = null;
			}
			return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, tmebd).value());
		} catch (Exception e) {
			Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", e);
			return READER_STATE.INVALID_PARA;
		}
	}

	/**
	 * Without flen the bit length is derived from the data, so a 4-byte fdata gives 32. A missing
	 * isInvert makes getInt throw, which returns INVALID_PARA.
	 */
	private UHFReader.READER_STATE set_PARAM_TAG_FILTER(String paramName, String paramValue) {
		try {
			Reader.TagFilter_ST tmfte;
			if (paramValue != null && (!paramName.equals("PARAM_CLEAR") || !"1".equals(paramValue))) {
				JSONObject jObj = new JSONObject(paramValue);
				tmfte = mSilionReader.new TagFilter_ST();
				tmfte.bank = jObj.optInt("bank");
				tmfte.startaddr = jObj.optInt("startaddr");
				String fdatastr = jObj.optString("fdata");
				if (fdatastr != null) {
					byte[] fdata = UHFReader.Str2Hex(fdatastr);
					tmfte.fdata = fdata;
					int flen = jObj.optInt("flen", -1);
					if (flen != -1) {
						tmfte.flen = flen;
					} else {
						tmfte.flen = fdata == null ? 0 : fdata.length * 8;
					}
				}
				tmfte.isInvert = jObj.getInt("isInvert");
			} else {
				tmfte = null;
			}
			return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tmfte).value());
		} catch (Exception e) {
			Log.w(TAG, "set_PARAM_TAG_FILTER failed.", e);
			return READER_STATE.INVALID_PARA;
		}
	}

	/**
	 * Each listed protocol gets weight 30. paramSet has no case for this parameter, so nothing is
	 * sent. An empty value returns INVALID_PARA.
	 */
	private UHFReader.READER_STATE set_PARAM_TAG_INVPOTL(String paramName, String paramValue) {
		try {
			if (!TextUtils.isEmpty(paramValue)) {
				int[] vals = UHFConstants.convertToIntArray(paramValue, ",");
				Reader.Inv_Potls_ST potlsST = mSilionReader.new Inv_Potls_ST();
				int cnt;
				if (vals == null) {
					cnt = 0;
				} else {
					cnt = vals.length;
				}
				Reader.Inv_Potl[] potls = new Reader.Inv_Potl[cnt];
				for (int i = 0; i < cnt; i++) {
					Reader.Inv_Potl potl = mSilionReader.new Inv_Potl();
					potl.potl = Reader.SL_TagProtocol.valueOf(vals[i]);
					potl.weight = 30;
					potls[i] = potl;
				}
				potlsST.potls = potls;
				potlsST.potlcnt = cnt;
				return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, potlsST).value());
			}
		} catch (Exception e) {
			Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * Sends the start command unwrapped, because it does not begin with FF. The reply is ignored,
	 * and MT_OK_ERR is returned whenever the operator exists.
	 */
	public Reader.READER_ERR doStartTagInventory() {
		if (mBleInterface == null) {
			return Reader.READER_ERR.MT_CMD_FAILED_ERR;
		}
		String ReType = syncSendCommand("7EFE00023131");
		return Reader.READER_ERR.MT_OK_ERR;
	}

	/**
	 * Sends the stop command the same way as the start command, and likewise ignores the reply.
	 */
	public UHFReader.READER_STATE stopBLEReading() {
		if (mBleInterface == null) {
			return READER_STATE.OK_ERR;
		}
		String ReType = syncSendCommand("7EFE00023130");
		return READER_STATE.OK_ERR;
	}

	/**
	 * Hands this adapter to the settings service to apply saved settings, then loads the tag
	 * filter from the settings map. Only an exception from the service gives CMD_FAILED_ERR.
	 */
	private UHFReader.READER_STATE doInitReaderParams() {
		UHFReader.READER_STATE ret = UHFReader.READER_STATE.OK_ERR;
		try {
			mSettingsService.effectParams(SilionBleUHFAdapter.this);
			initTagFilterData();
		} catch (Exception ex) {
			ret = READER_STATE.CMD_FAILED_ERR;
		}
		return ret;
	}

	/**
	 * All five JSON fields are read before any is assigned, so a missing key or bad JSON leaves
	 * the current filter unchanged. Without a TAG_FILTER entry, a fresh TagFilter_ST replaces the
	 * current filter.
	 */
	private void initTagFilterData() {
		if (mSettingsMap.containsKey("TAG_FILTER")) {
			String tagFilterJSON = (String) mSettingsMap.get("TAG_FILTER");
			try {
				int fcnt = 0;
				int fstartaddr = 0;
				JSONObject jResult = new JSONObject(tagFilterJSON);
				int mbnk = jResult.getInt("bank");
				String filterData = jResult.getString("fdata");
				byte[] fdata = null;
				fdata = HexUtil.toByteArray(filterData);
				fcnt = jResult.getInt("flen");
				fstartaddr = jResult.getInt("startaddr");
				int isInvert = jResult.getInt("isInvert");
				// Bank 1 is stored as 4, the same as in paramSet.
				this.m_tagFilter_st.bank = mbnk == 1 ? 4 : mbnk;
				this.m_tagFilter_st.fdata = fdata;
				this.m_tagFilter_st.flen = fcnt;
				this.m_tagFilter_st.startaddr = fstartaddr;
				this.m_tagFilter_st.isInvert = isInvert;
			} catch (Exception e) {
			}
		} else {
			this.m_tagFilter_st = mSilionReader.new TagFilter_ST();
		}
	}

	/**
	 * Stops inventory and powers off before dropping the link, since both need the link. It
	 * returns the power-off result.
	 */
	private UHFReader.READER_STATE doDisconnect() {
		READER_STATE ret = READER_STATE.OK_ERR;
		doStopReading();
		ret = doPowerOff();
		ret.name();
		mBleInterface.disconnectBLE();
		mConnected = false;
		clearCaches();
		return ret;
	}

	private UHFReader.READER_STATE doPowerOn() {
		return initReader();
	}

	/**
	 * The reply is not examined, so OK_ERR is returned whenever the send returns; mConnected is
	 * cleared either way.
	 */
	private UHFReader.READER_STATE doPowerOff() {
		READER_STATE ret = READER_STATE.UNKNOWN_READER_TYPE;
		synchronized (this) {
			try {
				String cmd = "FF00FC0130";
				syncSendCommand(cmd);
				mConnected = false;
				ret = READER_STATE.OK_ERR;
			} catch (Exception ex) {
				ret = READER_STATE.CMD_FAILED_ERR;
			}
		}
		return ret;
	}

	/**
	 * When connected, this powers off, clears the saved settings, waits 500 ms and probes again.
	 * mConnected is restored only if the probe succeeds, and the saved settings are not reapplied
	 * here.
	 */
	private boolean doResetDefaultSettings() {
		try {
			READER_STATE restoreRet = READER_STATE.OK_ERR;
			boolean needConnect = this.mConnected;
			if (this.mConnected) {
				restoreRet = doPowerOff();
			}
			if (restoreRet == READER_STATE.OK_ERR) {
				boolean ret = mSettingsService.clearSavedUHFSettings();
				if (ret && needConnect) {
					// The pause separates the power-off from the new probe.
					Thread.sleep(500);
					restoreRet = doPowerOn();
					if (restoreRet != READER_STATE.OK_ERR) {
						restoreRet = READER_STATE.CMD_FAILED_ERR;
					}
					this.mConnected = restoreRet == READER_STATE.OK_ERR;
				}
				return restoreRet == READER_STATE.OK_ERR;
			}
		} catch (Exception ex) {
			Log.w(TAG, "Do reset default settings failed.", ex);
		}
		return false;
	}

	/**
	 * Holds mReadTagLockObj for the decode, so the notification callback cannot queue records in
	 * the middle of a pass. Every decoded entry, including blank ones, is collected and sent as a
	 * single batch.
	 */
	private void doStartReading() {
		synchronized (mReadTagLockObj) {
			mReadCount++;
			try {

				if (mStartReadTime == 0) {
					mStartReadTime = System.currentTimeMillis();
				}
				int[] cnt = new int[1];
				// Empty queues return MT_CMD_FAILED_ERR, which leads to the timed wait; IMU-only
				// batches return MT_OK_ERR with a count of 0.
				READER_ERR readerError = getInvTagCount(cnt);
				if (readerError == READER_ERR.MT_OK_ERR) {
					int totalCnt = cnt[0];
					if (totalCnt > 0) {
						Reader.TAGINFO[] tfs = new Reader.TAGINFO[totalCnt];
						for (int i = 0; i < totalCnt; i++) {
							Reader.TAGINFO tfsTmp = mSilionReader.new TAGINFO();
							Reader.READER_ERR tmrst = GetNextTag(tfsTmp);
							tfs[i] = tfsTmp;
						}
						sendResult(tfs);
					}
				} else {
					// wait releases the lock so the callback can queue data and notify, and the
					// timeout ends the pass after one second.
					mReadTagLockObj.wait(1000);
				}
			} catch (Exception ex) {
				Log.w(TAG, "Start reading failed.", ex);
			}
		}
		// Drains up to 20 IMU samples each pass, but broadcasts only on passes 1, 5, 9 and so on;
		// samples drained on other passes are not sent.
		String imudata = getImuData();
		if ((mReadCount % 4) == 1) {
			sendIMURel(imudata);

		}
		// The count runs up to 101 and then restarts at 0, so the next pass, 1, broadcasts again.
		if (mReadCount > 100) {
			mReadCount = 0;
		}
		// The delay before the next pass defaults to 50 ms when no interval is saved.
		long interval = mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50);
		if (!mForceStoped) {
			mOperHandler.sendEmptyMessageDelayed(OperateHandler.MSG_START_READING, interval);
		}
	}

	/**
	 * Sets mForceStoped first, so a pass running on the reading thread does not re-post, and then
	 * sends the stop command.
	 */
	private void doStopReading() {
		synchronized (this) {
			mForceStoped = true;
			READER_STATE ret = stopBLEReading();
			if (ret != READER_STATE.OK_ERR) {
				ret = stopBLEReading();
			}
			mStartReadTime = 0;
			mReadCount = 0;
			mReadingState = ReadingState.IDLE;
			ret.name();
		}
	}

	/**
	 * The tag list and the IMU data list are cleared without a lock; the two notification queues
	 * are cleared under their own locks.
	 */
	private void clearCaches() {
		synchronized (mImuList) {
			mImuList.clear();
		}
		mIvnTagList.clear();
		mImuDataList.clear();
		synchronized (mUhfList) {
			mUhfList.clear();
		}
	}

	/**
	 * Sends the probe up to four times, 500 ms apart, and on the first reply with status 0000 sets
	 * the model to the default.
	 */
	private boolean checkDeviceAvailable() {
		mUHFModuleInfo = null;
		mUHFDeviceModel = null;
		int count = 0;
		String comRst = FAILED_STR;
		while (true) {
			try {
				comRst = syncSendCommand("FF00031D0C");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!TextUtils.isEmpty(comRst) && comRst.length() >= 10 && !FAILED_STR.equals(comRst)
					&& comRst.substring(6, 10).equals("0000")) {
				String model = DEFAULT_MODULE;
				mUHFDeviceModel = model;
				mUHFModuleInfo = new UHFModuleInfo();
				mUHFModuleInfo.moduleType = model;
				return true;
			}
			if (count > 2) {
				return false;
			}
			count++;
			try {
				Thread.sleep(500);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * A single probe that needs a reply of at least 10 chars with status 0000.
	 */
	private READER_STATE initReader() {
		if (mBleInterface == null) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		String ReType = syncSendCommand("FF00031D0C");
		if (FAILED_STR.equals(ReType) || ReType.length() < 10) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		String Status = ReType.substring(6, 10);
		if (!Status.equals("0000")) {
			return READER_STATE.CMD_FAILED_ERR;
		}
		return READER_STATE.OK_ERR;
	}

	/**
	 * Handles code 29 records. Chars 16–18 hold a count, and tag data runs from char 18 to four
	 * chars before the end. Each tag has a 32-char header: ReadCnt 2, RSSI 2, 2 skipped, Frequency
	 * 6, TimeStamp 8, Res 4, 4 skipped and an EPC bit length 4. PC, EPC and CRC follow.
	 */
	private void decodeCommon(String data, int[] cnt) {
		int len = data.length();
		if (!data.substring(6, 10).equals("0000")) {
			return;
		}
		// When the tag area is 4 chars or less, or the count is 0, one blank TAGINFO is queued and
		// counted, and doStartReading sends it along with the rest.
		String tagData = data.substring(18, len - 4);
		if (tagData.length() <= 4) {
			cnt[0]++;
			mIvnTagList.add(mSilionReader.new TAGINFO());
			return;
		}
		if (Integer.parseInt(data.substring(16, 18), 16) == 0) {
			cnt[0]++;
			mIvnTagList.add(mSilionReader.new TAGINFO());
			return;
		}
		int dataLen = tagData.length();
		int step;
		// For example, a bit length of 0x0080 gives step 32: PC 4, EPC 24 (12 bytes) and CRC 4
		// chars. Adding the 32-char header moves the next tag to pos + 64.
		for (int pos = 0; pos < dataLen; pos += step) {
			Reader.TAGINFO tag = mSilionReader.new TAGINFO();
			tag.ReadCnt = HexUtil.hexStr2int(tagData.substring(pos, pos + 2));
			tag.RSSI = HexUtil.parseSignedHex(tagData.substring(pos + 2, pos + 4), 255);
			tag.AntennaID = 1;
			tag.Frequency = HexUtil.hexStr2int(tagData.substring(pos + 6, pos + 12));
			tag.TimeStamp = HexUtil.hexStr2int(tagData.substring(pos + 12, pos + 20));
			tag.Res = HexUtil.toByteArray(tagData.substring(pos + 20, pos + 24));
			// EPC length is given in bits, converted here to hex characters
			step = HexUtil.hexStr2int(tagData.substring(pos + 28, pos + 32)) / 8 * 2;
			// A step below 8 cannot hold PC and CRC, so decoding stops; tags decoded before it
			// stay queued.
			if (step < 8) {
				break;
			}
			tag.PC = HexUtil.toByteArray(tagData.substring(pos + 32, pos + 36));
			int epcEnd = step - 8 + pos + 36;
			// A record cut short stops decoding. A record too short for its fixed fields makes
			// substring throw, and doStartReading logs the exception.
			if (epcEnd + 4 > dataLen) {
				break;
			}
			byte[] epc = HexUtil.toByteArray(tagData.substring(pos + 36, epcEnd));
			tag.EpcId = epc;
			tag.Epclen = epc == null ? (short) 0 : (short) epc.length;
			tag.CRC = HexUtil.toByteArray(tagData.substring(epcEnd, epcEnd + 4));
			mIvnTagList.add(tag);
			cnt[0]++;
			step += 32;
		}
	}

	/**
	 * Handles AA records, which carry a single tag. Tag data runs from char 14 to four chars
	 * before the end: ReadCnt 2, RSSI 2, then a byte length for PC, EPC and CRC.
	 */
	private void decodeQuickTag(String data, int[] cnt) {
		int len = data.length();
		if (!data.substring(6, 10).equals("0000")) {
			return;
		}
		String tagData = data.substring(14, len - 4);
		if (tagData.length() > 4) {
			Reader.TAGINFO tag = mSilionReader.new TAGINFO();
			tag.ReadCnt = HexUtil.hexStr2int(tagData.substring(0, 2));
			tag.RSSI = HexUtil.parseSignedHex(tagData.substring(2, 4), 255);
			tag.AntennaID = 1;
			// For example, a length byte of 0x10 gives 32 chars: PC at 6–10, EPC at 10–34 (12
			// bytes), CRC at 34–38.
			int tagLen = HexUtil.hexStr2int(tagData.substring(4, 6)) * 2;
			// A length too short for PC and CRC, or longer than the data, adds a blank TAGINFO
			// and counts it, as decodeCommon does.
			if (tagLen < 8 || tagLen + 6 > tagData.length()) {
				cnt[0]++;
				mIvnTagList.add(mSilionReader.new TAGINFO());
				return;
			}
			tag.PC = HexUtil.toByteArray(tagData.substring(6, 10));
			int epcEnd = tagLen + 2;
			tag.EpcId = HexUtil.toByteArray(tagData.substring(10, epcEnd));
			tag.Epclen = (short) tag.EpcId.length;
			tag.CRC = HexUtil.toByteArray(tagData.substring(epcEnd, tagLen + 6));
			mIvnTagList.add(tag);
			cnt[0]++;
			return;
		}
		// An empty record area also adds a blank TAGINFO and counts it.
		cnt[0]++;
		mIvnTagList.add(mSilionReader.new TAGINFO());
	}

	/**
	 * The type at chars 4–6 of the first item chooses one decoder for every item in the batch. cnt
	 * is not reset here, so callers pass a fresh array.
	 */
	public Reader.READER_ERR getInvTagCount(int[] cnt) {
		if (mBleInterface == null) {
			return Reader.READER_ERR.MT_OK_ERR;
		}
		String cachedData = getCachedData();
		if (cachedData == null || "".equals(cachedData)) {
			return Reader.READER_ERR.MT_CMD_FAILED_ERR;
		}
		String[] items = cachedData.split(";");
		if (items.length < 1) {
			return Reader.READER_ERR.MT_CMD_FAILED_ERR;
		}
		// An item shorter than 6 chars makes substring throw, which ends the pass in
		// doStartReading's catch.
		String type = items[0].substring(4, 6);
		if ("29".equals(type)) {
			for (String item : items) {
				decodeCommon(item, cnt);
			}
		} else if ("AA".equals(type)) {
			for (String item : items) {
				decodeQuickTag(item, cnt);
			}
		} else {
			// Batches of any other type, normally IMU payloads drained from mImuList, are kept raw
			// for getImuData.
			for (String item : items) {
				mImuDataList.add(item);
			}
		}
		return Reader.READER_ERR.MT_OK_ERR;
	}

	/**
	 * Every entry is tagged as GEN2 and converted to TagInfo. The batch is sent together with the
	 * reading start time under extra_start_reading_time.
	 */
	private void sendResult(Reader.TAGINFO[] tfs) {
		if (tfs == null || tfs.length == 0) {
			return;
		}
		int tfsCnt = 0;
		for (Reader.TAGINFO tag : tfs) {
			if (tag != null) {
				tfsCnt++;
			}
		}
		// Keeps the first tfsCnt entries, where tfsCnt is the number of non-null ones;
		// doStartReading fills every slot.
		Reader.TAGINFO[] tfs_TMP = Arrays.copyOf(tfs, tfsCnt);
		TagInfo[] taglist = new TagInfo[tfs_TMP.length];
		for (int i = 0; i < tfsCnt; i++) {
			Reader.TAGINFO temInfo = tfs_TMP[i];
			if (temInfo != null) {
				try {
					// If converting an entry fails, its slot stays null in the array that is sent.
					temInfo.protocol = Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
					TagInfo tag = new TagInfo((byte) temInfo.AntennaID, temInfo.Frequency, temInfo.TimeStamp,
							temInfo.EmbededDatalen, temInfo.EmbededData, temInfo.Res, temInfo.Epclen, temInfo.PC,
							temInfo.CRC, temInfo.EpcId, temInfo.Phase, TagInfo.SL_TagProtocol.valueOf(temInfo.protocol.value()),
							temInfo.ReadCnt, temInfo.RSSI);
					taglist[i] = tag;
				} catch (Exception ex) {
					Log.w(TAG, "sendResult(),Parse taginfo failed.", ex);
				}

			}
		}
		Bundle extraBundle = new Bundle();
		extraBundle.putLong("extra_start_reading_time", mStartReadTime);
		mResultSender.sendResult(taglist, extraBundle);
	}

	/**
	 * Writes the wrapped command and waits synchronously for the reply. A missing reply or an
	 * exception gives an empty string, which callers reject by length. An FF reply whose code
	 * differs from the command's gives "failed". Anything else is returned in upper case.
	 */
	private String syncSendCommand(String realCmd) {
		String realData = "";
		String originData = null;
		String writeCmd = ifNeedChangeToNewlandCommand(realCmd);
		// Chars 4–6 of the command are its code; code 29 waits only 100 ms, and every other code
		// waits 2000 ms.
		boolean isGetPowerdBM = realCmd.substring(4, 6).equals("29");
		int timeout = isGetPowerdBM ? 100 : 2000;
		try {
			byte[] realValue = HexUtil.toByteArray(writeCmd);
			byte[] ret = mBleInterface.syncWriteData(NewlandUUIDS.UART_SERVICE_UUID, NewlandUUIDS.UART_TX_CHARACTERISTIC_UUID, realValue, timeout);
			originData = HexUtil.bytesToHexString(ret);
			if (ret != null) {
				// When chars 4–6 of the unpacked reply are FF, the first 4 chars are dropped so
				// that the FF header starts at char 0.
				realData = NewlandBLEOperator.decodePackageData(HexUtil.bytesToHexString(ret));
				if(realData != null && realData.length()>=6) {
					if (realData.substring(4, 6).equals("FF")) {
						realData = realData.substring(4);
					}
					// A reply with code 22 is replaced by a fixed frame whose status field reads
					// 0000.
					if (realData != null && realData.substring(4, 6).equals("22")) {
						realData = "FF0422000004000002B76E";
					}
				}
			} else {
				realData = "";
			}
		} catch (Exception ex) {
			realData = "";
		}
		try {
			if (realData.startsWith("FF")) {
				String comType = "";
				if (realCmd.length() >= 6) {
					comType = realCmd.substring(4, 6);
				}
				String cmdType = "";
				if (realData.length() >= 6) {
					cmdType = realData.substring(4, 6);
				}
				// The code check runs only for FF replies, so replies to the unwrapped 7EFE
				// commands are returned without it.
				if ("".equals(cmdType) || !cmdType.equals(comType)) {
					return FAILED_STR;
				}
			}
		} catch (Exception ex) {

		}
		return realData == null ? null : realData.toUpperCase();
	}

	/**
	 * Reads the model characteristic and decodes it with the default charset. It stores the result
	 * in mUHFDeviceModel and returns null when nothing is read.
	 */
	private String readDeviceInfo() {
		byte[] modelBytes = mBleInterface.syncReadData(NewlandUUIDS.DEVICE_INFORMATION_UUID, NewlandUUIDS.DEVICE_INFORMATION_MODEL_UUID, -1);
		String model = null;
		if (modelBytes != null) {
			model = new String(modelBytes);
			mUHFDeviceModel = model;
		}
		return model;
	}

	/**
	 * Takes up to 15 UHF records, or up to 10 IMU payloads when no UHF record is waiting, and
	 * joins them with ";". For example, records A and B give "A;B". Returns "" when both queues
	 * are empty.
	 */
	public String getCachedData() {
		StringBuilder dataBuilder = new StringBuilder("");
		// The size is checked outside the lock, so poll may return null; null entries are skipped.
		if (mUhfList.size() > 0) {
			for (int i = 0; i < MAX_UHF_TAG; i++) {
				String data;
				synchronized (mUhfList) {
					data = mUhfList.poll();
				}
				if (data != null) {
					dataBuilder.append(data).append(";");
				}
			}
		} else {
			for (int i = 0; i < MAX_IMU_TAG; i++){
				String data;
				synchronized (mImuList) {
					data = mImuList.poll();
				}
				if (data != null) {
					dataBuilder.append(data).append(";");
				}
			}
		}
		// Removes the trailing separator left by the last append.
		String ret = dataBuilder.toString();
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - 1);
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * Broadcasts the given state string under EXTRA_BLE.
	 */
	private void sendBLEState(String state) {
		Intent mIntentBleState = new Intent("elmeno.intent.action.ble.state.ACTION_RESULT");
		mIntentBleState.putExtra(EXTRA_BLE, state);
		mContext.sendBroadcast(mIntentBleState);
	}

	/**
	 * Queues UHF records so that each stored string has its type code at chars 4–6, which is where
	 * getInvTagCount reads it. Data shorter than 10 chars is ignored.
	 */
	private void solveUhfData(String realData) {
		if (realData.length() < 10) {
			return;
		}
		String headFlag = realData.substring(0, 6);
		String type = realData.substring(8, 10);
		// In a single record, chars 8–10 hold the type; the record is stored from char 4, which
		// moves the type to chars 4–6.
		if (realData.substring(8, 10).equals("29") || realData.substring(8, 10).equals("AA")) {
			String tag = realData.substring(4);
			synchronized (mUhfList) {
				mUhfList.add(tag);
			}
		} else if (realData.length() >= 14 && realData.substring(8, 10).equals("FF") && ("AA".equals(realData.substring(12, 14)) || "29".equals(realData.substring(12, 14)))) {
			try {
				// In a packed batch, chars 0–4 give the total byte count, and each sub-record is a
				// 4-char byte length followed by its body. For example, 000E gives 24 chars to
				// walk, and a sub-length of 000C yields one 24-char body at chars 8–32. A bad
				// length stops the walk, and bodies already queued are kept.
				int len = Integer.parseInt(realData.substring(0, 4), 16) * 2 - 4;
				int pLen = 0;
				int mcut = 4;
				int tag_len = 0;
				String tag = "";
				while (pLen < len) {
					if (realData.length() < mcut + 4) {
						return;
					}
					tag_len = Integer.parseInt(realData.substring(mcut, mcut + 4), 16) * 2;
					if (tag_len <= 0 || mcut + 4 + tag_len > realData.length()) {
						return;
					}
					tag = realData.substring(mcut + 4, mcut + 4 + tag_len);
					synchronized (mUhfList) {
						mUhfList.add(tag);
					}
					pLen += tag_len;
					mcut += tag_len + 4;
				}
			} catch (Exception ex) {
				Log.w(TAG, "solveUhfData(),failed.", ex);
			}
		}
	}

	/**
	 * Drops the first 16 chars and queues the rest; payloads of 16 chars or fewer are ignored.
	 */
	private void solveImuData(String realData) {
		if (realData.length() <= 16) {
			return;
		}
		String data = realData.substring(16);
		synchronized (mImuList) {
			mImuList.add(data);
		}
	}

	/**
	 * Runs on the reading HandlerThread, so reading passes and stops posted here execute one at a
	 * time in posting order.
	 */
	public class OperateHandler extends Handler {
		public static final int MSG_START_READING = 1;
		public static final int MSG_STOP_READING = 2;

		public OperateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_READING:
					doStartReading();
					break;
				case MSG_STOP_READING:
					doStopReading();
					break;
			}
		}
	}

	/**
	 * Unboxes the saved value, so a missing PARAM_OPERATE_ANTS throws NullPointerException.
	 */
	private int getOperateAnt() {
		return (Integer) mSettingsMap.get("PARAM_OPERATE_ANTS");
	}

	/**
	 * Only the value 1 counts as quick mode; a missing key means 0.
	 */
	private boolean isQuickMode() {
		Object o = mSettingsMap.get("INV_QUICK_MODE");
		int mode = o != null ? ((Integer) o) : 0;
		return mode == 1;
	}

	/**
	 * Each sample of at least 24 hex chars yields six signed 16-bit values formatted with 8
	 * decimals and joined by ",", and samples are joined by "|". For example, raw 4000 (16384) in
	 * the first group gives 16384/32767*16*9.8 ≈ 78.40239. Returns null when nothing is queued.
	 */
	public String getImuData() {
		if (mImuDataList.size() > 0) {
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < MAX_IMU; i++) {
				if (mImuDataList.size() == 0) {
					break;
				}
				String data = mImuDataList.poll();
				// Shorter samples are polled and dropped.
				if (data.length() >= 24) {
					StringBuilder df = new StringBuilder("");
					for (int j = 0; j <= 20; j += 4) {
						String tmp = data.substring(j, j + 4);
						if (j <= 8) {
							// first three values use a 16 scale multiplied by 9.8
							double hex = HexUtil.parseSignedHex(tmp, 0xFFFF) * 1.0 / 32767.0 * 16.0 * 9.8;
							df.append(String.format("%.8f", hex));
							df.append(',');
						} else {
							// remaining values use a 2000 scale
							double hex = HexUtil.parseSignedHex(tmp, 0xFFFF) * 1.0 / 32767.0 * 2000.0;
							df.append(String.format("%.8f", hex));
							df.append(',');
						}
					}
					// Strips the trailing comma before the sample is appended.
					if (df.length() > 1) {
						if (sb.length() > 0) {
							sb.append("|");
						}
						sb.append(df.substring(0, df.length() - 1));
					}
				}
			}
			return sb.toString();
		} else {
			return null;
		}

	}

	private void sendIMURel(String data) {
		if (data == null || "".equals(data)) {
			return;
		}
		Intent mIntentIMU = new Intent("elmeno.intent.action.imu.ACTION_RESULT");
		mIntentIMU.putExtra("extra_imu_data", data);
		mContext.sendBroadcast(mIntentIMU);
	}

	/**
	 * Prefixes FF-headed commands with 7EFF and a four-hex-digit byte count; for example, the
	 * 5-byte probe gets 0005 in front of it. Any other command is sent unchanged.
	 */
	private String ifNeedChangeToNewlandCommand(String realCmd) {
		if (realCmd.startsWith(SILION_COMMAND_HEADER)) {
			return "7EFF" + String.format("%04X", realCmd.length() / 2) + realCmd;
		}
		return realCmd;
	}

	/**
	 * Clamps the timeout to 20–100 and the interval to 0–100, both defaulting to 50. For example,
	 * 150 becomes 100 and is written as 0064. The reply is ignored and MT_OK_ERR is returned.
	 */
	public READER_ERR setInvNormalMode() {
		if (mBleInterface == null) {
			return READER_ERR.MT_OK_ERR;
		}
		String ReType;
		long IT = mSettingsService.getLongParamValue("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50);
		long AI = mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50);
		IT = IT > 100 ? 100 : IT;
		IT = IT < 20 ? 20 : IT;
		AI = AI > 100 ? 100 : AI;
		AI = AI < 0 ? 0 : AI;
		String itx = String.format("%04X", IT);
		String ai = String.format("%04X", AI);
		String cmd = "FF0522000000" + itx;
		cmd += mCrcModel.getCrcStr(HexUtil.toByteArray(cmd));
		// Each inner frame is preceded by its byte length; the trailing fixed frame is 16 chars,
		// so its length byte is 08.
		cmd = "303200" + ai + String.format("%02X", cmd.length() / 2) + cmd + String.format("%02X", 8) + "FF032900BF004B22";
		ReType = syncSendCommand("7EFE" + String.format("%04X", cmd.length() / 2) + cmd);
		return Reader.READER_ERR.MT_OK_ERR;

	}

	/**
	 * Packs two fixed frames behind 303100, each preceded by its byte length: 24 bytes gives 18
	 * and 19 bytes gives 13. The whole 48-byte body is sent as 7EFE0030 plus the body. The reply
	 * is ignored.
	 */
	public READER_ERR setInvQuickMode() {
		if (mBleInterface == null) {
			return READER_ERR.MT_UNKNOWN_READER_TYPE;
		}
		String cmd = "303100";
		String cmdbd = "FF13AA4D6F64756C6574656368AA48000300800378BBDBEC";
		// %02X of the hex length over two is the byte count, computed before the next frame is
		// appended.
		cmd += String.format("%02X", cmdbd.length() / 2) + cmdbd;
		cmdbd = "FF0EAA4D6F64756C6574656368AA49F3BB0391";
		cmd += String.format("%02X", cmdbd.length() / 2) + cmdbd;
		String ReType = syncSendCommand("7EFE" + String.format("%04X", cmd.length() / 2) + cmd);
		return Reader.READER_ERR.MT_OK_ERR;
	}

	/**
	 * IDLE until a start command succeeds; doStopReading sets it back.
	 */
	public enum ReadingState {
		IDLE, READING,
	}

}
