/*
 * Wraps a native device library for reading tags from a module over serial, network or BLE links,
 * and adds Java helpers around it. Each open method fills an NLUrmDevDescT, keeps it in mDevice
 * and passes it to nlUrmOpen; the close methods call nlUrmClose. The BLE path builds text requests
 * with a shared UfcParser, splits outgoing data into packets of at most MAX_BLE_PKG_SIZE bytes,
 * and blocks until the parser sees the reply. Events go to mUIHandler as Messages: raw payloads
 * through onAsyncMsg, which can drop repeated tags, and objects through onAsyncObject. Static
 * helpers convert between bytes, hex text and integers in either byte order.
 */
package aidc.uhf.pda.args_comm;

import aidc.uhf.pda.args_comm.ability.NLUhfAbility;
import aidc.uhf.pda.args_comm.ability.NLUhfConfigAbility;
import aidc.uhf.pda.args_comm.nls_ble_impl.NlsBleInst;
import aidc.uhf.pda.args_comm.proto_parser.UfcCmdItem;
import aidc.uhf.pda.args_comm.proto_parser.UfcParser;
import aidc.uhf.pda.args_comm.pub_utils.LogSdk;
import aidc.uhf.pda.args_comm.pub_utils.NLParamUtils;
import aidc.uhf.pda.args_comm.pub_utils.NLTagUtils;
import aidc.uhf.pda.args_comm.pub_utils.PubUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NLApisModule
{
	final static String TAG = "NLS-SDK";
	public final static String Version = "V1.0.3";
	public final static String ReleaseDateTime = "2026/02/04";

	static {
		// Runs once when the class is initialised, so the library is loaded before any native
		// method of this class can be called.
		System.loadLibrary("aidc_uhf_pda");
	}

	/**
	 * Receives every event posted by onAsyncMsg and onAsyncObject; while it is null, both methods
	 * drop all events.
	 */
	public Handler mUIHandler;
	/**
	 * onAsyncMsg takes its payload from the first raw_len bytes of this buffer, not from its msg
	 * argument.
	 */
	public byte[] raw_buffer = new byte[2048];
	public int raw_len = 0;

	public long hdr_dev = 0;
	public int id_dev = 1000; //使用此成员承载 URM300 | URM500的model信息

	NLUrmDevDescT mDevice = null;
	public boolean enTagFilterDuplicates = false; //开启重复过滤功能
	public long timeoutTagFilterDuplicates = 0;//重复过滤的超时限制，单位毫秒
	/**
	 * Passing no timeout stores 0, so a repeated tag stays filtered until event 21 clears the map.
	 */
	public int setRemoveRepeatEnable(boolean flag){
		return setRemoveRepeatEnable(flag, 0);
	}
	/**
	 * Always returns 0; the new settings take effect on the next call to onAsyncMsg.
	 */
	public int setRemoveRepeatEnable(boolean flag, long timeout){
		enTagFilterDuplicates = flag;
		timeoutTagFilterDuplicates = timeout;
		return 0;
	}

	public boolean isTagFilterDuplicates() {
		return enTagFilterDuplicates;
	}

	public long getTimeoutTagFilterDuplicates() {
		return timeoutTagFilterDuplicates;
	}

	/**
	 * Holds one entry per tag key seen since the last clear; it is read and changed only by
	 * checkTagRepeat.
	 */
	private Map<String, NLInvTagInfo> mTagMap = new HashMap<>();
	//判断是否是重复标签，如果不是则添加到tagMap
	private boolean checkTagRepeat(int event, byte[] msg) {
		if (event == 21) {
			//事件21时清空tagMap
			mTagMap.clear();
		} else if (event == 12 && msg != null) {
			//标签事件(12)单独处理
			String key = NLTagUtils.getTagKey(NLInvTagT.parser(msg));
			// An empty or null key is never stored, so such tags are always forwarded.
			if (!TextUtils.isEmpty(key)) {
				if (mTagMap.containsKey(key)) {
					if (timeoutTagFilterDuplicates > 0){
						NLInvTagInfo tagInfo = mTagMap.get(key);
						if (tagInfo == null){
							return true;
						} else {
							long currentTimeMillis = System.currentTimeMillis();
							if (currentTimeMillis - tagInfo.getTime() < timeoutTagFilterDuplicates) {
								return true;
							} else {
								tagInfo.setTime(currentTimeMillis);
							}
						}
					}else {
						//标签重复，不处理消息,直接返回
						return true;
					}
				} else {
					mTagMap.put(key, new NLInvTagInfo());
				}
			}
		}
		//是标签事件，但不是重复标签返回false则丢给上层处理
		//不是标签事件或者是不是重复标签
		return false;
	}

	/**
	 * The copy is made before filtering, so later writes into raw_buffer cannot change a payload
	 * that has already been queued. The posted Message has the default what of 0 and carries
	 * "event" and "Msg" in its Bundle.
	 */
	public void onAsyncMsg( int event, byte[] msg){
		if (null == mUIHandler){
			return ;
		}
		// An event with no payload bytes is dropped, whatever its event number.
		if (raw_len <= 0) {
			return;
		}
		Message msg_dispatch= mUIHandler.obtainMessage();
		Bundle bundle = new Bundle();

		bundle.putInt("event", event);

		byte[] new_buf = new byte[raw_len];

		System.arraycopy(raw_buffer, 0, new_buf, 0, raw_len);

		// The filter runs only while enabled, so with filtering off even event 21 leaves mTagMap
		// untouched.
		if (enTagFilterDuplicates && checkTagRepeat(event, new_buf)) {
			return ;
		}


		bundle.putByteArray("Msg", new_buf);
		msg_dispatch.setData(bundle);
		mUIHandler.sendMessage(msg_dispatch);
	}
	/**
	 * Uses what 1001 with the event in arg1, so a handler can tell these messages apart from
	 * onAsyncMsg payloads, which arrive with what 0.
	 */
	public void onAsyncObject( int event, Object object){
		if (null == mUIHandler){
			return ;
		}

		Message msg = mUIHandler.obtainMessage();
		msg.what = 1001;
		msg.arg1 = event;
		msg.obj = object;

		mUIHandler.sendMessage(msg);
	}


	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two upper-case hex digits: {0x0A, 0xFF} gives "0AFF". A len of 0 returns
	 * "" without reading bytes, and a range past the array's end throws.
	 */
	public static String bytesToHexStr(byte[] bytes, int start, int len) {
		if (len == 0) {
			return "";
		}
		char[] hexChars = new char[len * 2];
		for ( int j = 0; j < len; j++ ) {
			int v = bytes[start + j] & 0xFF;
			hexChars[j * 2]     = hexArray[v >>> 4 ];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Reads two bytes per UTF-16 unit, low byte first, so {0x41, 0x00} gives "A".
	 */
	public static String unicodeByteToStr(byte[] data) {
		return new String(data, StandardCharsets.UTF_16LE);
	}

	/**
	 * Most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The cast keeps only
	 * the low 8 bits, so the sign extension of the top byte's shift does not matter.
	 */
	public static byte[] int4BytesBE(int num)
	{
		byte[] bytes = new byte[4];
		bytes[3] = (byte) ((num & 0x000000ff));
		bytes[2] = (byte) ((num & 0x0000ff00) >> 8);
		bytes[1] = (byte) ((num & 0x00ff0000) >> 16);
		bytes[0] = (byte) ((num & 0xff000000) >> 24);

		return bytes;
	}

	/**
	 * Least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] int4BytesLE(int num)
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((num & 0x000000ff));
		bytes[1] = (byte) ((num & 0x0000ff00) >> 8);
		bytes[2] = (byte) ((num & 0x00ff0000) >> 16);
		bytes[3] = (byte) ((num & 0xff000000) >> 24);

		return bytes;
	}

	/**
	 * High byte comes first: 0x1234 gives {0x12,0x34}.
	 */
	public static byte[] short2BytesBE(short num) {
//		无符号细节没有处理
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((num & 0x0000FF00) >> 8);
		bytes[1] = (byte) ((num & 0x000000FF));
		return bytes;
	}

	/**
	 * Low byte comes first: 0x1234 gives {0x34,0x12}.
	 */
	public static byte[] short2BytesLE(short num) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((num & 0x000000ff));
		bytes[1] = (byte) ((num & 0x0000ff00) >> 8);

		return bytes;
	}

	/**
	 * ByteBuffer.wrap with an offset sets the buffer's position to that offset, so getShort reads
	 * data[offset] and data[offset+1]. It throws if fewer than 2 bytes remain.
	 */
	public static short bytes2Short(boolean bigEnd, byte[] data, int offset) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 2);
		if (bigEnd)  {
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
		} else {
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		return byteBuffer.getShort();
	}

	public static short bytes2ShortBE(byte[] data, int offset) {
		return bytes2Short(true, data, offset);
	}

	public static short bytes2ShortLE(byte[] data, int offset) {
		return bytes2Short(false, data, offset);
	}



	/**
	 * Same approach as bytes2Short, but reads 4 bytes from offset.
	 */
	public static int bytes4Int(boolean bigEnd, byte[] data, int offset) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 4);
		if (bigEnd)  {
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
		} else {
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		return byteBuffer.getInt();
	}

	public static int bytes4IntBE(byte[] data, int offset) {
		return bytes4Int(true, data, offset);
	}

	public static int bytes4IntLE(byte[] data, int offset) {
		return bytes4Int(false, data, offset);
	}



	/**
	 * The text of buf from offset up to its first NUL byte, or to its end: the module's replies fill
	 * only the front of the caller's buffer.
	 */
	public static String nulTerminatedString(byte[] buf, int offset) {
		int end = offset;
		while (end < buf.length && buf[end] != 0) end++;
		return new String(buf, offset, end - offset, StandardCharsets.UTF_8);
	}

	/**
	 * Takes two characters per byte, so "0AFF" gives {0x0A, (byte)0xFF}. The string must have an
	 * even length, because for an odd length the last pass reads past its end and throws.
	 */
	public static byte[] hexStrToBytes(String s)
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Returns false rather than throwing when either range runs past its array. A len of 0 returns
	 * true.
	 */
	public static boolean arrayCompare(byte[] array, int start, byte[] sub, int subSatet, int len) {
		if (array.length < start + len) return false;
		if (sub.length < subSatet + len) return false;
		for (int i = 0; i < len; i++) {
			if (array[i + start] != sub[i + subSatet]) {
				return false;
			}
		}
		return true;
	}


	/**
	 * The process id is passed as the thread id to setThreadPriority. If the priority change
	 * succeeds but the affinity call throws, the new priority stays in place and the method still
	 * returns false.
	 */
	public static boolean nlSetAppPriorityCpuSet(int priority, long cpuid_set){
		int pid = android.os.Process.myPid();
		try {
			android.os.Process.setThreadPriority(pid, priority);
			PubUtils.setProcessCpuAffinity(pid, cpuid_set);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	public native int nlBleOnDataArrive(byte[] buf, int off, int len);

	/**
	 * The request is sent whole when it is under 220 bytes. Otherwise it goes in 220-byte chunks,
	 * so 500 bytes go as 220, 220 and 60. A failed send returns 60167. With a timeout of 0 or
	 * less, the method returns 0 once the send succeeds, without waiting. If a reply is awaited,
	 * its ack must start with byte 6, or the method returns 60936.
	 */
	public int bleSerialNetQA( String cmd, byte[] resp, int timeout) {
		/*不可省略，长度小于6清楚，arg_key以及arg_index的所在范围*/
		if (cmd.length() < 6) return 60172;

		byte[] pending_buf = ufcParser.genUFCRequest(cmd);
		// The parser is reset after the request is built and before any byte is sent.
		ufcParser.reset();
		int stat = 0;
		if (pending_buf.length < MAX_BLE_PKG_SIZE) {
			stat =  NlsBleInst.urmSendCtrl(pending_buf);
			if (stat != pending_buf.length) return 60167;
		} else {
			for (int i = 0; i < pending_buf.length;) {
				int local_len = Math.min(pending_buf.length - i, MAX_BLE_PKG_SIZE);
				byte[] local_buf = new byte[local_len];
				System.arraycopy(pending_buf, i, local_buf, 0, local_len);
				if (NlsBleInst.urmSendCtrl(local_buf) != local_len) return 60167;
				i += local_len;
				stat = i;
			}
		}
		if (stat != pending_buf.length) return 60167;
		if (timeout > 0) {
			UfcCmdItem waitedItem = ufcParser.waitForResponse(cmd, timeout); //阻塞器
			if (null == waitedItem){
				LogSdk.w(TAG, "ufcParser.waitForResponse timeout");
				return 60169;
			}
			if (waitedItem.ack.getBytes()[0] != 6) {
				LogSdk.e(TAG, "ufcParser.Response not ack");
				return 60936;
			}
			if (resp != null) {
				LogSdk.w(TAG, "ufcParser.Response [" + waitedItem.value + "]");
				byte[] respValue = waitedItem.value.getBytes();
				// resp must be at least as long as the reply value's bytes, or arraycopy throws.
				// No terminator is written after the copied bytes.
				System.arraycopy(respValue, 0, resp, 0, respValue.length);
			}
		}
		return 0;
	}

	/**
	 * Stores the received length in ble_recv_len as well as returning it, so native code that
	 * reads the fields sees the same count.
	 */
	public int cbBleSerialNetRecv() {
		ble_recv_len = NlsBleInst.urmRecvData(ble_recv_buf);
		return ble_recv_len;
	}

	/**
	 * Returns the byte count sent. On the chunked path, a short write stops the loop and returns
	 * the offset reached before the failed chunk; for 500 bytes where the second chunk fails, it
	 * returns 220. Each chunk is followed by a 5 ms pause. Unlike bleSerialNetQA, exactly 220
	 * bytes go in a single send here.
	 */
	public int cbBleSerialNetSend() {
		bytesToHexStr(ble_send_buf,0, ble_send_len);
		String frm = new String(ble_send_buf, 0, ble_send_len);
		LogSdk.d(TAG, "Data Send  >>["+ble_send_len+"] ["+frm+"]");

		//BLE 无法一次性发太多的通讯
		//base==commond，超过此值进行切割发送
		if (ble_send_len <= MAX_BLE_PKG_SIZE) {
			byte[] send_buf = Arrays.copyOfRange(ble_send_buf, 0, ble_send_len);
			return NlsBleInst.urmSendData(send_buf);
		} else {
			int offset = 0;
			while (offset < ble_send_len) {
				int part_len = Math.min(ble_send_len - offset, MAX_BLE_PKG_SIZE);
				byte[] part = Arrays.copyOfRange(ble_send_buf, offset, offset + part_len);
				int result = NlsBleInst.urmSendData(part);
				String frm_local = bytesToHexStr(part, 0, part_len);
				LogSdk.d(TAG, "part >>["+part_len+"] ["+frm_local+"]");
				if (result != part.length) {
					return offset;
				}
				nlDelayMs(5);
				offset += part_len;
			}
			return offset;
		}
	}


	//only ble supported
	static final int MAX_BLE_PKG_SIZE = 220;
	/**
	 * Defaults to 1. postAction_UrmBleGetUhfID overwrites it, and urmBleSetKeyInstuction reads it
	 * to decide whether to send its command.
	 */
	int mBleUhfDevID = 1; //根据此uhf模块id选择配置
	public byte[] ble_recv_buf = new byte[2048];
	public byte[] ble_send_buf = new byte[2048];
	public int ble_recv_len = 0;
	public int ble_send_len = 0;
	/**
	 * Shared by bleSerialNetQA, which builds requests and waits for replies, and by
	 * nlBleOnCmdArrive, which feeds it incoming bytes. The BLE open and close methods reset it.
	 */
	private UfcParser ufcParser = new UfcParser("UFC", 65536);

	/**
	 * Works only when the last BLE connection state is 2. The value 1000 is id_dev's initial value
	 * and means no model is known. A model already held in id_dev is used without querying the
	 * device, and mBleUhfDevID keeps its old value when both sources give 1000.
	 */
	public boolean postAction_UrmBleGetUhfID() {
		boolean isConnectted = (NlsBleInst.nlBleLastedConnStateGet() == 2);
		if (!isConnectted) {
			LogSdk.w(TAG, "postAction_UrmBleGetUhfID (not connectted)");
			return false;
		}

		int modelMIC = id_dev;
		if (id_dev == 1000){
			modelMIC = nlUFCFetchDevID();
		}
		if (modelMIC != 1000) {
			mBleUhfDevID = modelMIC;
		} else {
			LogSdk.e(TAG, "postAction: Check URM500 | URM300V2 failed.");
		}

		return modelMIC != 1000;
	}


	/**
	 * Needs the same connection state 2 check before sending, because urmBleSetKeyInstuction
	 * itself does not check the link.
	 */
	public boolean postAction_UrmBleCfgX1500() {
		boolean isConnectted = (NlsBleInst.nlBleLastedConnStateGet() == 2);
		if (!isConnectted) {
			LogSdk.w(TAG, "postAction_UrmBleCfgX1500 (not connectted)");
			return false;
		}
		return urmBleSetKeyInstuction();
	}

	/**
	 * For any mBleUhfDevID other than 0 or 1, nothing is sent and error stays 0, so the method
	 * returns true.
	 */
	public  boolean urmBleSetKeyInstuction() {
		byte[] resp = new byte[1024];
		int error = 0;
		if (mBleUhfDevID == 1 || mBleUhfDevID == 0) {
			String cmd =
					"URFEXT96T7E0130303030405552464945433054304E30522C495354313B03|" +
					"7E0130303030405552464945433054304E30522C495354303B03V";
			error = bleSerialNetQA(cmd, resp, 500);
		}
		return (error == 0);
	}

	/**
	 * The reply is read into a local buffer and discarded; only the result code decides the
	 * outcome.
	 */
	public boolean urmBleUFCCfg(String cmd) {
		int error = -1;
		byte[] resp = new byte[1024];
		error = nlUFCCommonQA(cmd, resp, 3000);
		return (error == 0);
	}

	/**
	 * The payload lies between index 3 and the first "V" after it, so "99T12V" yields "12". A
	 * value with one of these prefixes but no later "V" makes substring throw. Only the "92T"
	 * branch forwards no payload. Returns false for any other prefix, leaving that item to the
	 * caller.
	 */
	public boolean isBleReport(UfcCmdItem cmd) {
		if (cmd.value.startsWith("99T")) {
			NlsBleInst.onBleEvent(
					37,
					cmd.value.substring(3, cmd.value.indexOf("V", 3)).getBytes(), 0
			);
			return true;
		}
		else if (cmd.value.startsWith("98T")){
			NlsBleInst.onBleEvent(
					35,
					cmd.value.substring(3, cmd.value.indexOf("V", 3)).getBytes(), 0
			);
			return true;
		}
		else if (cmd.value.startsWith("97T")){
			NlsBleInst.onBleEvent(
					34,
					cmd.value.substring(3, cmd.value.indexOf("V", 3)).getBytes(StandardCharsets.UTF_8), 0
			);
			return true;
		}
		else if (cmd.value.startsWith("92T")){
			NlsBleInst.postAction_onBleReady();
			return true;
		}
		else if (cmd.value.startsWith("90T")){
			NlsBleInst.onBleEvent(
					38,
					cmd.value.substring(3, cmd.value.indexOf("V", 3)).getBytes(StandardCharsets.UTF_8), 0
			);
			return true;
		}
		return false;
	}

	/**
	 * Passes this module to the parser along with the bytes, and returns the parser's result
	 * unchanged.
	 */
	public int nlBleOnCmdArrive(byte[] buf, int off, int len) {
		return ufcParser.appendRaw(this, buf, off, len);
	}


	public static native int nlUrmSdkInit(byte[] rsa);
	public static native int nlUrmSdkFinally();
	public static native int nlUrmFetchUartModuleID(String dev_path);
	public static native void nlDelayMs(int thms);
	public static native int nlGetMsTick();
	public static native int nlGetSpanMs(int tst);
	public static native int nlGetCpuCount();
	public static native boolean nlBindCpus(byte[] coreid);


	public native int enableRssiFilter(boolean enable, int[][] config);


	public static native short nlCalcCrc16OfEpc(byte[] epc);

	public native int nlUrmOpen(NLUrmDevDescT dev_desc);
	public native int nlUrmClose();



	/**
	 * Returns null when the firmware version cannot be read; otherwise NLUhfConfigAbility chooses
	 * the ability from the version text.
	 */
	public NLUhfAbility getAbility(){
		StringBuffer versionBuff = new StringBuffer();
		int errorCode = nlUFCGetFwv(versionBuff);
		if(errorCode != 0){
			LogSdk.e(TAG, "get ability fail, get nlUFCGetFwv failed, error:" + errorCode);
			return null;
		}
		LogSdk.i(TAG, "get nlUFCGetFwv success, fwVer:" + versionBuff.toString());
		return NLUhfConfigAbility.getAbilityByName(versionBuff.toString());
	};

	public Map<String, String> getParams() {
		return new NLParamUtils().getAllParams(this);
	}

	/**
	 * The open methods differ only in the devExpect value, the link type (phyIFace 0 with a path
	 * and baud rate, or 2 with an address and port) and, for some, a fixed baud rate of 115200.
	 * All use apiProtoType 1.
	 */
	public int urm500Open(String path, int baut) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 0;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = baut;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urm500Close() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	public int urm300V2Open(String path, int baut) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 1;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = baut;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	/**
	 * Unlike the other close methods, this one leaves mDevice unchanged.
	 */
	public int urm300V2Close() {
		int ret = nlUrmClose();
		return ret;
	}


	public int urm320Open(String path, int baut) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 6;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = baut;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urm320Close() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	public int urm520Open(String path, int baut) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 5;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = baut;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urm520Close() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	public int urf520OpenNetClient( String ip_addr, short port) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 2;
		mDevice.phyIFace = 2; //INET
		mDevice.inetDesc.ipAddr = ip_addr;
		mDevice.inetDesc.port = port;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urf520CloseNetClient() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	//device
	public native int  nlUrmSetDevDebugModeUrm500(byte mode);
	public native int  nlUrmSwitchK1ModeUrm500(boolean lowPower);
	public native int  nlUrmSwitchMucPowermodeUrm500(boolean lowPower);

	/* ufc */

	// -<device-infomation>.
	public native int nlUFCFetchDevID();
	// >>> reset >>>
	public native int nlUFCLoadCfgFactory();
	public native int nlUFCLoadCfgSystem();
	public native int nlUFCLoadCfgUser();
	public native int nlUFCLoadCfgDefault();


	// -<device-info>.
	public native int nlUFCGetFactoryInfo(NLUrmFactoryInfoT fty_info);
	//--rf-chip-info--/
	public native int nlUFCGetRfchipInfo(byte[] buf_info);

	//-<device-setting-load/save>.
	public native int nlUFCEraseFactoryCfg();
	public native int nlUFCEraseSystemCfg();
	public native int nlUFCEraseUserCfg();
	public native int nlUFCEraseDevExtCfg();
	public native int nlUFCSaveAsFactoryCfg();
	public native int nlUFCSaveAsSystemCfg();
	public native int nlUFCSaveAsUserCfg();
	public native int nlUFCSaveDevExtCfg();

	// -<extern-use gpio-setting>.
	public native int nlUFCGetGpioState(NLUrmExtGpioConfigT gpio_config);
	public native int nlUFCSetGpioState(NLUrmExtGpioConfigT gpio_config);

	// -<get-set inventory-parameters-related>.
	public native int nlUFCGetCarrayWaveRemainOn(boolean[] ison);
	public native int nlUFCGetInventoryRegularTime(NLRegularTimeT regular_time);
	public native int nlUFCGetInventoryPAPersent(byte[] percent);
	public native int nlUFCGetInventoryIdleTime(int[] idle_time_ms);
	public native int nlUFCGetUfcFilter(NLUfcFilterT ufc_flt_tags);
	public native int nlUFCGetSelects(NLUfcMultiSelectT ufc_load_selects);
	public native int nlUFCGetExtCmds(NLUfcExtCmdsT ufc_ext_cmds);
	public native int nlUFCGetTagAdditionCfg(NLUrmTagAddtionalDataT tag_add_cfg);
	public native int nlUFCGetTagProtocal(NLUrmProtoT tag_proto);
	public native int nlUFCGetFreqList(NLUrmFreqsT freq_cfg);
	public native int nlUFCGetAntsPower(NLUrmAntsParamT power_cfg);
	public native int nlUFCGetEnabledAntennaSwitchEvent(boolean[] enabled);
	//scene id
	public native int nlUFCGetInventoryScene(byte[] scene);
	public native int nlUFCGetTagAdditionCfgExt(NLUrmTagAddtionalDataExtT tag_add_cfg);
	public native int nlUFCGetAntennaOnlineState(NLUrmAntsOnlineT state);
	public native int nlUFCGetAntennaDurationThreshold(NLUfcAntDurationThresholdT d_threshold);
	public native int nlUFCGetAntennaLoopOrder(NLUfcAntLoopOrderT order);
	public native int nlUFCGetUfcAdditionalRead(NLUfcExtReadT ufc_user_read);
	public native int nlUFCGetGen2xSupport(byte[] isGen2xSupport);

	public native int nlUFCSetCarrayWaveRemainOn(boolean ison);
	public native int nlUFCSetInventoryRegularTime(NLRegularTimeT regular_time);
	public native int nlUFCSetInventoryPAPersent(byte percent);
	public native int nlUFCSetInventoryIdleTime(int idle_time_ms);
	public native int nlUFCSetUfcFilter(NLUfcFilterT ufc_flt_tags);
	public native int nlUFCSetSelects(NLUfcMultiSelectT ufc_load_selects);
	public native int nlUFCSetExtCmds(NLUfcExtCmdsT ufc_ext_cmds);
	public native int nlUFCSetTagAdditionCfg(NLUrmTagAddtionalDataT tag_add_cfg);
	public native int nlUFCSetTagProtocal(NLUrmProtoT tag_proto);
	public native int nlUFCSetFreqList(NLUrmFreqsT freq_cfg);
	public native int nlUFCSetAntsPower(NLUrmAntsParamT power_cfg);
	public native int nlUFCEnableBandSwitch(boolean enable);
	public native int nlUFCSetEnableAntennaSwitchEvent(boolean enable);
	//scene id
	public native int nlUFCSetInventoryScene(byte scene);
	public native int nlUFCSetAntennaLoopOrder(NLUfcAntLoopOrderT order);
	public native int nlUFCSetUfcAdditionalRead(NLUfcExtReadT ufc_user_read);
	public native int nlUFCSetGen2xSupport(byte isGen2xSupport);
	public native int nlUFCSetTagAdditionCfgExt(NLUrmTagAddtionalDataExtT tag_add_cfg);
	public native int nlUFCSetAntennaDurationThreshold(NLUfcAntDurationThresholdT d_threshold);

	public native int nlUFCGetFwv(StringBuffer ufwv);
	public native int nlUFCInvStart();
	public native int nlUFCInvStartEx(int inventoryRound, int enableRSSI);
	public native int nlUFCInvStop();

	/**
	 * Reads the settings one by one into out_param's fields and stops at the first nonzero code.
	 * Fields read before the failure keep their new values, and later ones keep what they held.
	 */
	public int nlUFCGetParams(NLUfcParamsT out_param) {
		if (null == out_param) return 60940;
		int rc = 0;

		rc = nlUFCGetCarrayWaveRemainOn(out_param.bEnableRemainOn);
		if (rc != 0) return rc;

		rc = nlUFCGetInventoryRegularTime(out_param.reg_timer);
		if (rc != 0) return rc;

		rc = nlUFCGetInventoryPAPersent(out_param.PA_persent);
		if (rc != 0) return rc;

		rc = nlUFCGetInventoryIdleTime(out_param.idle_ms);
		if (rc != 0) return rc;

		rc = nlUFCGetSelects(out_param.ufc_selects);
		if (rc != 0) return rc;

		rc = nlUFCGetExtCmds(out_param.ufc_ext_cmds);
		if (rc != 0) return rc;

		rc = nlUFCGetTagAdditionCfg(out_param.tag_addtional_enables);
		if (rc != 0) return rc;

		rc = nlUFCGetTagProtocal(out_param.tag_proto);
		if (rc != 0) return rc;

		rc = nlUFCGetFreqList(out_param.freqs_cfg);
		if (rc != 0) return rc;

		rc = nlUFCGetAntsPower(out_param.obj_ants_params);
		if (rc != 0) return rc;

		rc = nlUFCGetInventoryScene(out_param.scene_id);
		if (rc != 0) return rc;

		return rc;

	}
	/**
	 * Uses only element 0 of the array fields. The settings are applied in a fixed order, and a
	 * failure stops the sequence with the earlier settings already applied.
	 */
	public int nlUFCSetParams(NLUfcParamsT new_param) {
		if (null == new_param) return 60940;
		int rc = 0;

		rc = nlUFCSetCarrayWaveRemainOn(new_param.bEnableRemainOn[0]);
		if (rc != 0) return rc;

		rc = nlUFCSetInventoryRegularTime(new_param.reg_timer);
		if (rc != 0) return rc;

		rc = nlUFCSetInventoryPAPersent(new_param.PA_persent[0]);
		if (rc != 0) return rc;

		rc = nlUFCSetInventoryIdleTime(new_param.idle_ms[0]);
		if (rc != 0) return rc;

		rc = nlUFCSetSelects(new_param.ufc_selects);
		if (rc != 0) return rc;

		rc = nlUFCSetExtCmds(new_param.ufc_ext_cmds);
		if (rc != 0) return rc;

		rc = nlUFCSetTagAdditionCfg(new_param.tag_addtional_enables);
		if (rc != 0) return rc;

		rc = nlUFCSetTagProtocal(new_param.tag_proto);
		if (rc != 0) return rc;

		rc = nlUFCSetFreqList(new_param.freqs_cfg);
		if (rc != 0) return rc;

		rc = nlUFCSetAntsPower(new_param.obj_ants_params);
		if (rc != 0) return rc;

		rc = nlUFCSetInventoryScene(new_param.scene_id[0]);
		if (rc != 0) return rc;

		return rc;
	}

	public native int nlUFCVswr(NLSwrParamT obj_swr_params);
	public native int nlUFCCheckInventoryState(boolean[] out_inventory_stated);
	public native int nlUFCTagOpRead(NLUrfTagReadT tag_read);
	public native int nlUFCTagOpWrite(NLUrfTagWriteT tag_write);
	public native int nlUFCTagOpWriteEx(byte fillbank, NLUrfTagWriteT tag_write);
	public native int nlUFCTagOpLock(NLUrfTagLockT tag_lock);
	public native int nlUFCTagOpKill(NLUrfTagKillT tag_lock);
	public native int nlUFCCommonQA( String cmd, byte[] dst, int timeout);


	// >>> flash_assist >>>
	public native int nlUFCReadFlashContent(NLUfcFlashContentT tag_lock);
	public native int nlUFCWriteFlashContent(NLUfcFlashContentT tag_lock);


	public native void nlParseIniToCalibration(NLUfcFlashContentT c, String x);
	public native String nlParseCalibrationToIni(NLUfcFlashContentT c);

	// >>> service >>>
	public native int nlUFCGetTemperature(int[] temperature);
	public native int nlUFCGetModuleMaxTemperatureThreshold(int[] max_temperature);
	public native int nlUFCSetModuleMaxTemperatureThreshold(int max_temperature);
	public native int nlUFCReposneAskForCmd(NLUfcExtCmdsT ufc_ext_cmds);


	public native int nlUpgradeRFFW(byte[] upg_rf_content);


	public int urf520CloseUart() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	public int urf520OpenUart(String path) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 2;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = 115200;
		mDevice.apiProtoType = 1;
		return nlUrmOpen(mDevice);
	}

	/**
	 * The request for antenna 1 is "URFAED1A". The reply is cut at the first "D" from index 4,
	 * which must exist, and characters 2 to 4 must be "0R". The rest is read as 9-character
	 * groups: 6 digits of frequency, then 3 digits of VL. Each VL gives y = 10^((VL + 0.1) / 200)
	 * and swr = (y + 1) / (y - 1), so a VL of 200 gives y ≈ 10.0115 and swr ≈ 1.222. On a nonzero
	 * rc, count stays 0.
	 */
	public int urf520Vswr(int antid, NLUrfSyncSwrRlT out_vswr) {
		out_vswr.antenna = antid;
		out_vswr.count = 0;
		String line = "URFAED" + Integer.toString(antid) + "A";
		byte[] dst = new byte[1024];
		int rc = nlUFCCommonQA(line, dst, 3000);
		if (rc == 0) {
			// Builds the string from the whole 1024-byte buffer, so the text after the reply stays
			// until the cut at the anchor.
			String s = new String(dst);
			int anchor = s.indexOf("D", 4); //URFAED...D
			s = s.substring(0, anchor);
			String ext = s.substring(2, 4);
			if (!ext.equals("0R")) {
				return 60936;
			}
			s = s.substring(4);
			// Any characters after the last full 9-character group are ignored.
			out_vswr.count = s.length() / 9;
			for (int i = 0; i < out_vswr.count; i++) {
				String item = s.substring(9 * i, (9 * i) + 9);
				String f = item.substring(0, 6);
				String vl = item.substring(6, 9);
				out_vswr.freqs[i] = Integer.parseInt(f);
				out_vswr.VL[i] = Integer.parseInt(vl);
				double y = Math.pow(10, (((double)out_vswr.VL[i]) + 0.1) / 10 / 20);
				out_vswr.swr[i] = (y + 1) / (y - 1);
			}
		}
		return rc;
	}

	/**
	 * The urf120 and urf100 close and VSWR methods reuse the urf520 code; only their open methods
	 * set their own devExpect.
	 */
	public int urf120CloseUart() {  return urf520CloseUart();}
	public int urf120OpenUart(String path) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 7;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = 115200;
		mDevice.apiProtoType = 1;
		return nlUrmOpen(mDevice);
	}
	public int urf120Vswr(int antid, NLUrfSyncSwrRlT out_vswr) {return urf520Vswr(antid, out_vswr);}
	public int urf120CloseNetClient() { return urf520CloseNetClient(); }
	public int urf120OpenNetClient(String ip_addr, short port) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 7;
		mDevice.phyIFace = 2; //INET
		mDevice.inetDesc.ipAddr = ip_addr;
		mDevice.inetDesc.port = port;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urf100CloseUart() {
		int ret = nlUrmClose();
		mDevice = null;
		return ret;
	}

	public int urf100OpenUart(String path) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 3;
		mDevice.phyIFace = 0; //RS232
		mDevice.rs232Desc.devPath = path;
		mDevice.rs232Desc.baut = 115200;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urf100Vswr(int antid, NLUrfSyncSwrRlT out_vswr) {return urf520Vswr(antid, out_vswr);}
	public int urf100CloseNetClient() { return urf520CloseNetClient(); }
	public int urf100OpenNetClient(String ip_addr, short port) {
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 3;
		mDevice.phyIFace = 2; //INET
		mDevice.inetDesc.ipAddr = ip_addr;
		mDevice.inetDesc.port = port;
		mDevice.apiProtoType = 1;

		return nlUrmOpen(mDevice);
	}

	public int urmBleCommonEnterSleep() {
		return bleSerialNetQA("URFEXT95T", null, 1000);
	}

	/**
	 * Waits 800 ticks after sending, whether or not the command succeeded, and only then returns
	 * its code.
	 */
	public int urmBleCommonPeripheralPower(boolean bPower) {
		int rc = -1;
		if (bPower) {
			rc = bleSerialNetQA("URFEXT91T01V", null, 1000);
		} else {
			rc = bleSerialNetQA("URFEXT91T00V", null, 1000);
		}
		PubUtils.delayTicks(800);
		return rc;
	}

	/**
	 * BleResultFormatter builds the command from delay_ms between the "URFEXT94T" prefix and the
	 * "V" suffix; the reply is awaited for 300 ms.
	 */
	public int urmBleCommonBuzz(int delay_ms) {
		String cmd = BleResultFormatter.format(delay_ms, "URFEXT94T", "V");
		return bleSerialNetQA(cmd, null, 300);
	}

	/**
	 * Closes the native link first, then drops the BLE connection and clears the parser, so no
	 * half-read reply carries over into the next open.
	 */
	public int urmBleCommonClose() {
		int ret = nlUrmClose();
		NlsBleInst.urmRemoteBLEDisconn();
		ufcParser.reset();
		mDevice = null;
		return ret;
	}

	/**
	 * Clears any earlier native and BLE session and the parser before connecting, so an open can
	 * be called without a prior close.
	 */
	public int urmBleCommonOpen(String mac_addr, Context ctx) {
		nlUrmClose();
		NlsBleInst.discardCurrentBleConnection();
		ufcParser.reset();
		return urmBleOpenUR95(mac_addr, ctx);
	}

	public NLUrmFactoryInfoT urmBleGetDevInfo() {
		NLUrmFactoryInfoT factoryInfo = new NLUrmFactoryInfoT();
		byte[] respError = new byte[1024];
		int error = bleSerialNetQA("URFEXT93T", respError, 500);
		if (error != 0) {
			LogSdk.e("SDK", "urmBleGetDevInfo reqest timeout");
			return null;
		}
		// The first 3 bytes of the reply are skipped, and the rest of resp is read up to the first NUL.
		// Fields split on "|" fill sn, mid, date, sku, hwVer, name and moduleHwDesc in that order;
		// missing trailing fields stay unset. Returns null on any request failure or on text
		// shorter than 6.
		String info = nulTerminatedString(respError, 3);
		LogSdk.w("SDK", "FactoryInfo [" + info + "]");
		if (info.isEmpty() || info.length() < 6) return null;
		String field[] = info.split("\\|");
		if (field.length > 0 && field[0] != null) {
			factoryInfo.sn = field[0];
		}
		if (field.length > 1 && field[1] != null) {
			factoryInfo.mid = field[1];
		}
		if (field.length > 2 && field[2] != null) {
			factoryInfo.date = field[2];
		}
		if (field.length > 3 && field[3] != null) {
			factoryInfo.sku = field[3];
		}
		if (field.length > 4 && field[4] != null) {
			factoryInfo.hwVer = field[4];
		}
		if (field.length > 5 && field[5] != null) {
			factoryInfo.name = field[5];
		}
		if (field.length > 6 && field[6] != null) {
			factoryInfo.moduleHwDesc = field[6];
		}
		return factoryInfo;
	}

	/**
	 * The BLE connection is made first, and a failure returns 60163 without building a descriptor
	 * or changing mDevice. After the link is up, the descriptor uses phyIFace 5 with the MAC
	 * address, and the result of nlUrmOpen is returned as is.
	 */
	@SuppressLint("MissingPermission")
	public int urmBleOpenUR95(String mac_addr, Context ctx) {
		int iBleStat = NlsBleInst.urmRemoteBLEConnect(mac_addr, ctx, mUIHandler, this);
		if (iBleStat != 0) {
			return 60163;
		}
		mDevice = new NLUrmDevDescT();
		mDevice.devExpect = 4;
		mDevice.phyIFace = 5; //BLE serial net
		mDevice.bleSerialNetDesc.mac_addr = mac_addr;
		mDevice.apiProtoType = 1;

		int nlUrmRcOpen = nlUrmOpen(mDevice);
		return nlUrmRcOpen;
	}

}
