/*
 * Carries three one-byte receive filter values: Blf, Coding and Value. toBean reads them from
 * payLoadContent at tl, tl+1 and tl+2 when getTLVs() returns non-null, and valueOfTLV2Bytes
 * rejoins them in the same order. Gen2RxFilterBuilder collects the strings and a byte array, and
 * build hands them to the setters and to setPayLoadContent.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class Gen2RxFilterPayload extends AbsPayload {
    String Blf;
    String Coding;
    String Value;

    public String getBlf() {
        return Blf;
    }

    public void setBlf(String blf) {
        Blf = blf;
    }

    public String getCoding() {
        return Coding;
    }

    public void setCoding(String coding) {
        Coding = coding;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public void toBean() {
        // payLoadContent must have at least tl + 3 bytes. Otherwise an
        // ArrayIndexOutOfBoundsException is thrown, and any field assigned before the failing
        // index keeps its new value.
        if (getTLVs() != null) {
            Blf = HexUtil.byte2HexString(payLoadContent[tl]);
            Coding = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            Value = HexUtil.byte2HexString(payLoadContent[tl + 2]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder builder = new StringBuilder();
        // For example, Blf "03", Coding "01" and Value "7F" give "03017F". A null field
        // contributes the text "null".
        builder.append(Blf)
                .append(Coding)
                .append(Value);
        return builder.toString();
    }

    public static final class Gen2RxFilterBuilder {
        private String Blf;
        private String Coding;
        private String Value;
        private byte[] originByte;

        private Gen2RxFilterBuilder() {
        }

        public static Gen2RxFilterBuilder aGen2RxFilter() {
            return new Gen2RxFilterBuilder();
        }

        public Gen2RxFilterBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2RxFilterBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2RxFilterBuilder withValue(String Value) {
            this.Value = Value;
            return this;
        }

        public Gen2RxFilterBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2RxFilterPayload build() {
            Gen2RxFilterPayload gen2RxFilterPayload = new Gen2RxFilterPayload();
            gen2RxFilterPayload.setBlf(Blf);
            gen2RxFilterPayload.setCoding(Coding);
            gen2RxFilterPayload.setValue(Value);
            gen2RxFilterPayload.setPayLoadContent(originByte);
            return gen2RxFilterPayload;
        }
    }
}
