package com.nornenor.endpoint.common;

import android.content.Context;

/** Common interface for UHF RFID SDK adapters. */
public interface UhfSdkAdapter {
	String getVendorName();

	String getSdkVersion();

	boolean setPower(int dbm);

	void detectModuleInfo();

	String getModuleInfo();

	boolean init(Context context, DeviceProfile device);

	boolean powerOn();

	void powerOff();

	boolean isReady();

	boolean startInventory();

	void stopInventory();

	TagRead readTagFromBuffer();

	/**
	 * Both EPCs are hex strings, and the current one selects which tag is rewritten.
	 */
	boolean writeEpc(String currentEpcHex, String newEpcHex);

	/** Reads a memory bank of the target tag as hex. */
	String readBankHex(String targetEpcHex, int bank, String accessPasswordHex, int wordCount);

	/**
	 * The offset counts words, not bytes, matching the word count used by readBankHex.
	 */
	boolean writeUserMemory(String targetEpcHex, String accessPasswordHex, int wordOffset, String dataHex);
}
