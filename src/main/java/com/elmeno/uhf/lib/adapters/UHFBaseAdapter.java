/*
 * Abstract base for reader adapters: subclasses implement connection, inventory, tag read, write,
 * lock and kill, firmware and parameter operations, while this class supplies shared helpers.
 * Inventory listeners are forwarded to mResultSender, which a subclass must assign before
 * registration has any effect. It also reads system properties through reflection and maps a
 * region code to a default frequency table.
 */
package com.elmeno.uhf.lib.adapters;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class UHFBaseAdapter {

	/**
	 * Built per instance so log lines carry the concrete subclass name after "UHFBaseAdapter-".
	 */
	private final String TAG = "UHFBaseAdapter-" + this.getClass().getSimpleName();

	/**
	 * Calls the hidden android.os.SystemProperties.get(key, default) through reflection; any
	 * failure, such as the class being absent off-device, prints the trace and returns
	 * defaultValue.
	 */
	public static String getSystemProperties(String key, String defaultValue) {
		try {
			@SuppressLint("PrivateApi") Class<?> spClz = Class.forName("android.os.SystemProperties");
			//利用反射调用静态方法get()
			Method method = spClz.getMethod("get", String.class, String.class);
			//参数二，默认值
			Object sss = method.invoke(spClz, key, defaultValue);

			return (String) sss;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defaultValue;
	}

	public boolean isOEMGuangZhouFuLe() {
		// Calling equals on the constant keeps a null property value from throwing.
		return "GuangZhouFuLe".equals(getSystemProperties("persist.sys.oem.id", null));
	}


	public UHFBaseAdapter() {

	}

	/**
	 * Set by subclasses; while it is null, listener registration and removal do nothing.
	 */
	protected ResultSender mResultSender;

	public abstract void ready();

	public abstract void destroy();

	public abstract UHFReader.READER_STATE connect(String com_port);

	public abstract UHFReader.READER_STATE disconnect();

	public abstract boolean isConnected();

	public abstract boolean isInInventory();

	public abstract UHFReader.READER_STATE startTagInventory();

	public abstract UHFReader.READER_STATE stopTagInventory();

	public abstract UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String pwd);
	public abstract UHFReader.READER_STATE writeTagDataByAnt(int antenna, int bank, int address, byte[] data, String pwd);

	public abstract void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener);

	public abstract byte[] GetTagData(int bank, int address, int bytesNum, String pwd);
	public abstract byte[] GetTagDataByAnt(int antenna, int bank, int address, int bytesNum, String pwd);

	public abstract UHFReader.READER_STATE destroyTag(String pwd);
	public abstract UHFReader.READER_STATE destroyTagByAnt(int antenna, String pwd);

	public abstract UHFReader.READER_STATE LockTag(int bank, int lockFlag, String pwd);
	public abstract UHFReader.READER_STATE LockTagByAnt(int antenna, int bank, int lockFlag, String pwd);

	public abstract String getUHFDeviceModel();

	public abstract ConnectionInfo getConnectionInfo();

	public abstract UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String pwd);
	public abstract UHFReader.READER_STATE writeTagEpcExByAnt(int antenna, byte[] epc, String pwd);

	public abstract boolean isDeviceAvailable();
	public abstract boolean restoreDefaultSettings();
	public abstract UHFModuleInfo loadModuleInfo();
	public abstract UHFReader.READER_STATE doUpdateFirmware(String hardwareVer);

	public abstract UHFReader.READER_STATE setParam(String section, String key, String value);

	public abstract String getParam(String section, String key, String defaultValue);

	public abstract UHFModuleInfo getUHFModuleInfo();

	public abstract Map<String, Object> getAllParams();

	public NLApisModule mApisModule;

	/**
	 * Region codes 10, 7, 9, 25 and -1 select the China, lower ETSI, MYS, JP and all-frequency
	 * tables; any other code, e.g. 3, keeps the FCC table.
	 */
	public int[] getFreqs(int regionValue) {
		int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
		if (regionValue == 10) {
			freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
		}
		if (regionValue == 7) {
			freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
		}
		if (regionValue == 9) {
			freqs = NLArgUrmDefines.DEF_FREQS_MYS;
		}
		if (regionValue == 25) {
			freqs = NLArgUrmDefines.DEF_FREQS_JP;
		}
		if (regionValue == -1) {
			freqs = NLArgUrmDefines.DEF_FREQS_ALL;
		}
		return freqs;
	}

	/**
	 * Register EPCID inven. listener.
	 *
	 * @param listener {@link IUHFTagInventoryListener}
	 */
	public final void registerTagInventoryListener(IUHFTagInventoryListener listener) {
		// A null listener or missing sender is ignored, and any exception is logged rather than
		// thrown, so callers see no failure.
		try {
			if (listener != null) {
				if (mResultSender != null) {
					mResultSender.registerInventoryListener(listener);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "register listener failed.", e);
		}
	}

	/**
	 * Un-register EPCID inven. listener.
	 *
	 * @param listener {@link IUHFTagInventoryListener}
	 */
	public final void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) {
		try {
			if (listener != null) {
				if (mResultSender != null) {
					mResultSender.removeInventoryListener(listener);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "unRegister listener failed.", e);
		}
	}





	private Object CONNECT_LOCK = new Object();

	/**
	 * Stored as given by setBatteryTemperature for subclasses to read; 0 until set.
	 */
	protected int mBatteryTemperature = 0;


	public void setBatteryTemperature(int temperature) {
		mBatteryTemperature = temperature;
	}


}
