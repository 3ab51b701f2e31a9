/*
 * Reads fields from a received frame held as raw bytes: the header is at bytes 0-1, the serial
 * number at 2-3, the status at 4-5, the length at 8-9 and the payload from byte 10 on. Each getter
 * first checks that bytes are set and long enough to hold its field. If not, it returns null, or
 * -1 for the length.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import com.elmeno.uhf.lib.HexUtil;

/**
 * KV 消息格式 [Key|Value] [Tag|Value]
 * 例：55AA ffee 0000 0201 0001 01
 * <p>
 * 55AA	ffee	0000	0201	0001	01
 * 消息头	帧流水	状态码	指令类型	消息长度	净荷
 * <p>
 * Tag | length | Value
 */
public class Message extends BaseMessage {
    private final static String TAG = "Message";

    /**
     * 帧流水
     */
    public byte[] getIDFlow() {
        // The check needs at least 4 bytes, enough for the 2-byte range starting at offset 2.
        if (getOriginByte() != null && getOriginByte().length > 3) {
            byte[] subOfOriginByte = subOfOriginByte(2, 2);
            return subOfOriginByte;
        }
        return null;
    }

    /**
     * 消息长度
     */
    public int getContentLen() {
        if (getOriginByte() != null && getOriginByte().length > 9) {
            // The length check above ensures at least 10 bytes, so bytes 8 and 9 exist before
            // HexUtil.bytes2int reads them.
            int len = HexUtil.bytes2int(subOfOriginByte(8, 2));
            return len;
        }
        return -1;
    }


    public byte[] getHead() {
        if (getOriginByte() != null && getOriginByte().length > 1) {
            byte[] subOfOriginByte = subOfOriginByte(0, 2);
            return subOfOriginByte;
        }
        return null;
    }

    /**
     * 状态码
     */
    public byte[] getStatusCode() {
        if (getOriginByte() != null && getOriginByte().length > 5) {
            byte[] subOfOriginByte = subOfOriginByte(4, 2);
            return subOfOriginByte;
        }
        return null;
    }

    /**
     * 按消息长度字段从消息原文中取出净荷
     */
    public byte[] getPayLoadFromOriginByte() {
        if (getOriginByte() != null && getOriginByte().length > 9) {
            int payLoadLen = HexUtil.bytes2int(subOfOriginByte(8, 2));
            System.out.println(String.format("payLoadLen:%d", payLoadLen));
            // The payload is returned only when the frame holds all of it. A length field of 3
            // needs at least 13 bytes and copies bytes 10 to 12. A length of 0 returns null,
            // because subOfOriginByte rejects an empty range.
            if (getOriginByte().length >= 10 + payLoadLen) {
                return subOfOriginByte(10, payLoadLen);
            }
        }
        return null;
    }

}
