/*
 * Drives a UHF RFID reader module over a serial port through one Reader object, implementing the
 * UHFManager operations for power, radio settings, tag filtering, tag memory access and inventory.
 * powerOn initialises the reader and registers RL and REL. During an inventory, tag records are
 * appended as comma-separated strings to Alstr, either by the RL callback or by a background
 * polling thread, and readTagFromBuffer drains them. Alstr is shared between these producers and
 * the caller and is touched only while lockobj is held. startInventoryTag picks its start path
 * from inventoryModel, and stopInventory needs the same inventoryModel to choose the matching stop
 * call and to end the polling threads through ifPost. Most single-tag commands set a select
 * filter, run on antenna opant and then clear the filter.
 */
package slr.rfidlib;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cyd.serialport.SerialPortControl;
import com.daltavel.api.cls.BackReadOption;
import com.daltavel.api.cls.ErrInfo;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;
import com.daltavel.base.UHFManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SLRLib extends UHFManager {
    /**
     * Bank numbers 0 to 3; readTagModeSet passes TID and USR as the bank of the embedded data read
     * along with each EPC.
     */
    public final int RESERVED = 0;
    public final int EPC = 1;
    public final int TID = 2;
    public final int USR = 3;
    /**
     * The single reader handle used by every method; powerOn and updateFirmware initialise it, and
     * powerOff and updateFirmware close it.
     */
    private Reader slreader=new Reader();
    /**
     * Passed as the type argument of InitReader_Notype and used by powerSet as the antenna count,
     * so with 1 only antenna 1 gets a power entry.
     */
    private int rtype=1;
    /**
     * Antenna for single-tag commands and the only antenna of every inventory; optime is the
     * timeout handed to those commands as a short.
     */
    private int opant = 1;
    private int optime = 1000;
    /**
     * Readers of this field expect 0 to 3: 0 and 3 give EPC and RSSI only, while 1 and 2 also
     * fetch 12 bytes of TID or user memory, which changes how RL builds records.
     */
    private int readTagMode=0;
    /**
     * Picks the start, stop and drain paths; slrInventoryModeSet accepts 0 to 5, and the default
     * is 2.
     */
    private int inventoryModel=2;

    /**
     * Read duration and interval from inventoryWaitTime_Set; mode 0 passes them to the reader
     * directly, and modes 1 and 3 turn the ratio sleep/readtimout into a duty step.
     */
    private int readtimout=200;
    private int sleep=0;

    /**
     * Tag records filled by RL or the polling threads and drained by readTagFromBuffer; every
     * access must hold lockobj.
     */
    ArrayList<String> Alstr=new ArrayList<String>();
    Lock lockobj=new ReentrantLock();
    EPCData epcData;

    /**
     * Stores the application context rather than the given one in the base class field con, so
     * holding it does not keep an activity alive.
     */
    public SLRLib(Context con)
    {
        super();
        this.con=con.getApplicationContext();
    }

    public SLRLib() {
        super();
    }


    /**
     * Option word last passed to AsyncStartReading_IT or AsyncStartReading.
     */
    private  int option=0;
    /**
     * Loop condition of the polling threads started in modes 3 and 4; stopInventory clears it to
     * end them.
     */
    private boolean ifPost=false;

    /**
     * Reports errors raised on the reader's read path: any result other than MT_OK_ERR fetches the
     * detailed error and prints its code in hex with its text.
     */
    ReadExceptionListener REL=new ReadExceptionListener() {
        @Override
        public void tagReadException(Reader reader, Reader.READER_ERR readerErr) {
            if(readerErr!= Reader.READER_ERR.MT_OK_ERR)
            {
                ErrInfo errinfo=new ErrInfo();
                reader.GetLastDetailError(errinfo);
                System.out.println("last errcode:" + Integer.toHexString(errinfo.derrcode) + "  errstr:" + errinfo.errstr);
            }
        }

    };

    ReadListener RL=new ReadListener()
    {
        // Called by the reader with a batch of tags; the record layout depends on readTagMode at
        // call time and must keep three comma-separated fields, because readTagFromBuffer splits
        // records that way.
        @Override
        public void tagRead(Reader reader, Reader.TAGINFO taginfo[]) {
            int numb  = taginfo.length;


            if(readTagMode==0 || readTagMode==3)
            {

                lockobj.lock();

                for(int i=0;i<numb;i++)
                {
                    // The leading comma leaves the first field empty, so these EPC-only records
                    // keep the same three-field layout as the embedded-data records of modes 1 and
                    // 2.
                    String strtemp=BleResultFormatter.builderOf(","+ Reader.bytes_Hexstr(taginfo[i].EpcId)+",")
                            .append(String.valueOf(taginfo[i].RSSI)).toString();
                    // Caps the buffer: when it already holds 5001 records the oldest is removed
                    // before adding, so it never exceeds 5001 and an undrained buffer loses its
                    // oldest reads instead of growing.
                    if(Alstr.size()>5000)
                    {
                        Alstr.remove(0);
                    }
                    Alstr.add(strtemp);
                }
                lockobj.unlock();


            }else if(readTagMode==1 || readTagMode==2)
            {
                lockobj.lock();
                for(int i=0;i<numb;i++)
                {
                    short elen = taginfo[i].EmbededDatalen;
                    // Tags that came back without embedded data are skipped in these modes and
                    // never reach the buffer.
                    if(elen <= 0){continue;}
                    // Hex2Str writes two characters per byte, e.g. 12 bytes of TID become 24
                    // characters.
                    char[] edata = new char[elen * 2];

                    slreader.Hex2Str(taginfo[i].EmbededData,taginfo[i].EmbededDatalen, edata);

                    // Fields are embedded-data hex, EPC hex, then RSSI, the three that
                    // readTagFromBuffer takes.
                    String strtemp=BleResultFormatter.builderOf(BleResultFormatter.builderOf(String.valueOf(edata)+",")
                            .append(Reader.bytes_Hexstr(taginfo[i].EpcId)).append(",").toString())
                            .append(String.valueOf(taginfo[i].RSSI)).toString();
                    if(Alstr.size()>5000)
                    {
                        Alstr.remove(0);
                    }

                    Alstr.add(strtemp);
                }
                lockobj.unlock();
            }


        }
    };

    @Override
    public boolean closeFan() {
        // Only two device codes have this fan switch; any other device returns false without
        // touching the hardware.
        if (mKeyInfo.getDeviceCode().equals("M118") || mKeyInfo.getDeviceCode().equals("X118")) {
            byte[] ioVal = {0x05};
            // Sends the single io value to the power manager device named by the key info; the
            // result of ioControl becomes the return value.
            boolean flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(),ioVal[0]);
            Log.e("cyd","powerOn: ioVla = "+ioVal[0]+" flag = "+flag);
            if (!flag){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean filterSet(int selectBank, int offset, int length, String selectData, int flag) {
        // Zero length, null or empty data removes the reader's tag filter; the tag commands below
        // call this path to clear their filter after use, and it always reports true.
        if ((length == 0) || (selectData == null) || (selectData.isEmpty() == true)){
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, null);
            return true;
        }

        Reader.TagFilter_ST fs = slreader.new TagFilter_ST();

        fs.bank = selectBank;
        fs.startaddr = offset;
        fs.isInvert = 0;
        // Odd-length hex is rounded up by one so the byte buffer fits, e.g. "ABC" gives len 4 and
        // a 2-byte buffer, and Str2Hex gets the rounded length.
        int len = selectData.length();
        if((len & 0x01) == 0x01){len ++;}
        fs.fdata = new byte[len/2];
        slreader.Str2Hex(selectData, len, fs.fdata);
        // flen comes from the caller's length, not from the hex text, so the two can differ.
        fs.flen = length;

        return slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, fs) == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String firmwareVerGet() {
        Reader.ReaderVersion ver =  slreader.new ReaderVersion();
        if(slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_VERSION, ver) == Reader.READER_ERR.MT_OK_ERR)
        {
            // An empty string, not null, signals a failed query here and in hardwareVerGet.
            return ver.softwareVer;
        }
        return "";
    }

    @Override
    public int[] frequenceRange_Get() {
        Reader.HoptableData_ST hdst = slreader.new HoptableData_ST();
        if (slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hdst) == Reader.READER_ERR.MT_OK_ERR)
        {
            int[] htb = hdst.htb;
            // Zero entries are dropped and duplicates collapse, e.g. {920125, 0, 920125, 921375}
            // gives two values; as they pass through a HashSet, the result need not follow table
            // order.
            HashSet<Integer> uniqueValues = new HashSet<>();
            for (int value : htb) {
                if (value != 0) {
                    uniqueValues.add(value);
                }
            }

            int[] uniqueArray = new int[uniqueValues.size()];

            int index = 0;
            for (Integer value : uniqueValues) {
                uniqueArray[index++] = value;
            }
            return uniqueArray;
        }
        else
        {
            // Null, not an empty array, signals a failed query.
            return null;
        }
    }

    @Override
    public int frequenceRange_Set(int isAutoSet, int frequencelen, int[] frequenceTable, int spacing) {

        Reader.HoptableData_ST hdst = slreader.new HoptableData_ST();
        // lenhtb is taken from frequencelen as given and the caller's table is handed over
        // unchanged; the result is 1 on success and 0 otherwise.
        hdst.lenhtb = frequencelen;
        hdst.htb = frequenceTable;



        if(slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hdst)== Reader.READER_ERR.MT_OK_ERR)
        {
            return 1;
        }else return 0;


    }

    @Override
    public int frequencyModeGet() {
        Reader.Region_Conf[] rcf = new Reader.Region_Conf[1];

        // The region comes back through a one-element array.
        if(slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION,rcf) == Reader.READER_ERR.MT_OK_ERR)
        {
            int mode=0;
            // Codes 1, 2 and 3 stand for RG_PRC, RG_EU3 and RG_NA; any other region, including
            // RG_PRC2 that frequencyModeSet uses for code 0, maps to 0, and -1 means the query
            // failed.
            switch (rcf[0])
            {
                case RG_PRC: mode = 1;break;
                case RG_EU3:mode=2;break;
                case RG_NA:mode=3;break;
                default:mode=0;break;
            }
            return mode;
        }
        else
        {
            return -1;
        }

    }

    @Override
    public int frequencyModeGetNotFixedFreq() {
        return frequencyModeGet();
    }

    @Override
    public boolean frequencyModeSet(int frequencyMode) {
        Reader.Region_Conf rcf;
        // Inverse of frequencyModeGet for codes 0 to 3; any other code returns false without
        // contacting the reader.
        switch (frequencyMode)
        {
            case 1:rcf= Reader.Region_Conf.RG_PRC; break;
            case 2:
                rcf = Reader.Region_Conf.RG_EU3;
                break;
            case 0:
                rcf = Reader.Region_Conf.RG_PRC2;
                break;
            case 3:
                rcf = Reader.Region_Conf.RG_NA;
                break;
            default:
                return false;
        }
        return slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, rcf) == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String getLibVer() {
        return "r4.8.10.0";
    }

    @Override
    public int getLossPower(int i) {
        return 0;
    }

    @Override
    public String getModuleTemp() {
        // The reader fills a one-element array; its value is returned as a decimal string, or null
        // on failure.
        int[] temperature = new int[1];
        if (slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE,temperature) == Reader.READER_ERR.MT_OK_ERR) {
            return String.valueOf(temperature[0]);
        }
        return null;
    }

    @Override
    public int[] getPowerCompensationr() {
        return null;
    }

    @Override
    public void getRFIDProtocolStandard() {

    }

    @Override
    public String getUHFModuleType() {
        // Returns the enum name of the module type, or null when the query fails or no module is
        // reported.
        Reader.HardwareDetails hardware = slreader.new HardwareDetails();
        if (slreader.GetHardwareDetails(hardware) == Reader.READER_ERR.MT_OK_ERR) {
            if (hardware.module == null) {
                return null;
            } else if (hardware.module.name() == null) {
                return null;
            } else {
                return hardware.module.name();
            }
        }
        return null;
    }

    @Override
    public String hardwareVerGet() {
        Reader.ReaderVersion ver =  slreader.new ReaderVersion();
        if(slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_VERSION, ver) == Reader.READER_ERR.MT_OK_ERR)
        {
            return ver.hardwareVer;
        }
        return "";
    }

    @Override
    public int inventoryModelGet() {
        return -1;
    }

    @Override
    public boolean inventoryModelSet(int inventoryMode, boolean flag) {
        return false;
    }

    @Override
    public int[] inventoryWaitTime_Get() {
        // Returns the values last stored by inventoryWaitTime_Set, or 200 and 0 before any call.
        return new int[]{readtimout, sleep};
    }

    @Override
    public boolean inventoryWaitTime_Set(int waitTime, int readCycle, boolean isAuto) {
        // Only stored here; they take effect at the next startInventoryTag, not on an inventory
        // already running.
        readtimout = waitTime;
        sleep = readCycle;
        return true;
    }

    @Override
    public boolean killTag(String accessPwd, int selectBank, int psint, int len, String psdata) {
        // Restricts the reader to the target tag first; if the filter cannot be set, nothing is
        // sent to the tag.
        if(filterSet(selectBank, psint, len,psdata, 1) == true)
        {
            Reader.READER_ERR er;
            // Four-byte password buffer, filled from the hex text only when accessPwd is not
            // empty.
            byte[] fdata=new byte[4];
            if(!accessPwd.equals("")){
                slreader.Str2Hex(accessPwd,accessPwd.length(),fdata);
            }

            er=slreader.KillTag(opant,fdata,(short)optime);
            // Clears the filter whatever the kill result, so later inventories see all tags again.
            filterSet(selectBank, psint, 0, "", 1);
            if (er== Reader.READER_ERR.MT_OK_ERR)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean lockMen(String accessPwd, int selectBank, int psint, int len, String psdata, int isLockOrUnlock, int readorwrite) {
        if(filterSet(selectBank, psint, len,psdata, 1) == true)
        {
            Reader.READER_ERR er;
            // This local hides the lockobj mutex field; inside this method the name means the lock
            // target, not the buffer lock.
            Reader.Lock_Obj lockobj = null;
            Reader.Lock_Type locktype = null;

            // Code 0 targets the kill password, 1 the access password, and 2 to 4 banks 1 to 3.
            switch(isLockOrUnlock)
            {
                case 1:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
                    locktype= Reader.Lock_Type.ACCESS_PASSWD_LOCK;
                    break;
                case 0:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
                    locktype= Reader.Lock_Type.KILL_PASSWORD_LOCK;
                    break;
                case 2:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK1;
                    locktype= Reader.Lock_Type.BANK1_LOCK;
                    break;
                case 3:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK2;
                    locktype= Reader.Lock_Type.BANK2_LOCK;
                    break;
                case 4:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK3;
                    locktype= Reader.Lock_Type.BANK3_LOCK;

                    break;
            }


            byte[] fdata=new byte[4];
            if(!accessPwd.equals("")){
                slreader.Str2Hex(accessPwd,accessPwd.length(),fdata);
            }

            // Lock object and lock type go to the reader as their numeric values, narrowed to byte
            // and short.
            er=slreader.LockTag(opant, (byte)lockobj.value(), (short)locktype.value(),fdata, (short)optime);

            // The filter is cleared after the command, whether it succeeded or not.
            filterSet(selectBank, psint, 0, "", 1);

            if (er== Reader.READER_ERR.MT_OK_ERR)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean openFan() {
        if (mKeyInfo.getDeviceCode().equals("M118") || mKeyInfo.getDeviceCode().equals("X118")) {
            byte[] ioVal = {0x06};
            boolean flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(),ioVal[0]);
            Log.e("cyd","powerOn: ioVla = "+ioVal[0]+" flag = "+flag);
            if (!flag){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int powerGet() {

        Reader.AntPowerConf ac = slreader.new AntPowerConf();
        int com=0;
        if(slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, ac) == Reader.READER_ERR.MT_OK_ERR)
        {
            // The reader keeps power in hundredths, so the first antenna's 3000 becomes 30; 0 is
            // returned on failure.
            com=ac.Powers[0].readPower / 100;
            return com;
        }
        return 0;
    }

    @Override
    public boolean powerOff() {
        // Base power-off runs first, then the serial reader is closed.
        super.powerOff();
        if(slreader!=null)
        {
            slreader.CloseReader();
        }

        return true;
    }

    @Override
    public boolean powerOn() throws IOException {


        boolean flag=super.powerOn();
        // Gives the module time after the base power-on before the serial port is opened.
        SystemClock.sleep(800);
        // RL and REL are added only after a successful init, since they attach to this initialised
        // reader.
        Reader.READER_ERR er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName(),rtype);
        if(er == Reader.READER_ERR.MT_OK_ERR)
        {
            slreader.addReadListener(RL);
            slreader.addReadExceptionListener(REL);
        }

        boolean rflag = er == Reader.READER_ERR.MT_OK_ERR;
        if(!rflag)
        {
            // One retry after a further second; no other attempt follows.
            SystemClock.sleep(1000);
            er=slreader.InitReader_Notype(mKeyInfo.getSerialPortName(), rtype);
            if(er == Reader.READER_ERR.MT_OK_ERR)
            {
                slreader.addReadListener(RL);
                slreader.addReadExceptionListener(REL);
            }
            rflag = er == Reader.READER_ERR.MT_OK_ERR;
        }
        Log.e("cyd","er = "+er+"  init = "+rflag+" flag = "+flag+" portName = "+mKeyInfo.getSerialPortName());

        // True only when both the base power-on and the reader init succeeded.
        return flag && rflag;
    }

    @Override
    public boolean powerSet(int pm) {
        // Values under 5 are raised to 5 and values over 33 are rejected, e.g. 3 sets 5 and 34
        // returns false.
        if (pm < 5) pm = 5; else if (pm > 33) return false;
        Reader.AntPowerConf ac = slreader.new AntPowerConf();
        // One AntPower per antenna up to rtype, numbered from 1, with read and write power in
        // hundredths, e.g. 30 becomes 3000.
        ac.antcnt=rtype;
        int[] readpower=new int[ac.antcnt];
        int[] writepower=new int[ac.antcnt];
        for(int i=0;i<ac.antcnt;i++)
        {
            Reader.AntPower ap = slreader.new AntPower();
            ap.antid=i+1;
            ap.readPower=(short)(pm*100);
            readpower[i]=(short)(pm*100);
            ap.writePower=(short)(pm*100);
            writepower[i]=(short)(pm*100);
            ac.Powers[i] = ap;
        }
        return slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, ac) == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String readTag(String accessPwd, int selectBank, int offset, int selectLength, String selectData, int readAreaBank, int startAddr, int length) {
        // The filter is set before the read and cleared after it, like the other tag commands.
        if(filterSet(selectBank, offset,selectLength,selectData, 1) == true)
        {

            byte[] fdata=new byte[4];
            if(!accessPwd.equals("")){
                slreader.Str2Hex(accessPwd,accessPwd.length(),fdata);
            }
            // Buffer of length*2 bytes, e.g. length 6 gives 12 bytes.
            byte[] dst=new byte[length* 2];
            char bank=(char)readAreaBank;
            // The memory bank is handed to the reader as a char cast of readAreaBank.
            Reader.READER_ERR er= slreader.GetTagData(opant, bank, startAddr, length, dst, fdata, (short)optime);
            filterSet(selectBank, offset, 0, "", 1);

            if (er== Reader.READER_ERR.MT_OK_ERR)
            {

                // Two hex characters per byte: length 6 gives 12 bytes and 24 characters; null is
                // returned on a failed read or when the filter cannot be set.
                char[] edata = new char[length * 2 * 2];
                slreader.Hex2Str(dst, length * 2, edata);
                return String.valueOf(edata);

            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }

    }

    @Override
    public String[] readTagFromBuffer() {
        // Modes 0, 1, 2 and 5 drain the whole buffer at once, 3 and 4 return one record per call,
        // and 6 pulls one tag straight from the reader.
        if(inventoryModel<3 || inventoryModel==5 )
        {
            if(readTagMode==0 || readTagMode==3)
            {
                lockobj.lock();
                String[] strar=null;
                if(Alstr.size()>0) {

                    // Three slots per record: two records fill six entries, the fields of the
                    // first followed by those of the second.
                    strar = new String[Alstr.size() * 3];

                    for (int i = 0, j = 0; i < Alstr.size(); i++) {
                        String[] st = Alstr.get(i).split(",");
                        strar[j++] = st[0];
                        strar[j++] = st[1];
                        strar[j++] = st[2];
                    }

                    // Emptied after copying and still under the lock, so a record RL adds
                    // meanwhile is neither lost nor returned twice.
                    Alstr.clear();

                }
                lockobj.unlock();
                // Null when nothing was buffered.
                return strar;
            }
            else if(readTagMode==1 || readTagMode==2)
            {
                lockobj.lock();

                String[] strar=null;
                if(Alstr.size()>0) {

                    strar = new String[Alstr.size() * 3];

                    for (int i = 0, j = 0; i < Alstr.size(); i++) {

                        String[] st = Alstr.get(i).split(",");
                        strar[j++] = st[0];
                        strar[j++] = st[1];
                        strar[j++] = st[2];
                    }

                    Alstr.clear();

                }
                lockobj.unlock();
                return strar;
            }
            return null;
        }
        else if (inventoryModel==6)
        {
            // Count of tags waiting in the reader; only one is fetched per call even when more are
            // waiting.
            int[] cnt = new int[1];
            slreader.AsyncGetTagCount(cnt);
            String[] strar = null;
            if (cnt[0] > 0) {
                Log.e("TAG", "readTagFromBuffer: "+cnt[0]);
                Reader.TAGINFO tfs = slreader.new TAGINFO();
                Reader.READER_ERR tmpr = slreader.AsyncGetNextTag(tfs);
                if (tmpr== Reader.READER_ERR.MT_OK_ERR){
                    strar = new String[3];
                    strar[1] = Reader.bytes_Hexstr(tfs.EpcId);
                    strar[0] = Reader.bytes_Hexstr(tfs.EmbededData);
                    strar[2] = String.valueOf(tfs.RSSI);

                    // A 256-character EPC hex string is cut to its first 24 characters.
                    if(strar[1].length() == 256)
                    {
                        strar[1] = strar[1].substring(0, 24);
                    }

                    return strar;
                }
            }
        }
        else  if(inventoryModel==4 || inventoryModel==3){
            // Modes 3 and 4 take only the oldest record per call, as one triple.
            lockobj.lock();
            String[] strar=null;
            if(Alstr.size()>0) {
                strar = new String[3];
                String[] st = Alstr.get(0).split(",");
                strar[0] = st[0];
                strar[1] = st[1];
                strar[2] = st[2];
                Alstr.remove(0);
            }
            lockobj.unlock();
            return strar;
        }
        return null;
    }

    @Override
    public int readTagModeGet() {
        return readTagMode;
    }

    @Override
    public boolean readTagModeSet(int readTagMode, int mLengthTime, int ant, int max) {
        // Modes outside 0 to 3 are rejected and leave both the field and the reader unchanged.
        if(readTagMode>=0 && readTagMode<=3)
        {
            this.readTagMode=readTagMode;
            Reader.EmbededData_ST emFilterData = slreader.new EmbededData_ST();
            // Mode 1 asks for 12 bytes from the start of TID with each tag and mode 2 the same
            // from user memory; modes 0 and 3 clear the embedded read by passing null.
            if(readTagMode==1)
            {
                emFilterData.accesspwd = null;
                emFilterData.bank = TID;
                emFilterData.startaddr=0;
                emFilterData.bytecnt=12;
            }
            else if(readTagMode==2)
            {
                emFilterData.accesspwd = null;
                emFilterData.bank = USR;
                emFilterData.startaddr=0;
                emFilterData.bytecnt=12;  //max data lengt should be set according to the sepc
            }
            else
            {
                emFilterData = null;
            }
            // The ParamSet result is not checked, so any mode in range returns true.
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, emFilterData);
            return true;
        }else return false;
    }

    @Override
    public int sessionModeGet() {
        // -1 is returned when the session cannot be read.
        int[] in=new int[]{-1};
        if(slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, in)!= Reader.READER_ERR.MT_OK_ERR)
        {
            return -1;
        }
        else
        {
            return in[0];
        }
    }

    @Override
    public boolean sessionModeSet(int sessionMode) {
        // Only sessions 0 to 3 are sent to the reader.
        if(sessionMode>=0 && sessionMode<4)
        {
            int[] stin=new int[]{sessionMode};
            return slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, stin)== Reader.READER_ERR.MT_OK_ERR;
        }else
        {
            return false;
        }
    }

    @Override
    public boolean setPowerCompensationr(int i, int i1, int i2, int i3, int i4, int i5) {
        return false;
    }

    @Override
    public boolean slrInventoryModeSet(int inventoryModel) {
        // Accepts 0 to 5; stopInventory relies on this value being unchanged since the inventory
        // started.
        if(inventoryModel>=0 && inventoryModel<=5)
        {
            this.inventoryModel=inventoryModel;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int slrInventoryModelGet() {
        return inventoryModel;
    }

    @Override
    public boolean startInventoryTag() {

        // Empties the buffer under the lock so records from an earlier inventory are not returned
        // by this one.
        lockobj.lock();
        Alstr.clear();
        lockobj.unlock();

        // The inventory always runs on opant alone.
        int[] ant = new int[]{ opant };
        BackReadOption option = new BackReadOption();
        Reader.READER_ERR er= Reader.READER_ERR.MT_OK_ERR;

        // Mode 0 sets session 0 and reads normally, with readtimout as duration and sleep as
        // interval.
        if(this.inventoryModel == 0){

            sessionModeSet(0);
            option.IsFastRead = false;
            option.ReadDuration = (short)readtimout;
            option.ReadInterval = sleep;
            er = slreader.StartReading(ant, 1, option);
        }
        else if(this.inventoryModel == 1){

            // Mode 1 sets session 1 and reads fast, with the embedded-data and RSSI flags on.
            sessionModeSet(1);
            option.IsFastRead = true;
            option.TMFlags.IsEmdData = true;
            option.TMFlags.IsRSSI = true;

            // The duty step is roughly floor(sleep/readtimout*20), capped at 10: 50/200 = 0.25
            // gives 5, 0 gives 0, and 100/200 or more gives 10. A readtimout of 0 with sleep above
            // 0 gives Infinity and step 10; 0/0 is NaN, no branch matches and the field keeps its
            // default.
            double res = sleep*1.0 / readtimout;

            if(res< 0.05 ) option.FastReadDutyRation = 0;
            else if(res >= 0.05 && res< 0.1) option.FastReadDutyRation = 1;
            else if(res >= 0.1 && res< 0.15) option.FastReadDutyRation = 2;
            else if(res >= 0.15 && res< 0.2) option.FastReadDutyRation = 3;
            else if(res >= 0.2 && res< 0.25) option.FastReadDutyRation = 4;
            else if(res >= 0.25 && res< 0.3) option.FastReadDutyRation = 5;
            else if(res >= 0.3 && res< 0.35) option.FastReadDutyRation = 6;
            else if(res >= 0.35 && res< 0.4) option.FastReadDutyRation = 7;
            else if(res >= 0.4 && res< 0.45) option.FastReadDutyRation = 8;
            else if(res >= 0.45 && res< 0.5) option.FastReadDutyRation = 9;
            else if(res >= 0.5 ) option.FastReadDutyRation = 10;

            er = slreader.StartReading(ant, 1, option);
        }
        else if(this.inventoryModel == 2 || (this.inventoryModel==5))
        {
            double res = sleep*1.0 / readtimout;
            if(res< 0.05 );
            else if(res >= 0.05 && res< 0.1);
            else if(res >= 0.1 && res< 0.15);
            else if(res >= 0.15 && res< 0.2);
            else if(res >= 0.2 && res< 0.25);
            else if(res >= 0.25 && res< 0.3);
            else if(res >= 0.3 && res< 0.35);
            else if(res >= 0.35 && res< 0.4);
            else if(res >= 0.4 && res< 0.45);
            else if(res >= 0.45 && res< 0.5);
            else if(res >= 0.5) ;


            // The option word is fixed for modes 2 and 5 and is kept in the option field.
            this.option = (0x8200 | 0x0010);
            sessionModeSet(1);
            // Mode 2 uses IT_MODE_CT and mode 5 IT_MODE_E7CT.
            Reader.IT_MODE itmode = inventoryModel==2 ? Reader.IT_MODE.IT_MODE_CT : Reader.IT_MODE.IT_MODE_E7CT;
            er = slreader.AsyncStartReading_IT(itmode, ant, 1, this.option);
            Log.e("TAG", "startInventoryTag: CT");
        }
        else if(this.inventoryModel == 3) //Ex10_fastread
        {
            // Mode 3 first sends the custom parameter "Reader/Ex10fastmode" as 22 bytes: first
            // byte 1, second 20, then 20 zero bytes; stopInventory sends the same block with first
            // byte 0.
            Reader.CustomParam_ST cst = slreader.new CustomParam_ST();

            cst.ParamName = "Reader/Ex10fastmode";

            cst.ParamVal = new byte[22];
            cst.ParamVal[0] = 1;
            cst.ParamVal[1] = (byte)20;

            for(int n=0;n<20;n++)
            {
                cst.ParamVal[n+2] = 0;
            }

            // This ParamSet result is not checked; the start result comes from AsyncStartReading.
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cst);


            int cmd_option=0;

            double res = sleep*1.0 / readtimout;
            // Same step mapping as mode 1, ORed into 0X8200, e.g. ratio 0.25 gives 5 | 0x8200.
            if(res< 0.05 ) cmd_option = 0;
            else if(res >= 0.05 && res< 0.1) cmd_option = 1;
            else if(res >= 0.1 && res< 0.15) cmd_option = 2;
            else if(res >= 0.15 && res< 0.2) cmd_option = 3;
            else if(res >= 0.2 && res< 0.25) cmd_option = 4;
            else if(res >= 0.25 && res< 0.3) cmd_option = 5;
            else if(res >= 0.3 && res< 0.35) cmd_option = 6;
            else if(res >= 0.35 && res< 0.4) cmd_option = 7;
            else if(res >= 0.4 && res< 0.45) cmd_option = 8;
            else if(res >= 0.45 && res< 0.5) cmd_option = 9;
            else if(res >= 0.5 ) cmd_option = 10;

            this.option = cmd_option | 0X8200;
            er = slreader.AsyncStartReading(ant, 1, this.option);

            if(er== Reader.READER_ERR.MT_OK_ERR) //  if response is ok
            {
                // The polling thread below loops only while ifPost is true, and this line sets it
                // only on a successful start.
                ifPost = true;
            }
            new Thread(new Runnable() {
                public void run() {
                    // Polls the reader without pause and takes all waiting tags in one locked
                    // batch, until stopInventory sets ifPost to false.
                    while (ifPost){
                        int[] pnOT = new int[1];
                        slreader.AsyncGetTagCount(pnOT);
                        if (pnOT[0] > 0) {
                            SystemClock.currentThreadTimeMillis();

                            lockobj.lock();

                            for (int i = 0; i < pnOT[0]; i++) {
                                Reader.TAGINFO tfs = slreader.new TAGINFO();
                                Reader.READER_ERR tmpr = slreader.AsyncGetNextTag(tfs);
                                if (tmpr== Reader.READER_ERR.MT_OK_ERR){
                                    String[] strar = new String[3];
                                    strar[1] = Reader.bytes_Hexstr(tfs.EpcId);
                                    strar[0] = Reader.bytes_Hexstr(tfs.EmbededData);
                                    strar[2] = String.valueOf(tfs.RSSI);

                                    // The same 256-character EPC trim as mode 6 of
                                    // readTagFromBuffer.
                                    if(strar[1].length() == 256){strar[1] = strar[1].substring(0, 24);}
                                    // Embedded-data hex, EPC hex and RSSI go to finishRecord;
                                    // readTagFromBuffer then takes three comma fields from the
                                    // record.
                                    String strtemp= BleResultFormatter.finishRecord(
                                            new StringBuilder()
                                                    .append(strar[0]).append(",")
                                                    .append(strar[1])
                                                    .append(","),
                                            strar[2],
                                            ",");
                                    // The same 5001-record cap as in RL.
                                    if( Alstr.size() > 5000){Alstr.remove(0);}
                                    Alstr.add(strtemp);
                                }
                            }

                            lockobj.unlock();

                            SystemClock.currentThreadTimeMillis();

                        }
                    }
                }
            }).start();
        }
        else if(this.inventoryModel == 4)
        {
            // Mode 4 sends no start command, so er stays MT_OK_ERR and the thread runs blocking
            // inventory rounds itself.
            ifPost = true;
            new Thread(new Runnable() {
                public void run() {
                    while (ifPost){
                        int[] pnOT = new int[1];
                        // Each round is a raw inventory on the one antenna with timeout 50; it
                        // runs outside the lock, which is held only while the found tags are
                        // fetched and buffered.
                        slreader.TagInventory_Raw(ant, ant.length, (short)50, pnOT);
                        lockobj.lock();
                        if (pnOT[0] > 0) {
                            for (int i = 0; i < pnOT[0]; i++) {
                                Reader.TAGINFO tfs = slreader.new TAGINFO();
                                Reader.READER_ERR tmpr = slreader.GetNextTag(tfs);

                                if (tmpr== Reader.READER_ERR.MT_OK_ERR){
                                    String[] strar = new String[3];
                                    strar[1] = Reader.bytes_Hexstr(tfs.EpcId);
                                    strar[0] = Reader.bytes_Hexstr(tfs.EmbededData);
                                    strar[2] = String.valueOf(tfs.RSSI);

                                    if(strar[1].length() == 256){strar[1] = strar[1].substring(0, 24);}
                                    String strtemp= BleResultFormatter.finishRecord(new StringBuilder().append(strar[0]).append(",").append(strar[1]).append(","), strar[2], ",");
                                    if( Alstr.size() > 5000){Alstr.remove(0);}
                                    Alstr.add(strtemp);
                                }
                            }
                        }

                        lockobj.unlock();
                    }

                }
            }).start();
        }

        // Reflects only the start command; failures inside the polling threads are not reported
        // here.
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean stopInventory() {
        Reader.READER_ERR er=Reader.READER_ERR.MT_OK_ERR;
        // Modes 0, 1 and 4 use StopReading and modes 2 and 5 use AsyncStopReading_IT. Any other mode
        // turns the custom fast mode off and then calls AsyncStopReading.
        if(this.inventoryModel == 0 ||this.inventoryModel == 1 ||this.inventoryModel == 4)
        {
            // Mode 4 issued no reader-side start but still gets StopReading; clearing ifPost ends
            // its polling thread.
            er=slreader.StopReading();
            ifPost = false;
        }
        else if(this.inventoryModel == 2 || this.inventoryModel == 5)
        {
            // ifPost is left alone because modes 2 and 5 start no thread.
            er=slreader.AsyncStopReading_IT();
        }
        else
        {
            // Reached for mode 3: turns the custom fast mode off by sending the start block with
            // first byte 0.
            Reader.CustomParam_ST cst = slreader.new CustomParam_ST();

            cst.ParamName = "Reader/Ex10fastmode";

            cst.ParamVal = new byte[22];
            cst.ParamVal[0] = 0;
            cst.ParamVal[1] = (byte)20;

            for(int n=0;n<20;n++)
            {
                cst.ParamVal[n+2] = 0;
            }

            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cst);
            er = slreader.AsyncStopReading();
            // Ends the mode 3 polling thread.
            ifPost =false;
        }
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean unlockMen(String accessPwd, int selectBank, int psint, int len, String psdata, int isLockOrUnlock, int readorwrite) {

        // Mirrors lockMen with the unlock types, including the filter set before and cleared
        // after.
        if(filterSet(selectBank, psint, len,psdata, 1)==true)
        {
            Reader.READER_ERR er;
            Reader.Lock_Obj lockobj = null;
            Reader.Lock_Type locktype = null;

            // Same object mapping as lockMen: 0 kill password, 1 access password, 2 to 4 banks 1
            // to 3, each with its unlock type.
            switch(isLockOrUnlock)
            {
                case 1:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
                    locktype= Reader.Lock_Type.ACCESS_PASSWD_UNLOCK;
                    break;
                case 0:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
                    locktype= Reader.Lock_Type.KILL_PASSWORD_UNLOCK;
                    break;
                case 2:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK1;
                    locktype= Reader.Lock_Type.BANK1_UNLOCK;
                    break;
                case 3:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK2;
                    locktype= Reader.Lock_Type.BANK2_UNLOCK;
                    break;
                case 4:
                    lockobj=Reader.Lock_Obj.LOCK_OBJECT_BANK3;
                    locktype= Reader.Lock_Type.BANK3_UNLOCK;

                    break;
            }


            byte[] fdata=new byte[4];
            if(!accessPwd.equals("")){
                slreader.Str2Hex(accessPwd,accessPwd.length(),fdata);
            }




            er=slreader.LockTag(opant, (byte)lockobj.value(), (short)locktype.value(), fdata, (short)optime);

            // The filter is cleared after the command, whether it succeeded or not.
            filterSet(selectBank, psint, 0, "", 1);

            if (er== Reader.READER_ERR.MT_OK_ERR)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean updateFirmware(String s, String s1) {
        Reader.READER_ERR er=Reader.READER_ERR.MT_OK_ERR;


        if(slreader!=null)
        {
            // The reader is closed before the firmware load over the same serial port name, and
            // reopened afterwards.
            slreader.CloseReader();
        }

        // Loads firmware from the file path s; on failure the reader stays closed and false is
        // returned.
        er=Reader.FirmwareLoadFromSerialPort(mKeyInfo.getSerialPortName(), s);
        if(er!= Reader.READER_ERR.MT_OK_ERR)
        {
            return false;
        }

        // True only when the reader can be initialised again after the update.
        Reader.READER_ERR br= slreader.InitReader_Notype(mKeyInfo.getSerialPortName(), rtype);

        if(br== Reader.READER_ERR.MT_OK_ERR)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public boolean updateFirmwareRm(String s, String s1) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String pwd, int accessPwd, int fileAddr, String writeData) {
            Reader.READER_ERR er;

            // Four-byte password buffer, filled from pwd only when it is not empty.
            byte[] fdata=new byte[4];
            if(!pwd.equals("")){
                slreader.Str2Hex(pwd,pwd.length(),fdata); //password
            }

            // Odd-length hex is rejected before anything is sent, e.g. "ABC"; "ABCD" becomes 2
            // bytes.
            if (writeData.length() % 2 != 0) {
                return false;
            }



            byte[] dst = new byte[writeData.length() / 2];

            // No filter is set or cleared here, so whatever filter is active on the reader applies
            // to this write.
            slreader.Str2Hex(writeData,writeData.length(),dst);


            // Writes the whole buffer as the new EPC with the password and timeout on opant.
            er=slreader.WriteTagEpcEx(opant, dst, dst.length, fdata, (short)optime);

            if (er== Reader.READER_ERR.MT_OK_ERR)
            {
                return true;
            }
            else
            {
                return false;
            }


    }

    @Override
    public boolean writeTag(String accessPwd, int selectBank, int offset, int selectLength, String selectData, int writeAreaBank, int startAddr,int writeByteCount, String writeData) {
        if(filterSet(selectBank, offset, selectLength,selectData, 1) == true)
    {

        Reader.READER_ERR er;


        // Four-byte password buffer, filled from accessPwd only when it is not empty.
        byte[] fdata=new byte[4];
        if(!accessPwd.equals("")){
            slreader.Str2Hex(accessPwd,accessPwd.length(),fdata);
        }

        // Odd-length hex is rejected before the write, e.g. "ABC"; "ABCD" becomes 2 bytes.
        if (writeData.length() % 2 != 0)
        {
            return false;
        }


        byte[] dst = new byte[writeData.length() / 2];

        slreader.Str2Hex(writeData, writeData.length(), dst);


        // dst.length bytes are written from startAddr of writeAreaBank, with the bank passed as a
        // char cast.
        er= slreader.WriteTagData(opant, (char)writeAreaBank, startAddr, dst, dst.length, fdata, (short)optime);
        // The filter is cleared after the write, whatever its result.
        filterSet(selectBank, offset,0,"", 1);

        if (er== Reader.READER_ERR.MT_OK_ERR)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    else
    {
        return false;
    }
    }
}
