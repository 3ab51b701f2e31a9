/*
 * Converts between bytes, hex text, binary text and ints, and splits byte arrays on delimiter
 * sequences. Every method is static and keeps no state, so calls need no particular order. Hex
 * output from bytes2HexString is lowercase, and bytesToHexString builds its uppercase form on top
 * of it. Hex input goes through hex2bytes (also reached by toByteArray and hex2byte) or through
 * decodeHex, and the two differ in how they report bad input. The multi-byte int helpers come in
 * big-endian (high byte first) and little-endian (low byte first) pairs. Bytes are masked with
 * 0xFF wherever they must be read as unsigned 0 to 255.
 */
package com.elmeno.uhf.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 这是一个hex和字节 进制转换的操作的方法集合
 */
public class HexUtil {

    private static final String TAG ="HexUtil";

    /**
     * 字节倒序
     * @param bytes
     * @return
     */
    public static byte[] reverseByteOrder(byte[] bytes){
        // Builds a new array instead of swapping in place, so the caller's array is left as it
        // was; {01,02,03} gives {03,02,01}.
        byte[] tmpBytes = new byte[bytes.length] ;
        for (int i = 0; i < bytes.length; i++) {
            tmpBytes[i]=bytes[bytes.length-1-i];
        }
        return tmpBytes;
    }

    /**
     *
     * @param bytes
     * @param isReverse true: 表示 调用此工具类后 会正序返回，反之，倒序返回
     * @return
     */
    public static byte[] reverseByteOrder(byte[] bytes,boolean isReverse){
        // When isReverse is true the same array object comes back untouched, not a copy; only
        // false produces a reversed copy.
        if (isReverse){
            return bytes;
        }
        return reverseByteOrder(bytes);
    }




    /**
     * 对所有字节数组中的每个字节按无符号值求和，返回和的4字节数组
     * 4个byte的存放格式为 Big-endian（大端）。
     * @param bytes
     * @return
     */
    public static byte[] addItemTo4Bytes(byte[]... bytes){
        byte [] byte4 = new byte[4];
        // Each byte is added as its unsigned value, e.g. arrays {FF} and {01,02} sum to
        // 255+1+2=258, returned as {00,00,01,02}.
        int result = 0;
        for(byte[] byteItem:bytes){

            for (int i = 0; i <byteItem.length ; i++) {
                result+= (byteItem[i]&0xFF);
            }
        }
        // Shifting from the top byte down writes the sum big-endian, with the highest byte at
        // index 0.
        byte4[0] = (byte)((result>>24)&0xFF);
        byte4[1] = (byte)((result>>16)&0xFF);
        byte4[2] = (byte)((result>>8)&0xFF);
        byte4[3] = (byte)(result&0xFF);
        return byte4;
    }


    /**
     * 将单个字节转换为hex字符串
     * @param bt
     * @return
     */
    public static final String byte2HexString(byte bt) {
        // Wraps the byte in a one-element array, so the result is always two lowercase hex digits,
        // e.g. 0x0A gives "0a".
        return bytes2HexString(new byte[]{bt});
    }

    public static int byte2int(byte bt) {
        // Gives the unsigned value 0 to 255, e.g. (byte)0xFF gives 255, because bytes2int masks
        // each byte.
        return bytes2int(new byte[]{bt});
    }

    public final static String bytes2HexString(final byte[] bytes) {
        // Both null and an empty array yield null, not an empty string; bytesToHexString checks
        // both cases before calling here.
        if (bytes != null && bytes.length > 0) {
            final StringBuffer stringbuffer = new StringBuffer(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so (byte)0x80
                // becomes "80" rather than "ffffff80"; single-digit results get a leading 0 so
                // every byte takes two characters.
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length() < 2) {
                    stringbuffer.append(0);
                }
                stringbuffer.append(s);
            }
            return stringbuffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Two uppercase hex digits a byte, e.g. {0A,FF} gives "0AFF"; null gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return bytes.length == 0 ? "" : bytes2HexString(bytes).toUpperCase();
    }

    public static byte[] toByteArray(String hex) {
        // Same as hex2bytes, including a null result for null input.
        return hex2bytes(hex);
    }

    public static int hexStr2int(String hex) {
        // Parses the whole string as one base-16 number, e.g. "1F" gives 31; text that is not hex,
        // or that exceeds the int range such as "80000000", throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * Reads hex as a two's complement number of the width that mask covers, e.g. ("FF", 0xFF)
     * gives -1 and ("7F", 0xFF) gives 127.
     */
    public static int parseSignedHex(String hex, int mask) {
        int value = Integer.parseInt(hex, 16) & mask;
        return value > (mask >> 1) ? value - mask - 1 : value;
    }

    /** The hex of the string's bytes, e.g. "1A" gives "3141". */
    public static String stringToHex(String str) {
        // Uses the platform default charset, so non-ASCII text can give different hex under
        // different defaults.
        return bytesToHexString(str.getBytes());
    }

    /** Eight binary digits a byte, e.g. {05} gives "00000101". */
    public static String bytes2BinaryStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            // toBinaryString drops leading zeros, so the value is right-aligned in eight spaces
            // and the spaces are then turned into zeros.
            sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    public static int bytes2int(byte[] bytes){
        // Null gives 0, and an empty array also gives 0.
        if (bytes==null){
            return 0;
        }
        int data = 0;

        for (byte b:bytes) {
            // Reads big-endian: each step shifts the earlier bytes up by one byte, so {01,02}
            // gives 0x0102 = 258; with more than four bytes only the last four survive the shifts.
            data = data<<8 | (b&0xFF);
        }

        return data;
    }
    // hex字符转字节
    public static byte[] decodeHex(char[] hexChars) {
        byte[] result;
        int length = hexChars.length;

        int value;
        // An odd character count is rejected with an unchecked exception before any decoding.
        if ((length & 0x1) != 0)
            throw new RuntimeException("Odd number of characters.");
        try {
            result = new byte[length >> 1];
            // charIndex moves by two per byte, once inside the index expression and once after it,
            // so byteIndex always equals charIndex/2; "1f" gives {0x1F}.
            for (int byteIndex = 0, charIndex = 0; charIndex < length; byteIndex++) {
                value = toDigit(hexChars[charIndex], charIndex) << 4;
                value |= toDigit(hexChars[(++charIndex)], charIndex);
                charIndex++;
                result[byteIndex] = (byte) (value & 0xFF);
            }
            return result;
        } catch (Exception e) {
            result = null;
        }

        return result;
    }
    public static int toDigit(char ch, int index)
            throws Exception {
        // Character.digit accepts upper and lower case, so "Af" and "aF" decode alike; -1 marks
        // anything that is not a hex digit, and index goes into the message.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new Exception("Illegal hexadecimal character "
                    + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * hex转byte
     * @return
     */
    public final static byte[] hex2byte(String hex) {
        // Same as hex2bytes.
        return hex2bytes(hex);
    }

    public final static byte[] hex2bytes(String string) {
        if (string == null) {
            return null;
        }
        // Each pair of characters becomes one byte, so the input is expected to have even length;
        // an empty string gives an empty array.
        final int size = string.length() / 2;
        final char[] charArray = string.toCharArray();
        final byte[] bytes = new byte[size];
        for (int i = 0, j=0,length=string.length(); i < length; i=i+2, j++) {
            final String s = "" + charArray[i] + "" + charArray[i + 1];
            // parseInt on two hex digits gives 0 to 255 and byteValue narrows it, so "FF" is
            // stored as -1 and "0A" as 10; a non-hex pair throws NumberFormatException.
            Integer integer = Integer.parseInt(s, 16);
            integer = integer & 0xff;
            bytes[j] = new Integer(integer).byteValue();
        }
        return bytes;
    }

    public static String int2ByteStr(int value){
        // Only the low byte is kept, e.g. 300 (0x12C) gives "2c".
        return byte2HexString(intToByte(value));
    }


    /**
     * 将int转为高字节在前，低字节在后的byte数组,两个字节"fc10"
     */
    public static byte[] intTo2Bytes(int n) {
        byte[] b = new byte[2];
        // Bits above the low 16 are dropped, e.g. 0x1FC10 gives {FC,10}.
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) (n >> 8  & 0xff);
        return b;
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组,两个字节"10fc"
     */
    public static byte[] intTo2BytesLittleEndian(int n) {
        byte[] b = new byte[2];
        // Gives the same two bytes as intTo2Bytes in the opposite order, e.g. 0xFC10 gives
        // {10,FC}.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8  & 0xff);
        return b;
    }


    /**
     * 将int转为高字节在前，低字节在后的byte数组,四个字节"001EFC0A"
     */
    public static byte[] intTo4Bytes(int n) {
        // All 32 bits are kept; -1 gives {FF,FF,FF,FF}, since >> copies the sign bit down and each
        // byte is then masked.
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);//最低
        b[2] = (byte) (n >> 8  & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);//最高位
        return b;
    }


    /**
     * 将int转为低字节在前，高字节在后的byte数组,四个字节"0AFC1E00"
     * @param n
     * @return
     */
    public static byte[] intTo4BytesLittleEndian(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);//最低
        b[1] = (byte) (n >> 8  & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);//最高位
        return b;
    }
    /**
     * 低字节在前，高字节在后,bytes转int，最多4个字节，超过4个字节返回-1
     * @param bytes
     * @return
     */
    public static int littleEndian4BytesToInt(byte[] bytes){
        int denormalized = 0 ;
        // Null gives 0 and more than four bytes gives -1, which is also the result for
        // {FF,FF,FF,FF}, so -1 alone does not show which case occurred.
        if (bytes == null){
            return denormalized ;
        }
        if (bytes.length > 4){
            return -1 ;
        }
        // Byte i lands at bit 8*i, so {0A,FC} gives 0xFC0A = 64522; fewer than four bytes leave
        // the upper bytes zero.
        for (int i = 0; i < bytes.length; i++) {
            /**
             * 先把每个byte与0xff进行与运算，获得该byte的无符号值
             * 再按其位置左移到对应的字节位
             * 最后将每个Byte位移出来的数据，进行或，获得最后的数据
             */
            denormalized |= ((bytes[i] & 0xff) << (i<<3));
        }

        return denormalized;
    }




    public static byte intToByte(int n) {
        // Keeps the low eight bits, so 256 gives 0 and 255 gives -1 as a signed byte.
        return (byte) (n & 0xff);
    }


    public static boolean isArrayEmpty(byte[] srcArray) {
        return srcArray == null || srcArray.length <= 0;
    }

    /**
     * 判断TLV 的长度是否为长形式：最高位为1
     * -128 二进制为 1000 0000
     * @param firstByte
     * @return
     */
    public static boolean lOfTLVIs2(final byte firstByte) {
//        最高位为1 长度形式TLV
        byte tmp = (byte) (firstByte & 0x80);//x80 = 1000 0000
        // Only the top bit decides, e.g. 0x81 gives true and 0x7F gives false; the second mask
        // repeats the first.
        return (tmp & 0x80)==0x80;
    }

    /**
     * 设置最高位为1
     * @param firstByte
     * @return
     */
    public static byte[] setHighest1(final byte[] firstByte){
        // The array is changed in place and the same object is returned; only the first byte gets
        // its top bit set, e.g. {05,..} becomes {85,..}, and null passes through.
        if (firstByte != null){
            byte b = (byte)0X80;
            System.out.println((int)b);
            firstByte[0] = (byte)(b|firstByte[0]);
        }
        return firstByte;
    }


    /**
     * 设置最高位为0
     * @param firstByte
     * @return
     */
    public static byte setHighestBit0(final byte firstByte){
        int tmp=firstByte;
        // The byte is sign-extended into the int, and the mask clears those extended bits along
        // with bit 7, e.g. 0x85 gives 0x05.
        tmp &= 0x7F;//111 1111

        return (byte)tmp;
    }


    /**
     * 根据传入的支持的结束符号 符号是byte[],中文字符要编码成二进制文件，否则处理会发生错误
     * 将字节数组进行分割。如下，可通过判断一个字节是否为符号进行分割
     *
     * @param val           数据源
     * @param patternArrays 分割符号的集合
     * @return 分割后的集合
     */
    public static List<byte[]> splitBytes(byte[]val,final byte[]... patternArrays) {
        // The hex text is built only for the printed trace below and does not affect the split.
        String bytes ="" ;
        if (val != null){
            bytes = bytes2HexString(val);
            System.out.println("bytes is "+bytes);
        }
        if (patternArrays != null) {
            for (byte[] splitStr : patternArrays) {
                System.out.println("delimiter " + bytes2HexString(splitStr) + " asc is " + new String(splitStr));
            }
        }
        List<byte[]> byteTagList = new ArrayList<>();
        // startIndex marks where the current segment begins and moves past each delimiter found.
        int startIndex = 0;
        for (int originArrayIndex=0,endIndex=originArrayIndex ; val != null && originArrayIndex < val.length;originArrayIndex++) {
            endIndex = originArrayIndex;//set pos index
            //判断是否进入了结束符集合（判断此值是否 tag的结束符）
            label:
            for (byte[] tagEndSymbol: patternArrays) {
                // Delimiters are tried in argument order, and the first one whose bytes all match
                // here wins; a delimiter that would run past the end of val does not match.
                if (val[originArrayIndex] == tagEndSymbol[0]){
                    for (int endCount=1; endCount < tagEndSymbol.length;endCount++){
                        if (!( originArrayIndex + endCount < val.length && val[originArrayIndex + endCount] == tagEndSymbol[endCount])){//不匹配，检查下一个结束符
                            continue label;
                        }
                    }
                    //end of tag index + tag end symbol length
                    byteTagList.add(Arrays.copyOfRange(val,startIndex,endIndex));
                    // The segment stops before the delimiter, so delimiter bytes are dropped; e.g.
                    // {41,2C,42} split on {2C} gives {41} and {42}, and two adjacent delimiters
                    // give an empty segment between them.
                    startIndex = originArrayIndex+tagEndSymbol.length;
                    // Setting the index one short of startIndex lets the loop's increment resume
                    // on the first byte after the delimiter, so the delimiter's own bytes are not
                    // scanned again.
                    originArrayIndex = startIndex - 1;
                    break;
                }
            }
        }

        // Bytes after the last delimiter form the final segment; a trailing delimiter adds no
        // empty segment, while a leading one yields an empty first segment.
        if (val != null && startIndex < val.length) {

            byteTagList.add(Arrays.copyOfRange(val, startIndex, val.length));
        }
        return byteTagList;
    }

    /**
     * 根据传入的支持的结束符号 符号是byte[],中文字符要编码成二进制文件，否则处理会发生错误
     * 将字节数组进行分割，分割后的每一段都保留其结束符号。
     * <p>
     *     获取到结束符在原来的字节数组位置，将字节数组从开始到结束位置分割成子字节集合
     * </p>
     *
     * @param originBytes    数据源
     * @param delimiterBytes 分割结束符号
     * @return 分割后的集合
     */
    public static List<byte[]> splitBytesWithDelimiters(byte[]originBytes,final byte[]... delimiterBytes) {
        List<byte[]> byteTagList = new ArrayList<>();
        int startIndex = 0;
        // Scans exactly as splitBytes does; only where each segment ends differs.
        for (int originByteIndex=0,endIndex=originByteIndex ; originByteIndex < originBytes.length;originByteIndex++) {
            endIndex = originByteIndex;//set pos index
            //判断是否进入了结束符集合（判断此值是否 tag的结束符）
            label:
                for (byte[] mtagArr: delimiterBytes) {
                    if (originBytes[originByteIndex] == mtagArr[0]){
                        for (int i=1 ; i < mtagArr.length;i++){
                            if (!( originByteIndex + i < originBytes.length && originBytes[originByteIndex + i] == mtagArr[i])){//不匹配，检查下一个结束符
                                continue label;
                            }
                        }
                        //end of tag index + tag end symbol length
                        int len = originByteIndex+mtagArr.length;
                        byteTagList.add(Arrays.copyOfRange(originBytes,startIndex,len));
                        startIndex = originByteIndex+mtagArr.length;
                        originByteIndex = startIndex - 1;
                        break;
                    }
                }
        }
        // Trailing bytes with no delimiter after them still form a last segment.
        if (startIndex < originBytes.length){
            byteTagList.add(Arrays.copyOfRange(originBytes,startIndex,originBytes.length));
        }
        return byteTagList;
    }

}
