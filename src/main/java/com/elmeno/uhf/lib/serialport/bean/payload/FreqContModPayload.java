/*
 * Holds a frequency setting as four hex strings parsed from the first record's value: frequency (4
 * bytes), enable (1), maxSendingTime (2) and mode (1). toBean reads them after getTLVs has fixed
 * tl, and valueOfTLV2Bytes joins them in read order. The builder fills them without parsing.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

@Deprecated
public class FreqContModPayload extends AbsPayload {

    String frequency;
    String enable;
    String maxSendingTime;
    String mode;

    public String getEnable() {
        return enable;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getMaxSendingTime() {
        return maxSendingTime;
    }

    public String getMode() {
        return mode;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setMaxSendingTime(String maxSendingTime) {
        this.maxSendingTime = maxSendingTime;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Value layout from tl: frequency at 0-3, enable at 4, maxSendingTime at 5-6 and mode
            // at 7. In the short form that is payload bytes 2-5, 6, 7-8 and 9.
            frequency = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            // Direct indexing needs at least tl + 8 bytes to reach mode. A shorter payload throws
            // ArrayIndexOutOfBoundsException at the first index past the end, while the
            // subOfOriginByte reads return null instead.
            enable = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            maxSendingTime = HexUtil.bytes2HexString(subOfOriginByte(tl + 5, 2));
            mode = HexUtil.byte2HexString(payLoadContent[tl + 7]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // A field that was never set appears as the text null in the joined string.
        return frequency + enable + maxSendingTime + mode;
    }

    public static final class FreqContModBuilder {
        private String enable;
        private String frequency;
        private String maxSendingTime;
        private String mode;
        private byte[] originByte;

        private FreqContModBuilder() {
        }

        public static FreqContModBuilder aFreqContMod() {
            return new FreqContModBuilder();
        }

        public FreqContModBuilder withEnable(String enable) {
            this.enable = enable;
            return this;
        }

        public FreqContModBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqContModBuilder withMaxSendingTime(String maxSendingTime) {
            this.maxSendingTime = maxSendingTime;
            return this;
        }

        public FreqContModBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public FreqContModBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqContModPayload build() {
            FreqContModPayload freqContModPayload = new FreqContModPayload();
            freqContModPayload.setFrequency(frequency);
            freqContModPayload.setEnable(enable);
            freqContModPayload.setMaxSendingTime(maxSendingTime);
            freqContModPayload.setMode(mode);
            // originByte is stored as given; the other fields come from the builder, not from
            // parsing it.
            freqContModPayload.setPayLoadContent(originByte);
            return freqContModPayload;
        }
    }
}
