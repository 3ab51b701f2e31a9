/*
 * Holds an id and a value, each one byte of a configuration reply, as hex strings. It joins them
 * back as id followed by value.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class RWDConfigPayload extends AbsPayload {
    String id;
    String value;

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            // These positions are fixed at 2 and 3 of payLoadContent rather than measured from tl,
            // so a different tl has no effect here. Content shorter than four bytes throws
            // ArrayIndexOutOfBoundsException.
            this.id = HexUtil.byte2HexString(this.payLoadContent[2]);
            this.value = HexUtil.byte2HexString(this.payLoadContent[3]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Unset fields appear as "null". For example, id "01" and value "05" give "0105".
        return this.id + this.value;
    }

    public static final class RWDConfigBuilder {
        private String id;
        private byte[] originByte;
        private int tl;
        private String value;

        private RWDConfigBuilder() {
        }

        public static RWDConfigBuilder aRWDConfig() {
            return new RWDConfigBuilder();
        }

        /**
         * Sets the source bytes, id and value on a new payload. A later toBean re-reads id and
         * value from positions 2 and 3 of those bytes.
         */
        public RWDConfigPayload build() {
            RWDConfigPayload rWDConfigPayload = new RWDConfigPayload();
            rWDConfigPayload.setPayLoadContent(this.originByte);
            rWDConfigPayload.setId(this.id);
            rWDConfigPayload.setValue(this.value);
            return rWDConfigPayload;
        }

        public RWDConfigBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public RWDConfigBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public RWDConfigBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public RWDConfigBuilder withValue(String value) {
            this.value = value;
            return this;
        }
    }
}
