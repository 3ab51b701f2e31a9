package com.elmeno.uhf.lib.serialport.bean.payload;

/**
 * A message payload: its TLV value as hex, and its fields read back from payLoadContent.
 */
public interface IPayload {
    String valueOfTLV2Bytes();

    void toBean();
}
