package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.Objects;

/**
 *
 TLV structure

 Tag Len Value
 T(1byte) L(1byte) V(nbyte)

 |- 0x04 -|- 0x0c -|- EPC -|
 |- 0x0a -|- 0x02 -|- AntNum -|
 ...
 */
public class Tag {

    String EPC;//The rfidData is  identified by making rfidData unique
    String TID;
    /**
     * Holds hex text when set by RSSI, or a decimal string when set by RSSI2.
     */
    String RSSI;
    String antNum;
    /**
     * Holds hex text when set by FREQ, or a decimal integer string when set by FREQ2.
     */
    String freq;
    String timeStamp;
    String phaseValueStart;
    String phaseValueEnd;
    String embedData;
    /**
     * Defaults to 1. No parse rule shown sets it, and TagParcelable does not carry it.
     */
    int invTimes = 1;
    String swr;

    public Tag() {

    }

    /**
     * Returns whether invData are Same Rfid rfidData or not.
     * ONLY com.elmeno.uhf.lib.adapters.newland.analysis.EPC and com.elmeno.uhf.lib.adapters.newland.analysis.TID are considered
     * @param obj The rfidData is considered
     * @return return whether invData are Same Rfid rfidData.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            System.out.println("same object instance");
            return true;
        }

        // This is an exact class match, so a Tag and a TagParcelable never compare equal.
        if (obj == null || getClass() != obj.getClass()) return false;
        Tag tagData = (Tag) obj;
        return Objects.equals(EPC, tagData.EPC) &&
                Objects.equals(TID, tagData.TID);
    }

    public String getAntNum() {
        return antNum;
    }

    public String getEPC() {
        return EPC;
    }

    public String getEmbedData() {
        return embedData;
    }

    public String getFreq() {
        return freq;
    }

    public int getInvTimes() {
        return invTimes;
    }

    public String getPhaseValueEnd() {
        return phaseValueEnd;
    }

    public String getPhaseValueStart() {
        return phaseValueStart;
    }

    public String getRSSI() {
        return RSSI;
    }

    public String getSwr() {
        return swr;
    }

    public String getTID() {
        return TID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * if both com.elmeno.uhf.lib.adapters.newland.analysis.EPC and com.elmeno.uhf.lib.adapters.newland.analysis.TID are same(equal),
     * these two tagData are treated as same invData
     * i.e. If the hash codes(if they are treated as same invData) are same,
     * these two invData are same invData semantic
     * Let's demo the semantic:
     * Tag td1=new Tag();
     * Tag td2=new Tag();
     * com.elmeno.uhf.lib.adapters.newland.analysis.EPC="111";
     * com.elmeno.uhf.lib.adapters.newland.analysis.EPC="111";
     * com.elmeno.uhf.lib.adapters.newland.analysis.TID="221";
     * com.elmeno.uhf.lib.adapters.newland.analysis.TID="221";
     * if this two invData are treated as same(only EPC,TID is considered),
     * we think these two invData are same invData.
     * ...(other filed ignored)
     */
    @Override
    public int hashCode() {

        // Keep this in step with equals. Only EPC and TID feed the hash, so tags differing in
        // other fields collide in hash sets.
        return Objects.hash(EPC, TID);
    }

    public void setAntNum(String antNum) {
        this.antNum = antNum;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public void setEmbedData(String embedData) {
        this.embedData = embedData;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    public void setPhaseValueEnd(String phaseValueEnd) {
        this.phaseValueEnd = phaseValueEnd;
    }

    public void setPhaseValueStart(String phaseValueStart) {
        this.phaseValueStart = phaseValueStart;
    }

    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }

    public void setSwr(String swr) {
        this.swr = swr;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "EPC='" + EPC + '\'' +
                ", TID='" + TID + '\'' +
                ", RSSI='" + RSSI + '\'' +
                ", antNum='" + antNum + '\'' +
                ", freq='" + freq + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", phaseValueStart='" + phaseValueStart + '\'' +
                ", phaseValueEnd='" + phaseValueEnd + '\'' +
                ", embedData='" + embedData + '\'' +
                ", invTimes=" + invTimes +
                ", swr='" + swr + '\'' +
                '}';
    }

    /**
     * Builds a Tag with only the identity fields set. Everything else stays null and invTimes
     * stays 1.
     */
    public static final class TagBuilder {
        private String EPC;
        private String TID;

        /**
         * The constructor is private, so builders come only from aTag().
         */
        private TagBuilder() {
        }

        public static TagBuilder aTag() {
            return new TagBuilder();
        }

        public Tag build() {
            Tag tagData = new Tag();
            tagData.setEPC(EPC);
            tagData.setTID(TID);
            return tagData;
        }

        public TagBuilder withEPC(String EPC) {
            this.EPC = EPC;
            return this;
        }

        public TagBuilder withTID(String TID) {
            this.TID = TID;
            return this;
        }
    }
}
