package com.daltavel.api.cls;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;

import standin.TagField;

/**
 * Stand-in for the SLR reader class of the iData V1 vendor jar (no registry serves it): the members
 * its callers use, and the reader device of the iData V1 path. InitReader_Notype opens a simulated
 * module whose tag field is read from the text file named by the system property uhf.tags.file,
 * one tag per line: EPC,TID,user memory,RSSI (hex, hex, hex, dBm; the last three may be left
 * empty, RSSI then being -60; '#' starts a comment). Without the property the field is empty.
 *
 * The simulated tags keep Gen2 memory: bank 0 the kill and access passwords, bank 1 CRC, PC and
 * EPC, bank 2 the TID, bank 3 the user memory, each as long as the file gives it. Reads and writes
 * take word addresses; a filter (MTR_PARAM_TAG_FILTER) takes a bit address and a bit length in its
 * bank. Tag operations act on the first tag that the filter lets through. Writes change the tags
 * until the reader is opened again.
 */
public class Reader {
    public static final String TAGS_FILE_PROPERTY = TagField.PROPERTY;
    private static final String TAG = "Reader";
    private static final int DEFAULT_RSSI = -60;

    /** Values are the reader's error codes. */
    public enum READER_ERR {
        MT_OK_ERR(0), MT_CMD_FAILED_ERR(3), MT_UNKNOWN_READER_TYPE(0x11), MT_OTHER_ERR(0x14);

        private final int value;

        READER_ERR(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Mtr_Param {
        MTR_PARAM_POTL_GEN2_SESSION, MTR_PARAM_POTL_GEN2_Q, MTR_PARAM_POTL_GEN2_TAGENCODING,
        MTR_PARAM_POTL_GEN2_MAXEPCLEN, MTR_PARAM_RF_ANTPOWER, MTR_PARAM_RF_MAXPOWER,
        MTR_PARAM_RF_MINPOWER, MTR_PARAM_TAG_FILTER, MTR_PARAM_TAG_EMBEDEDDATA,
        MTR_PARAM_READER_CONN_ANTS, MTR_PARAM_READER_AVAILABLE_ANTPORTS, MTR_PARAM_READER_IS_CHK_ANT,
        MTR_PARAM_READER_IP, MTR_PARAM_FREQUENCY_REGION, MTR_PARAM_FREQUENCY_HOPTABLE,
        MTR_PARAM_POTL_GEN2_BLF, MTR_PARAM_POTL_GEN2_WRITEMODE, MTR_PARAM_POTL_GEN2_TARGET,
        MTR_PARAM_TAGDATA_UNIQUEBYANT, MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA,
        MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, MTR_PARAM_RF_HOPTIME, MTR_PARAM_RF_LBT_ENABLE,
        MTR_PARAM_POTL_ISO180006B_BLF, MTR_PARAM_POTL_GEN2_TARI, MTR_PARAM_TAG_SEARCH_MODE,
        MTR_PARAM_READER_VERSION, MTR_PARAM_RF_TEMPERATURE, MTR_PARAM_CUSTOM, MTR_PARAM_TAG_INVPOTL
    }

    /** Values are the reader's region codes. */
    public enum Region_Conf {
        RG_NONE(0), RG_NA(1), RG_EU(2), RG_KR(3), RG_PRC(6), RG_EU2(7), RG_EU3(8), RG_PRC2(10), RG_OPEN(255);

        private final int value;

        Region_Conf(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Values are the reader's protocol codes. */
    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0), SL_TAG_PROTOCOL_ISO180006B(3), SL_TAG_PROTOCOL_GEN2(5),
        SL_TAG_PROTOCOL_ISO180006B_UCODE(6), SL_TAG_PROTOCOL_IPX64(7), SL_TAG_PROTOCOL_IPX256(8);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static SL_TagProtocol valueOf(int value) {
            for (SL_TagProtocol protocol : values()) {
                if (protocol.value == value) {
                    return protocol;
                }
            }
            return SL_TAG_PROTOCOL_NONE;
        }
    }

    /** Values are bit flags: kill password, access password, banks 1 to 3. */
    public enum Lock_Obj {
        LOCK_OBJECT_KILL_PASSWORD(1), LOCK_OBJECT_ACCESS_PASSWD(2), LOCK_OBJECT_BANK1(4),
        LOCK_OBJECT_BANK2(8), LOCK_OBJECT_BANK3(16);

        private final int value;

        Lock_Obj(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Value 1 locks the object, 0 unlocks it. */
    public enum Lock_Type {
        KILL_PASSWORD_LOCK(1), KILL_PASSWORD_UNLOCK(0), ACCESS_PASSWD_LOCK(1), ACCESS_PASSWD_UNLOCK(0),
        BANK1_LOCK(1), BANK1_UNLOCK(0), BANK2_LOCK(1), BANK2_UNLOCK(0), BANK3_LOCK(1), BANK3_UNLOCK(0);

        private final int value;

        Lock_Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum IT_MODE {
        IT_MODE_CT, IT_MODE_E7CT
    }

    public enum Module_Type {
        SLR5100
    }

    public class TAGINFO {
        public byte[] EpcId;
        public byte[] EmbededData = new byte[0];
        public short EmbededDatalen;
        public int RSSI;
        public byte AntennaID;
        public int Frequency;
        public int TimeStamp;
        public byte[] Res = new byte[2];
        public short Epclen;
        public byte[] PC = new byte[2];
        public byte[] CRC = new byte[2];
        public int Phase;
        public SL_TagProtocol protocol = SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
        public int ReadCnt;
    }

    public class ConnAnts_ST {
        public int antcnt;
        public int[] connectedants = new int[16];
    }

    public class Reader_Ip {
        public byte[] ip = new byte[4];
        public byte[] mask = new byte[4];
        public byte[] gateway = new byte[4];
    }

    public class Inv_Potl {
        public SL_TagProtocol potl;
        public int weight;
    }

    public class Inv_Potls_ST {
        public int potlcnt;
        public Inv_Potl[] potls;
    }

    public class TagFilter_ST {
        public int bank;
        public int startaddr;
        public int isInvert;
        public byte[] fdata;
        public int flen;
    }

    public class ReaderVersion {
        public String softwareVer;
        public String hardwareVer;
    }

    public class HoptableData_ST {
        public int lenhtb;
        public int[] htb;
    }

    public class AntPower {
        public int antid;
        public short readPower;
        public short writePower;
    }

    public class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public class EmbededData_ST {
        public byte[] accesspwd;
        public int bank;
        public int startaddr;
        public int bytecnt;
    }

    public class CustomParam_ST {
        public String ParamName;
        public byte[] ParamVal;
    }

    public class HardwareDetails {
        public Module_Type module;
    }

    /** One tag of the simulated field. */
    private static final class SimTag {
        final byte[] passwords = new byte[8];
        byte[] epc;
        byte[] tid;
        byte[] user;
        int rssi;
        int locks;

        byte[] bank(int bank) {
            switch (bank) {
                case 0:
                    return passwords;
                case 1:
                    return TagField.bytes(TagField.epcBank(TagField.hex(epc)));
                case 2:
                    return tid;
                case 3:
                    return user;
                default:
                    return null;
            }
        }
    }

    private final List<SimTag> field = new ArrayList<>();
    private final EnumMap<Mtr_Param, Object> params = new EnumMap<>(Mtr_Param.class);
    private final List<ReadListener> readListeners = new ArrayList<>();
    private final LinkedList<SimTag> asyncTags = new LinkedList<>();
    private final LinkedList<SimTag> rawTags = new LinkedList<>();
    private volatile boolean opened;
    private volatile Thread inventory;
    private String lastError = "";

    public READER_ERR InitReader_Notype(String port, int antennas) {
        CloseReader();
        field.clear();
        String path = System.getProperty(TAGS_FILE_PROPERTY);
        if (path != null && !path.isEmpty()) {
            try (BufferedReader in = new BufferedReader(new FileReader(path))) {
                for (String line; (line = in.readLine()) != null; ) {
                    SimTag tag = parseTag(line);
                    if (tag != null) {
                        field.add(tag);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                return fail("tags file " + path + ": " + e.getMessage());
            }
        }
        Log.i(TAG, "opened " + port + " with " + field.size() + " tags");
        opened = true;
        return READER_ERR.MT_OK_ERR;
    }

    public void CloseReader() {
        stopInventory();
        opened = false;
    }

    public void addReadListener(ReadListener listener) {
        readListeners.add(listener);
    }

    /** The simulated module raises no read exceptions, so the listener is never called. */
    public void addReadExceptionListener(ReadExceptionListener listener) {
    }

    public void GetLastDetailError(ErrInfo info) {
        info.derrcode = lastError.isEmpty() ? 0 : READER_ERR.MT_CMD_FAILED_ERR.ordinal();
        info.errstr = lastError;
    }

    public READER_ERR GetHardwareDetails(HardwareDetails details) {
        if (!opened) {
            return fail("reader not open");
        }
        details.module = Module_Type.SLR5100;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ParamSet(Mtr_Param key, Object value) {
        if (!opened) {
            return fail("reader not open");
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value instanceof int[] ? ((int[]) value).clone() : value);
        }
        return READER_ERR.MT_OK_ERR;
    }

    /** Gives back what ParamSet stored; a parameter never set fails. */
    public READER_ERR ParamGet(Mtr_Param key, Object out) {
        Object value = params.get(key);
        if (!opened || value == null) {
            return fail("parameter " + key + " not set");
        }
        if (out instanceof int[] && value instanceof int[]) {
            ((int[]) out)[0] = ((int[]) value)[0];
        } else if (out instanceof Region_Conf[] && value instanceof Region_Conf) {
            ((Region_Conf[]) out)[0] = (Region_Conf) value;
        } else if (out instanceof AntPowerConf && value instanceof AntPowerConf) {
            ((AntPowerConf) out).antcnt = ((AntPowerConf) value).antcnt;
            ((AntPowerConf) out).Powers = ((AntPowerConf) value).Powers.clone();
        } else if (out instanceof HoptableData_ST && value instanceof HoptableData_ST) {
            ((HoptableData_ST) out).lenhtb = ((HoptableData_ST) value).lenhtb;
            ((HoptableData_ST) out).htb = ((HoptableData_ST) value).htb.clone();
        } else {
            return fail("parameter " + key + " can't be read");
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetTagData(int ant, char bank, int address, int words, byte[] data, byte[] accessPwd, short timeout) {
        SimTag tag = selectedTag();
        if (tag == null) {
            return fail("no tag");
        }
        byte[] memory = tag.bank(bank);
        // A read passes the same lock check as a write here, so a locked EPC, TID or user bank
        // refuses a read without the access password. On Gen2 tags, locking those three banks only
        // blocks writes, and only the password bank can become unreadable.
        if (memory == null || (address + words) * 2 > memory.length || !unlocked(tag, bank, accessPwd)) {
            return fail("read refused");
        }
        System.arraycopy(memory, address * 2, data, 0, words * 2);
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR WriteTagData(int ant, char bank, int address, byte[] data, int length, byte[] accessPwd, short timeout) {
        SimTag tag = selectedTag();
        if (tag == null || !unlocked(tag, bank, accessPwd) || length % 2 != 0) {
            return fail("write refused");
        }
        byte[] memory = tag.bank(bank);
        int end = address * 2 + length;
        if (bank == 1 && end <= 66) {
            memory = Arrays.copyOf(memory, Math.max(memory.length, end));
        }
        if (memory == null || end > memory.length) {
            return fail("write past the end of bank " + (int) bank);
        }
        System.arraycopy(data, 0, memory, address * 2, length);
        if (bank == 1) {
            // A written PC word sets the EPC length; the CRC word is always computed anew.
            int epcBytes = address < 2 ? ((memory[2] & 0xFF) >> 3) * 2 : memory.length - 4;
            tag.epc = Arrays.copyOfRange(memory, 4, 4 + Math.min(epcBytes, memory.length - 4));
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR WriteTagEpcEx(int ant, byte[] epc, int length, byte[] accessPwd, short timeout) {
        SimTag tag = selectedTag();
        if (tag == null || !unlocked(tag, 1, accessPwd) || length % 2 != 0 || length > 62) {
            return fail("EPC write refused");
        }
        tag.epc = Arrays.copyOf(epc, length);
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR LockTag(int ant, byte lockObject, short lockType, byte[] accessPwd, short timeout) {
        SimTag tag = selectedTag();
        if (tag == null || !Arrays.equals(accessPwd, Arrays.copyOfRange(tag.passwords, 4, 8))) {
            return fail("lock refused");
        }
        tag.locks = lockType == 1 ? tag.locks | lockObject : tag.locks & ~lockObject;
        return READER_ERR.MT_OK_ERR;
    }

    /** As in Gen2, a tag whose kill password is zero can't be killed. */
    public READER_ERR KillTag(int ant, byte[] killPwd, short timeout) {
        SimTag tag = selectedTag();
        byte[] tagKillPwd = tag == null ? null : Arrays.copyOf(tag.passwords, 4);
        if (tag == null || Arrays.equals(tagKillPwd, new byte[4]) || !Arrays.equals(killPwd, tagKillPwd)) {
            return fail("kill refused");
        }
        synchronized (field) {
            field.remove(tag);
        }
        return READER_ERR.MT_OK_ERR;
    }

    /** Reports every round to the read listeners until StopReading. */
    public READER_ERR StartReading(int[] ants, int antCount, BackReadOption option) {
        final long round = Math.max(10, option.ReadDuration + option.ReadInterval);
        return startInventory(new Runnable() {
            @Override
            public void run() {
                TAGINFO[] tags = toInfos(inventoryRound());
                if (tags.length > 0) {
                    for (ReadListener listener : readListeners) {
                        listener.tagRead(Reader.this, tags);
                    }
                }
                pause(round);
            }
        });
    }

    public READER_ERR StopReading() {
        return stopInventory();
    }

    /** Keeps each tag seen once in the module's buffer until AsyncGetNextTag takes it. */
    public READER_ERR AsyncStartReading(int[] ants, int antCount, int option) {
        synchronized (asyncTags) {
            asyncTags.clear();
        }
        return startInventory(new Runnable() {
            @Override
            public void run() {
                List<SimTag> seen = inventoryRound();
                synchronized (asyncTags) {
                    for (SimTag tag : seen) {
                        if (!asyncTags.contains(tag)) {
                            asyncTags.add(tag);
                        }
                    }
                }
                pause(50);
            }
        });
    }

    public READER_ERR AsyncStartReading_IT(IT_MODE mode, int[] ants, int antCount, int option) {
        return AsyncStartReading(ants, antCount, option);
    }

    public READER_ERR AsyncStopReading() {
        return stopInventory();
    }

    public READER_ERR AsyncStopReading_IT() {
        return stopInventory();
    }

    /** A module answers over the serial line in a few milliseconds, so a poll takes that long. */
    public READER_ERR AsyncGetTagCount(int[] count) {
        pause(5);
        synchronized (asyncTags) {
            count[0] = asyncTags.size();
        }
        return opened ? READER_ERR.MT_OK_ERR : fail("reader not open");
    }

    public READER_ERR AsyncGetNextTag(TAGINFO info) {
        SimTag tag;
        synchronized (asyncTags) {
            tag = asyncTags.poll();
        }
        return tag == null ? fail("no tag") : fill(info, tag);
    }

    /** One inventory round of the given length; GetNextTag then hands out what it found. */
    public READER_ERR TagInventory_Raw(int[] ants, int antCount, short timeout, int[] count) {
        if (!opened) {
            return fail("reader not open");
        }
        pause(timeout);
        List<SimTag> seen = inventoryRound();
        synchronized (rawTags) {
            rawTags.clear();
            rawTags.addAll(seen);
        }
        count[0] = seen.size();
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetNextTag(TAGINFO info) {
        SimTag tag;
        synchronized (rawTags) {
            tag = rawTags.poll();
        }
        return tag == null ? fail("no tag") : fill(info, tag);
    }

    /** Reads len hex digits of text into bytes; a missing last digit counts as 0. */
    public void Str2Hex(String text, int len, byte[] out) {
        for (int i = 0; i < len / 2 && i < out.length; i++) {
            out[i] = (byte) (hexDigit(text, i * 2) << 4 | hexDigit(text, i * 2 + 1));
        }
    }

    public void Hex2Str(byte[] data, int len, char[] out) {
        String hex = bytes_Hexstr(Arrays.copyOf(data, len));
        hex.getChars(0, hex.length(), out, 0);
    }

    public static String bytes_Hexstr(byte[] data) {
        return TagField.hex(data);
    }

    /** No module's loader answers on the port, so a load fails, as R2000Command's does. */
    public static READER_ERR FirmwareLoadFromSerialPort(String port, String firmwarePath) {
        return READER_ERR.MT_CMD_FAILED_ERR;
    }

    private READER_ERR fail(String reason) {
        lastError = reason;
        return READER_ERR.MT_CMD_FAILED_ERR;
    }

    private READER_ERR startInventory(final Runnable round) {
        if (!opened || inventory != null) {
            return fail("can't start reading");
        }
        Thread thread = new Thread("reader-inventory") {
            @Override
            public void run() {
                while (inventory == this) {
                    round.run();
                }
            }
        };
        inventory = thread;
        thread.start();
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR stopInventory() {
        Thread thread = inventory;
        inventory = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return READER_ERR.MT_OK_ERR;
    }

    private List<SimTag> inventoryRound() {
        List<SimTag> seen = new ArrayList<>();
        synchronized (field) {
            for (SimTag tag : field) {
                if (passesFilter(tag)) {
                    seen.add(tag);
                }
            }
        }
        return seen;
    }

    private TAGINFO[] toInfos(List<SimTag> tags) {
        TAGINFO[] infos = new TAGINFO[tags.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new TAGINFO();
            fill(infos[i], tags.get(i));
        }
        return infos;
    }

    private READER_ERR fill(TAGINFO info, SimTag tag) {
        info.EpcId = tag.epc.clone();
        info.RSSI = tag.rssi;
        Object embedded = params.get(Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA);
        byte[] memory = embedded instanceof EmbededData_ST ? tag.bank(((EmbededData_ST) embedded).bank) : null;
        if (memory != null) {
            EmbededData_ST e = (EmbededData_ST) embedded;
            int from = Math.min(e.startaddr * 2, memory.length);
            info.EmbededData = Arrays.copyOfRange(memory, from, Math.min(from + e.bytecnt, memory.length));
        }
        info.EmbededDatalen = (short) info.EmbededData.length;
        return READER_ERR.MT_OK_ERR;
    }

    private SimTag selectedTag() {
        if (!opened) {
            return null;
        }
        List<SimTag> seen = inventoryRound();
        return seen.isEmpty() ? null : seen.get(0);
    }

    private boolean passesFilter(SimTag tag) {
        Object value = params.get(Mtr_Param.MTR_PARAM_TAG_FILTER);
        if (!(value instanceof TagFilter_ST)) {
            return true;
        }
        TagFilter_ST filter = (TagFilter_ST) value;
        byte[] memory = tag.bank(filter.bank);
        boolean match = memory != null && filter.startaddr + filter.flen <= memory.length * 8;
        for (int bit = 0; match && bit < filter.flen; bit++) {
            match = bitAt(memory, filter.startaddr + bit) == bitAt(filter.fdata, bit);
        }
        return match != (filter.isInvert != 0);
    }

    /** Locked banks (bank 0: either password) need the tag's access password. */
    private static boolean unlocked(SimTag tag, int bank, byte[] accessPwd) {
        int lockBits = bank == 0 ? 3 : 1 << (bank + 1);
        return (tag.locks & lockBits) == 0 || Arrays.equals(accessPwd, Arrays.copyOfRange(tag.passwords, 4, 8));
    }

    private static SimTag parseTag(String line) {
        String text = line.replaceAll("#.*", "").trim();
        if (text.isEmpty()) {
            return null;
        }
        String[] fields = text.split("\\s*,\\s*", -1);
        SimTag tag = new SimTag();
        tag.epc = hexBytes(fields[0]);
        tag.tid = hexBytes(fields.length > 1 ? fields[1] : "");
        tag.user = hexBytes(fields.length > 2 ? fields[2] : "");
        tag.rssi = fields.length > 3 && !fields[3].isEmpty() ? Integer.parseInt(fields[3]) : DEFAULT_RSSI;
        if (tag.epc.length == 0 || tag.epc.length % 2 != 0 || tag.epc.length > 62) {
            throw new IllegalArgumentException("bad EPC in line: " + line);
        }
        return tag;
    }

    private static byte[] hexBytes(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new IllegalArgumentException("not hex bytes: " + hex);
        }
        return TagField.bytes(hex);
    }

    private static int bitAt(byte[] data, int bit) {
        return (data[bit / 8] >> (7 - bit % 8)) & 1;
    }

    private static int hexDigit(String text, int index) {
        return index < text.length() ? Character.digit(text.charAt(index), 16) & 0xF : 0;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
