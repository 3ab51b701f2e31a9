/*
 * Splits a byte payload into type-length-value records and gives subclasses bounded copies of its
 * bytes. getTLVs reads the length that starts at byte 1, in one or two bytes, and checks it
 * against the whole array. It returns either a copy of the whole array or a copy of each
 * consecutive record. Subclasses call it before reading fields at offset tl, because it may change
 * tl from 2 to 3.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

import java.util.ArrayList;

public abstract class AbsPayload implements IPayload {
    private String TAG = "MainActivity";
    protected byte[] payLoadContent;

    /**
     * Header size before the value. It is 2 for the short form, and getTLVs sets it to 3 on a
     * long-form length and never resets it, so later calls on the same object keep 3.
     */
    protected int tl = 0x02;

    public byte[] subOfOriginByte(int start, int length) {
        return subOfOriginByte(start, length, payLoadContent);
    }

    /**
     * Returns a new array of length bytes taken from start. It returns null when start is
     * negative, when length is zero or less, or when the range passes the end; e.g. start 5 with
     * length 4 needs origin.length of at least 9.
     */
    public byte[] subOfOriginByte(int start, int length, byte[] origin) {//截取数组
        if (start >= 0 && length > 0 && (start + length) <= origin.length) {
            byte[] returnBytes = new byte[length];
            System.arraycopy(origin, start, returnBytes, 0, length);
            return returnBytes;
        }
        return null;
    }

    public byte[] getPayLoadContent() {
        return payLoadContent;
    }

    //取出所有的TLV：
    public ArrayList<byte[]> getTLVs() {
        if (payLoadContent != null) {
            //payLoad中必须有value
            if (payLoadContent.length > tl) {

                boolean isLongFormTLV = HexUtil.lOfTLVIs2(subOfOriginByte(1, 1)[0]);
                byte[] valueLenB;
                if (isLongFormTLV) {//长型
                    valueLenB = subOfOriginByte(0x01, 0x02);
                } else {//短型
                    valueLenB = subOfOriginByte(0x01, 0x01);
                }

                if (isLongFormTLV) {
                    tl = 0x03;
                    valueLenB[0] = HexUtil.setHighestBit0(valueLenB[0]);
                }
                int valueLenD = HexUtil.bytes2int(valueLenB);
                // The whole array is one record when it holds exactly header plus value, e.g. tl 2
                // with value length 5 needs 7 bytes; a shorter array ends in null.
                if (payLoadContent.length == valueLenD + tl) {//只有一个tlv返回：
                    return new ArrayList<byte[]>() {{
                        this.add(subOfOriginByte(0, payLoadContent.length));
                    }};
                } else if (payLoadContent.length > valueLenD + tl){

                    int start = 0;
                    ArrayList<byte[]> tlvs = new ArrayList<>();
                    int lenCount = 0;//已切割的value长度总和
                    int forTimes = 0;//已切割的tlv个数
                    while (start < payLoadContent.length) {
                        // Read as tl - 1 bytes, with the long-form flag bit cleared when tl is 3.
                        byte[] lenOfVB = subOfOriginByte(start + 1, tl - 1);
                        if (tl == 0x03) {
                            lenOfVB[0] = HexUtil.setHighestBit0(lenOfVB[0]);
                        }
                        int lenOfV = HexUtil.bytes2int(lenOfVB);//子tlv当前最新值长度
                        start = start + lenOfV + tl;
                        // This equals start before this step, since every record so far took tl
                        // plus its value length; e.g. lengths 2 then 1 with tl 2 give records at 0
                        // and 4 of a 7-byte array.
                        int idx = forTimes * tl + lenCount;
                        int rstLen = tl + lenOfV;
                        byte[] rstByte = new byte[rstLen];
                        System.arraycopy(payLoadContent, idx, rstByte, 0, rstLen);
                        lenCount = lenCount + lenOfV;
                        forTimes++;
                        tlvs.add(rstByte);
                    }
                    if (forTimes * tl + lenCount == payLoadContent.length) {//说明按照本项目已定规则能够切割成功
                        return tlvs;
                    }

                }
            }

        }
        return null;
    }

    public void setPayLoadContent(byte[] payLoadContent) {
        this.payLoadContent = payLoadContent;
    }
}
