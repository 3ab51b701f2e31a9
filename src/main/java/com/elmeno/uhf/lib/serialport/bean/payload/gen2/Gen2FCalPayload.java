/*
 * Holds four one-byte settings named blf, coding, highPass and lowPass as strings and moves them
 * between a received byte array and text. toBean fills them from the four bytes starting at offset
 * tl of payLoadContent, but only when getTLVs() returns non-null. valueOfTLV2Bytes joins the four
 * strings back together in the same order. Gen2FCalBuilder sets the strings and the source byte
 * array fluently, and build hands them to the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class Gen2FCalPayload extends AbsPayload {
    String blf;
    String coding;
    String highPass;
    String lowPass;

    public String getBlf() {
        return blf;
    }

    public void setBlf(String blf) {
        this.blf = blf;
    }

    public String getCoding() {
        return coding;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    public String getHighPass() {
        return highPass;
    }

    public void setHighPass(String highPass) {
        this.highPass = highPass;
    }

    public String getLowPass() {
        return lowPass;
    }

    public void setLowPass(String lowPass) {
        this.lowPass = lowPass;
    }

    @Override
    public void toBean() {
        // Offsets tl to tl+3 must lie inside payLoadContent, or an ArrayIndexOutOfBoundsException
        // is thrown partway through. If getTLVs() returns null, all four fields keep whatever
        // values they already had.
        if (getTLVs() != null) {
            // Each field is the string HexUtil.byte2HexString gives for one byte, taken in the
            // fixed order blf, coding, highPass, lowPass.
            blf = HexUtil.byte2HexString(payLoadContent[tl]);
            coding = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            highPass = HexUtil.byte2HexString(payLoadContent[tl + 2]);
            lowPass = HexUtil.byte2HexString(payLoadContent[tl + 3]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order here matches the byte order read by toBean, so the string mirrors the byte
        // layout. For example, blf "01", coding "02", highPass "03" and lowPass "04" give
        // "01020304". StringBuilder appends a null field as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append(blf)
                .append(coding)
                .append(highPass)
                .append(lowPass);
        return builder.toString();
    }

    public static final class Gen2FCalBuilder {
        private String Blf;
        private String Coding;
        private String highPass;
        private String lowPass;
        private int tl;
        private byte[] originByte;

        private Gen2FCalBuilder() {
        }

        public static Gen2FCalBuilder aGen2FCal() {
            return new Gen2FCalBuilder();
        }

        public Gen2FCalBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2FCalBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2FCalBuilder withHighPass(String highPass) {
            this.highPass = highPass;
            return this;
        }

        public Gen2FCalBuilder withLowPass(String lowPass) {
            this.lowPass = lowPass;
            return this;
        }

        public Gen2FCalBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public Gen2FCalBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2FCalPayload build() {
            // The builder's fields are copied through the public setters. originByte goes to
            // setPayLoadContent so that a later toBean call has bytes to read.
            Gen2FCalPayload gen2FCalPayload = new Gen2FCalPayload();
            gen2FCalPayload.setBlf(Blf);
            gen2FCalPayload.setCoding(Coding);
            gen2FCalPayload.setHighPass(highPass);
            gen2FCalPayload.setLowPass(lowPass);
            gen2FCalPayload.setPayLoadContent(originByte);
            return gen2FCalPayload;
        }
    }
}
