/*
 * Carries four protocol settings as hex text, with the fields trext, blf, coding and tc. toBean
 * fills them from four consecutive bytes of payLoadContent, starting at the inherited offset tl.
 * valueOfTLV2Bytes writes them back out in that same order, so parsing a reply and re-sending it
 * keeps each value in its slot. The nested builder assembles an outgoing instance by copying each
 * value through a setter.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class GBProtocolCfgPayload extends AbsPayload {

    String trext;
    String blf;
    String coding;
    String tc;


    public String getBlf() {
        return blf;
    }

    public String getCoding() {
        return coding;
    }

    public String getTc() {
        return tc;
    }

    public String getTrext() {
        return trext;
    }

    public void setBlf(String blf) {
        this.blf = blf;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public void setTrext(String trext) {
        this.trext = trext;
    }

    /**
     * Does nothing when getTLVs() returns null, leaving the fields unchanged. Byte tl goes to
     * trext, tl+1 to blf, tl+2 to coding and tl+3 to tc, so the content array needs at least tl+4
     * bytes or the indexing throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void toBean() {
        if (getTLVs() != null) {
            trext = HexUtil.byte2HexString(payLoadContent[tl]);
            blf = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            coding = HexUtil.byte2HexString(payLoadContent[tl + 2]);
            tc = HexUtil.byte2HexString(payLoadContent[tl + 3]);
        }
    }

    /**
     * The order trext, blf, coding, tc fixes the layout of the outgoing bytes, whatever order the
     * builder or setters were called in. For example "00", "01", "02", "03" gives "00010203", and
     * an unset field contributes the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return trext + blf + coding + tc;
    }


    public static final class GBProtocolCfgPayloadBuilder {
        private String blf;
        private String coding;
        private String tc;
        private String trext;

        private GBProtocolCfgPayloadBuilder() {
        }

        public static GBProtocolCfgPayloadBuilder aGBProtocolCfgPayload() {
            return new GBProtocolCfgPayloadBuilder();
        }

        public GBProtocolCfgPayload build() {
            GBProtocolCfgPayload gBProtocolCfgPayload = new GBProtocolCfgPayload();
            gBProtocolCfgPayload.setTrext(trext);
            gBProtocolCfgPayload.setBlf(blf);
            gBProtocolCfgPayload.setCoding(coding);
            gBProtocolCfgPayload.setTc(tc);
            return gBProtocolCfgPayload;
        }

        public GBProtocolCfgPayloadBuilder withBlf(String blf) {
            this.blf = blf;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withCoding(String coding) {
            this.coding = coding;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withTc(String tc) {
            this.tc = tc;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withTrext(String trext) {
            this.trext = trext;
            return this;
        }
    }
}
