/*
 * Holds profile, minFrequency, maxFrequency and numFrequencies as hex strings read from the first
 * record's value: one byte, four, four, then one byte. toBean reads them only when getTLVs returns
 * a list, so tl already reflects the header form. valueOfTLV2Bytes joins them in the same order,
 * and the builder assigns values without parsing.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

@Deprecated
public class FreqProfileInfo extends AbsPayload {
    String profile;
    String minFrequency;
    String maxFrequency;
    String numFrequencies;

    public String getMaxFrequency() {
        return maxFrequency;
    }

    public String getMinFrequency() {
        return minFrequency;
    }

    public String getNumFrequencies() {
        return numFrequencies;
    }

    public String getProfile() {
        return profile;
    }

    public void setMaxFrequency(String maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setMinFrequency(String minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setNumFrequencies(String numFrequencies) {
        this.numFrequencies = numFrequencies;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            profile = HexUtil.byte2HexString(payLoadContent[tl]);
            // Short-form layout: profile at byte 2, minFrequency at 3-6, maxFrequency at 7-10 and
            // numFrequencies at 11; with tl 3 each shifts by one.
            minFrequency = HexUtil.bytes2HexString(subOfOriginByte(tl + 1, 4));
            maxFrequency = HexUtil.bytes2HexString(subOfOriginByte(tl + 5, 4));
            // This index needs at least tl + 10 bytes, which is 12 in the short form; a shorter
            // payload throws ArrayIndexOutOfBoundsException here.
            numFrequencies = HexUtil.byte2HexString(payLoadContent[tl + 9]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Fields that were never set come out as the text null.
        return profile + minFrequency + maxFrequency + numFrequencies;
    }

    public static final class FreqProfileInfoBuilder {
        private String maxFrequency;
        private String minFrequency;
        private String numFrequencies;
        private byte[] originByte;
        private String profile;
        private int tl;

        private FreqProfileInfoBuilder() {
        }

        public static FreqProfileInfoBuilder aFreqProfileInfo() {
            return new FreqProfileInfoBuilder();
        }

        public FreqProfileInfoBuilder withMaxFrequency(String maxFrequency) {
            this.maxFrequency = maxFrequency;
            return this;
        }

        public FreqProfileInfoBuilder withMinFrequency(String minFrequency) {
            this.minFrequency = minFrequency;
            return this;
        }

        public FreqProfileInfoBuilder withNumFrequencies(String numFrequencies) {
            this.numFrequencies = numFrequencies;
            return this;
        }

        public FreqProfileInfoBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileInfoBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public FreqProfileInfoBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public FreqProfileInfo build() {
            FreqProfileInfo freqProfileInfo = new FreqProfileInfo();
            freqProfileInfo.setProfile(profile);
            freqProfileInfo.setMinFrequency(minFrequency);
            freqProfileInfo.setMaxFrequency(maxFrequency);
            freqProfileInfo.setNumFrequencies(numFrequencies);
            // originByte is kept as the same array, and the four strings come from the builder
            // until toBean replaces them.
            freqProfileInfo.setPayLoadContent(originByte);
            return freqProfileInfo;
        }
    }
}
