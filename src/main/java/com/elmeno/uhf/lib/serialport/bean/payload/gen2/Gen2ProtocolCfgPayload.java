/*
 * Maps four one-byte protocol settings (tari, Blf, Coding and trext) between the bytes of a
 * received payload and hex strings. toBean reads them from payLoadContent at tl through tl+3 when
 * getTLVs() returns non-null. valueOfTLV2Bytes writes them back in that order as one string.
 * Gen2ProtocolCfgBuilder stores the values and the source bytes, and build passes them on through
 * the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class Gen2ProtocolCfgPayload extends AbsPayload {
    String tari;
    /**
     * These names are capitalised. setBlf and setCoding assign without "this." because their
     * lowercase parameters do not shadow these fields.
     */
    String Blf;
    String Coding;
    String trext;

    public String getTari() {
        return tari;
    }

    public void setTari(String tari) {
        this.tari = tari;
    }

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

    public String getTrext() {
        return trext;
    }

    public void setTrext(String trext) {
        this.trext = trext;
    }

    @Override
    public void toBean() {
        // payLoadContent needs at least tl + 4 bytes; otherwise indexing throws
        // ArrayIndexOutOfBoundsException. When getTLVs() returns null, nothing changes.
        if (getTLVs() != null) {
            tari = HexUtil.byte2HexString(payLoadContent[tl]);
            Blf = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            Coding = HexUtil.byte2HexString(payLoadContent[tl + 2]);
            trext = HexUtil.byte2HexString(payLoadContent[tl + 3]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order tari, Blf, Coding, trext mirrors the offsets used in toBean. For example, the
        // values "01", "02", "00", "01" give "01020001".
        StringBuilder builder = new StringBuilder();
        builder.append(tari)
                .append(Blf)
                .append(Coding)
                .append(trext);
        return builder.toString();
    }

    public static final class Gen2ProtocolCfgBuilder {
        private String Tari;
        private String Blf;
        private String Coding;
        private String Trext;
        private int tl;
        private byte[] originByte;

        private Gen2ProtocolCfgBuilder() {
        }

        public static Gen2ProtocolCfgBuilder aGen2ProtocolCfg() {
            return new Gen2ProtocolCfgBuilder();
        }

        public Gen2ProtocolCfgBuilder withTari(String Tari) {
            this.Tari = Tari;
            return this;
        }

        public Gen2ProtocolCfgBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2ProtocolCfgBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2ProtocolCfgBuilder withTrext(String Trext) {
            this.Trext = Trext;
            return this;
        }

        public Gen2ProtocolCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public Gen2ProtocolCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2ProtocolCfgPayload build() {
            // The builder's capitalised Tari and Trext feed setTari and setTrext. originByte goes
            // to setPayLoadContent so that toBean can later read it.
            Gen2ProtocolCfgPayload gen2ProtocolCfgPayload = new Gen2ProtocolCfgPayload();
            gen2ProtocolCfgPayload.setTari(Tari);
            gen2ProtocolCfgPayload.setBlf(Blf);
            gen2ProtocolCfgPayload.setCoding(Coding);
            gen2ProtocolCfgPayload.setTrext(Trext);
            gen2ProtocolCfgPayload.setPayLoadContent(originByte);
            return gen2ProtocolCfgPayload;
        }
    }
}
