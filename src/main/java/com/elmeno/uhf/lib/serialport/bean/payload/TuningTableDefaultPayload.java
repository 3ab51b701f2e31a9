/*
 * Holds a tuning profile and a frequency decoded from one payload. toBean reads one byte at offset
 * tl as profile and the following four bytes as freq, each rendered as hex text, and
 * valueOfTLV2Bytes joins them back in that same order. The builder sets only the two strings and
 * does not call setPayLoadContent.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class TuningTableDefaultPayload extends AbsPayload {
    String freq;
    String profile;

    public String getFreq() {
        return freq;
    }

    public String getProfile() {
        return profile;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            profile = HexUtil.byte2HexString(payLoadContent[tl]);
            // The slice starts right after the profile byte: with tl = 2 the profile is index 2
            // and freq spans indices 3 to 6.
            freq = HexUtil.bytes2HexString(subOfOriginByte(tl+1,4));
        }

    }

    @Override
    public String valueOfTLV2Bytes() {
        // Profile comes first, then freq, mirroring the byte order read in toBean.
        return profile + freq;
    }

    public static final class TuningTableDefaultPayloadBuilder {
        private String freq;
        private String profile;

        private TuningTableDefaultPayloadBuilder() {
        }

        public static TuningTableDefaultPayloadBuilder aTuningTableDefaultPayload() {
            return new TuningTableDefaultPayloadBuilder();
        }

        /**
         * Builds from strings alone, so the result has no payload bytes for toBean to decode.
         */
        public TuningTableDefaultPayload build() {
            TuningTableDefaultPayload tuningTableDefaultPayload = new TuningTableDefaultPayload();
            tuningTableDefaultPayload.setProfile(profile);
            tuningTableDefaultPayload.setFreq(freq);
            return tuningTableDefaultPayload;
        }

        public TuningTableDefaultPayloadBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public TuningTableDefaultPayloadBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }
    }
}
