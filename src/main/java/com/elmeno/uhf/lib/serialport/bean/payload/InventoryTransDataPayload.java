/*
 * Holds one inventory transfer record as six parts: statistics, a tag header, EPC, XPC, TID and a
 * finished marker, each an inner object of string fields. toBean replaces all six with new, empty
 * parts once getTLVs() is non-null. It reads no bytes, so every string in those parts starts null
 * and is filled only through the setters. valueOfTLV2Bytes then joins the parts' toString results
 * in a fixed order, so toBean or the setters must run before it.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public class InventoryTransDataPayload extends AbsPayload {
    /**
     * Each of the six parts stays null until toBean or its setter assigns it, and valueOfTLV2Bytes
     * dereferences all six.
     */
    InvFinished invFinished;
    InvTagHead invTagHead;
    Statistics statistics;
    TagEPC tagEPC;
    TagTID tagTID;
    TagXPC tagXPC;

    public InvFinished getInvFinished() {
        return this.invFinished;
    }

    public InvTagHead getInvTagHead() {
        return this.invTagHead;
    }

    public Statistics getStatistics() {
        return this.statistics;
    }

    public TagEPC getTagEPC() {
        return this.tagEPC;
    }

    public TagTID getTagTID() {
        return this.tagTID;
    }

    public TagXPC getTagXPC() {
        return this.tagXPC;
    }

    public void setInvFinished(InvFinished invFinished) {
        this.invFinished = invFinished;
    }

    public void setInvTagHead(InvTagHead invTagHead) {
        this.invTagHead = invTagHead;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public void setTagEPC(TagEPC tagEPC) {
        this.tagEPC = tagEPC;
    }

    public void setTagTID(TagTID tagTID) {
        this.tagTID = tagTID;
    }

    public void setTagXPC(TagXPC tagXPC) {
        this.tagXPC = tagXPC;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            this.statistics = new Statistics();
            this.invTagHead = new InvTagHead();
            this.tagEPC = new TagEPC();
            this.tagXPC = new TagXPC();
            this.tagTID = new TagTID();
            this.invFinished = new InvFinished();
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order is statistics, tag header, EPC, XPC, TID, finished, which is not the field
        // order. A null part throws NullPointerException, and a null string inside a part appears
        // as the text "null". For example, after toBean alone, TagEPC contributes "nullnull" and
        // InvFinished contributes "".
        return this.statistics.toString() + this.invTagHead.toString() + this.tagEPC.toString() + this.tagXPC.toString() + this.tagTID.toString() + this.invFinished.toString();
    }

    /**
     * Has no fields. Its toString returns an empty string, so it adds nothing to valueOfTLV2Bytes.
     */
    public class InvFinished {
        public InvFinished() {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * This is an inner, non-static class, so creating one outside this payload needs an enclosing
     * instance, as in payload.new TagTID().
     */
    public class TagTID {
        String data;
        String length;

        public TagTID() {
        }

        public String getData() {
            return this.data;
        }

        public String getLength() {
            return this.length;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setLength(String length) {
            this.length = length;
        }

        @Override
        public String toString() {
            // Length comes before data. With length "04" and data "AABBCCDD" the result is
            // "04AABBCCDD".
            return this.length + this.data;
        }
    }

    /**
     * Same shape and output order as TagTID: the length text followed by the data text, with unset
     * values shown as "null".
     */
    public class TagXPC {
        String data;
        String length;

        public TagXPC() {
        }

        public String getData() {
            return this.data;
        }

        public String getLength() {
            return this.length;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setLength(String length) {
            this.length = length;
        }

        @Override
        public String toString() {
            return this.length + this.data;
        }
    }

    /**
     * Same shape and output order as TagTID and TagXPC. In valueOfTLV2Bytes its text comes
     * directly after the tag header.
     */
    public class TagEPC {
        String data;
        String length;

        public TagEPC() {
        }

        public String getData() {
            return this.data;
        }

        public String getLength() {
            return this.length;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setLength(String length) {
            this.length = length;
        }

        @Override
        public String toString() {
            return this.length + this.data;
        }
    }

    /**
     * All nine values are kept as strings, and none is parsed or range-checked here.
     */
    public class InvTagHead {
        String Agc;
        String antenna;
        String pc;
        String rssiLinI;
        String rssiLinQ;
        String rssiLogI;
        String rssiLogQ;
        String slotId;
        String timestamp;

        public InvTagHead() {
        }

        public String getAgc() {
            return this.Agc;
        }

        public String getAntenna() {
            return this.antenna;
        }

        public String getPc() {
            return this.pc;
        }

        public String getRssiLinI() {
            return this.rssiLinI;
        }

        public String getRssiLinQ() {
            return this.rssiLinQ;
        }

        public String getRssiLogI() {
            return this.rssiLogI;
        }

        public String getRssiLogQ() {
            return this.rssiLogQ;
        }

        public String getSlotId() {
            return this.slotId;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public void setAgc(String agc) {
            this.Agc = agc;
        }

        public void setAntenna(String antenna) {
            this.antenna = antenna;
        }

        public void setPc(String pc) {
            this.pc = pc;
        }

        public void setRssiLinI(String rssiLinI) {
            this.rssiLinI = rssiLinI;
        }

        public void setRssiLinQ(String rssiLinQ) {
            this.rssiLinQ = rssiLinQ;
        }

        public void setRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
        }

        public void setRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            // The order is slot id, timestamp, antenna, Agc, the two log values, the two linear
            // values, then pc. This differs from the declaration order, so anything reading the
            // joined text must follow this sequence.
            return this.slotId + this.timestamp + this.antenna + this.Agc + this.rssiLogI + this.rssiLogQ + this.rssiLinI + this.rssiLinQ + this.pc;
        }
    }

    /**
     * Nineteen string values with no parsing or validation. The getters and setters only pass
     * references through.
     */
    public class Statistics {
        String Q;
        String adc;
        String collisionCnt;
        String crcErrCnt;
        String emptySlotCnt;
        String frequency;
        String headerErrCnt;
        String noiseSuspicionCnt;
        String preambleErrCnt;
        String resendAckCnt;
        String roundCnt;
        String rssiLogMean;
        String rxCountErrCnt;
        String sensitivity;
        String slotCnt;
        String tagCnt;
        String temperature;
        String timestamp;
        String tuningStatus;

        public Statistics() {
        }

        public String getAdc() {
            return this.adc;
        }

        public String getCollisionCnt() {
            return this.collisionCnt;
        }

        public String getCrcErrCnt() {
            return this.crcErrCnt;
        }

        public String getEmptySlotCnt() {
            return this.emptySlotCnt;
        }

        public String getFrequency() {
            return this.frequency;
        }

        public String getHeaderErrCnt() {
            return this.headerErrCnt;
        }

        public String getNoiseSuspicionCnt() {
            return this.noiseSuspicionCnt;
        }

        public String getPreambleErrCnt() {
            return this.preambleErrCnt;
        }

        public String getQ() {
            return this.Q;
        }

        public String getResendAckCnt() {
            return this.resendAckCnt;
        }

        public String getRoundCnt() {
            return this.roundCnt;
        }

        public String getRssiLogMean() {
            return this.rssiLogMean;
        }

        public String getRxCountErrCnt() {
            return this.rxCountErrCnt;
        }

        public String getSensitivity() {
            return this.sensitivity;
        }

        public String getSlotCnt() {
            return this.slotCnt;
        }

        public String getTagCnt() {
            return this.tagCnt;
        }

        public String getTemperature() {
            return this.temperature;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public String getTuningStatus() {
            return this.tuningStatus;
        }

        public void setAdc(String adc) {
            this.adc = adc;
        }

        public void setCollisionCnt(String collisionCnt) {
            this.collisionCnt = collisionCnt;
        }

        public void setCrcErrCnt(String crcErrCnt) {
            this.crcErrCnt = crcErrCnt;
        }

        public void setEmptySlotCnt(String emptySlotCnt) {
            this.emptySlotCnt = emptySlotCnt;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public void setHeaderErrCnt(String headerErrCnt) {
            this.headerErrCnt = headerErrCnt;
        }

        public void setNoiseSuspicionCnt(String noiseSuspicionCnt) {
            this.noiseSuspicionCnt = noiseSuspicionCnt;
        }

        public void setPreambleErrCnt(String preambleErrCnt) {
            this.preambleErrCnt = preambleErrCnt;
        }

        public void setQ(String q) {
            this.Q = q;
        }

        public void setResendAckCnt(String resendAckCnt) {
            this.resendAckCnt = resendAckCnt;
        }

        public void setRoundCnt(String roundCnt) {
            this.roundCnt = roundCnt;
        }

        public void setRssiLogMean(String rssiLogMean) {
            this.rssiLogMean = rssiLogMean;
        }

        public void setRxCountErrCnt(String rxCountErrCnt) {
            this.rxCountErrCnt = rxCountErrCnt;
        }

        public void setSensitivity(String sensitivity) {
            this.sensitivity = sensitivity;
        }

        public void setSlotCnt(String slotCnt) {
            this.slotCnt = slotCnt;
        }

        public void setTagCnt(String tagCnt) {
            this.tagCnt = tagCnt;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setTuningStatus(String tuningStatus) {
            this.tuningStatus = tuningStatus;
        }

        @Override
        public String toString() {
            // This concatenation order defines the layout of the statistics part, which leads the
            // output of valueOfTLV2Bytes. Reordering these terms changes the whole payload string,
            // and fields never set appear as "null".
            return this.timestamp + this.roundCnt + this.tuningStatus + this.rssiLogMean + this.sensitivity + this.Q + this.frequency + this.adc + this.tagCnt + this.emptySlotCnt + this.slotCnt + this.collisionCnt + this.preambleErrCnt + this.crcErrCnt + this.headerErrCnt + this.rxCountErrCnt + this.resendAckCnt + this.noiseSuspicionCnt + this.temperature;
        }
    }
}
