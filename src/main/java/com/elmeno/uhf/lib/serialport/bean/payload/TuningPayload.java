/*
 * Decodes four one-byte values (antenna, cin, clen, cout) from the payload bytes into hex strings,
 * and offers a builder that assembles the same object from strings. toBean reads consecutive bytes
 * starting at the inherited offset tl. valueOfTLV2Bytes joins the first three values back into one
 * string. The builder passes its raw byte array to setPayLoadContent together with the four
 * strings.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * @deprecated
 */
@Deprecated
public class TuningPayload extends AbsPayload {
    String antenna;
    String cin;
    String clen;
    String cout;

    public String getAntenna() {
        return antenna;
    }

    public String getCin() {
        return cin;
    }

    public String getClen() {
        return clen;
    }

    public String getCout() {
        return cout;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna;
    }

    public void setCin(String cin) {
        this.cin = cin;
    }

    public void setClen(String clen) {
        this.clen = clen;
    }

    public void setCout(String cout) {
        this.cout = cout;
    }

    @Override
    public void toBean() {
        // Decoding runs only when getTLVs() returns non-null; otherwise the fields keep whatever
        // the setters or builder put there. Example: with tl = 3 the bytes at indices 3, 4, 5 and
        // 6 become antenna, cin, clen and cout.
        if (getTLVs() != null) {
            antenna = HexUtil.byte2HexString(payLoadContent[tl]);
            cin = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            clen = HexUtil.byte2HexString(payLoadContent[tl + 2]);
            cout= HexUtil.byte2HexString(payLoadContent[tl + 3]);
        }

    }

    @Override
    public String valueOfTLV2Bytes() {
        // Joins the fields in read order, so the text follows the same sequence as the source
        // bytes; a field that is still null appears as the text "null".
        return antenna+cin+clen;
    }
    /**
     * Fluent builder: each with call stores one value and returns the same builder. build copies
     * the byte array and the four strings into a new payload without checking any of them.
     */
    public static final class TuningBuilder {
        private String antenna;
        private String cin;
        private String clen;
        private String cout;
        private byte[] originByte;
        private int tl;

        private TuningBuilder() {
        }

        public static TuningBuilder aTuning() {
            return new TuningBuilder();
        }

        public TuningPayload build() {
            TuningPayload tuning = new TuningPayload();
            tuning.setPayLoadContent(originByte);
            tuning.setAntenna(antenna);
            tuning.setCin(cin);
            tuning.setClen(clen);
            tuning.setCout(cout);
            return tuning;
        }

        public TuningBuilder withAntenna(String antenna) {
            this.antenna = antenna;
            return this;
        }

        public TuningBuilder withCin(String cin) {
            this.cin = cin;
            return this;
        }

        public TuningBuilder withClen(String clen) {
            this.clen = clen;
            return this;
        }

        public TuningBuilder withCout(String cout) {
            this.cout = cout;
            return this;
        }

        public TuningBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public TuningBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
