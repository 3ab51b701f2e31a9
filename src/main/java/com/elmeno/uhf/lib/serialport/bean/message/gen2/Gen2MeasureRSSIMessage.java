/*
 * Creates a Gen2 RSSI measurement message with command type "020a" and tag "0a". The seven string
 * arguments fill the Gen2MeasureRSSIPayload send builder. The encoded payload becomes the TLV
 * value.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2MeasureRSSIPayload;

public class Gen2MeasureRSSIMessage extends BaseMessage {


    public Gen2MeasureRSSIMessage(String frequency,
                                  String measureCnt,
                                  String agc,
                                  String rssiLogI,
                                  String rssiLogQ,
                                  String rssiLinI,
                                  String rssiLinQ) {
        cmdTp = "020a";
        tagTLV = "0a";
        // The four rssi fields are taken as constructor inputs and encoded together with
        // frequency, measure count and agc. No argument is altered or checked before the builder
        // receives it.
        valueTLV = Gen2MeasureRSSIPayload.Gen2MeasureRSSISendPayloadBuilder.aGen2MeasureRSSISendPayload()

                .withFrequency(frequency)
                .withMeasureCnt(measureCnt)
                .withAgc(agc)
                .withRssiLogI(rssiLogI)
                .withRssiLogQ(rssiLogQ)
                .withRssiLinI(rssiLinI)
                .withRssiLinQ(rssiLinQ)
                .build().valueOfTLV2Bytes();
    }

}
