/*
 * Reads a tuning table's profile and entry count from two adjacent payload bytes and exposes them
 * as hex strings, with a builder for constructing the same pair by hand.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class TuningTableInfoPayload extends AbsPayload {
    String profile;
    String numEntries;

    public String getNumEntries() {
        return numEntries;
    }

    public String getProfile() {
        return profile;
    }

    public void setNumEntries(String numEntries) {
        this.numEntries = numEntries;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }


    @Override
    public void toBean() {
        // Decodes only when getTLVs() is non-null. profile is the byte at tl and numEntries the
        // byte at tl+1, so with tl = 4 they come from indices 4 and 5.
        if (getTLVs() != null) {
            profile = HexUtil.byte2HexString(payLoadContent[tl]);
            // numEntries is kept as text, not an int, so callers convert it themselves before
            // using it as a count or a loop bound.
            numEntries = HexUtil.byte2HexString(payLoadContent[tl + 1]);
        }

    }

    @Override
    public String valueOfTLV2Bytes() {
        // Profile first, then the entry count, matching the byte order read in toBean.
        return profile + numEntries;
    }

    public static final class TuningTableInfoPayloadBuilder {
        private String profile;
        private String numEntries;

        private TuningTableInfoPayloadBuilder() {
        }

        public static TuningTableInfoPayloadBuilder aTuningTableInfoPayload() {
            return new TuningTableInfoPayloadBuilder();
        }

        /**
         * Sets only the two strings; no payload bytes are attached, so calling toBean on the
         * result has nothing to decode.
         */
        public TuningTableInfoPayload build() {
            TuningTableInfoPayload tuningTableInfoPayload = new TuningTableInfoPayload();
            tuningTableInfoPayload.setProfile(profile);
            tuningTableInfoPayload.setNumEntries(numEntries);
            return tuningTableInfoPayload;
        }

        public TuningTableInfoPayloadBuilder withNumEntries(String numEntries) {
            this.numEntries = numEntries;
            return this;
        }

        public TuningTableInfoPayloadBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }
    }
}
