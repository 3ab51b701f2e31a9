/*
 * Adapts the UHFManager reader API onto a UhfDriver (an RfidDriver created in each constructor),
 * so that every reader operation becomes one or more driver calls. Driver results are translated
 * into the base API's types: the -1000 and -1020 sentinels become "", -1, null or false, and the
 * success code differs by call (1000 for opening the port, 1 for most setters, 0 for tag access,
 * 1020 for starting inventory). Raw hex strings from the driver are sliced into numbers at fixed
 * character offsets. powerOn opens the serial port named by the inherited mKeyInfo at 115200 baud,
 * and powerOff checks the driver's status afterwards.
 */
package realid.rfidlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import cn.com.example.rfid.driver.RfidDriver;

import com.cyd.serialport.SerialPortControl;
import com.daltavel.base.UHFManager;

import driver.UhfDriver;

import java.io.IOException;

public class MyLib extends UHFManager {

	public final int RESERVED = 0;
	public final int EPC = 1;
	public final int TID = 2;
	public final int USR = 3;

	/**
	 * Every reader call goes through this single driver instance.
	 */
	private UhfDriver driver;

	/**
	 * Used by powerOff: the driver counts as released only when its status is 0.
	 */
	private boolean free() {
		return driver.getStatus() == 0;
	}

	/**
	 * Stores the application context in the inherited static con, so every instance shares it and
	 * it outlives any single activity.
	 */
	public MyLib(Context con) {
		driver = new RfidDriver();
		UHFManager.con = con.getApplicationContext();
	}

	/**
	 * Leaves UHFManager.con unchanged.
	 */
	public MyLib() {
		driver = new RfidDriver();
	}

	
	/**
	 * Reads the first six hex characters as three bytes and formats each one with
	 * BleResultFormatter.formatByte, passing "." for the first two and "" for the last. For input
	 * "010203…", formatByte receives 1, 2 and 3. Input shorter than six characters throws
	 * StringIndexOutOfBoundsException, and non-hex input throws NumberFormatException.
	 */
	private String getDesignatedDecimalData(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		int i = 0;
		int beginIndex = 0;
		while (i < 3) {
	        int endIndex = beginIndex + 2;
	        
			int j =  Integer.parseInt(paramString.substring(beginIndex,endIndex), 16);
			String str = "";
			if (i < 2)
				str = ".";
			localStringBuilder.append(BleResultFormatter.formatByte(j, str));
			i++;
			beginIndex= endIndex;
		}
		return localStringBuilder.toString();
	}

	/**
	 * The baud rate is passed first and the path second; only the driver code 1000 counts as
	 * success.
	 */
	private boolean openSerialPort(String devPath, int paramInt2) {
		return 1000 == driver.openPort(paramInt2, devPath);
	}

	@Override
	public boolean closeFan() {
		// Only M118 and X118 devices send io value 5 to the power manager; other device codes
		// return false and do nothing. openFan is the same with value 6.
		String codeType = mKeyInfo.getDeviceCode();
		if (codeType.equals("M118") || codeType.equals("X118")) {
			byte[] ioVal = new byte[1];
			ioVal[0] = 5;
			boolean result = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), ioVal[0]);
			Log.e("cyd", "powerOn: ioVla = " + ioVal[0] + " flag = " + result);
			if (!result)
				return false;
			return true;
		}

		return false;
	}

	@Override
	public boolean filterSet(int filterArea, int startAddress, int dataLen, String validateHex, int mode) {
		return 1 == driver.setFilter(filterArea, startAddress, dataLen, validateHex, mode);
	}

	@Override
	public String firmwareVerGet() {
		String verRaw = driver.getFirmwareVer();
		// The version sentinels map to "", so callers never see the raw error code.
		if ("-1000".equals(verRaw) || "-1020".equals(verRaw))
			return "";
		return getDesignatedDecimalData(verRaw);
	}

	@Override
	public int[] frequenceRange_Get() {
		// Expects text such as "len=3;}920,921,922": "lengths" is taken from after '=' up to but
		// excluding the character before '}', giving "3", and the numbers after '}' become {920,
		// 921, 922]. The array size comes from the comma split, not from "lengths".
		String frequence = driver.getFrequencyRange();
        int start = frequence.indexOf("=");
        int end = frequence.indexOf("}");
        if (end < start + 2)
            return null;

        String frequenceValue=frequence.substring(end + 1);
        String lengths=frequence.substring(start + 1, end - 1);
        if (lengths.equals("0"))
            return null;
        String[] values = frequenceValue.split(",");
        int[] freqArray=new int[values.length];
        for (int i = 0; i < values.length; i++) {
            freqArray[i]= Integer.valueOf(values[i]);
        }
        return freqArray;
	}

	@Override
	public int frequenceRange_Set(int freq_space, int freq_quality, int[] freqPoints, int mode) {
		return driver.setFrequencyRange(freq_space, freq_quality, freqPoints);
	}

	@Override
	public int frequencyModeGet() {
		// Only the text after '}' is parsed here. The value 3 is reported as 4, and any other
		// value is resolved through frequencyModeGetNotFixedFreq.
		String frequencyValue = driver.getFrequencyRange();
        int start = frequencyValue.indexOf("}");
        String frequency = frequencyValue.substring(start + 1);
        int freqMode = Integer.valueOf(frequency);

        int val = 0;
        if (freqMode == 3) {
            val = freqMode + 1;
            return val;
        }

        val = frequencyModeGetNotFixedFreq();
        return val;
	}

	@Override
	public int frequencyModeGetNotFixedFreq() {
		String freq = driver.getFrequencyModeRaw();
		// Checking the length first keeps substring(2, 4) in range.
		if ("-1000".equals(freq) || "-1020".equals(freq) || freq.length() < 4)
			return -1;
		int val = -1;
		// The byte at hex characters 2–3 is a single flag: 1, 2, 4 and 8 map to 0–3, 255 maps to
		// 5, and anything else gives -1. For example, "0104…" gives 0x04 and returns 2.
		int freqMode = Integer.parseInt(freq.substring(2, 4), 16);

		if (freqMode == 1)
			val = 0;
		else if (freqMode == 2)
			val = 1;
		else if (freqMode == 4)
			val = 2;
		else if (freqMode == 8)
			val = 3;
		else if (freqMode == 255)
			val = 5;
		return val;
	}

	@Override
	public boolean frequencyModeSet(int freqMode) {

		// Reverses the getter mapping (0–3 become 1, 2, 4 and 8, and 5 becomes 255), maps 4 to 22,
		// and sends any other value to the driver unchanged.
		switch (freqMode) {
		case 0:
			freqMode = 1;
			break;
		case 1:
			freqMode = 2;
			break;
		case 2:
			freqMode = 4;
			break;
		case 3:
			freqMode = 8;
			break;
		case 4:
			freqMode = 22;
			break;
		case 5:
			freqMode = 255;
			break;

		}
		int result = driver.setFrequencyMode(freqMode);
		return 1 == result;
	}

	@Override
	public String getLibVer() {
		return "1.0";
	}

	@Override
	public int getLossPower(int power) {
		return 0;
	}

	@Override
	public String getModuleTemp() {
		float moduleTem = driver.getTemperature();
		// The float sentinels give null here, unlike the "" returned by the version getters.
		if (-1000.0F == moduleTem || -1020.0F == moduleTem)
			return null;
		return String.valueOf(moduleTem);
	}

	@Override
	public int[] getPowerCompensationr() {
		return new int[0];
	}

	@Override
	public void getRFIDProtocolStandard() {

	}

	@Override
	public String getUHFModuleType() {
		return null;
	}

	@Override
	public String hardwareVerGet() {
		String hardRaw = driver.getHardwareVer();
		if ("-1000".equals(hardRaw) || "-1020".equals(hardRaw))
			return "";
		return getDesignatedDecimalData(hardRaw);
	}

	@Override
	public int inventoryModelGet() {
		int machineMode = driver.getInventoryModel();
		if (machineMode == -1000 || machineMode == -1020)
			return -1;
		return machineMode;

	}

	@Override
	public boolean inventoryModelSet(int machineMode, boolean isExsitCmd) {
		return driver.setInventoryModel(machineMode, isExsitCmd);
	}

	@Override
	public int[] inventoryWaitTime_Get() {
		int retInt[] = null;
		// Drops the first two hex characters, then reads two big-endian 16-bit values. For
		// example, "xx00640032" gives 0x0064 = 100 and 0x0032 = 50.
		String hexString = driver.getInventoryWaitTimeRaw();
		if (hexString == null || "-1000".equals(hexString) || "-1020".equals(hexString))
			return retInt;
		retInt = new int[2];
		hexString = hexString.substring(2);
		retInt[0] = Integer.parseInt(hexString.substring(0, 2), 16) * 256 + Integer.parseInt(hexString.substring(2, 4), 16);
		retInt[1] = Integer.parseInt(hexString.substring(4, 6), 16) * 256 + Integer.parseInt(hexString.substring(6, 8), 16);
		return retInt;
	}

	@Override
	public boolean inventoryWaitTime_Set(int m_temp1, int m_temp2, boolean mode) {
		return driver.setInventoryWaitTime(m_temp1, m_temp2, mode);
	}

	@Override
	public boolean killTag(String address, int addressLen, int memData, int accessPwd, String selectData) {
		// For tag access (kill, lock, unlock and write), the driver signals success with 0, not 1.
		int result = driver.killTag(address, addressLen, memData, accessPwd, selectData);
		return 0 == result;
	}

	@Override
	public boolean lockMen(String address, int addressLen, int memData, int accessPwd, String selectData, int lockmode, int lockmemData) {
		int result = driver.lockTag(address, addressLen, memData, accessPwd, selectData, lockmode, lockmemData);
		return 0 == result;
	}

	@Override
	public boolean openFan() {
		String codeType = mKeyInfo.getDeviceCode();
		if (codeType.equals("M118") || codeType.equals("X118")) {
			byte[] ioVal = new byte[1];
			ioVal[0] = 6;
			boolean result = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), ioVal[0]);
			Log.e("cyd", "powerOn: ioVla = " + ioVal[0] + " flag = " + result);
			if (!result)
				return false;
			return true;
		}

		return false;
	}

	@Override
	public int powerGet() {
		String powerRaw = driver.getPowerRaw();
		if ("-1000".equals(powerRaw) || "-1020".equals(powerRaw))
			return -1;
		// Keeps the text after the first ':' and before the next ','; for example, "P:30,30" gives
		// 30.
		powerRaw = powerRaw.split(":")[1].split(",")[0];
		return Integer.valueOf(powerRaw);
	}

	@Override
	public boolean powerOff() {
		// Because of short-circuit evaluation, free() is only checked when the base powerOff
		// succeeds.
		return super.powerOff() && free();
	}

	@Override
	public boolean powerOn() throws IOException {
		// Both steps always run, so the port is opened even when the base powerOn fails.
		boolean r = super.powerOn();
		boolean open = openSerialPort(mKeyInfo.getSerialPortName(), 115200);
		return r && open;
	}

	@Override
	public boolean powerSet(int power) {
		// The same value is applied to both power arguments of the driver.
		int result = driver.setPower(power, power);
		return 1 == result;
	}

	@Override
	public String readTag(String AccessPwd, int memBank, int address, int length, String pwd, int state, int ant, int mask) {

		return driver.readTag(AccessPwd, memBank, address, length, pwd, state, ant, mask);

	}

	@Override
	public String[] readTagFromBuffer() {
		String tempStr = driver.readBuffer();
		Log.e("cyd", "buf = " + tempStr);
		// Rejects empty input, the sentinel and temperature lines before any fixed-offset slicing.
		if (TextUtils.isEmpty(tempStr) || tempStr.equals("-1000") || tempStr.substring(0, 5).equals("Temp:")) {
			return null;
		}

		String epc;
		String[] data;
		String temp = tempStr.substring(4);
		String tid;
		// The first hex byte, divided by 8 and multiplied by 4, gives the EPC length in hex
		// characters. For example, 0x30 = 48 gives 48 / 8 * 4 = 24.
		int epcLen = Integer.parseInt(tempStr.substring(0, 2), 16) / 8 * 4;
		// The last six characters are reserved, so an EPC that would run into them returns null.
		if (epcLen > (temp.length() - 6) || epcLen > temp.length()) {
			return null;
		}
		epc = temp.substring(0, epcLen);
		tid = temp.substring(epcLen, temp.length() - 6);
		Log.e("cyd", "buf.len = " + tempStr.length() + " epc = " + epc + "text =" + temp);
		// Returns {tid, epc, field}: the TID lies between the EPC and the last six characters, and
		// the field is four characters taken from that six-character tail, dropping its final two.
		data = new String[3];
		data[0] = tid;
		data[1] = epc;
		data[2] = temp.substring(temp.length() - 6, temp.length() - 2);

		return data;
	}

	@Override
	public int readTagModeGet() {
		return Integer.valueOf(driver.getReadTagMode());
	}

	@Override
	public boolean readTagModeSet(int address, int contentShow, int contentToBuffer, int isMix) {
		return driver.setReadTagMode(address, contentShow, contentToBuffer, isMix);
	}

	@Override
	public int sessionModeGet() {
		int i = -1;
		String sessionRaw = driver.getSessionRaw();
		if (sessionRaw.equals("-1000") || sessionRaw.equals("-1020"))
			return i;
		// The high nibble of byte 3, masked with 3, gives bits 4–5 of that byte, the same bits
		// that sessionModeSet writes. For example, 0x2A gives 2.
		i = Integer.parseInt(sessionRaw.substring(6, 7), 16) & 0x3;
		return i;
	}

	@Override
	public boolean sessionModeSet(int mode) {
		if ((mode < 0) || (mode > 3)) {
			return false;
		}
		// Reads the current eight session bytes, rewrites only bits 4–5 of byte 3 and sends all of
		// them back; slots 8 and 9 stay 0. For example, 0x2A with mode 1 gives (0x2A & 0xCF) +
		// 0x10 = 0x1A.
		int[] arrayOfInt = new int[10];
		String getSessionRaw = driver.getSessionRaw();
		if (getSessionRaw == null || getSessionRaw.length() < 16)
			return false;
		for (int j = 0; j < 8; j++) {
			arrayOfInt[j] = Integer.parseInt(getSessionRaw.substring(j * 2, 2 * (j + 1)), 16);
		}
		int k = arrayOfInt[3];
		k = k & 0xCF;
		k += (mode << 4);
		arrayOfInt[3] = k;
		k = driver.setSession(arrayOfInt);
		// Here success is any result other than -1000, -1020 or 0.
		if ((k != -1000) && (k != -1020) && (k != 0)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setPowerCompensationr(int compensation1, int compensation2, int compensation3, int compensation4, int compensation5, int compensation6) {
		return false;
	}

	@Override
	public boolean slrInventoryModeSet(int mode) {
		return false;
	}

	@Override
	public int slrInventoryModelGet() {
		return -1;
	}

	@Override
	public boolean startInventoryTag() {
		int str = driver.startInventory();
		// Starting inventory succeeds only when the driver returns 1020.
		return 1020 == str;
	}

	@Override
	public boolean stopInventory() {
		// Reports true whatever the driver does.
		driver.stopInventory();
		return true;
	}

	@Override
	public boolean unlockMen(String address, int addressLen, int memData, int accessPwd, String selectData, int locmode, int locmemData) {
		int result = driver.unlockTag(address, addressLen, memData, accessPwd, selectData, locmode, locmemData);
		return 0 == result;
	}

	@Override
	public boolean updateFirmware(String firmwarePath, String firmwareType) {
		return 1 == driver.updateFirmware(firmwarePath, firmwareType);
	}

	@Override
	public boolean updateFirmwareRm(String firmwarePath, String firmwareType) {
		return false;
	}

	public boolean write1KData(String pwd, int area, int pointer, int nums, String addr, int cmd, int offset, int addLen, String dta) {
		return 0 == driver.writeTag(pwd, area, pointer, nums, addr, cmd, offset, addLen, dta);
	}

	@Override
	public boolean writeDataToEpc(String pwd, int area, int nums, String dta) {
		// Fills writeTag's arguments so that area lands in the memory-address slot and nums in the
		// length slot, with fixed zeros, "" and 1 in the others.
		return 0 == driver.writeTag(pwd, 0, 0, 0, "", 1, area, nums, dta);
	}

	@Override
	public boolean writeTag(String ApwdAddress, int pwdLen, int epcType, int epcCode, String epcValue, int uId, int memAddress, int uMemLen, String writeData) {
		return 0 == driver.writeTag(ApwdAddress, pwdLen, epcType, epcCode, epcValue, uId, memAddress, uMemLen, writeData);
	}

}
