/*
 * Decodes one tuning table row made of an entry byte followed by a run of fixed-width fields
 * ending in an eight-byte IQ value, each stored as hex text. toBean walks fixed offsets from tl,
 * and valueOfTLV2Bytes concatenates the fields in exactly that order, so the output follows the
 * row's byte order. The nested builder fills the same seven strings directly and never sets the
 * raw byte array.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class TuningTableEntryPayload extends AbsPayload {
    String entry;
    /*4*/
    String freq;
    /*2*/
    String applyCapValues;
    /*2*/
    String cIn;
    /*2*/
    String cLen;
    /*2*/
    String cOut;
    /*8*/
    String IQ;

    public String getApplyCapValues() {
        return applyCapValues;
    }

    public String getEntry() {
        return entry;
    }

    public String getFreq() {
        return freq;
    }

    public String getIQ() {
        return IQ;
    }

    public String getcIn() {
        return cIn;
    }

    public String getcLen() {
        return cLen;
    }

    public String getcOut() {
        return cOut;
    }

    public void setApplyCapValues(String applyCapValues) {
        this.applyCapValues = applyCapValues;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setIQ(String IQ) {
        this.IQ = IQ;
    }

    public void setcIn(String cIn) {
        this.cIn = cIn;
    }

    public void setcLen(String cLen) {
        this.cLen = cLen;
    }

    public void setcOut(String cOut) {
        this.cOut = cOut;
    }

    @Override
    public void toBean() {
        // The offsets form one contiguous 21-byte record: entry at tl, freq 4 bytes at tl+1,
        // applyCapValues 2 at tl+5, cIn 2 at tl+7, cLen 2 at tl+9, cOut 2 at tl+11 and IQ 8 at
        // tl+13, so the last byte read is tl+20. Each start equals the previous start plus its
        // length, so widening one field means shifting every later offset.
        if (getTLVs() != null) {
            entry = HexUtil.byte2HexString(payLoadContent[tl]);
            freq = HexUtil.bytes2HexString(subOfOriginByte(tl + 1, 4));
            applyCapValues = HexUtil.bytes2HexString(subOfOriginByte(tl + 5, 2));
            cIn = HexUtil.bytes2HexString(subOfOriginByte(tl + 7, 2));
            cLen = HexUtil.bytes2HexString(subOfOriginByte(tl + 9, 2));
            cOut = HexUtil.bytes2HexString(subOfOriginByte(tl + 11, 2));
            IQ = HexUtil.bytes2HexString(subOfOriginByte(tl + 13, 8));
        }

    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order matches the offsets in toBean, so a fully decoded row comes back as the hex of
        // its 21 bytes in array order; a null field shows up as "null".
        return entry + freq + applyCapValues + cIn + cLen + cOut + IQ;
    }

    /**
     * Fluent builder; each with call stores one string and returns the same builder, and nothing
     * is validated.
     */
    public static final class TuningTableEntryPayloadBuilder {
        private String entry;
        private String freq;
        private String applyCapValues;
        private String cIn;

        private String cLen;

        private String cOut;

        private String IQ;

        private TuningTableEntryPayloadBuilder() {
        }

        public static TuningTableEntryPayloadBuilder aTuningTableEntryPayload() {
            return new TuningTableEntryPayloadBuilder();
        }

        public TuningTableEntryPayload build() {
            TuningTableEntryPayload tuningTableEntryPayload = new TuningTableEntryPayload();
            tuningTableEntryPayload.setEntry(entry);
            tuningTableEntryPayload.setFreq(freq);
            tuningTableEntryPayload.setApplyCapValues(applyCapValues);
            tuningTableEntryPayload.setIQ(IQ);
            // cLen, cOut and cIn are assigned directly instead of through their setters. The
            // nested class can reach these package-private fields, and the effect is the same as
            // calling the setters.
            tuningTableEntryPayload.cLen = this.cLen;
            tuningTableEntryPayload.cOut = this.cOut;
            tuningTableEntryPayload.cIn = this.cIn;
            return tuningTableEntryPayload;
        }

        public TuningTableEntryPayloadBuilder withApplyCapValues(String applyCapValues) {
            this.applyCapValues = applyCapValues;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCIn(String cIn) {
            this.cIn = cIn;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCLen(String cLen) {
            this.cLen = cLen;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCOut(String cOut) {
            this.cOut = cOut;
            return this;
        }

        public TuningTableEntryPayloadBuilder withEntry(String entry) {
            this.entry = entry;
            return this;
        }

        public TuningTableEntryPayloadBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public TuningTableEntryPayloadBuilder withIQ(String IQ) {
            this.IQ = IQ;
            return this;
        }
    }
}
