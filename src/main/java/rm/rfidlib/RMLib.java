/*
 * Drives a UHF RFID module over a serial port by sending hex command frames that start with BD
 * through serialHelper.reader and reading the replies that come back through callbacks. Most
 * methods follow one pattern: set CmdType, install callbackListener as the static
 * RfidSerialReader.listener, reset the reader, send the frame, sleep a fixed 100 or 200 ms, then
 * read and clear the field that the matching callback branch filled. Because CmdType picks the
 * parsing branch and the result fields are shared, only one command may be in flight at a time,
 * and a reply that arrives after the sleep can land in the next call's field. Tag read, write,
 * lock, unlock and kill first send a filter frame through filterSet, then poll writeType until a
 * callback ends the wait or a timeout expires. Inventory switches the reader to mode 1 and queues
 * each tag string in Alstr under lockobj, and readTagFromBuffer drains that queue. powerOn has to
 * open the port before any command can reach the module.
 */
package rm.rfidlib;

import android.content.Context;
import android.os.SystemClock;
import android.serialport.SerialPort;
import android.util.Log;

import util.YmodemProtocol;
import util.YmodemSendThread;
import util.UpgradeState;

import transport.UpgradePacketSender;

import serial.SerialHelper;

import com.cyd.serialport.SerialPortControl;
import com.daltavel.base.UHFFunction;
import com.daltavel.base.UHFManager;

import callback.CommandCallback;
import callback.RfidCallback;
import callback.ReadCallback;

import rfid.RfidSerialReader;
import rfid.FrameDecoder;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RMLib extends UHFManager implements UHFFunction{
    /**
     * Memory-bank codes. readTag maps filter_type 0-3 onto these same values, so it passes them
     * through unchanged.
     */
    public final int RESERVED=0x00;
    public final int EPC=0x01;
    public final int TID=0x02;
    public final int USR=0x03;
    private SerialHelper serialHelper = new SerialHelper();
    /**
     * Selects the branch of callbackListener that parses the next reply. The initial -1 falls into
     * the default branch, so replies are ignored until a command method sets it.
     */
    private int CmdType = -1;
    /**
     * -1 means no power reply has been parsed. powerGet returns this value as its failure result.
     */
    private int getPower;
    private boolean setPower;
    /**
     * Guards Alstr, which rfid_callbacklistener appends to and which readTagFromBuffer and
     * startInventoryTag remove from or clear.
     */
    Lock lockobj = new ReentrantLock();
    /**
     * Handshake for the blocking tag calls. It is -1 while waiting, and a callback sets it to 1 to
     * end the poll loops in readTag, writeTag, lockMen, unlockMen, killTag and writeDataToEpc.
     * Those loops give up after TAG_REPLY_TIMEOUT_MS and return the failure value.
     */
    private int writeType = -1;
    /**
     * Upper bound for the tag-operation poll loops. They check SystemClock.uptimeMillis and sleep
     * 1-2 ms between checks, so a missing reply costs about 3 s before the failure value is
     * returned.
     */
    private static final long TAG_REPLY_TIMEOUT_MS = 3000;
    /**
     * Upper bound for updateFirmwareRm, which is 300000 ms. That method polls every 100 ms.
     */
    private static final long UPGRADE_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Keeps the application context in the inherited con field, not the passed context.
     */
    public RMLib(Context context){
        this.getPower = -1;
        this.setPower = false;
        con = context.getApplicationContext();
    }
    /**
     * Leaves con as the superclass set it. Only the power sentinels are initialised.
     */
    public RMLib(){
        this.getPower = -1;
        this.setPower = false;
    }
    private boolean SetfrequencyMode = false;
    /**
     * -1 means no region reply has been parsed. frequencyModeGetNotFixedFreq returns it on
     * failure.
     */
    private int GetfrequencyMode = -1;

    /**
     * 命令应答回调，按当前命令类型解析应答内容
     */
    CommandCallback callbackListener = new CommandCallback()
    {
        @Override
        public void callback(boolean isOk, String data) {
            // Each case parses only the reply type its command expects. Some cases also check the
            // reply text, so an unrelated reply under the same CmdType leaves the field untouched.
            switch (CmdType) {
                case 0:
                    // Keeps the number after the first colon. For example, a reply whose text
                    // after the colon is 30 sets getPower to 30. Text that is not an integer
                    // throws NumberFormatException out of the callback.
                    if (data.contains("功率") && isOk) {
                        String[] ss = data.split(":");
                        getPower = Integer.parseInt(ss[1]);
                    }
                    break;
                case 1:
                    if (data.contains("设置天线")) {
                        setPower = isOk;
                    }
                    break;
                case 2:
                    if (data.contains("设置射频工作频率")) {
                        SetfrequencyMode = isOk;
                    }
                    break;
                case 3:
                    // The checks run in order and a later match overwrites an earlier one. The
                    // codes produced (CHINA-1 gives 0, CHINA-2 gives 1, ETSI gives 2, FCC gives 3,
                    // custom gives 4) are the same indexes that frequencyModeSet accepts.
                    if (data.contains("地域索引") && isOk) {
                        if (data.contains("CHINA-2"))
                            GetfrequencyMode = 1;
                        if (data.contains("CHINA-1"))
                            GetfrequencyMode = 0;
                        if (data.contains("FCC"))
                            GetfrequencyMode = 3;
                        if (data.contains("ETSI"))
                            GetfrequencyMode = 2;
                        if (data.contains("自定义"))
                            GetfrequencyMode = 4;
                    }
                    break;
                case 4:
                    // Takes isOk from any reply without checking its text. That includes the reply
                    // to the BD000B0102 frame if it arrives after CmdType has become 4.
                    filter = isOk;
                    break;
                case 5:
                    // writeType is set only when the reply text matches. Any other reply leaves
                    // the waiting caller polling until its timeout. The same holds for cases 6
                    // and 7.
                    if (data.contains("锁定解锁")) {
                        Lock = isOk;
                        writeType = 1;
                    }
                    break;
                case 6:
                    if (data.contains("写入")) {
                        write = isOk;
                        writeType = 1;
                    }
                    break;
                case 7:
                    if (data.contains("灭活")) {
                        kill = isOk;
                        writeType = 1;
                    }
                    break;
                case 8:
                    // Hardware and firmware versions come from one reply. Case 8 keeps the part
                    // after the colon in the first comma field, and case 9 keeps it from the
                    // second field. For example, a reply of a:1.0,b:2.0 yields 1.0 for case 8 and
                    // 2.0 for case 9.
                    if (isOk && data.contains(",")) {
                        String[] ss = data.split(",");
                        if (ss[0].contains(":"))
                            hardwareVer = ss[0].split(":")[1];
                        else
                            hardwareVer = null;
                    } else {
                        hardwareVer = null;
                    }
                    break;
                case 9:
                    if (isOk && data.contains(",")) {
                        String[] ss = data.split(",");
                        if (ss[1].contains(":"))
                            firmwareVer = ss[1].split(":")[1];
                        else
                            firmwareVer = null;
                    } else {
                        firmwareVer = null;
                    }
                    break;
                case 10:
                    // Type releases the wait in updateFirmwareRm. A reply that contains neither
                    // marker leaves it waiting until its timeout.
                    if (data.contains("升级失败")) {
                        ifUpgrade = false;
                        Type = 1;
                    } else if (data.contains("升级成功")) {
                        ifUpgrade = true;
                        Type = 1;
                    }
                    break;
                case 11:
                    // Every comma field is parsed as an int. For example, 1,2,3 gives [1,2,3]. A
                    // reply with a single value and no comma yields null, and a non-numeric field
                    // throws.
                    if (isOk && data.contains(",")) {
                        String[] ss = data.split(",");
                        getFrequenceRange = new int[ss.length];
                        for (int i = 0; i < ss.length; i++) {
                            getFrequenceRange[i] = Integer.parseInt(ss[i]);
                        }
                    } else {
                        getFrequenceRange = null;
                    }
                    break;
                case 12:
                    // This result is an int flag (1 or 0), not a boolean, because
                    // frequenceRange_Set returns int.
                    if (isOk)
                        setFrequenceRange = 1;
                    else
                        setFrequenceRange = 0;
                    break;
                case 13:
                    if (data.contains("占空比")) {
                        setInventoryWaitTime = isOk;
                    }
                    break;
                case 14:
                    BleResultFormatter.log("callback: ", data, "TAG");
                    // Only the first two comma fields are used. For example, 100,50 gives
                    // [100,50]. A reply with fewer than two numeric fields throws instead of
                    // yielding null.
                    if (isOk && data.contains(",")) {
                        getInventoryWaitTime = new int[2];
                        String[] ss = data.split(",");
                        getInventoryWaitTime[0] = Integer.valueOf(ss[0]);
                        getInventoryWaitTime[1] = Integer.valueOf(ss[1]);
                    } else {
                        getInventoryWaitTime = null;
                    }
                    break;
                case 15:
                    // The whole reply text must be an integer. On failure 0 is stored, which
                    // getLossPower cannot tell apart from a real 0.
                    if (isOk)
                        lossPower = Integer.valueOf(data);
                    else
                        lossPower = 0;
                    break;
                case 16:
                    // Exactly six comma fields are read. Extra fields are ignored, and fewer than
                    // six throw ArrayIndexOutOfBoundsException before the array is complete.
                    if (isOk && data.contains(",")) {
                        getPowercompensationr = new int[6];
                        String[] ss = data.split(",");
                        Log.e("TAG", "callback: " + Arrays.toString(ss));
                        getPowercompensationr[0] = Integer.valueOf(ss[0]);
                        getPowercompensationr[1] = Integer.valueOf(ss[1]);
                        getPowercompensationr[2] = Integer.valueOf(ss[2]);
                        getPowercompensationr[3] = Integer.valueOf(ss[3]);
                        getPowercompensationr[4] = Integer.valueOf(ss[4]);
                        getPowercompensationr[5] = Integer.valueOf(ss[5]);
                    } else {
                        getPowercompensationr = null;
                    }
                    break;
                case 17:
                    setPowercompensationr = isOk;
                    break;
                case 18:
                    // The temperature is kept as the raw text after the first colon, not as a
                    // number.
                    if (isOk && data.contains("获取温度:")) {
                        String[] ss = data.split(":");
                        getTemp = ss[1];
                    } else {
                        getTemp = null;
                    }
                    break;
                case 19:
                    if (isOk && data.contains("盘点模式:")) {
                        inventoryModel = Integer.parseInt(data.split(":")[1]);
                    } else {
                        inventoryModel = -1;
                    }
                    break;
                case 20:
                    setInventoryModel = isOk;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取当前功率
     * @return 当前功率值，失败返回-1
     */

    @Override
    public int powerGet() {
        // CmdType is set before the send so the reply is parsed by case 0. The 100 ms sleep is the
        // only wait, so a slower reply leaves getPower at -1 and the method returns -1.
        this.CmdType = 0;
        this.serialHelper.reader.reset();
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.sendHex("BD000500");
        SystemClock.sleep(100);
        int flag = this.getPower;
        // Restoring the sentinel keeps the next call from returning this value if its own reply
        // never comes.
        this.getPower = -1;
        return flag;
    }

    /**
     * 设置功率
     * @param dBm 功率值，范围10-33
     * @return true--成功    false--失败
     */
    @Override
    public boolean powerSet(int dBm) {
        this.CmdType = 1;
        this.serialHelper.reader.reset();
        RfidSerialReader.listener = this.callbackListener;
        String hexPower=Integer.toHexString(dBm);
        // Only 10-33 dBm are sent. Their hex form is one or two digits, so the two branches cover
        // every accepted value. For example, 10 becomes 0a and gives BD0004020a00, and 33 becomes
        // 21 and gives BD0004022100.
        if(dBm>9&&dBm<34){
        if(hexPower.length()==1){
            String powerCommand = "BD000402" + "0" + hexPower + "00"; // BD000402X100
            this.serialHelper.reader.sendHex(powerCommand);
        }
        else if(hexPower.length()==2){
            String powerCommand = "BD000402" + hexPower + "00"; // BD000402X100
            this.serialHelper.reader.sendHex(powerCommand);
        }
        }else{
	    // Out-of-range input is reported through the listener with a text that lacks the case 1
	    // marker. setPower therefore stays as it was, normally false, and the method still sleeps
	    // 100 ms before returning it.
	    RfidSerialReader.listener.callback(false,"设置功率超出范围值");
	}
        SystemClock.sleep(100);
        boolean flag = this.setPower;
        this.setPower = false;
        return flag;
    }

    /**
     * 上电并打开模块串口
     * @return true--成功    false--失败
     */
    @Override
    public boolean powerOn() throws IOException {
        // Module power is switched on through the superclass first. Its result is what this method
        // returns, independent of opening the port below.
        boolean powerOn = super.powerOn();
        String serialPortName = mKeyInfo.getSerialPortName();
        RfidSerialReader reader = this.serialHelper.reader;
        // The port name and the 115200 speed are loaded only while the reader is not marked open.
        // A reopen therefore reuses the earlier label and counter.
        if (!reader.flag) {
            reader.label = serialPortName;
        }
        if (!reader.flag) {
            reader.counter = 115200;
        }
        // An already open port is torn down first: streams closed, decoder thread interrupted,
        // port closed. This way repeated powerOn calls do not leave a second decoder reading the
        // same device.
        if (reader.serialPort != null) {
            reader.inputStream.close();
            reader.outputStream.close();
            if (reader.decoder != null) {
                reader.decoder.interrupt();
            }
            reader.serialPort.close();
            reader.serialPort = null;
        }
        // Opening can throw IOException after super.powerOn has already run. The caller then gets
        // the exception with power on and no port.
        SerialPort port = new SerialPort(new File(reader.label), reader.counter);
        reader.serialPort = port;
        reader.outputStream = port.b;
        reader.inputStream = port.a;
        // A new FrameDecoder is started for each opened port. Replies and tag data reach the
        // callbacks only while it runs.
        reader.decoder = new FrameDecoder(reader);
        reader.decoder.start();
        // Marks the port as open, so later powerOn calls keep the stored label and speed.
        reader.flag = true;
        return powerOn;
    }

    /**
     * 下电并关闭模块串口
     * @return true
     */
    @Override
    public boolean powerOff() {
        // Each resource is closed on its own null check, and IOExceptions are only printed.
        // Teardown therefore continues past a failed close, and the method returns true in every
        // case.
        super.powerOff();
        RfidSerialReader reader = this.serialHelper.reader;
        InputStream inputStream = reader.inputStream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream outputStream = reader.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Thread readThread = reader.decoder;
        if (readThread != null) {
            readThread.interrupt();
        }
        SerialPort port = reader.serialPort;
        if (port != null) {
            port.close();
            reader.serialPort = null;
        }
        // Clearing the flag makes the next powerOn reload the port name from mKeyInfo and the
        // speed of 115200.
        reader.flag = false;
        return true;
    }

    @Override
    public int readTagModeGet() {
        return 0;
    }

    @Override
    public boolean readTagModeSet(int i, int i1, int i2, int i3) {
        return false;
    }

    @Override
    public boolean slrInventoryModeSet(int i) {
        return false;
    }

    @Override
    public int slrInventoryModelGet() {
        return 0;
    }

    @Override
    public String getUHFModuleType() {
        return null;
    }

    @Override
    public int sessionModeGet() {
        return 0;
    }

    @Override
    public boolean sessionModeSet(int i) {
        return false;
    }

    @Override
    public String getLibVer() {
        return null;
    }


    private int getPowercompensationr[];

    /**
     * 获取功率补偿值
     * @return 功率补偿值数组，失败返回null
     */
    @Override
    public int[] getPowerCompensationr() {
        // Waits 200 ms rather than 100 ms. A late or malformed reply returns null.
        this.CmdType = 16;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        this.serialHelper.reader.sendHex("BD00FA00");
        SystemClock.sleep(200);
        int[] flag = this.getPowercompensationr;
        this.getPowercompensationr=null;
        return flag;
    }

    private boolean filter = false;
    /**
     * 设置过滤信息
     * @param bank 过滤区域
     * @param ptr 未使用
     * @param len 未使用
     * @param datahex 十六进制过滤数据
     * @param isInvert 未使用
     * @return true--成功    false--失败
     */
    @Override
    public boolean filterSet(int bank,int ptr, int len, String datahex,int isInvert){
	 // A BD000B0102 frame goes out first, under whatever CmdType is current, and the method waits
	 // 100 ms before the filter frame. startInventoryTag and getRFIDProtocolStandard send the same
	 // frame.
	 this.serialHelper.reader.reset();
	 RfidSerialReader.listener = this.callbackListener;
	 this.serialHelper.reader.sendHex("BD000B0102");
	SystemClock.sleep(100);
        this.CmdType = 4;
        this.serialHelper.reader.reset();
	this.serialHelper.reader.labelSelected = true;
        RfidSerialReader.listener = this.callbackListener;

        // The filter length is given in bits, taken from whole bytes of datahex. For example,
        // E2001234 (8 chars) is 4 bytes, which is 32 bits, sent as 20. An odd length drops the
        // last nibble from the count.
        int bitlen = datahex.length()/2*8;
        String hexbitlen;
        if(Integer.toHexString(bitlen).length()==1)
            hexbitlen="0"+Integer.toHexString(bitlen);
        else {
            hexbitlen = Integer.toHexString(bitlen);
        }

        // The length byte counts the 00, bank and bit-length bytes plus the data bytes. For
        // example, 4 data bytes give 7, sent as 07.
        String msglen=Integer.toHexString(datahex.length()/2+3);
        if(msglen.length()==1)
            msglen="0"+msglen;

        // bank is whatever the caller passes. The tag operations pass their own remapped codes
        // here, for example 12-15 from writeTag, sent as 0c-0f.
        String msgbank=Integer.toHexString(bank);
        if(msgbank.length()==1)
            msgbank="0"+msgbank;


        // Empty data sends no data bytes. For example, writeDataToEpc passes 0 as data: its single
        // char is 0 bytes, so the frame is BD006B03000000.
        if(bitlen==0){
            String filterCommand = "BD006B" + msglen +"00"+msgbank+ hexbitlen;
            this.serialHelper.reader.sendHex(filterCommand);
        }
        else {
            String filterCommand = "BD006B" + msglen +"00"+msgbank+ hexbitlen+datahex;
            this.serialHelper.reader.sendHex(filterCommand);
        }
	SystemClock.sleep(100);
        // The result is whatever case 4 stored from the last reply within the 100 ms. It is reset
        // afterwards so a missing reply reads as false next time.
        boolean flag = this.filter;
        this.filter = false;
        return flag;
    }

    @Override
    public void getRFIDProtocolStandard() {
        // Sends the same frame that filterSet and startInventoryTag send first, but does not wait.
        // Its reply is parsed under whatever CmdType is current.
        this.serialHelper.reader.reset();
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.sendHex("BD000B0102");
    }
    ReadCallback read_callbacklistener = new ReadCallback()
    {
        @Override
        public void read_Callback(Boolean isOK, String data) {
            // writeType is set on success and on failure alike, so readTag's loop ends on the
            // first read reply of either kind.
            if(isOK){
                    ReadBuf=data;
                    writeType=1;
            }else
            {
                ReadBuf=null;
                writeType=1;
            }
        }

    };
    private String ReadBuf;
    /**
     * 读取标签内容
     * @param pwd 访问密码, 长度8的16进制数据
     * @param filter_type 过滤区域，范围：0-Reserved Area，1-EPC Area，2-TID Area，3-User Area
     * @param ptr 未使用
     * @param len 未使用
     * @param datahex 过滤用十六进制数据
     * @param mem 读区域
     * @param startAddr 开始位置
     * @param blockLen 读取长度
     * @return 成功时返回所读取的数据，失败时返回null
     */

    @Override
    public String readTag(String pwd, int filter_type, int ptr, int len, String datahex, int mem, int startAddr, int blockLen) {
	    Log.e("TAG", "readTag: "+filter_type);
	 // Each tag operation maps filter_type 0-3 into its own range before calling filterSet:
	 // readTag keeps 0-3, killTag uses 4-7, lockMen and unlockMen use 8-11, and writeTag uses
	 // 12-15. The result becomes the bank byte of the filter frame. Values outside 0-3 pass
	 // through unchanged.
	 if(filter_type==0)
            filter_type=RESERVED;
        else if(filter_type==1)
            filter_type=EPC;
        else if(filter_type==2)
            filter_type=TID;
        else if(filter_type==3)
            filter_type=USR;
	// If the filter is rejected, or no reply arrives, nothing is read and null is returned.
	if(filterSet(filter_type,0, 0, datahex, 0) == false)
	{
        	return null;
	}
	SystemClock.sleep(100);
	// Cleared before the send so a leftover 1 from an earlier call cannot end the wait
	// immediately.
	writeType = -1;
	ReadBuf = null;
        RfidSerialReader.readListener = this.read_callbacklistener;
        this.serialHelper.reader.mode = 4;

        String hstartAddr;
        // startAddr is left-padded to 4 hex digits, and mem and blockLen to 2. For example, pwd
        // 00000000, mem 3, start 2 and length 6 give BD005E0900 00000000 03 0002 06. Values wider
        // than their slot are not cut.
        hstartAddr=Integer.toHexString(startAddr);

        String hmem;
	hmem=Integer.toHexString(mem);
        if(hmem.length()==1)
           hmem="0"+hmem;
        for(int i=hstartAddr.length();i<4;i++)
            hstartAddr="0"+hstartAddr;

        String hblockLen=Integer.toHexString(blockLen);

        if(hblockLen.length()==1)
            hblockLen="0"+hblockLen;

        // pwd is inserted as given, so it must already be 8 hex characters to fill the 4-byte
        // password slot.
        String str="BD005E0900"+pwd+hmem+hstartAddr+hblockLen;
        this.serialHelper.reader.sendHex(str);
	// The read callback sets writeType on both success and failure, and ReadBuf holds the data or
	// null; with no callback in time ReadBuf stays null.
	long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
	while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(2);
        }
        writeType = -1;
       String data = ReadBuf;
       ReadBuf = null;
       return data;
    }

   
    /**
     * 写标签
     * @param pwd 访问密码，长度8的16进制数据
     * @param filter_type 过滤区域，范围：0-Reserved Area，1-EPC Area，2-TID Area，3-User Area
     * @param ptr 未使用
     * @param len 未使用
     * @param datahex 过滤用十六进制数据
     * @param mem 待写区域
     * @param startAddr 开始位置
     * @param blockLen 写入长度
     * @param datahex2 待写数据
     * @return true-- 成功    false-- 失败
     */

    @Override
    public boolean writeTag(String pwd, int filter_type, int ptr, int len, String datahex, int mem, int startAddr, int blockLen, String datahex2) {
        // writeTag uses codes 12-15 for the filter bank. ptr, len and the original filter value
        // are not sent.
        if(filter_type==0)
            filter_type=12;
        else if(filter_type==1)
            filter_type=13;
        else if(filter_type==2)
            filter_type=14;
        else if(filter_type==3)
            filter_type=15;
	if(filterSet(filter_type,0, 0, datahex, 0) == false)
	{
        	return false;
	}
	SystemClock.sleep(100);
	writeType = -1;
	// write is cleared before sending, so true can only come from a case 6 reply during this call.
	this.write=false;
	CmdType = 6;
	// serialHelper.writeData builds and sends the write frame. callbackListener is passed so that
	// case 6 can set write and writeType.
	this.serialHelper.writeData(pwd,mem,startAddr,blockLen,datahex2,callbackListener);
	long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
	while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(1);
        }
	Log.e("TAG", "writeTag: "+write);
	boolean flag = write;
        this.write = false;
        writeType = -1;
        return flag;
    }

    /**
     * 设置功率补偿值
     * @return true-- 成功    false-- 失败
     */
    @Override
    public boolean setPowerCompensationr(int POWERCOMPENSATION, int POWERCOMPENSATION1,int POWERCOMPENSATION2, int POWERCOMPENSATION3, int POWERCOMPENSATION4, int POWERCOMPENSATION5) {
        // The frame carries six one-byte values after length byte 06, so each argument is expected
        // in 0-255. For example, 5 becomes 05 and 200 becomes c8.
        this.CmdType = 17;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        String h1,h2,h3,h4,h5,h6;
        h1=Integer.toHexString(POWERCOMPENSATION);
        if(h1.length()==1)
            h1="0"+h1;
        h2=Integer.toHexString(POWERCOMPENSATION1);
        if(h2.length()==1)
            h2="0"+h2;
        h3=Integer.toHexString(POWERCOMPENSATION2);
        if(h3.length()==1)
            h3="0"+h3;
        h4=Integer.toHexString(POWERCOMPENSATION3);
        if(h4.length()==1)
            h4="0"+h4;
        h5=Integer.toHexString(POWERCOMPENSATION4);
        if(h5.length()==1)
            h5="0"+h5;
        h6=Integer.toHexString(POWERCOMPENSATION5);
        if(h6.length()==1)
            h6="0"+h6;
        String str="BD00F906"+h1+h2+h3+h4+h5+h6;
        this.serialHelper.reader.sendHex(str);
        SystemClock.sleep(200);
        boolean flag = this.setPowercompensationr;
        this.setPowercompensationr = false;
        return flag;
    }

    /**
     * FIFO of raw inventory strings. Only rfid_callbacklistener adds to it, readTagFromBuffer
     * takes from the front, and startInventoryTag clears it.
     */
    private ArrayList<String> Alstr = new ArrayList<String>();

    private boolean Lock = false;
    private boolean kill = false;

    /**
     * 锁定标签
     */
    @Override
public boolean lockMen(String pwd, int filter_type, int ptr, int len, String datahex, int mem_type, int lock_type){
        // lock_type is not sent. Lock and unlock differ only in the fixed third argument to
        // serialHelper.lockTag: 2 here, 0 in unlockMen. Both are reported through case 5.
        if(filter_type==0)
            filter_type=8;
        else if(filter_type==1)
            filter_type=9;
        else if(filter_type==2)
            filter_type=10;
        else if(filter_type==3)
            filter_type=11;

	if(filterSet(filter_type,0, 0, datahex, 0) == false)
	{
        	return false;
	}
	SystemClock.sleep(100);
	// writeType and Lock are cleared before the send, so only a case 5 reply during this call can
	// make the result true.
	writeType = -1;
        this.CmdType = 5;
        this.Lock=false;
        this.serialHelper.lockTag(pwd,mem_type,2,callbackListener);
        long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
        while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean flag = this.Lock;
        this.Lock = false;
        return flag;
}
    /**
     * 解锁标签
     */
    @Override
public boolean unlockMen(String pwd, int filter_type, int ptr, int len, String datahex, int mem_type, int lock_type){
        if(filter_type==0)
            filter_type=8;
        else if(filter_type==1)
            filter_type=9;
        else if(filter_type==2)
            filter_type=10;
        else if(filter_type==3)
            filter_type=11;

	if(filterSet(filter_type,0, 0, datahex, 0) == false)
	{
        	return false;
	}
	SystemClock.sleep(100);
	writeType = -1;
        this.CmdType = 5;
        this.Lock=false;
        // The third argument is 0 here, where lockMen passes 2. Everything else, including the
        // filter codes 8-11, matches lockMen.
        this.serialHelper.lockTag(pwd,mem_type,0,callbackListener);
        long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
        while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean flag = this.Lock;
        this.Lock = false;
        return flag;
}
    /**灭活标签
     *
     * @param pwd      销毁密码，长度8的16进制数据
     * @param filter_type   过滤区域，范围：0-Reserved Area，1-EPC Area，2-TID Area，3-User Area
     * @param ptr    未使用
     * @param len   未使用
     * @param datahex 过滤用十六进制数据
     * @return true--成功    false--失败
     */
    @Override
    public boolean killTag(String pwd,int filter_type,int ptr,int len,String datahex)
    {
        // killTag uses filter codes 4-7. The kill frame is sent directly on the reader, not
        // through serialHelper.
        if(filter_type==0)
            filter_type=4;
        else if(filter_type==1)
            filter_type=5;
        else if(filter_type==2)
            filter_type=6;
        else if(filter_type==3)
            filter_type=7;
	if(filterSet(filter_type,0, 0, datahex, 0) == false)
	{
        	return false;
	}
	SystemClock.sleep(100);
        this.CmdType = 7;
	writeType = -1;
        write=false;
	// The reader's pending tag list is emptied and mode 2 is set before the kill frame goes out.
	this.serialHelper.reader.pendingTags.clear();
        this.serialHelper.reader.mode = 2;
        RfidSerialReader.listener = this.callbackListener;
        // The length byte 04 covers the 4-byte password, so pwd must be 8 hex characters.
        String str = "BD004704"+pwd;
        this.serialHelper.reader.sendHex(str);
    	 long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
    	 while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean flag = kill;
        this.kill = false;
        return flag;
    }

    /**
     * 设置预设频点
     * @param index 0-中国1，1-中国2，2-ETSI，3-FCC
     * @return true--成功    false--失败
     */
    @Override
    public boolean frequencyModeSet(int index) {
        this.CmdType = 2;

        // Each preset passes a region code, a start frequency, and two numbers to
        // serialHelper.setFrequency. The region codes 5, 0, 4 and 1 for indexes 0-3 are the same
        // ones frequenceRange_Set uses. An index outside 0-3 sends nothing, and the stored flag,
        // normally false, is returned.
        if(index ==0)
            this.serialHelper.setFrequency(5,"840.125",250,20,callbackListener);//中国一
        else if(index ==1) {
            this.serialHelper.setFrequency( 0, "920.125", 250, 20, callbackListener);//中国二
        }
        else if(index ==2) {
            this.serialHelper.setFrequency( 4, "865.700", 600, 4,  callbackListener);//ETSI
        }
        else if(index ==3) {
            this.serialHelper.setFrequency( 1, "902.750", 500, 50,  callbackListener);//FCC
        }

        SystemClock.sleep(100);
        boolean flag = this.SetfrequencyMode;
        this.SetfrequencyMode = false;
        return flag;
    }


    /**
     * 仅设置命令类型，不查询模块
     * @return 始终返回0
     */
    @Override
    public int frequencyModeGet() {
        this.CmdType = 3;
        return 0;
    }

    /**
     * 获取频点，不适用于固定频点
     * @return 预设频点编号  0-中国1，1-中国2，2-ETSI，3-FCC，4-自定义，失败返回-1
     */
    @Override
    public int frequencyModeGetNotFixedFreq() {
        this.CmdType = 3;
	RfidSerialReader.listener = this.callbackListener;
	this.serialHelper.reader.reset();
	// The reply is parsed by case 3, which maps region names in the text to indexes 0-4.
	this.serialHelper.reader.sendHex("BD000700");
	SystemClock.sleep(100);
	int i = this.GetfrequencyMode;
	this.GetfrequencyMode = -1;
        return i;
    }

    /**
     * 获取频点范围
     * @return 频点范围
     */
    private int[] getFrequenceRange;

    @Override
    public int[] frequenceRange_Get() {
        this.CmdType = 11;
        this.serialHelper.reader.reset();
        RfidSerialReader.listener = this.callbackListener;
        // Waits 200 ms. A reply without a comma, or no reply, returns null.
        this.serialHelper.reader.sendHex("BD001C00");
        SystemClock.sleep(200);
        int[] flag = this.getFrequenceRange;     
	Log.e("TAG", "frequenceRange_Set: "+flag);
	this.getFrequenceRange=null;
        return flag;
    }

    /**
     * 设置频点
     * @param Freq_Space  未使用
     * @param Freq_Count  频点数
     * @param Freq_Index  频点数组
     * @param range       频点国家，范围：0-中国1，1-中国2，2-欧盟，3-美国
     * @return 1--成功    0--失败
     */
    private int setFrequenceRange=0;
    @Override
    public int frequenceRange_Set(int Freq_Space, int Freq_Count, int[] Freq_Index, int range) {
	this.CmdType = 12;
	// The caller's array is sorted in place, and only its first Freq_Count entries are sent. A
	// Freq_Count larger than the array throws.
	Arrays.sort(Freq_Index);
	int msg = range;
	// range 0-3 is remapped to region codes 5, 0, 4, 1, matching frequencyModeSet. Any other value
	// is sent as given.
	if(range ==0)
		msg=5;
	else if(range ==1)
		msg=0;
	else if(range ==2)
		msg=4;
	else if(range ==3)
		msg=1;
	Log.e("TAG", "frequenceRange_Set: "+Arrays.toString(Freq_Index));
	this.serialHelper.reader.reset();
	RfidSerialReader.listener = this.callbackListener;
	// Each point takes 4 bytes, plus one count byte and one region byte. For example, 3 points
	// give 14, sent as 0e.
	String msglen=Integer.toHexString(Freq_Count*4+2);
	if(msglen.length()==1)
		msglen="0"+msglen;
	String fbs;
	Log.e("ContentValues","HSURM_SETFREQUENCY_POINT: "+Freq_Index);
	fbs="";
	for(int i=0;i<Freq_Count;i++){
		int fl =Freq_Index[i];
		// Each value is split into value/1000 and value%1000, and each part is padded to 4 hex
		// digits. For example, 920125 becomes 920, sent as 0398, and 125, sent as 007d, which
		// gives 0398007d.
		int fl2 = fl/1000;
		int fl3 = fl%1000;
		String hexString = Integer.toHexString(fl2);
		String hexString2 = Integer.toHexString(fl3);
		int k = hexString2.length();
		switch (k) {
			case 1:
			   hexString2 = "000"+hexString2;
			   break;
			case 2:
			   hexString2 = "00"+hexString2;
			   break;
			case 3:
			   hexString2 = "0"+hexString2;
			   break;
			default:
			   break;
		}
		k = hexString.length();
		switch (k) {
			case 1:
			   hexString = "000"+hexString;
			   break;
			case 2:
			   hexString = "00"+hexString;
			   break;
			case 3:
			   hexString = "0"+hexString;
			   break;
			default:
			   break;
		}		
		// The two halves are combined with BleResultFormatter.join. From the second point on, the
		// result is joined onto the accumulated fbs, keeping the points in sorted order.
		hexString = BleResultFormatter.join(hexString,hexString2);
		if(i!=0)
			hexString = BleResultFormatter.join(fbs,hexString);
		fbs = hexString;
	}
	
	String cf;
	// The point count fills one byte. For example, 3 is sent as 03.
	if(Integer.toHexString(Freq_Count).length()==1){
		
		cf ="0"+Integer.toHexString(Freq_Count);
	}
	else{
		cf =Integer.toHexString(Freq_Count);
	}	
	Log.e("ContentValues","HSURM_SETFREQUENCY_POINT: "+fbs);
	if(Integer.toHexString(msg).length()==1){
            String powerCommand = "BD001B" + msglen + cf + fbs + "0" + Integer.toHexString(msg);
            this.serialHelper.reader.sendHex(powerCommand);
	}
	else{
		String powerCommand = "BD001B" + msglen + cf + fbs + Integer.toHexString(msg);
		this.serialHelper.reader.sendHex(powerCommand);
	}
	
	SystemClock.sleep(100);
	int flag = this.setFrequenceRange;
	Log.e("TAG", "frequenceRange_Set: "+flag);
	this.setFrequenceRange=0;
        return flag;
    }

    /**
     * 获取模块温度
     * @return 模块温度，失败返回null
     */

    private String getTemp;
    @Override
    public String getModuleTemp() {
        this.CmdType = 18;
        this.serialHelper.reader.reset();
        RfidSerialReader.listener = this.callbackListener;
        // Waits 200 ms. The reply text after the colon is returned as is, or null on failure.
        this.serialHelper.reader.sendHex("BD001400");
        SystemClock.sleep(200);
        String flag = this.getTemp;
        this.getTemp = null;
        return flag;
    }
    /**
     * 从缓存中取出一条标签数据
     * @return 按逗号拆分的标签数据，缓存为空时返回null
     */
    @Override
    public String[] readTagFromBuffer() {
        // The size check runs under the lock. Entries are taken oldest first and split on
        // commas.
        lockobj.lock();
        if(Alstr.size()==0){
            lockobj.unlock();
            return null;
        }
        else{
            String[] ss = Alstr.get(0).split(",");
            Alstr.remove(0);
            lockobj.unlock();
            return ss;
        }
    }
    RfidCallback rfid_callbacklistener = new RfidCallback()
    {
        @Override
        public void rfid_Callback(boolean isOk, String data) {
            // Failed callbacks are dropped, and so is the inventory-end message. Everything else
            // is queued as one raw string under lockobj.
            if(isOk)
            {
                if(!data.contains("盘点结束"))
                {
                    lockobj.lock();
                    Alstr.add(data);
                    lockobj.unlock();
                }
            }
        }

    };
    @Override
    public boolean startInventoryTag() {
        // Stale tags from an earlier inventory are dropped before the new one starts.
        lockobj.lock();
        Alstr.clear();
        lockobj.unlock();
	    this.serialHelper.reader.reset();
	    RfidSerialReader.listener = this.callbackListener;
	    this.serialHelper.reader.sendHex("BD000B0102");
	SystemClock.sleep(200);
        // The reader is switched to mode 1 and its rfid listener is installed before the start
        // frame is sent, so the first tag replies already reach the queue.
        this.serialHelper.reader.mode = 1;
        this.serialHelper.reader.parseState = 1;
        RfidSerialReader.rfidListener = this.rfid_callbacklistener;
	// The value is always 0, and the switch pads it to 8 hex digits, 00000000. Together with 00
	// this fills the 5 bytes given by length byte 05.
	String fenshu=Integer.toHexString(0);
	switch (fenshu.length()) {
            case 1:
                fenshu = "0000000"+fenshu;
                break;
            case 2:
                fenshu = "000000"+fenshu;
                break;
            case 3:
                fenshu = "00000"+fenshu;
                break;
            case 4:
                fenshu = "0000"+fenshu;
                break;
            case 5:
                fenshu = "000"+fenshu;
                break;
            case 6:
                fenshu = "00"+fenshu;
                break;
            case 7:
                fenshu = "0"+fenshu;
                break;
            default:
                break;
        } 
	String str = "BD005C0500"+fenshu;
        // Returns true without waiting for any reply. Tags are then collected through
        // readTagFromBuffer.
        this.serialHelper.reader.sendHex(str);
        return true;
    }

    /**
     * 停止盘点
     * @return true
     */
    @Override
    public boolean stopInventory() {
        // The reader's tag list, pending tags and frame buffer are emptied. The mode and
        // parseState writes in between are overwritten, leaving mode 1 and parseState 1. The stop
        // frame follows, and the method returns true regardless of the module's answer.
        this.serialHelper.reader.reset();
        this.serialHelper.reader.mode = 4;
        this.serialHelper.reader.tagList.clear();
        this.serialHelper.reader.mode = 3;
        this.serialHelper.reader.pendingTags.clear();
        this.serialHelper.reader.mode = 1;
        this.serialHelper.reader.parseState = 1;
        this.serialHelper.reader.frameBuffer.clear();
        this.serialHelper.reader.parseState = 1;
        this.serialHelper.reader.mode = 1;
        String str = "BD005D00";
        this.serialHelper.reader.sendHex(str);
        SystemClock.sleep(100);
        return true;
    }

    /**
     * -1 while an upgrade result is pending. Case 10 sets it to 1 on either outcome, and ifUpgrade
     * carries the outcome.
     */
    private int Type = -1;
    private boolean ifUpgrade = false;

    @Override
    public boolean updateFirmware(String path, String fileName) {
        return false;
    }
    /**
     * 模块固件升级
     * @param filename   需要升级的本地文件路径
     * @param ServiceFilePath 升级文件名
     * @return true--升级成功，false--升级失败
     */
    @Override
    public boolean updateFirmwareRm(String filename,String ServiceFilePath) {
        this.CmdType = 10;
        // The reader is marked active and its handler is set to the protocol instance. The upgrade
        // result still arrives as text through callbackListener under CmdType 10.
        this.serialHelper.reader.active = true;
        RfidSerialReader.listener = this.callbackListener;
        // 创建 YMODEM 协议实例
        UpgradePacketSender writer = new UpgradePacketSender(this.serialHelper.reader);
        YmodemProtocol rMYmodemProtocol = new YmodemProtocol();
        // A fresh session starts with zero retries and no last packet. fileName takes
        // ServiceFilePath, while the send thread below gets the local path.
        rMYmodemProtocol.retryCount = 0;
        rMYmodemProtocol.lastPacket = null;
        rMYmodemProtocol.fileName = ServiceFilePath;
        rMYmodemProtocol.writer = writer ;
        this.serialHelper.reader.handler = rMYmodemProtocol;

        // 创建发送线程
        YmodemSendThread sendThread = new YmodemSendThread();
        sendThread.filePath = filename;                 //  本地文件路径
        sendThread.fileSize = 0;
        sendThread.active = false;
        sendThread.running = new AtomicBoolean(false);
        sendThread.input = null;
        sendThread.session = rMYmodemProtocol;

        // 设置 YMODEM 协议阶段和发送第一个包
        rMYmodemProtocol.sendThread = sendThread;
        // stage is static, so this reset applies to every YmodemProtocol instance, not just this
        // session.
        YmodemProtocol.stage = 0;
        byte[] first = UpgradeState.INITIAL_PACKET;
        rMYmodemProtocol.lastPacket = first;
        // Everything is wired up before this first write, so the session is complete by the time
        // the module can answer it.
        writer.write(first);

        // 等待升级结果
        long deadline = SystemClock.uptimeMillis() + UPGRADE_TIMEOUT_MS;
        // Polls every 100 ms for up to 300000 ms. Case 10 ends the wait early on a success or
        // failure text.
        while (Type < 0 && SystemClock.uptimeMillis() < deadline) {
            SystemClock.sleep(100);
        }
        // With no result in time, ifUpgrade is still false, so the method reports failure.
        if (Type < 0) {
            // No result in time: end the session as a failed upgrade does.
            rMYmodemProtocol.reset();
            this.serialHelper.reader.active = false;
        }
        // Reset so the next upgrade call waits for its own result.
        Type = -1;
        boolean flag = this.ifUpgrade;
        this.ifUpgrade = false;

        return flag;
    }

    @Override
    public boolean closeFan() {
        // Only device codes M118 and X118 are handled; any other device returns false without
        // touching the IO line. The fan is switched through SerialPortControl.ioControl on the
        // power-manager node: 5 here and 6 in openFan.
        if (!mKeyInfo.getDeviceCode().equals("M118") && !mKeyInfo.getDeviceCode().equals("X118")) {
            return false;
        }
        byte[] command = new byte[]{5};
        boolean flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), command[0]);
        Log.e("cyd", "powerOn: ioVla = " + command[0] + " flag = " + flag);
        if (!flag) {
            return false;
        }

        return true;
    }

    @Override
    public boolean openFan() {
        if (!mKeyInfo.getDeviceCode().equals("M118") && !mKeyInfo.getDeviceCode().equals("X118")) {
            return false;
        }
        byte[] command = new byte[]{6};
        boolean flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), command[0]);
        Log.e("cyd", "powerOn: ioVla = " + command[0] + " flag = " + flag);
        if (!flag) {
            return false;
        }

        return true;
    }


    //BD000100
    private String hardwareVer;
    private String firmwareVer;

    /**
     * 获取模块硬件版本
     * @return 当前硬件版本
     */
    @Override
    public String hardwareVerGet() {
        this.CmdType = 8;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        // Sends the same BD000100 query as firmwareVerGet. Only the CmdType differs, so case 8
        // keeps the first field; getting both versions takes two round trips.
        this.serialHelper.reader.sendHex("BD000100");
        SystemClock.sleep(100);
        String str = this.hardwareVer;
        this.hardwareVer = null;
        return str;
    }

    /**
     * 获取模块固件版本
     * @return 当前固件版本
     */
    @Override
    public String firmwareVerGet() {
        this.CmdType = 9;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        // The same reply as hardwareVerGet, but case 9 keeps the second comma field.
        this.serialHelper.reader.sendHex("BD000100");
        SystemClock.sleep(100);
        String str = this.firmwareVer;
        this.firmwareVer = null;
        return str;
    }

     private boolean write=false;

    /**
     * 将数据写入epc区域
     * @param pwd 密码
     * @param startAddr 开始位置
     * @param blockLen 写入长度
     * @param datahex 数据
     * @return true--成功    false--失败
     */
    @Override
    public boolean writeDataToEpc(String pwd,int startAddr, int blockLen, String datahex) {
        // Sends a filter with bank 0 and no data. The one-character 0 counts as 0 bytes, so the
        // frame is BD006B03000000.
        if(filterSet(0, 0, 0, "0", 0) == false)
	{
        	return false;
	}
	SystemClock.sleep(100);
	writeType = -1;
	this.write=false;
	CmdType = 6;
	// mem is fixed at 1, the EPC constant, so only the EPC bank can be written here. The wait and
	// result handling match writeTag.
	this.serialHelper.writeData(pwd,1,startAddr,blockLen,datahex,callbackListener);
	long deadline = SystemClock.uptimeMillis() + TAG_REPLY_TIMEOUT_MS;
	while(writeType < 0 && SystemClock.uptimeMillis() < deadline)
        {
            SystemClock.sleep(2);
        }
	boolean flag = write;
        this.write = false;
        writeType = -1;
        return flag;
    }

    private boolean setInventoryWaitTime = false;

    /**
     * Starts as a two-element array, but the first get call replaces it with null after reading.
     */
    private int[] getInventoryWaitTime = new int[2];
    @Override
    public int[] inventoryWaitTime_Get() {
        this.CmdType = 14;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        // The reply is parsed by case 14 into two ints, or null.
        this.serialHelper.reader.sendHex("BD001700");
        SystemClock.sleep(100);
        int[] i = this.getInventoryWaitTime;
        this.getInventoryWaitTime = null;
        return  i;
    }

    @Override
    public boolean inventoryWaitTime_Set(int inventoryWaittime_Ms, int interIntervaltime_ms,boolean resTime) {
        this.CmdType = 13;
        // Both times are capped at 1000. For example, 1000 is 3e8 and is padded to 03e8.
        int itime = inventoryWaittime_Ms;
        if(itime>1000)
            itime=1000;
        int ftime =interIntervaltime_ms;
        if(ftime>1000)
            ftime=1000;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();

        String h1;
        h1=Integer.toHexString(itime);

        switch (h1.length()) {
            case 1:
                h1 = "000"+h1;
                break;
            case 2:
                h1 = "00"+h1;
                break;
            case 3:
                h1 = "0"+h1;
                break;
            default:
                break;
        }
        String h2;
        h2=Integer.toHexString(ftime);

        switch (h2.length()) {
            case 1:
                h2 = "000"+h2;
                break;
            case 2:
                h2 = "00"+h2;
                break;
            case 3:
                h2 = "0"+h2;
                break;
            default:
                break;
        }
        // The 5 payload bytes are two 2-byte times and a 01 or 00 flag. For example, 100, 50 and
        // true give BD001605 0064 0032 01.
        String str="BD001605"+h1+h2+(resTime?"01":"00");
        this.serialHelper.reader.sendHex(str);

        SystemClock.sleep(100);
        boolean flag = this.setInventoryWaitTime;
        this.setInventoryWaitTime = false;
        return flag;
    }

    private boolean setPowercompensationr = false;

    /**
     * 获取损耗功率
     * @param status
     * @return 损耗功率，失败返回0
     */
    @Override
    public int getLossPower(int status) {
        this.CmdType = 15;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        String h1;
        // status is sent as one byte. For example, 1 gives BD00E60101. The method waits 200 ms,
        // and a missing or failed reply returns 0.
        h1=Integer.toHexString(status);
        if(h1.length()==1)
            h1="0"+h1;
        this.serialHelper.reader.sendHex("BD00E601"+h1);
        SystemClock.sleep(200);
        int i = this.lossPower;
        this.lossPower=0;
        return i;
    }

    private int lossPower;

    /**
     * 获取盘点模式
     * @return 盘点模式，失败返回-1
     */
    private int inventoryModel = -1;
    @Override
    public int inventoryModelGet() {
	this.CmdType = 19;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
        // Waits 200 ms. The number after the colon is parsed by case 19, and -1 means no or failed
        // reply.
        this.serialHelper.reader.sendHex("BD001F00");
	SystemClock.sleep(200);
        int i = this.inventoryModel;
        this.inventoryModel=-1;
        return i;
    }

    /**
     * 设置盘点模式
     * @param w_model 盘点模式
     * @return true--成功    false--失败
     */
    private boolean setInventoryModel = false;
    @Override
    public boolean inventoryModelSet(int w_model, boolean limit) {
	this.CmdType = 20;
        RfidSerialReader.listener = this.callbackListener;
        this.serialHelper.reader.reset();
	String h1;
        h1=Integer.toHexString(w_model);
        if(h1.length()==1)
            h1="0"+h1;
        // limit is not sent. w_model is one byte, so for example 1 gives BD001D0101. The result
        // comes from case 20's isOk.
        this.serialHelper.reader.sendHex("BD001D01"+h1);
        SystemClock.sleep(200);
        boolean i = this.setInventoryModel;
        this.setInventoryModel = false;
        return i;
    }
}
