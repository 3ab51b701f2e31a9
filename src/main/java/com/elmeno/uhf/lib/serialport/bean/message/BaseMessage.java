/*
 * Builds outgoing frames as hex strings and holds received frames as raw bytes. Subclasses set
 * cmdTp, tagTLV and valueTLV in their constructors. bean2Msg then wraps the value as tag, length
 * and value, and puts the header, a frame serial number, the status, the command type and the
 * payload length in front of it. The serial-number bytes are static, so all message objects share
 * one counter that moves on each bean2Msg call. For incoming data, setOriginByte stores the bytes
 * and subOfOriginByte copies ranges out of them for subclasses that read fields.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import com.elmeno.uhf.lib.HexUtil;

/**
 * TLV [标签|长度|数值]
 */
public abstract class BaseMessage implements IMessage {
    private final static String TAG = "BaseMessage";
    /**
     * 消息头 55AA
     */
    protected String mode = "55AA";
    /**
     * 帧流水号
     */
    protected static byte idFlowFirstByte;
    protected static byte idFlowSecondByte;
    protected String id;
    /**
     * 指令类型
     */
    protected String cmdTp;
    /**
     * 状态码
     */
    protected String status = "0000";
    /**
     * 净荷的长度
     */
    protected String payLoadLen;
    /**
     * 1B 标签 该字节代表参数或模块的简称
     */
    protected String tagTLV = "";
    /**
     * [标签|长度|数值] 中的 数值 对应的字符串格式为 16进制。
     */
    protected String valueTLV = "";
    /**
     * 净荷（内容）
     */
    private String payLoad;

    public BaseMessage() {
    }

    /**
     * 消息中的帧流水：首字节每生成一次递增一次，次字节为 255 减去首字节
     */
    private String genIdFlow() {
        // Byte arithmetic wraps: the first call from zero gives 01, after 7F comes 80, and after
        // FF comes 00. The second byte is 255 minus the first, so 01 gives FE and 80 gives 7F; the
        // two always add up to FF.
        idFlowFirstByte = (byte) (idFlowFirstByte + 1);
        idFlowSecondByte = (byte) (255 - idFlowFirstByte);
        return HexUtil.bytes2HexString(new byte[]{idFlowFirstByte, idFlowSecondByte});
    }

    /**
     * 生成完整的消息
     */
    private String genMessage() {
        // The payload is hex text with two characters per byte, so a 6-character payload gives a
        // length of 3, written as two bytes by intTo2Bytes; payLoad must already be set.
        payLoadLen = HexUtil.bytes2HexString(HexUtil.intTo2Bytes(payLoad.length() / 2));

        String msg = mode +
                genIdFlow() +
                status +
                cmdTp +
                payLoadLen +
                payLoad;
        return msg;
    }

    /**
     * 如果 【标签】不为空，则将 TLV的中的V对应的字符串封装到动态的消息长度变量中
     */
    private void genPayloadIfTagNotEmpty() {
        String valueTLVLenH;
        int valueTLVLenD = valueTLV.length() / 2;
        // Lengths up to 127 fit in one byte, so a 3-byte value gives "03"; longer values such as
        // 200 bytes use two bytes passed through HexUtil.setHighest1.
        if (valueTLVLenD > 127) {
            byte[] bytes = HexUtil.intTo2Bytes(valueTLVLenD);
            valueTLVLenH = HexUtil.bytes2HexString(HexUtil.setHighest1(bytes));
        } else {
            valueTLVLenH = HexUtil.byte2HexString((byte) valueTLVLenD);
        }
        // With an empty tag the value is dropped and the payload is empty, so the frame carries a
        // payload length of zero.
        payLoad = tagTLV != "" ? tagTLV + valueTLVLenH + valueTLV : "";
    }

    @Override
    public String bean2Msg() {
        // Must run first, because genMessage reads payLoad; on a fresh object payLoad is null and
        // genMessage would throw.
        genPayloadIfTagNotEmpty();
        return genMessage();
    }

    @Override
    public void msg2Bean(byte[] msg) {

    }

    /**
     * 消息原文
     */
    private byte[] originByte;

    /**
     * 获取消息原文
     */
    public byte[] getOriginByte() {
        HexUtil.bytes2HexString(originByte);
        return originByte;
    }

    public void setOriginByte(byte[] originByte) {
        this.originByte = originByte;
    }

    /**
     * Returns null rather than throwing when the range is negative, empty or runs past the end;
     * otherwise it returns a new copy. For example start 8 and len 2 on a 12-byte frame gives
     * bytes 8 and 9. setOriginByte must be called first.
     */
    public byte[] subOfOriginByte(int start, int len) {
        if (start < 0 || len <= 0 || start + len > this.originByte.length) return null;
        byte[] subByte = new byte[len];
        System.arraycopy(this.originByte, start, subByte, 0, len);
        return subByte;
    }

}
