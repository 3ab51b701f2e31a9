/*
 * Builds firmware-update frames as byte arrays. Each frame is a header of flag, sequence, length,
 * device id and command id, then a body, then a two-byte checksum tail. The body is made from the
 * concrete frame's own byte[] fields, in the order given by their Order annotation. creteCMD
 * drives each frame in three steps: createBodyCMD reads the file at the static path and fills the
 * date, time, sum and size fields by reflection; autoFilter advances the shared sequence number
 * and sets the length; createTail sums the header and body bytes. The sequence counter, file path
 * and file contents are static, so every frame instance shares them, and DataFrame walks the file
 * in chunks of up to MAX_FW_DATA bytes.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.elmeno.uhf.lib.HexUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

public abstract class FwBean {
    private static final String TAG = "FwBean";
    protected byte[] flag = new byte[]{0x55,(byte) 0xAA};
    /**
     * Static, so the counter runs across every frame instance of every subclass; autoFilter adds
     * one before each frame, so the first frame built carries 1.
     */
    protected static byte[] seq = new byte[]{0x00,0x00};
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;
    protected final int MAX_FW_DATA = 8192;

    /**
     * Static and reloaded by every createBodyCMD call; DataFrame reads its length when
     * constructed, so a frame must already have been built before a DataFrame is created, or that
     * read fails on null.
     */
    public static byte[] mFileContent;
    byte[] mFileSum;
    int mFileSize = 0;
    static String mFilePath = "";
    List<Class> subClass = Arrays.asList(RequestFrame.class,StartFrame.class,EndFrame.class,DataFrame.class,AckFrame.class);

    protected final byte[] OTA_MG_START = new byte[]{(byte) 0xA5,0x00};
    protected final byte[] OTA_MG_RUNNING = new byte[]{(byte) 0xA5,0x01};
    protected final byte[] OTA_MG_FAILED = new byte[]{(byte) 0xA5,0x02};
    protected final byte[] OTA_MG_SUCCESS = new byte[]{(byte) 0xAA,0x55};

    private static final byte[] CMD_ID_CAST_FW_UPD = {(byte) 0x80,(byte) 0x80};
    private static final byte[] CMD_ID_REQ_FW_UPD = {(byte) 0x80,(byte) 0x8A};
    private static final byte[] CMD_ID_RES_FW_UPD = {(byte) 0x80,(byte) 0x8B};
    private static final byte[] CMD_START = {0x00};
    private static final byte[] CMD_END = {(byte) 0xFF};
    private static final byte[] CMD_DATA = {(byte) 0x80};
    private static final byte[] Dev_ID_Sender = {(byte) 0xFF};
    private final byte[] Dev_ID_Answer = {(byte) 0xFE};

    /**
     * Adds every byte as an unsigned value across all given arrays and keeps the low 16 bits, high
     * byte first; e.g. 0x55 + 0xAA = 0xFF gives {0x00, 0xFF}, and a total of 0x10001 keeps only
     * {0x00, 0x01}.
     */
    private byte[] addBytes(byte[]... data) {
        int sum = 0;
        for (byte[] b:data) {
            for (byte value:b){
                sum=sum+(int)(value &0xff);
            }
        }
        byte[] r = new byte[2];
        r[0]= (byte) ((sum >> 8)&0xFF);
        r[1] = (byte) ((sum )&0xFF);
        return r;
    }

    /**
     * Must run after the body is built and before createTail, since the tail sums the new seq and
     * len. The length counts the whole frame including the two tail bytes; with a one-byte devId,
     * a two-byte cmdId and a body of 8195 bytes it is 2 + 2 + 2 + 1 + 2 + 8195 + 2 = 8206.
     */
    private void autoFilter(String in){
        //f（2 byte）+ s（2 byte）+ l（2 byte）+ d（1 byte）+ c（2 byte）
        //+ body( ? byte），tail（2 byte）
        int len_ = flag.length + seq.length + 2 + devId.length + cmdId.length + com.elmeno.uhf.lib.HexUtil.hex2byte(in).length + 2;
        seq = HexUtil.intTo2Bytes(HexUtil.bytes2int(seq) + 1);
        len = HexUtil.intTo2Bytes(len_);
    }

    // Fills date (century, year, month, day) and time (hour, minute, second, 0) with the current local time.
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void time(byte[] date,byte[] time){
        if (HexUtil.isArrayEmpty(date)||HexUtil.isArrayEmpty(time)||date.length<4||time.length<4) return;
        LocalDateTime dateTime = LocalDateTime.now();
        int year = dateTime.getYear();
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHour();
        int minute = dateTime.getMinute();
        int second = dateTime.getSecond();
        System.out.println(String.format("y:%d,m:%d,d:%d,h:%d,M:%d,s:%d",year,month,day,hour,minute,second));
        // Assumes a four-digit year: the first two digits become date[0] and the last two date[1],
        // each stored as its decimal value.
        String year_string = "" + year;
        String year_h = year_string.substring(0, 2);
        String year_l = year_string.substring(2, 4);

        date[0] = HexUtil.intToByte(Integer.parseInt(year_h));
        date[1] = HexUtil.intToByte(Integer.parseInt(year_l));
        date[2] = HexUtil.intToByte(month);
        date[3] = HexUtil.intToByte(day);

        time[0] = HexUtil.intToByte(hour);
        time[1] = HexUtil.intToByte(minute);
        time[2] = HexUtil.intToByte(second);
        time[3] = HexUtil.intToByte(0);
    }
    /**
     * Runtime retention is needed because createBodyCMD reads the value by reflection; each value
     * is the field's zero-based position in the body.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Order{
        int value();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createBodyCMD() throws IOException, IllegalAccessException {
        // Reads the whole file on every frame, so mFileContent, mFileSum and mFileSize match the
        // current path before sum and size are copied into the body.
        loadFileContent();
        getFileSize();

        String clsName = getClass().getSimpleName();
        // Only these three frame types get date, time, sum or size filled. The match is by simple
        // class name, so a subclass of them with its own name skips this step. EndFrame has no
        // date or time field, so both stay empty and time() returns without change.
        if (RequestFrame.class.getSimpleName().equals(clsName) ||
                StartFrame.class.getSimpleName().equals(clsName) ||
                EndFrame.class.getSimpleName().equals(clsName)){

            // getDeclaredFields sees only the concrete class's own fields, never the inherited
            // header fields.
            Field[] bodyF = getClass().getDeclaredFields();

            byte[] date = new byte[]{};
            byte[] time = new byte[]{};

            for (int i = 0; bodyF!=null&&i<bodyF.length; i++) {
                if (bodyF[i].getName().equals("date")){
                    bodyF[i].setAccessible(true);
                    date = (byte[]) bodyF[i].get(this);
                }
                if (bodyF[i].getName().equals("time")){
                    bodyF[i].setAccessible(true);
                    time = (byte[]) bodyF[i].get(this);
                }
                if (bodyF[i].getName().equals("sum")){
                    bodyF[i].setAccessible(true);
                    bodyF[i].set(this,mFileSum);
                }
                if (bodyF[i].getName().equals("size")){
                    bodyF[i].setAccessible(true);
                    bodyF[i].set(this,HexUtil.intTo4Bytes(mFileSize));
                }
            }
            // Fills the date and time arrays in place, so the fields change without being
            // reassigned.
            time(date,time);
        }
        // 获取fields
        Field[] bodyFields = this.getClass().getDeclaredFields();
        int len = bodyFields==null?0:bodyFields.length;
        // Sized by all declared fields, but only the first c slots are joined below. The Order
        // values of the byte[] fields must therefore run from 0 to c-1 without gaps or repeats; a
        // repeat overwrites a slot and leaves a later slot as its zero-length default.
        byte[][] orderFields = new byte[len][0];
        String LOG = String.format("bodyF len : %s,orderFields size is : %s",
                bodyFields==null?"null":bodyFields.length,
                orderFields==null?"null":orderFields.length);
        int c = 0;
        String pfLog = "";
        for (int i = 0; bodyFields!=null&&i < bodyFields.length; i++) {
            Class type = bodyFields[i].getType();
            if (byte[].class.equals(type)){
                // AckFrame's ackSrc is left out of the body here, and of the sum in createTail.
                if (AckFrame.class.getSimpleName().equals(this.getClass().getSimpleName())
                        && "ackSrc".equals(bodyFields[i].getName())) continue;
                // Every byte[] field outside that exception needs an Order annotation; without one
                // getAnnotation returns null and this line throws.
                int value = bodyFields[i].getAnnotation(Order.class).value();
                String name = bodyFields[i].getName();
                bodyFields[i].setAccessible(true);
                byte[] value1 = (byte[]) bodyFields[i].get(this);
                // The data field is passed with true and every other field with false, so the
                // firmware chunk goes through reverseByteOrder differently from the small fields.
                byte[] reValue = HexUtil.reverseByteOrder(value1,"data".equals(name));
                orderFields[value] = reValue;
                c++;
                pfLog = pfLog + name + ":" + HexUtil.bytes2HexString(value1)+" idx "+value;
            }
        }
        String linked = "";
        for (int o=0;o<c;o++) {
            linked = linked + HexUtil.bytes2HexString(orderFields[o]);
        }

        return linked;
    }

    /**
     * The tail is the 16-bit header sum from addBytes plus the unsigned sum of every byte[] body
     * field of the concrete class (ackSrc excluded for AckFrame). The total is converted by
     * intTo2Bytes and passed through reverseByteOrder. Body bytes are summed from the raw field
     * values, before the per-field reordering that createBodyCMD applies.
     */
    public byte[] createTail() throws IllegalAccessException {
        //f（2 byte）+ s（2 byte）+ l（2 byte）+ d（1 byte）+ c（2 byte）+ body( ? byte），tail（2 byte）
        String flag_ = HexUtil.bytes2HexString(flag);
        String seq_ = HexUtil.bytes2HexString(seq);
        String len_ = HexUtil.bytes2HexString(len);
        String devId_ = HexUtil.bytes2HexString(devId);
        String cmdId_ = HexUtil.bytes2HexString(cmdId);
        String log = "f:" + flag_
                +",s:"+ seq_
                +",l:"+ len_
                +",d:"+ devId_
                +",c:"+ cmdId_;
        //f（2 byte）+ s（2 byte）+ l（2 byte）+ d（1 byte）+ c（2 byte）
        byte[] tailRule = addBytes(flag, seq, len, devId, cmdId);
        //body( ? byte)
        Field[] bodyFields = this.getClass().getDeclaredFields();
        String bodyF = "";

        int bodSum = 0;
        for (int i = 0; i < bodyFields.length; i++) {
            Class type = bodyFields[i].getType();
            if (byte[].class.equals(type)){
                if (AckFrame.class.getSimpleName().equals(this.getClass().getSimpleName())
                        && "ackSrc".equals(bodyFields[i].getName())) continue;
                String name = bodyFields[i].getName();
                bodyF = bodyF + bodyFields[i].getName() + ",";
                bodyFields[i].setAccessible(true);
                byte[] bodyValue = (byte[]) bodyFields[i].get(this);
                for (int j = 0; j < bodyValue.length; j++){
                    int t = bodyValue[j] & 0xff;
                    bodSum += t;
                }
            }
        }
        String bodyS = HexUtil.bytes2HexString(tailRule);
        String bodySum = HexUtil.bytes2HexString(HexUtil.intTo2Bytes(bodSum));
        String log1 = "h:" + bodyS
                +",s:"+ bodySum;
        return HexUtil.reverseByteOrder(HexUtil.intTo2Bytes(HexUtil.bytes2int(tailRule)+bodSum));
    }

    /**
     * The order matters: the body is built first so its byte count is known, autoFilter then sets
     * seq and len, and only then can the tail cover them. Each call advances the shared seq once;
     * createTail runs twice but changes no state, so both calls give the same bytes.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] creteCMD() throws IOException, IllegalAccessException {

        System.out.println("----------" + this.getClass().getSimpleName() + "----------------");
        String bodyCMD = createBodyCMD();
        autoFilter(bodyCMD);
        String f = HexUtil.bytes2HexString(flag);
        String s = HexUtil.bytes2HexString(seq);
        String l = HexUtil.bytes2HexString(len);
        String d = HexUtil.bytes2HexString(devId);
        String c = HexUtil.bytes2HexString(cmdId);
        byte[] tailBytes = createTail();
        String t = HexUtil.bytes2HexString(tailBytes);

        String log = "flag:" + f
                +",seq:"+ s
                +",len:"+ l
                +",devId:"+ d
                +",cmdId:"+ c
                +",cmdBody:"+ bodyCMD
                + ",tail:" + t;

        //f（2 byte）+ s（2 byte）+ l（2 byte）+ d（1 byte）+ c（2 byte）
        return com.elmeno.uhf.lib.HexUtil.hex2byte(
                HexUtil.bytes2HexString(HexUtil.reverseByteOrder(flag))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(seq))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(len))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(devId))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(cmdId))
                + bodyCMD + HexUtil.bytes2HexString(createTail()));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public long getFileSize() throws IOException {
        Path p = Paths.get(mFilePath);
        long size = Files.size(p);
        // Narrowed to int, so sizes of 2^31 bytes or more do not fit and wrap.
        mFileSize = (int) size;
        return size;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void loadFileContent() throws IOException {
        byte[] file_ = Files.readAllBytes(Paths.get(mFilePath));

        String fileLen = file_==null?"null":"" + file_.length;
        String log = "fileLen:"+ fileLen;
        String fileContent = HexUtil.bytes2HexString(file_);
        String fLog = "fContent:"+ fileContent;
        mFileContent = file_;
        mFileSum = HexUtil.addItemTo4Bytes(new byte[][]{file_});
    }

    /**
     * Sets the static path, so it applies to every frame instance; it must be set before the first
     * creteCMD, since createBodyCMD reads the file straight away.
     */
    public void setFilePath(String path){
        mFilePath = path;
    }

    /**
     * Broadcast request frame: date and time are filled when it is built, sum and size come from
     * the file, and magic holds OTA_MG_START.
     */
    public static class RequestFrame extends FwBean{
        @Order(0)
        public byte[] date;
        @Order(1)
        public byte[] time;
        @Order(2)
        public byte[] sum;
        @Order(3)
        public byte[] size;
        @Order(4)
        public byte[] magic = OTA_MG_START;

        public RequestFrame() {
            this.date = new byte[4];
            this.time = new byte[4];

            this.devId = Dev_ID_Sender;
            this.cmdId = CMD_ID_CAST_FW_UPD;
        }
    }
    //------------------------------Sender------------------------------
    public static class Sender extends FwBean{

        /**
         * Every Sender subclass shares the request command id and the sender device id.
         */
        public Sender() {
            cmdId = CMD_ID_REQ_FW_UPD;
            devId = Dev_ID_Sender;
        }
    }

    //------------------------------Answerer------------------------------
    public static class Answerer extends FwBean{
        /**
         * Sets only the reply command id, leaving devId unset.
         */
        public Answerer() {
            cmdId = CMD_ID_RES_FW_UPD;
        }
    }
    /**
     * Opens the transfer with the start command byte, followed by the same date, time, sum, size
     * and magic layout as RequestFrame, but under the request command id set by Sender.
     */
    public static class StartFrame extends Sender{
        @Order(0)
        private final byte[] cmd = CMD_START;
        @Order(1)
        public byte[] date;
        @Order(2)
        public byte[] time;

        @Order(3)
        public byte[] sum;
        @Order(4)
        public byte[] size;
        @Order(5)
        public byte[] magic;

        {
            date = new byte[4];
            time = new byte[4];
            magic = OTA_MG_START;
        }
    }

    /**
     * Closes the transfer with only the end command byte and the file size, which createBodyCMD
     * fills.
     */
    public static class EndFrame extends Sender{
        @Order(0)
        private final byte[] cmd = CMD_END;
        @Order(1)
        private byte[] size;
    }

    public static class DataFrame extends Sender{
        @Order(0)
        private final byte[] cmd = CMD_DATA;
        @Order(1)
        private byte[] dataSeq;
        {
            dataSeq = new byte[]{0,0};
        }
        @Order(2)
        private byte[] data;
        {
            data = new byte[MAX_FW_DATA];
        }
        int offset = 0;
        /**
         * Read when the frame is constructed, so mFileContent must already be loaded; offset and
         * bytesLeft track how much of the file earlier calls on this instance have sent.
         */
        int bytesLeft = mFileContent.length;

        public DataFrame() {
            super();;
        }

        /**
         * Copies the next min(bytesLeft, 8192) bytes. A 20000-byte file gives chunks of 8192, 8192
         * and 3616, the last padded with zeros because data is a fresh 8192-byte array. One more
         * call after that copies nothing and rewinds to the file start, so that frame carries only
         * zeros.
         */
        private void copyFileContent2DataField(){
            if (bytesLeft>0){
                int max_size = Math.min(bytesLeft,data.length);
                System.arraycopy(mFileContent,offset,data,0,max_size);
                offset+=max_size;
                bytesLeft = bytesLeft - max_size;
            }else{
                offset=0;
                bytesLeft = mFileContent.length;
            }
        }
        private void resetDataValue(){
            this.data = new byte[MAX_FW_DATA];
        }

        /**
         * dataSeq is raised after the frame is built, so the first chunk goes out with dataSeq 0
         * and the next with 1. data is then replaced by a zeroed array for the next chunk.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public byte[] creteCMD() throws IOException, IllegalAccessException {
            copyFileContent2DataField();
            byte[] CMD = super.creteCMD();
            dataSeq = HexUtil.intTo2Bytes(HexUtil.bytes2int(dataSeq)+1);
            resetDataValue();
            return CMD;
        }
        /**
         * After the creteCMD that sends the final chunk, this returns false.
         */
        public boolean isFileLeft(){
            return bytesLeft >0;
        }
    }

    /**
     * Non-static inner class, so creating one needs an enclosing FwBean instance; its four fields
     * total 19 bytes, but ackSrc is skipped in body building and in the tail sum.
     */
    public class AckFrame extends Answerer{
        @Order(0)
        private byte[] cmd;
        @Order(1)
        private byte[] result;
        @Order(2)
        private byte[] dataSeq;
        @Order(3)
        private byte[] ackSrc;
        {
            cmd = new byte[1];
            result = new byte[1];
            dataSeq = new byte[2];
            ackSrc = new byte[15];
        }

        public AckFrame() {
            super();
        }

        /**
         * Success only when the single result byte equals 1.
         */
        public boolean isSuccess(){
            int rst = HexUtil.bytes2int(result);
            return rst == 0x01;
        }

    }

}
