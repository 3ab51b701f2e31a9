package com.elmeno.uhf.lib.serialport.bean.message.iso6b;

import com.elmeno.uhf.lib.serialport.bean.message.gen2.Gen2InvOptionMessage;

/**
 * ISO6B 盘存选项
 */
public class ISO6BInvOptionMessage extends Gen2InvOptionMessage {
    /**
     * 构造函数
     *
     * @param option1 Gen2盘存配置参数
     * @param option2 Gen2盘存配置参数
     * @param option3 Gen2盘存配置参数
     * @param option4 Gen2盘存配置参数
     */
    public ISO6BInvOptionMessage(String option1, String option2, String option3, String option4) {
        super(option1, option2, option3, option4);
        // Set after super() so the ISO6B command type 0220 and tag 20 replace the Gen2 values.
        super.cmdTp = "0220";
        super.tagTLV = "20";
    }
}
