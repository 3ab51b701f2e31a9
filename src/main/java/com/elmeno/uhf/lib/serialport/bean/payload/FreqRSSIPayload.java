/*
 * Carries one frequency reading with two RSSI values. toBean decodes it from six consecutive bytes
 * of the inherited payload content, starting at the inherited offset tl. valueOfTLV2Bytes joins
 * the three hex strings back together in the same order as the bytes. The builder can fill every
 * field, plus the raw bytes, without decoding anything.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * 频率的rssi值
 */
public class FreqRSSIPayload extends AbsPayload {
    /*频率*/
    String frequency;
    /*rssi值*/
    String rssiLogI;
    /*rssi值*/
    String rssiLogQ;

    public FreqRSSIPayload() {
    }

    public String getFrequency() {
        return frequency;
    }

    public String getRssiLogI() {
        return rssiLogI;
    }

    public String getRssiLogQ() {
        return rssiLogQ;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setRssiLogI(String rssiLogI) {
        this.rssiLogI = rssiLogI;
    }

    public void setRssiLogQ(String rssiLogQ) {
        this.rssiLogQ = rssiLogQ;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            this.frequency = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            rssiLogI = HexUtil.byte2HexString(payLoadContent[tl+4]);
            rssiLogQ = HexUtil.byte2HexString(payLoadContent[tl+5]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order is frequency, I, Q, matching the byte order that toBean reads. If any field is
        // null, Java string concatenation inserts the text "null" in its place.
        return this.frequency + this.rssiLogI+ rssiLogQ;
    }

    /**
     * Builder
     */
    public static final class FreqRSSIBuilder {
        private String frequency;
        private String rssiLogI;
        private String rssiLogQ;
        private byte[] originByte;
        private int tl;

        private FreqRSSIBuilder() {
        }

        public static FreqRSSIBuilder aFreqRSSI() {
            return new FreqRSSIBuilder();
        }


        public FreqRSSIPayload build() {
            FreqRSSIPayload freqRSSIPayload = new FreqRSSIPayload();
            freqRSSIPayload.setFrequency(frequency);
            freqRSSIPayload.setRssiLogI(rssiLogI);
            freqRSSIPayload.setRssiLogQ(rssiLogQ);
            // The string fields and the raw bytes are set separately here. Nothing is decoded, so
            // the strings need not match originByte.
            freqRSSIPayload.setPayLoadContent(originByte);
            return freqRSSIPayload;
        }

        public FreqRSSIBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqRSSIBuilder withRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
            return this;
        }

        public FreqRSSIBuilder withRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
            return this;
        }

        public FreqRSSIBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqRSSIBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
