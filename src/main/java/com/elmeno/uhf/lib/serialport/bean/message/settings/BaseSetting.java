package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;

/**
 * A setting message: as built it writes the setting (command type 0101); get() builds the
 * message that reads it (command type 0100).
 */
public class BaseSetting extends BaseMessage {

    public BaseSetting() {
        cmdTp = "0101";
    }

    public String get() {
        cmdTp = "0100";
        return bean2Msg();
    }
}
