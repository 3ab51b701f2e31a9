/*
 * Holds a clearList flag and a frequency as hex strings, read from the first record's value as one
 * byte and then four. toBean parses them after getTLVs sets tl, and valueOfTLV2Bytes joins them in
 * that order. The builder fills them directly.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

@Deprecated
public class FreqProfileAdd extends AbsPayload {

    String clearList;
    String frequency;

    public String getClearList() {
        return clearList;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setClearList(String clearList) {
        this.clearList = clearList;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // In the short form clearList is payload byte 2 and frequency is bytes 3-6; the long
            // form reads byte 3 and bytes 4-7. A payload that ends before tl + 5 leaves
            // frequency's slice null.
            clearList = HexUtil.byte2HexString(payLoadContent[tl]);
            frequency = HexUtil.bytes2HexString(subOfOriginByte(tl + 1, 4));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // A field that was never set appears as the text null here.
        return clearList + frequency;
    }

    public static final class FreqProfileAddBuilder {
        private String clearList;
        private String frequency;
        private byte[] originByte;
        private int tl;

        private FreqProfileAddBuilder() {
        }

        public static FreqProfileAddBuilder aFreqProfileAdd() {
            return new FreqProfileAddBuilder();
        }

        public FreqProfileAddBuilder withClearList(String clearList) {
            this.clearList = clearList;
            return this;
        }

        public FreqProfileAddBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqProfileAddBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileAddBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public FreqProfileAdd build() {
            FreqProfileAdd freqProfileAdd = new FreqProfileAdd();
            freqProfileAdd.setClearList(clearList);
            freqProfileAdd.setFrequency(frequency);
            // build does not parse originByte; call toBean to fill the fields from it.
            freqProfileAdd.setPayLoadContent(originByte);
            return freqProfileAdd;
        }
    }
}
