/*
 * Lets the Gen2TagKillMessage constructor handle the four arguments, then replaces the command
 * type and TLV tag with its own values.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb;

import com.elmeno.uhf.lib.serialport.bean.message.gen2.tag.Gen2TagKillMessage;

/**
 * 销毁标签
 */
public class GBTagKillMessage extends Gen2TagKillMessage {


    public GBTagKillMessage(String killPwd,String recallPwd,String enableRecall,String targetType){
        super(killPwd,recallPwd,enableRecall,targetType);
        cmdTp = "0218";
        tagTLV= "18";
    }

}
