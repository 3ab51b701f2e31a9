/*
 * Holds a single two-byte value, t4Min, as a hex string. toBean takes the two bytes starting at tl
 * from payLoadContent when getTLVs() returns non-null. valueOfTLV2Bytes returns that value as the
 * whole string. Gen2TimingsBuilder sets the value and the source byte array before build.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class Gen2TimingsPayload extends AbsPayload {
    String t4Min;

    public String getT4Min() {
        return t4Min;
    }

    public void setT4Min(String t4Min) {
        this.t4Min = t4Min;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Bytes tl and tl+1, as sliced by subOfOriginByte, are converted together in array
            // order. For example, bytes 0x01 then 0xF4 at tl give the string
            // HexUtil.bytes2HexString makes of {0x01, 0xF4}.
            t4Min = HexUtil.bytes2HexString(this.subOfOriginByte(tl,2));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder builder = new StringBuilder();
        // A null t4Min yields the four characters "null".
        builder.append(t4Min);
        return builder.toString();
    }

    public static final class Gen2TimingsBuilder {
        private String t4Min;
        private int tl;
        private byte[] originByte;

        private Gen2TimingsBuilder() {
        }

        public static Gen2TimingsBuilder aGen2Timings() {
            return new Gen2TimingsBuilder();
        }

        public Gen2TimingsBuilder withT4Min(String t4Min) {
            this.t4Min = t4Min;
            return this;
        }

        public Gen2TimingsBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public Gen2TimingsBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2TimingsPayload build() {
            // Copies t4Min into the new instance and hands originByte to setPayLoadContent.
            Gen2TimingsPayload gen2TimingsPayload = new Gen2TimingsPayload();
            gen2TimingsPayload.setT4Min(t4Min);
            gen2TimingsPayload.setPayLoadContent(originByte);
            return gen2TimingsPayload;
        }
    }
}
