/*
 * Holds one byte of a PA configuration reply, taken from offset tl of the payload content and kept
 * as a hex string named external.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class PaCfgPayload extends AbsPayload {
    String external;

    public String getExternal() {
        return this.external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            // Indexes payLoadContent directly, so a content array shorter than tl+1 throws
            // ArrayIndexOutOfBoundsException.
            this.external = HexUtil.byte2HexString(this.payLoadContent[this.tl]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Returns external unchanged, so the result is null if neither toBean nor setExternal
        // assigned it.
        return this.external;
    }

    public static final class PaCfgBuilder {
        private String external;
        private byte[] originByte;
        private int tl;

        private PaCfgBuilder() {
        }

        public static PaCfgBuilder aPaCfg() {
            return new PaCfgBuilder();
        }

        /**
         * Sets the source bytes and external on a new payload, so a later toBean can re-read
         * external from those bytes.
         */
        public PaCfgPayload build() {
            PaCfgPayload paCfgPayload = new PaCfgPayload();
            paCfgPayload.setExternal(this.external);
            paCfgPayload.setPayLoadContent(this.originByte);
            return paCfgPayload;
        }

        public PaCfgBuilder withExternal(String external) {
            this.external = external;
            return this;
        }

        public PaCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public PaCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
