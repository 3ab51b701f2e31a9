/*
 * Runs the Gen2InvOptionMessage constructor on its arguments, then replaces the command type and
 * sets the TLV tag to the empty string, overriding what the parent set.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb;

import com.elmeno.uhf.lib.serialport.bean.message.gen2.Gen2InvOptionMessage;

/**
 * 盘点标签
 *
 * 接收 盘点结果 没有 【标签】对应的 TLV 所以传入的tlvTag 为 “”
 */
public class GBInvMessage extends Gen2InvOptionMessage {
    public GBInvMessage(String memoryBank, String antennas, String pwr, String taskId) {
        super(memoryBank, antennas, pwr, taskId);
        cmdTp = "0213";
        tagTLV = "";
    }
}
