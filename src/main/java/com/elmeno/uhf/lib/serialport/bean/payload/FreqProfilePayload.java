/*
 * Holds a single frequency-profile value for the reader and is marked deprecated. toBean turns one
 * byte of the inherited payload content, at the inherited offset tl, into a hex string.
 * valueOfTLV2Bytes hands that string back unchanged for encoding. The nested builder sets the
 * profile and the raw bytes in one chain.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * Deprecated
 * 默认最新固定频率类型
 */
@Deprecated
public class FreqProfilePayload extends AbsPayload {
    /**
     * 频率类型
     */
    String profile;

    public FreqProfilePayload() {
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Only the one byte at offset tl is read. If tl is at or past the end of
            // payLoadContent, the array access throws.
            this.profile = HexUtil.byte2HexString(payLoadContent[tl]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The string is returned as it is, with no check on its length or content. A null profile
        // is returned as null.
        return profile;
    }

    /**
     * Builder
     */
    public static final class FreqProfileBuilder {
        private String profile;
        private byte[] originByte;
        private int tl;

        private FreqProfileBuilder() {
        }

        public static FreqProfileBuilder aFreqProfile() {
            return new FreqProfileBuilder();
        }


        public FreqProfilePayload build() {
            FreqProfilePayload freqProfile = new FreqProfilePayload();
            freqProfile.setProfile(profile);
            // The raw bytes travel with the payload next to the profile string that was already
            // set.
            freqProfile.setPayLoadContent(originByte);
            return freqProfile;
        }

        public FreqProfileBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public FreqProfileBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
