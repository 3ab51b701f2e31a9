/*
 * Holds the integer code tables for the UHF module and static helpers that convert between byte
 * arrays, hex text and bit strings. Each nested enum pairs a constant with the code the module
 * uses, and exposes that code through value(). A static valueOf(int) maps a code back to its
 * constant and overloads the String-based Enum.valueOf. Unknown codes fall back to a sentinel
 * constant, or to null for Region_Conf. The conversion helpers keep no shared state, and each one
 * handles its own null and empty input.
 */
package com.elmeno.uhf.lib;

import android.text.TextUtils;

public class UHFReader {
    /**
     * 存储区类型
     */
    public enum BANK_TYPE {
        /**
         * 保留区
         */
        RESERVED(0x00),
        /**
         * EPC区
         */
        EPC(0x01),
        /**
         * TID区
         */
        TID(0x02),
        /**
         * 用户区
         */
        USER(0x03),
        /**
         * 无效区域
         */
        NONE(-1);

        /**
         * Integer code the module uses for this bank; NONE carries -1, outside the 0x00–0x03 range
         * of the real banks.
         */
        private int value;

        BANK_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }


        /**
         * Overloads the inherited valueOf(String) with a lookup by code; any code other than
         * 0x00–0x03 yields NONE rather than null or an exception, so callers test for NONE.
         */
        public static BANK_TYPE valueOf(int type) {
            switch (type) {
                case 0x00:
                    return BANK_TYPE.RESERVED;
                case 0x01:
                    return BANK_TYPE.EPC;
                case 0x02:
                    return BANK_TYPE.TID;
                case 0x03:
                    return BANK_TYPE.USER;
                default:
                    return NONE;
            }
        }
    }


    /**
     * UHf模块的状态
     */
    public enum READER_STATE {
        /**
         * Constants are declared in ascending code order 0x00–0x15, matching the cases in valueOf
         * below; a new status needs both a constant and a case.
         */
        OK_ERR(0x00),
        IO_ERR(0x01),
        INTERNAL_DEV_ERR(0x02),
        CMD_FAILED_ERR(0x03),
        CMD_NO_TAG_ERR(0x04),
        M5E_FATAL_ERR(0x05),
        OP_NOT_SUPPORTED(0x06),
        INVALID_PARA(0x07),
        INVALID_READER_HANDLE(0x08),
        HARDWARE_ALERT_ERR_BY_HIGN_RETURN_LOSS(0x09),
        HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET(0X0A),
        HARDWARE_ALERT_ERR_BY_NO_ANTENNAS(0x0B),
        HARDWARE_ALERT_ERR_BY_HIGH_TEMPERATURE(0x0C),
        HARDWARE_ALERT_ERR_BY_READER_DOWN(0x0D),
        HARDWARE_ALERT_ERR_BY_UNKNOWN_ERR(0x0E),
        M6E_INIT_FAILED(0x0F),
        OP_EXECING(0x10),
        UNKNOWN_READER_TYPE(0x11),
        OP_INVALID(0x12),
        HARDWARE_ALERT_BY_FAILED_RESET_MODLUE(0x13),
        MAX_ERR_NUM(0x14),
        MAX_INT_NUM(0x15);

        private int value;

        READER_STATE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Maps a status code from the module to its constant; negative codes or codes above 0x15
         * collapse into MAX_ERR_NUM, so that constant can mean either code 0x14 or an unrecognised
         * code.
         */
        public static READER_STATE valueOf(int de) {
            switch (de) {
                case 0x00:
                    return READER_STATE.OK_ERR;
                case 0x01:
                    return READER_STATE.IO_ERR;
                case 0x02:
                    return READER_STATE.INTERNAL_DEV_ERR;
                case 0x03:
                    return READER_STATE.CMD_FAILED_ERR;
                case 0x04:
                    return READER_STATE.CMD_NO_TAG_ERR;
                case 0x05:
                    return READER_STATE.M5E_FATAL_ERR;
                case 0x06:
                    return READER_STATE.OP_NOT_SUPPORTED;
                case 0x07:
                    return READER_STATE.INVALID_PARA;
                case 0x08:
                    return READER_STATE.INVALID_READER_HANDLE;
                case 0x09:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_HIGN_RETURN_LOSS;
                case 0x0A:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
                case 0x0B:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_NO_ANTENNAS;
                case 0x0C:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_HIGH_TEMPERATURE;
                case 0x0D:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_READER_DOWN;
                case 0x0E:
                    return READER_STATE.HARDWARE_ALERT_ERR_BY_UNKNOWN_ERR;
                case 0x0F:
                    return READER_STATE.M6E_INIT_FAILED;
                case 0x10:
                    return READER_STATE.OP_EXECING;
                case 0x11:
                    return READER_STATE.UNKNOWN_READER_TYPE;
                case 0x12:
                    return READER_STATE.OP_INVALID;
                case 0x13:
                    return READER_STATE.HARDWARE_ALERT_BY_FAILED_RESET_MODLUE;
                case 0x14:
                    return READER_STATE.MAX_ERR_NUM;
                case 0x15:
                    return READER_STATE.MAX_INT_NUM;
                default:
                    return READER_STATE.MAX_ERR_NUM;
            }
        }
    }


    /**
     * Region codes do not follow declaration order (RG_EU2 is 7 while RG_KR is 3), so ordinal()
     * and value() differ and value() is the code to use.
     */
    public enum Region_Conf {
        RG_NONE(0),
        RG_NA(1),
        RG_EU(2),
        RG_EU2(7),
        RG_EU3(8),
        RG_KR(3),
        RG_PRC(6),
        RG_PRC2(10),
        RG_OPEN(255),
        RG_IN(4),
        RG_JP(5),
        RG_CE_HIGH(12),
        RG_HK(13),
        RG_TAIWAN(14),
        RG_MALAYSIA(15),
        RG_SOUTH_AFRICA(16),
        RG_BRAZIL(17),
        RG_THAILAND(18),
        RG_SINGAPORE(19),
        RG_AUSTRALIA(20),
        RG_URUGUAY(22),
        RG_VIETNAM(23),
        RG_ISRAEL(24),
        RG_PHILIPPINES(25),
        RG_INDONESIA(26),
        RG_NEW_ZEALAND(27),
        RG_PERU(28),
        RG_RUSSIA(29),
        RG_CE_LOW_HIGH(30);

        int p_v;

        Region_Conf(int v) {
            p_v = v;
        }

        public int value() {
            return p_v;
        }

        /**
         * Only 0, 1, 2, 3, 5, 6, 7, 8, 10, 15 and 255 are mapped; every other code, including 4
         * (RG_IN) and 12 (RG_CE_HIGH), reaches the default and returns null, so the result must be
         * null-checked.
         */
        public static Region_Conf valueOf(int reg) {
            switch (reg) {
                case 0:
                    return Region_Conf.RG_NONE;
                case 1:
                    return Region_Conf.RG_NA;
                case 2:
                    return Region_Conf.RG_EU;
                case 7:
                    return Region_Conf.RG_EU2;
                case 8:
                    return Region_Conf.RG_EU3;
                case 3:
                    return Region_Conf.RG_KR;
                case 5:
                    return Region_Conf.RG_JP;
                case 6:
                    return Region_Conf.RG_PRC;
                case 10:
                    return Region_Conf.RG_PRC2;
                case 15:
                    return Region_Conf.RG_MALAYSIA;
                case 255:
                    return Region_Conf.RG_OPEN;
                default:
                    return null;
            }
        }

    }

    /**
     * 操作存储区域
     */
    public enum Lock_Obj {
        /**
         * 销毁密码
         */
        LOCK_OBJECT_KILL_PASSWORD(0x01),
        /**
         * 访问密码
         */
        LOCK_OBJECT_ACCESS_PASSWD(0x02),
        /**
         * EPC
         */
        LOCK_OBJECT_BANK1(0x04),
        /**
         * TID
         */
        LOCK_OBJECT_BANK2(0x08),
        /**
         * 用户区域
         */
        LOCK_OBJECT_BANK3(0x10),
        /**
         * 无效操作
         */
        LOCK_OBJECT_NONE(-1);

        /**
         * Each code is a single distinct bit (0x01, 0x02, 0x04, 0x08, 0x10); LOCK_OBJECT_NONE's -1
         * lies outside that set.
         */
        int p_v;

        Lock_Obj(int v) {
            p_v = v;
        }

        public int value() {
            return p_v;
        }


        /**
         * Matches one exact bit only; a combined mask such as 0x05 (kill password plus EPC) is not
         * split and returns LOCK_OBJECT_NONE.
         */
        public static Lock_Obj valueOf(int area) {
            switch (area) {
                case 0x01:
                    return Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
                case 0x02:
                    return Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
                case 0x04:
                    return Lock_Obj.LOCK_OBJECT_BANK1;
                case 0x08:
                    return Lock_Obj.LOCK_OBJECT_BANK2;
                case 0x10:
                    return Lock_Obj.LOCK_OBJECT_BANK3;
                default:
                    return Lock_Obj.LOCK_OBJECT_NONE;
            }
        }
    }

    /**
     * 锁存储区域的类型
     */
    public enum Lock_Type {
        /**
         * 开锁
         */
        UNLOCK(0x01),
        /**
         * 锁定
         */
        LOCK(0x02),
        /**
         * 永久锁存储区域
         */
        PERM_LOCK(0x04),
        /**
         * 永久开锁存储区域
         */
        PERM_UNLOCK(0x08),
        /**
         * 无效操作
         */
        LOCK_TYPE_NONE(-1);

        int p_v;

        Lock_Type(int v) {
            p_v = v;
        }

        public int value() {
            return p_v;
        }


        /**
         * As with Lock_Obj, only the four single-bit codes are recognised; any other value,
         * combinations included, yields LOCK_TYPE_NONE.
         */
        public static Lock_Type valueOf(int area) {
            switch (area) {
                case 0x01:
                    return Lock_Type.UNLOCK;
                case 0x02:
                    return Lock_Type.LOCK;
                case 0x04:
                    return Lock_Type.PERM_LOCK;
                case 0x08:
                    return Lock_Type.PERM_UNLOCK;
                default:
                    return Lock_Type.LOCK_TYPE_NONE;
            }
        }
    }


    /**
     * Renders each byte as two uppercase hex digits, high nibble first; null or empty input
     * returns null instead of an empty string.
     */
    public static String Hex2Str(byte[] bcdbuf) {
        if (
                bcdbuf == null || bcdbuf.length == 0
        ) {
            return null;
        }
        try {
            // Output is exactly two characters per byte, so 12 bytes become 24 characters.
            char[] retbuf = new char[bcdbuf.length * 2];
            char[] tempbuf = new char[]
                    {
                            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                            'A', 'B', 'C', 'D', 'E', 'F'
                    };

            for (int i = 0; i < bcdbuf.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255 before the nibble split; for
                // 0xA5 (-91 as a byte), 165/16 = 10 gives 'A' and 165%16 = 5 gives '5'.
                retbuf[i * 2] = tempbuf[(bcdbuf[i] & 0xFF) / 16];
                retbuf[i * 2 + 1] = tempbuf[(bcdbuf[i] & 0xFF) % 16];
            }
            return new String(retbuf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses hex text case-insensitively, two characters per byte; null or empty input returns
     * null.
     */
    public static byte[] Str2Hex(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            String string = "0123456789ABCDEF";
            byte h = 0;
            byte l = 0;
            // Rounds up so an odd-length string still fits: "ABC" needs 2 bytes.
            byte byt[] = new byte[(str.length() + 1) / 2];
            for (int i = 0; i < str.length(); i += 2) {
                // Upper-casing lets 'a'–'f' match the table; indexOf returns the nibble value,
                // e.g. 'B' gives 11.
                h = (byte) string.indexOf(str.toUpperCase().substring(i, i + 1));
                if (str.length() > (i + 1)) {
                    l = (byte) string.indexOf(str.toUpperCase().substring(i + 1, i + 2));
                } else {
                    l = 0;
                }
                // h<<4 is masked to one byte before the low nibble is OR-ed in; 'A','B' gives
                // (10<<4)|11 = 0xAB.
                byt[i / 2] = (byte) ((h << 4) & 0xFF | (l & 0xFF));
            }
            return byt;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Packs a string of '0'/'1' characters into bytes, most significant bit first, writing nbits/8
     * bytes into pbox; str needs at least nbits characters and pbox at least nbits/8 bytes.
     */
    public static void Str2Binary(String str, int nbits, byte[] pbox) {
        int value = 0;

        // A bit count that is not a whole number of bytes leaves pbox untouched and signals
        // nothing.
        if (nbits % 8 != 0) {
            /*单字节 8bit*/
            return;
        }
        for (int i = 0; i < nbits; i += 8) {
            value = 0;
            for (int j = 0; j < 8; ++j) {
                // Character j of each 8-character group lands at bit 7-j, so "10000001" builds
                // 0x81; Byte.parseByte throws NumberFormatException on a non-digit, and nothing
                // here catches it.
                value |= (Byte.parseByte(str.substring(i + j, i + j + 1)) << (7 - j));
            }
            // The byte is OR-ed into pbox rather than assigned, so bits already set there survive;
            // pass a zeroed array to get only the parsed value.
            pbox[i / 8] |= value;
        }
    }


    /**
     * Gives the same uppercase two-digits-per-byte text as Hex2Str, built with
     * Integer.toHexString; null or empty input returns null.
     */
    public static String bytes_Hexstr(byte[] b) {
        if (
                b == null || b.length == 0
        ) {
            return null;
        }
        // The capacity is only a hint; the buffer grows to the 2*length characters actually
        // appended.
        StringBuffer hexstr = new StringBuffer(b.length);

        String s2;
        for (int i = 0; i < b.length; i++) {
            s2 = Integer.toHexString(b[i] & 0xFF);
            // toHexString drops leading zeros, so values below 0x10 are padded: 0x0A gives "a",
            // written out as "0A".
            if (s2.length() < 2) {
                hexstr.append(0);
            }
            hexstr.append(s2.toUpperCase());
        }
        return hexstr.toString();
    }

}
