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
	 * The access password and the new EPC are hex strings.
	 */
	boolean writeEpc(String accessPasswordHex, String newEpcHex);

	/** Reads a memory bank of the target tag as hex. */
	String readBankHex(String targetEpcHex, int bank, String accessPasswordHex, int wordCount);

	/**
	 * The count is in words, not bytes, like the word count readBankHex takes.
	 */
	boolean writeUserMemory(String targetEpcHex, String dataHex, int wordCount, String accessPasswordHex);
}
