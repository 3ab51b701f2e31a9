/*
 * Reads a module information reply made of a one-byte length and an 8-byte sn value, keeping both
 * as hex strings. It joins them back as len followed by sn. Both values come either from toBean,
 * when getTLVs() is non-null, or from the setters and builder.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class NLSModInfoGetPayload extends AbsPayload {
    private String len;
    private String sn;

    public String getLen() {
        return this.len;
    }

    public String getSn() {
        return this.sn;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * len is the one byte at tl, and sn is the following 8 bytes, tl+1 through tl+8, so nine bytes
     * are read. With tl=2, sn spans bytes 3 to 10.
     */
    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            this.len = HexUtil.bytes2HexString(subOfOriginByte(this.tl, 1));
            this.sn = HexUtil.bytes2HexString(subOfOriginByte(this.tl + 1, 8));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Either value left null appears as the text "null", and the output length is not checked
        // against len.
        return this.len + this.sn;
    }

    /**
     * build copies the two strings only, and no source bytes are set on the result.
     */
    public static final class NLSModInfoGetPayloadBuilder {
        private String len;
        private String sn;

        private NLSModInfoGetPayloadBuilder() {
        }

        public static NLSModInfoGetPayloadBuilder aNLSModInfoGetPayload() {
            return new NLSModInfoGetPayloadBuilder();
        }

        public NLSModInfoGetPayload build() {
            NLSModInfoGetPayload nLSModInfoGetPayload = new NLSModInfoGetPayload();
            nLSModInfoGetPayload.setLen(this.len);
            nLSModInfoGetPayload.setSn(this.sn);
            return nLSModInfoGetPayload;
        }

        public NLSModInfoGetPayloadBuilder withLen(String len) {
            this.len = len;
            return this;
        }

        public NLSModInfoGetPayloadBuilder withSn(String sn) {
            this.sn = sn;
            return this;
        }
    }
}
