package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * A serial-protocol message: built into its hex text, or read from received bytes.
 */
public interface IMessage {
    String bean2Msg();

    void msg2Bean(byte[] msg);
}
