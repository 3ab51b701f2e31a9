/*
 * Holds one tuning caps entry: a channel list index byte followed by two 3-byte groups, each
 * wrapped in a Caps object. toBean reads these seven bytes starting at tl, and valueOfTLV2Bytes
 * rejoins them in the same order. The builder fills the fields directly from given values and
 * source bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.HexUtil;

public class TuningCapsPayload extends AbsPayload {
    Caps caps1;
    Caps caps2;
    String channelListIdx;

    public Caps getCaps1() {
        return this.caps1;
    }

    public Caps getCaps2() {
        return this.caps2;
    }

    public String getChannelListIdx() {
        return this.channelListIdx;
    }

    public void setCaps1(Caps caps1) {
        this.caps1 = caps1;
    }

    public void setCaps2(Caps caps2) {
        this.caps2 = caps2;
    }

    public void setChannelListIdx(String channelListIdx) {
        this.channelListIdx = channelListIdx;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            // Layout relative to tl is: index at 0, caps1 at 1 to 3 and caps2 at 4 to 6, so with
            // tl=2 bytes 2 to 8 are read. When getTLVs() is null, the fields keep their previous
            // values.
            this.channelListIdx = HexUtil.byte2HexString(this.payLoadContent[this.tl]);
            this.caps1 = new Caps(HexUtil.bytes2HexString(subOfOriginByte(this.tl + 1, 3)));
            this.caps2 = new Caps(HexUtil.bytes2HexString(subOfOriginByte(this.tl + 4, 3)));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // caps1 and caps2 must be non-null or this throws NullPointerException. A null
        // channelListIdx appears as "null".
        return this.channelListIdx + this.caps1.toString() + this.caps2.toString();
    }

    public static final class TuningCapsBuilder {
        private Caps caps1;
        private Caps caps2;
        private String channelListIdx;
        private byte[] originByte;

        private TuningCapsBuilder() {
        }

        public static TuningCapsBuilder aTuningCaps() {
            return new TuningCapsBuilder();
        }

        /**
         * Fields are assigned directly rather than through setters, with the same effect. No tl is
         * set here, so a later toBean uses whatever tl the payload already holds.
         */
        public TuningCapsPayload build() {
            TuningCapsPayload tuningCapsPayload = new TuningCapsPayload();
            tuningCapsPayload.setPayLoadContent(this.originByte);
            tuningCapsPayload.caps2 = this.caps2;
            tuningCapsPayload.channelListIdx = this.channelListIdx;
            tuningCapsPayload.caps1 = this.caps1;
            return tuningCapsPayload;
        }

        public TuningCapsBuilder withCaps1(Caps caps1) {
            this.caps1 = caps1;
            return this;
        }

        public TuningCapsBuilder withCaps2(Caps caps2) {
            this.caps2 = caps2;
            return this;
        }

        public TuningCapsBuilder withChannelListIdx(String channelListIdx) {
            this.channelListIdx = channelListIdx;
            return this;
        }

        public TuningCapsBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }
    }
}
