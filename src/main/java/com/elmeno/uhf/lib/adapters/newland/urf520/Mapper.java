/*
 * Pure static conversions between the reader's setting, tag and lock codes and the library's
 * values, with no I/O. A fixed table maps link-setting tuples to a mode code, and scaling
 * functions convert antenna power in both directions. Tag records decoded from hex strings become
 * TagInfo objects, and bank, lock-type, lock-object and lock-mask encoders build command fields.
 * The only shared state is the encodings table, which is filled once when the class loads.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import util.StringHelper;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.newland.analysis.Tag;
import com.elmeno.uhf.lib.HexUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 1.和通信无关
 * 2.只是数据的转换和解析
 */
public class Mapper {

    /**
     * Mapper.SettingParamMapper
     */
    public static class SettingParamMapper {

        /**
         * Each key is a tuple of four strings built with HexUtil.int2ByteStr, mapped to a mode
         * code. Encoding does not override equals or hashCode, so keys are found only by scanning.
         */
        public static Map<Encoding, Integer> encodings = new HashMap<>();

        static {
            encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(6), HexUtil.int2ByteStr(3), HexUtil.int2ByteStr(0)), 0x00);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(8), HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0)), 0x01);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0)), 0x02);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(1)), 0x03);
            encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0), HexUtil.int2ByteStr(3), HexUtil.int2ByteStr(0)), 0x10);
        }

        /**
         * Compares all four fields without regard to case and returns the code of the first
         * matching key. get succeeds because it receives that same key object.
         */
        public static int mapStEncoding2Silion(String tari, String blf, String coding, String tRext) {
            for (Encoding encoding : encodings.keySet()) {
                if (encoding.tAri.equalsIgnoreCase(tari)) {
                    if (encoding.bLf.equalsIgnoreCase(blf)) {
                        if (encoding.coding.equalsIgnoreCase(coding)) {
                            if (encoding.tRext.equalsIgnoreCase(tRext)) {
                                return encodings.get(encoding);
                            }
                        }
                    }
                }
            }
            // 10 is the fallback when no tuple matches.
            return 10;
        }

        public static int mapAntPowerSilion2St(int silion, boolean is900) {
            // Divides as floating point before ceil, so the result rounds up: 2750 gives 28.
            return (int) Math.ceil(silion / 100.0);
        }

        /**
         * Multiplies by 100, so 27 gives 2700. A round trip from 2750 comes back as 2800.
         */
        public static int mapAntPowerSt2Silion(byte st, boolean is900) {
            return st * 100;
        }

        /**
         * Maps 1 to 12 and 2 to 1; every other input gives 13.
         */
        public static int mapInvMode(int invMode) {
            switch (invMode) {
                case 1:
                    return 12;

                case 2:
                    return 1;

                default:
                    return 13;
            }
        }

        /**
         * A plain holder compared only field by field in mapStEncoding2Silion; it has no value
         * equality of its own.
         */
        public static class Encoding{
            public String tAri;
            public String bLf;
            public String coding;
            public String tRext;
            public Encoding(String tari, String blf, String coding, String tRext) {
                this.tAri = tari;
                this.bLf = blf;
                this.coding = coding;
                this.tRext = tRext;
            }
        }
    }

    /**
     * Bean
     */
    public static class Bean {
        static String TAG = "Bean";

        /**
         * Wraps the tag in a one-element array and returns the single converted entry.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag) {
            TagInfo[] result = mapSerial2NlsTags(new Tag[]{tag});
            return result[0];
        }


        public static TagInfo[] mapSerial2NlsTags(Tag[] tagArr) {
            // Returns null, not an empty array, for null or empty input; otherwise there is one
            // TagInfo per tag, in the same order.
            if (tagArr != null && tagArr.length > 0) {
                TagInfo[] results = new TagInfo[tagArr.length];
                for (int i = 0; i < tagArr.length; i++) {
                    byte[] epc = com.elmeno.uhf.lib.HexUtil.hex2byte(tagArr[i].getEPC());
                    byte[] tid = com.elmeno.uhf.lib.HexUtil.hex2byte(tagArr[i].getTID());
                    byte[] freq = com.elmeno.uhf.lib.HexUtil.hex2byte(tagArr[i].getFreq());
                    byte[] rssi = com.elmeno.uhf.lib.HexUtil.hex2byte(tagArr[i].getRSSI());
                    int invTime = tagArr[i].getInvTimes();
                    String epcStr = tagArr[i].getEPC();
                    new StringBuilder("epc:").append(epcStr).append(",invTime:").append(invTime);

                    // A null decode gives a length of 0, and 0 for frequency and RSSI, so a tag
                    // missing a field still converts.
                    int epcLen = epc == null ? 0 : epc.length;
                    int tidLen = tid == null ? 0 : tid.length;
                    int freqInt = freq == null ? 0 : HexUtil.bytes2int(freq);
                    // Subtracts 256 from the decoded value, so a raw value of 200 becomes -56.
                    int rssiInt = rssi == null ? 0 : HexUtil.bytes2int(rssi) - 256;

                    String epcStr2 = tagArr[i].getEPC();
                    String freqHex = com.elmeno.uhf.lib.HexUtil.bytesToHexString(freq);
                    String rssiHex = com.elmeno.uhf.lib.HexUtil.bytesToHexString(rssi);
                    StringHelper.concat("epc:", epcStr2, ",freq:", freqHex, ",rssi:").append(rssiHex).append(",freqInt:").append(freqInt)
                            .append(",rssiInt:").append(rssiInt);

                    // Only the frequency, the TID and EPC with their lengths, the read count and
                    // the RSSI are filled; all other arguments are zero or null.
                    results[i] = new TagInfo(
                            (byte) 0x00
                            , freqInt
                            , 0
                            , (short) tidLen
                            , tid
                            , null
                            , (short) epcLen
                            , null
                            , null
                            , epc
                            , 0
                            , null
                            , invTime
                            , rssiInt
                    );
                }
                return results;
            } else {
                return null;
            }
        }
    }

    /**
     * TagMapper
     */
    public static class TagMapper {

        /**
         * Bank
         */
        public static class Bank {
            /**
             * Banks 0 to 3 pass through unchanged; any other value gives -1.
             */
            public static int mapSilion2Serial(int silionBank) {
                switch (silionBank) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    default:
                        return -1;
                }
            }
        }

        /**
         * Lock
         */
        public static class Lock {

            /**
             * Packs a 20-bit lock payload into three bytes. For memory mode m it sets two mask
             * bits at 2m+10 and places the action value at 2m, and modes 0 to 4 stay within those
             * 20 bits.
             */
            public static byte[] mapMemoryMode2StMask(byte memoryMode, byte memoryModeValue) {
                int calc = 0b11 << (memoryMode * 2 + 10);
                System.out.println(calc);
                int memoryModeValue_ = memoryModeValue << (memoryMode * 2);
                System.out.println(calc);
                int calc2 = calc | memoryModeValue_;
                System.out.println(memoryModeValue_);
                System.out.println(calc2);

                // Bits 19-12 go to the first byte, bits 11-4 to the second, and bits 3-0 to the
                // upper nibble of the third. For example, mode 0 with value 1 gives 0xC01, which
                // becomes {0x00, 0xC0, 0x10}.
                int b1 = (calc2 >> 12) & 0xff;
                int b2 = (calc2 >> 4) & 0xff;
                int b3 = (calc2 << 4) & 0xf0;

                System.out.println("--");
                System.out.println(b1);
                System.out.println(b2);
                System.out.println(b3);

                byte[] result = new byte[]{(byte) b1, (byte) b2, (byte) b3};
                return result;
            }

            /**
             * Takes a single-bit flag: 1 gives 0, 2 gives 2 and 4 gives 3. Combined flags or any
             * other value give -1.
             */
            public static byte mapLockType2St(int silionLockType) {
                switch (silionLockType) {
                    case 0b1:
                        return 0;
                    case 0b10:
                        return 2;
                    case 0b100:
                        return 3;
                    default:
                        return -1;
                }
            }

            /**
             * Single-bit flags map in reverse order, 1 to 4 down to 16 to 0. Any other value,
             * including several bits at once, gives -1.
             */
            public static byte mapLockObj2St(int silionLockObj) {
                switch (silionLockObj) {
                    case 0b1:
                        return 4;
                    case 0b10:
                        return 3;
                    case 0b100:
                        return 2;
                    case 0b1000:
                        return 1;
                    case 0b10000:
                        return 0;
                    default:
                        return -1;
                }
            }
        }

    }
}
