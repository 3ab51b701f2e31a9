/*
 * Holds four settings as hex text and moves them between a device reply and an outgoing payload
 * string. On the way in, toBean turns four consecutive bytes of payLoadContent, starting at the
 * inherited offset tl, into hex strings. On the way out, valueOfTLV2Bytes joins the same four
 * strings in the same order, so a value that is read and then sent back keeps its position. The
 * nested builder assembles an outgoing instance by passing each value through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class GBFCalPayload extends AbsPayload {
    String blf;
    String coding;
    String highPass;
    String lowPass;

    public String getBlf() {
        return blf;
    }

    public String getCoding() {
        return coding;
    }

    public String getHighPass() {
        return highPass;
    }

    public String getLowPass() {
        return lowPass;
    }

    public void setBlf(String blf) {
        this.blf = blf;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    public void setHighPass(String highPass) {
        this.highPass = highPass;
    }

    public void setLowPass(String lowPass) {
        this.lowPass = lowPass;
    }

    /**
     * Parses only when getTLVs() returns non-null; otherwise every field keeps its earlier value.
     * Bytes tl, tl+1, tl+2 and tl+3 map in that order to blf, coding, highPass and lowPass, so
     * payLoadContent must hold at least tl+4 bytes or the indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void toBean() {
        if (getTLVs() != null) {
            blf = HexUtil.byte2HexString(payLoadContent[tl]);
            coding = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            highPass = HexUtil.byte2HexString(payLoadContent[tl + 2]);
            lowPass = HexUtil.byte2HexString(payLoadContent[tl + 3]);
        }
    }

    /**
     * Plain concatenation with no separators or checks, so each field must already be hex text of
     * the intended width; for example "01", "02", "03", "04" gives "01020304". A field that was
     * never set adds the literal text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return blf + coding + highPass + lowPass;
    }

    public static final class GBFCalPayloadBuilder {
        private String blf;
        private String coding;
        private String highPass;
        private String lowPass;

        private GBFCalPayloadBuilder() {
        }

        public static GBFCalPayloadBuilder aGBFCalPayload() {
            return new GBFCalPayloadBuilder();
        }

        public GBFCalPayload build() {
            GBFCalPayload gBFCalPayload = new GBFCalPayload();
            gBFCalPayload.setBlf(blf);
            gBFCalPayload.setCoding(coding);
            gBFCalPayload.setHighPass(highPass);
            gBFCalPayload.setLowPass(lowPass);
            return gBFCalPayload;
        }

        public GBFCalPayloadBuilder withBlf(String blf) {
            this.blf = blf;
            return this;
        }

        public GBFCalPayloadBuilder withCoding(String coding) {
            this.coding = coding;
            return this;
        }

        public GBFCalPayloadBuilder withHighPass(String highPass) {
            this.highPass = highPass;
            return this;
        }

        public GBFCalPayloadBuilder withLowPass(String lowPass) {
            this.lowPass = lowPass;
            return this;
        }
    }
}
