/*
 * Translates values between the application's UHF reader types and the codes used by the Newland
 * and URF520 reader layers and the serial-port tag bean. Nested classes group static conversions:
 * switch statements for small fixed sets, ordinal scans over URF520CMDs enums, and lookup tables.
 * The tables are built once in static initializers and reversed with mapInvert for the other
 * direction. Unknown inputs fall back to a per-method default value, to -1 or to null, so callers
 * must check for those results. TagInfos and Bean build TagInfo objects from inventory results,
 * and TagMapper.Lock packs lock requests into a three-byte mask.
 */
package com.elmeno.uhf.lib.adapters.newland;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.HexUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Mapper {
    /**
     * Returns the mapped value, or the fallback when the key is absent; a key mapped to null is
     * treated as absent too, since both make get return null.
     */
    private static <K, T> T getMapValue(Map<K, T> t, K key, T value) {
        if (null == t.get(key))
            return value;
        else
            return t.get(key);
    }

    /**
     * Builds the reverse table by swapping each key and value. If two keys shared a value, only
     * one would survive, chosen by HashMap iteration order. Every forward table in this class has
     * distinct values, so nothing is lost.
     */
    private static <K, T> Map<T, K> mapInvert(Map<K, T> map) {
        HashMap<T, K> mapInverted = new HashMap<>();
        for (K k : map.keySet()) {
            mapInverted.put(map.get(k), k);
        }
        return mapInverted;
    }

    static public class Region {
        /**
         * Converts a Region_Conf value to a numeric region code; any Region_Conf constant without
         * a case leaves the initial 0. RG_PRC and RG_PRC2 both give 10.
         */
        public static int map(int nl) {
            int region = 0;
            switch (UHFReader.Region_Conf.valueOf(nl)) {
                case RG_EU3:
                    region = 7;
                    break;
                case RG_JP:
                    region = 25;
                    break;
                case RG_MALAYSIA:
                    region = 9;
                    break;
                case RG_PRC:
                case RG_PRC2:
                    region = 10;
                    break;
                case RG_NA:
                    region = 0;
                    break;
                case RG_OPEN:
                    region = -1;
                    break;
            }
            return region;
        }

        /**
         * Reverses Region.map for the byte codes -1, 0, 7, 9, 10 and 25, and any other byte falls
         * back to RG_NA. Because 10 comes back as RG_PRC, a region set as RG_PRC2 reads back as
         * RG_PRC.
         */
        public static int mapInvert(byte b) {
            int nl = 0;
            switch (b) {
                case -1:
                    nl = UHFReader.Region_Conf.RG_OPEN.value();
                    break;
                case 0:
                    nl = UHFReader.Region_Conf.RG_NA.value();
                    break;
                case 7:
                    nl = UHFReader.Region_Conf.RG_EU3.value();
                    break;
                case 9:
                    nl = UHFReader.Region_Conf.RG_MALAYSIA.value();
                    break;
                case 10:
                    nl = UHFReader.Region_Conf.RG_PRC.value();
                    break;
                case 25:
                    nl = UHFReader.Region_Conf.RG_JP.value();
                    break;
                default:
                    nl = UHFReader.Region_Conf.RG_NA.value();
            }
            return nl;
        }
    }

    public static class RegionHopTable {

        /**
         * Picks the frequency table from NLArgUrmDefines for a Region_Conf value; unmatched
         * values, including RG_JP, fall back to the FCC table. The returned array is the static
         * field itself, so a caller that changes its contents changes it for every later caller.
         */
        public static int[] map(int nl) {
            if (nl == UHFReader.Region_Conf.RG_NA.value()) {
                return NLArgUrmDefines.DEF_FREQS_FCC;
            } else if (nl == UHFReader.Region_Conf.RG_EU3.value()) {
                return NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
            } else if (nl == UHFReader.Region_Conf.RG_PRC.value() || nl == UHFReader.Region_Conf.RG_PRC2.value()) {
                return NLArgUrmDefines.DEF_FREQS_CHINA;
            } else if (nl == UHFReader.Region_Conf.RG_MALAYSIA.value()) {
                return NLArgUrmDefines.DEF_FREQS_MYS;
            } else if (nl == UHFReader.Region_Conf.RG_OPEN.value()) {
                return NLArgUrmDefines.DEF_FREQS_ALL;
            }
            return NLArgUrmDefines.DEF_FREQS_FCC;
        }
    }

    static public class BankFilter {
        /**
         * Passes bank indexes 0 to 3 through unchanged and turns any other value into -1, so
         * callers can test for -1 to reject an unknown bank.
         */
        public static int map(int nl) {
            int bank;
            switch (nl) {
                case 0:
                    bank = 0;
                    break;
                case 1:
                    bank = 1;
                    break;
                case 2:
                    bank = 2;
                    break;
                case 3:
                    bank = 3;
                    break;
                default:
                    bank = -1;
                    break;
            }
            return bank;
        }

        /**
         * Bank numbers follow the enum's listed order: RESERVED 0, EPC 1, TID 2, USER 3; -1 covers
         * any other constant.
         */
        public static int map(UHFReader.BANK_TYPE bank) {
            int eBank;
            switch (bank) {
                case RESERVED:
                    eBank = 0;
                    break;
                case EPC:
                    eBank = 1;
                    break;
                case TID:
                    eBank = 2;
                    break;
                case USER:
                    eBank = 3;
                    break;
                default:
                    eBank = -1;
                    break;
            }
            return eBank;
        }
    }

    static public class BankOperationRead {
        /**
         * Gives the same results as BankFilter.map(int): 0 to 3 unchanged, anything else -1.
         */
        public static int map(int nl) {
            int bank;
            switch (nl) {
                case 0:
                    bank = 0;
                    break;
                case 1:
                    bank = 1;
                    break;
                case 2:
                    bank = 2;
                    break;
                case 3:
                    bank = 3;
                    break;
                default:
                    bank = -1;
                    break;
            }
            return bank;
        }

        public static int map(UHFReader.BANK_TYPE bank) {
            int eBank;
            switch (bank) {
                case EPC:
                    eBank = 1;
                    break;
                case USER:
                    eBank = 3;
                    break;
                case TID:
                    eBank = 2;
                    break;
                case RESERVED:
                    eBank = 0;
                    break;
                default:
                    eBank = -1;
                    break;
            }
            return eBank;
        }

    }

    /**
     * Adds nothing of its own; its static map methods are the ones inherited from
     * BankOperationRead, so writes use the same bank numbers as reads.
     */
    static public class BankOperationWrite extends Mapper.BankOperationRead {

    }

    /**
     * Lock object bit flags 1, 2, 4, 8 and 16 map to indexes 4 down to 0, the same pairs that
     * TagMapper.Lock.mapLockObj2St uses.
     */
    static public class BankOperationLockMemory {
        static Map<Integer, Integer> map;

        static Map<Integer, Integer> mapInverted;

        static {
            map = new HashMap<>();
            map.put(1, 4);
            map.put(2, 3);
            map.put(4, 2);
            map.put(8, 1);
            map.put(16, 0);

            mapInverted = mapInvert(map);
        }

        /**
         * An unknown flag gives 0, the index that 16 maps to, so an unrecognised object comes out
         * the same as flag 16.
         */
        static public int it2Yjy(int region) {
            return getMapValue(map, region, 0);
        }

        /**
         * Reverse lookup: index 3 gives flag 2, and an unknown index gives 16.
         */
        static public int yJy2It(int region) {
            return getMapValue(mapInverted, region, 16);
        }
    }

    /**
     * Lock mode flags: 1 maps to 1, 2 to 0 and 4 to 2. These pairs differ from
     * TagMapper.Lock.mapLockType2St, which maps 2 to 2, 1 to 0 and 4 to 3, so the two cannot be
     * swapped for each other.
     */
    public static class BankOperationLockMode {
        static Map<Integer, Integer> map;

        static Map<Integer, Integer> mapInverted;

        static {

            map = new HashMap<>();
            map.put(1, 1);
            map.put(2, 0);
            map.put(4, 2);

            mapInverted = mapInvert(map);
        }

        /**
         * Both directions default to 1. In the forward direction 1 is also what flag 1 maps to, so
         * an unknown flag cannot be told apart from flag 1 in the result.
         */
        static public int it2Yjy(int region) {
            return getMapValue(map, region, 1);
        }

        static public int yJy2It(int region) {
            return getMapValue(mapInverted, region, 1);
        }
    }

    static public class Mode {
        static Map<Integer, Integer> map;

        static Map<Integer, Integer> mapInverted;

        static {
            // Key 4 has no entry, so it2Yjy(4) returns the -1 default.
            map = new HashMap<>();
            map.put(0, 103);
            map.put(1, 302);
            map.put(2, 120);
            map.put(3, 323);
            map.put(5, 345);
            map.put(6, 344);
            map.put(7, 223);
            map.put(8, 222);
            map.put(9, 241);
            map.put(10, 244);
            map.put(11, 285);
            mapInverted = mapInvert(map);
        }

        /**
         * Forward lookup with -1 when the type is absent; for example, 3 gives 323.
         */
        static public int it2Yjy(int type) {
            return getMapValue(map, type, -1);
        }

        /**
         * Reverse lookup with 0 when the code is absent, so an unknown code reads back as type 0,
         * the same as code 103.
         */
        static public int yJy2It(int type) {
            return getMapValue(mapInverted, type, 0);
        }
    }

    static public class SettingParamMapper {

        /**
         * Source 1 gives 12, source 2 gives 1, and every other value, including 0 and negatives,
         * gives 13.
         */
        static public int mapInvMode(int source) {
            int target;
            switch (source) {
                case 1:
                    target = 12;
                    break;
                case 2:
                    target = 1;
                    break;
                default:
                    target = 13;
                    break;
            }
            return target;
        }

        /**
         * Scans the table instead of calling encodings.get because Encoding does not override
         * equals or hashCode, so a freshly built key would never match. Fields are compared by
         * string content, ignoring case. A null argument never equals a field, so it yields 10,
         * like any combination absent from the table.
         */
        static public int mapStEncoding2Silion(String tari, String blf, String coding, String extRext) {
            for (Encoding encoding : encodings.keySet()) {
                if (encoding.tAri.equalsIgnoreCase(tari)
                        && encoding.bLf.equalsIgnoreCase(blf)
                        && encoding.coding.equalsIgnoreCase(coding)
                        && encoding.tRext.equalsIgnoreCase(extRext)
                ) {
                    return encodings.get(encoding);
                }
            }
            return 10;
        }

        /**
         * Integer division truncates toward zero; for example, 3050 gives 30 and 99 gives 0.
         */
        public static int mapAntPowerSilion2St(int antPower, boolean is62) {
            return (int) (antPower / 100);
        }

        /**
         * Multiplies in int, so a byte cannot overflow here: 30 gives 3000 and a byte of -1 gives
         * -100.
         */
        public static int mapAntPowerSt2Silion(byte power, boolean is62) {
            return power * 100;
        }

        /**
         * Keys are Encoding objects compared by identity, so only iteration, as in
         * mapStEncoding2Silion, finds entries by their content.
         */
        public static Map<Encoding, Integer> encodings;

        static {
            encodings = new HashMap<>();
            // Each key holds four strings from HexUtil.int2ByteStr. mapStEncoding2Silion compares
            // them against the caller's strings, so callers must pass the same string form to get
            // a match.
            encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(6), HexUtil.int2ByteStr(3), HexUtil.int2ByteStr(0)), 0);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(8), HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0)), 1);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0)), 2);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(1)), 3);
            encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0), HexUtil.int2ByteStr(3), HexUtil.int2ByteStr(0)), 16);
        }

        /**
         * Plain holder of four public strings with no equality methods of its own.
         */
        static public class Encoding {
            public Encoding(String tAri, String bLf, String coding, String tRext) {
                this.tAri = tAri;
                this.bLf = bLf;
                this.coding = coding;
                this.tRext = tRext;
            }

            public String tAri;

            public String bLf;

            public String coding;

            public String tRext;
        }
    }

    static public class ResultCode {
        private static final String TAG = "ResultCode";

        /**
         * Only 0 counts as success. Every nonzero code, positive or negative, becomes IO_ERR, so
         * the specific error number is not kept.
         */
        public static UHFReader.READER_STATE map(int errorCode) {
            UHFReader.READER_STATE result;
            switch (errorCode) {
                case 0:
                    result = UHFReader.READER_STATE.OK_ERR;
                    break;
                default:
                    result = UHFReader.READER_STATE.IO_ERR;
                    break;
            }
            return result;
        }
    }

    public static class TagInfos {

        private static final String TAG = "TagInfos";

        /**
         * Converts one inventory record into a TagInfo, returning null when the record or its EPC
         * info is missing or the EPC length is negative. With mEPC_With_TID set, the result also
         * needs TID info with a positive length, else null, so tags without a TID are dropped in
         * that mode.
         */
        public static TagInfo map(NLInvTagT nlInvTagT, boolean mEPC_With_TID) {
            byte[] epc;
            if (nlInvTagT != null && nlInvTagT.mEpcInfo != null && nlInvTagT.mEpcInfo.epcLength >= 0) {

                // Copies exactly epcLength bytes; a length larger than the array makes
                // System.arraycopy throw IndexOutOfBoundsException.
                epc = subArray(nlInvTagT.mEpcInfo.epc, nlInvTagT.mEpcInfo.epcLength);
            } else {
                return null;
            }
            int epcLen = nlInvTagT.mEpcInfo.epcLength;
            if (mEPC_With_TID) {
                if (nlInvTagT.mTidInfo == null)
                    return null;
                if (nlInvTagT.mTidInfo.tidLength > 0) {
                    // Puts the EPC and then the TID into one array; for example, a 12-byte EPC and
                    // a 12-byte TID give 24 bytes, and epcLen becomes 24 to match the combined
                    // array.
                    epc = new byte[nlInvTagT.mEpcInfo.epcLength + nlInvTagT.mTidInfo.tidLength];
                    System.arraycopy(nlInvTagT.mEpcInfo.epc, 0, epc, 0, nlInvTagT.mEpcInfo.epcLength);
                    System.arraycopy(nlInvTagT.mTidInfo.tid, 0, epc, nlInvTagT.mEpcInfo.epcLength, nlInvTagT.mTidInfo.tidLength);
                    epcLen = nlInvTagT.mEpcInfo.epcLength + nlInvTagT.mTidInfo.tidLength;
                } else
                    return null;

            }

            byte[] userData = null;
            int userDataLen = 0;
            // Only the first transfer reply is used, and its first byte is skipped, so a reply of
            // length 5 yields the 4 bytes at indexes 1 to 4. A reply length of 0 leaves userData
            // null and its length 0.
            if (nlInvTagT.mCntReply > 0) {
                NLInvTagT.NLInvTagTransReplyT reply = nlInvTagT.mTransReply[0];

                if (reply.len > 0) {
                    userDataLen = reply.len - 1;
                    userData = Arrays.copyOfRange(reply.data, 1, reply.len);
                    NLApisModule.bytesToHexStr(userData, 0, userDataLen);
                }
            }
            // Masking the read count keeps its low eight bits as a value from 0 to 255, and the
            // stored CRC is passed as a one-byte array holding its low byte.
            TagInfo tagInfo = new TagInfo(nlInvTagT.mEpcInfo.antenna, nlInvTagT.mEpcInfo.freq, 0, (short) userDataLen, userData, null, (short) epcLen, nlInvTagT.mEpcInfo.pc, new byte[]{(byte) nlInvTagT.mCrcInfo.storedCrc}, epc, 0, null, nlInvTagT.mReadCnt & 0xff, nlInvTagT.mEpcInfo.rssi);
            return tagInfo;
        }

        /**
         * Returns a new array holding the first length bytes of epc; a length of 0 gives an empty
         * array.
         */
        private static byte[] subArray(byte[] epc, int length) {
            byte[] e = new byte[length];
            System.arraycopy(epc, 0, e, 0, length);
            return e;
        }

    }

    static public class URF520 {
        /**
         * Region codes 1, 10, 6, 8 and 255 select a FreqRegion; any other code falls back to
         * NorthAmerica.
         */
        public static URF520CMDs.FreqRegion mapFreqRegion(int region) {
            URF520CMDs.FreqRegion freqRegion;
            switch (region) {
                case 1:
                    freqRegion = URF520CMDs.FreqRegion.NorthAmerica;
                    break;
                case 10:
                    freqRegion = URF520CMDs.FreqRegion.China_L;
                    break;
                case 6:
                    freqRegion = URF520CMDs.FreqRegion.China_H;
                    break;
                case 8:
                    freqRegion = URF520CMDs.FreqRegion.Europe;
                    break;
                case 255:
                    freqRegion = URF520CMDs.FreqRegion.ALL;
                    break;

                default:
                    freqRegion = URF520CMDs.FreqRegion.NorthAmerica;
                    break;
            }
            return freqRegion;
        }

        /**
         * Exact reverse of the method above for the five listed regions, so those codes
         * round-trip; any other constant returns 1.
         */
        public static int mapFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            int region;
            switch (freqRegion) {
                case NorthAmerica:
                    region = 1;
                    break;
                case China_L:
                    region = 10;
                    break;
                case China_H:
                    region = 6;
                    break;
                case Europe:
                    region = 8;
                    break;
                case ALL:
                    region = 255;
                    break;
                default:
                    region = 1;
                    break;
            }
            return region;
        }

        /**
         * Finds the Target whose ordinal equals the number; out-of-range or negative input falls
         * back to A.
         */
        public static URF520CMDs.Target mapTarget(int target) {
            URF520CMDs.Target[] values = URF520CMDs.Target.values();
            URF520CMDs.Target t = URF520CMDs.Target.A;
            for (URF520CMDs.Target value : values) {
                if (value.ordinal() == target) {
                    t = value;
                    break;
                }
            }
            return t;
        }

        /**
         * Sessions 0 to 3 select S0 to S3, and anything else becomes S0.
         */
        public static URF520CMDs.Session mapSession(int session) {
            URF520CMDs.Session ses;
            switch (session) {
                case 0:
                    ses = URF520CMDs.Session.S0;
                    break;
                case 1:
                    ses = URF520CMDs.Session.S1;
                    break;
                case 2:
                    ses = URF520CMDs.Session.S2;
                    break;
                case 3:
                    ses = URF520CMDs.Session.S3;
                    break;
                default:
                    ses = URF520CMDs.Session.S0;
                    break;
            }
            return ses;
        }

        /**
         * The argument is matched against QValue ordinals despite its name, and out-of-range input
         * falls back to _4.
         */
        public static URF520CMDs.QValue mapQValue(int session) {
            URF520CMDs.QValue[] values = URF520CMDs.QValue.values();
            URF520CMDs.QValue q = URF520CMDs.QValue._4;
            for (URF520CMDs.QValue value : values) {
                if (value.ordinal() == session) {
                    q = value;
                    break;
                }
            }
            return q;
        }

        /**
         * Scans every value without stopping, but ordinals are unique, so at most one matches; no
         * match leaves EPC.
         */
        public static URF520CMDs.MemoryArea mapMemDetail(int detail) {
            URF520CMDs.MemoryArea area = URF520CMDs.MemoryArea.EPC;
            for (URF520CMDs.MemoryArea value : URF520CMDs.MemoryArea.values()) {
                if (value.ordinal() == detail) {
                    area = value;
                }
            }
            return area;
        }

    }

    static public class Silion2URF520 {
        /**
         * Returns null when no MemoryAreaFilter has this ordinal, so callers must check before
         * using the result.
         */
        public static URF520CMDs.MemoryAreaFilter mapAreaFilter(int nl) {
            URF520CMDs.MemoryAreaFilter[] values = URF520CMDs.MemoryAreaFilter.values();
            URF520CMDs.MemoryAreaFilter f = null;
            for (URF520CMDs.MemoryAreaFilter value : values) {
                if (value.ordinal() == nl) {
                    f = value;
                    break;
                }
            }
            return f;
        }

        /**
         * Same ordinal scan for InvMode, also returning null on no match.
         */
        public static URF520CMDs.InvMode mapInvMode(int filter) {
            URF520CMDs.InvMode[] values = URF520CMDs.InvMode.values();
            URF520CMDs.InvMode f = null;
            for (URF520CMDs.InvMode value : values) {
                if (filter == value.ordinal()) {
                    f = value;
                    break;
                }
            }
            return f;
        }

        /**
         * Flag 0x02 and any unlisted value both give LOCK, so an unknown operation results in a
         * plain lock.
         */
        public static TagOperation.LockOperator mapLockType(int lsType) {

            final int UM_LOCK_OPERATION_UNLOCK = 0x01;        /* 解锁*/
            final int UM_LOCK_OPERATION_LOCK = 0x02;        /* 锁*/
            final int UM_LOCK_OPERATION_PERMA_LOCK = 0x04;        /* 永久锁*/

            switch (lsType) {
                case UM_LOCK_OPERATION_LOCK:
                    return TagOperation.LockOperator.LOCK;
                case UM_LOCK_OPERATION_PERMA_LOCK:
                    return TagOperation.LockOperator.LOCK_PEM;
                case UM_LOCK_OPERATION_UNLOCK:
                    return TagOperation.LockOperator.UNLOCK;
            }
            return TagOperation.LockOperator.LOCK;
        }

        /**
         * The TID flag gives null, and every unlisted value, including 0x04, gives EPC.
         */
        public static TagOperation.MemoryAreaLock mapLockArea(int lsObj) {
            final int UM_LOCK_OBJECT_KILL_PASSWD = 0x01;        /**< 对杀手密码操作*/
            final int UM_LOCK_OBJECT_ACCESS_PASSWD = 0x02;        /**< 对访问密码操作*/
            final int UM_LOCK_OBJECT_TID = 0x08;        /**< 对TID操作*/
            final int UM_LOCK_OBJECT_USER = 0x10;        /**< 对User操作*/
            switch (lsObj) {
                case UM_LOCK_OBJECT_KILL_PASSWD:
                    return TagOperation.MemoryAreaLock.KILL_PWD;
                case UM_LOCK_OBJECT_ACCESS_PASSWD:
                    return TagOperation.MemoryAreaLock.ACCESS_PWD;
                case UM_LOCK_OBJECT_TID:
                    return null;
                case UM_LOCK_OBJECT_USER:
                    return TagOperation.MemoryAreaLock.USER;
            }
            return TagOperation.MemoryAreaLock.EPC;
        }
    }


    public static class TagMapper {
        public static class Bank {
            /**
             * Bank numbers 0 to 3 pass through unchanged, and any other value becomes -1.
             */
            public static int mapSilion2Serial(int bankSilion) {
                int bank;
                switch (bankSilion) {
                    case 0:
                        bank = 0;
                        break;
                    case 1:
                        bank = 1;
                        break;
                    case 2:
                        bank = 2;
                        break;
                    case 3:
                        bank = 3;
                        break;
                    default:
                        bank = -1;
                        break;
                }
                return bank;
            }
        }

        public static class Lock {
            /**
             * Converts lock operation flags to action codes: lock gives 2, unlock 0, permanent
             * lock 3, and anything else -1.
             */
            public static byte mapLockType2St(int lockType) {
                // 设置锁 (UM_LOCK_OPERATION_LOCK)
                final int UM_LOCK_OP_LOCK = 0x02;
                // 解锁 (UM_LOCK_OPERATION_UNLOCK)
                final int UM_LOCK_OP_UNLOCK = 0x01;
                // 设置永久锁 (UM_LOCK_OPERATION_PERMA_LOCK)
                final int UM_LOCK_OP_PERMA_LOCK = 0x04;

                byte b;
                switch (lockType) {
                    case UM_LOCK_OP_LOCK:
                        b = 2;
                        break;
                    case UM_LOCK_OP_UNLOCK:
                        b = 0;
                        break;
                    case UM_LOCK_OP_PERMA_LOCK:
                        b = 3;
                        break;
                    default:
                        b = -1;
                        break;
                }
                return b;
            }

            /**
             * Object flags 1, 2, 4, 8 and 0x10 become indexes 4, 3, 2, 1 and 0, and other values
             * give -1. The index is the ObjectType that mapMemoryMode2StMask shifts by.
             */
            public static byte mapLockObj2St(int lockObj) {
                byte b;
                switch (lockObj) {
                    case 1:
                        b = 4;
                        break;
                    case 2:
                        b = 3;
                        break;
                    case 4:
                        b = 2;
                        break;
                    case 8:
                        b = 1;
                        break;
                    case 0x10:
                        b = 0;
                        break;
                    default:
                        b = -1;
                        break;
                }
                return b;
            }


            //设置密码和存储区的锁定状态
            // 0:unlock
            // 1:permanent unlocked
            // 2:lock
            // 3:permanent
            public static byte[] mapMemoryMode2StMask(byte ObjectType, byte LockType) {
                // Each object owns two action bits starting at bit 2×ObjectType and two mask bits
                // ten places higher. ObjectType 0 to 4 keeps everything within bits 0 to 19; a
                // larger type, or a LockType above 3, spills past its own pair of bits.
                int shift = ObjectType * 2;
                int mask = ((3 << (10 + shift)));
                System.out.println(mask);
                int lockBits = LockType << shift;
                System.out.println(mask);
                mask |= lockBits;
                System.out.println(lockBits);
                System.out.println(mask);

                // The 20-bit value is left-aligned into three bytes, leaving the last nibble zero.
                // For ObjectType 1 and LockType 2, the mask bits 0x3000 and lock bits 0x8 make
                // 0x3008, giving bytes 0x03, 0x00 and 0x80. For ObjectType 4 and LockType 3, the
                // value 0xC0300 gives 0xC0, 0x30 and 0x00.
                int high = mask >> 12 & 0xff;
                int middle = mask >> 4 & 0xff;
                int low = mask << 4 & 0xF0;
                System.out.println("--");
                System.out.println(high);
                System.out.println(middle);
                System.out.println(low);
                return new byte[]{
                        (byte) high,
                        (byte) middle,
                        (byte) low,

                };
            }
        }
    }

    public static class Bean {
        static String TAG = "Bean";


        /**
         * Wraps the single tag in a one-element array and returns the first result.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag) {
            return mapSerial2NlsTags(new Tag[]{tag})[0];
        }

        /**
         * Null or empty input returns null rather than an empty array.
         */
        public static TagInfo[] mapSerial2NlsTags(Tag[] tags) {
            TagInfo[] rt = null;

            if (tags != null && tags.length > 0) {
                rt = new TagInfo[tags.length];
                for (int i = 0; i < tags.length; i++) {
                    // A null result from HexUtil.hex2byte is counted as length 0 below.
                    byte[] epc = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getEPC());
                    byte[] tid = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getTID());
                    int invTime = tags[i].getInvTimes();
                    String epcStr = tags[i].getEPC();
                    new StringBuilder("epc:").append(epcStr).append(",invTime:").append(invTime);
                    int epcLen = epc == null ? 0 : epc.length;
                    int tidLen = tid == null ? 0 : tid.length;
                    // The TID and its length go in the argument positions that TagInfos.map fills
                    // with user data. The positions used there for antenna, frequency and RSSI get
                    // 0, and the inventory count fills the read-count position.
                    TagInfo nlsTagInfo =
                            new TagInfo
                                    ((byte) (0),
                                            (0),
                                            (0),
                                            (short) tidLen,
                                            tid,
                                            null,
                                            (short) epcLen,
                                            null,
                                            null,
                                            epc,
                                            (0),
                                            null,
                                            (invTime),
                                            (0)
                                    );
                    rt[i] = nlsTagInfo;
                }
                return rt;
            }
            return rt;
        }
    }
}
