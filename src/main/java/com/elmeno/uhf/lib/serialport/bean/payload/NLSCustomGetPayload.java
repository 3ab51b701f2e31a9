/*
 * Splits a custom NLS configuration reply into hex-string values and rebuilds one string from
 * them. toBean reads 80 bytes starting at tl: a 36-byte block wrapped in NLSCfgCustom, then
 * temperature, an error list, one foundPA byte and a reserved area. volt_mv is never read from the
 * bytes; it arrives only through its setter or the builder. When present, valueOfTLV2Bytes places
 * it between foundPA and reserve. The builder assembles the same values without any source bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.HexUtil;

public class NLSCustomGetPayload extends AbsPayload {
    private String foundPA;
    private String listError;
    private NLSCfgCustom nlsCfgCustom;
    private String reserve;
    private String temperature;
    private String volt_mv;

    public String getFoundPA() {
        return this.foundPA;
    }

    public String getListError() {
        return this.listError;
    }

    public NLSCfgCustom getNlsCfgCustom() {
        return this.nlsCfgCustom;
    }

    public String getReserve() {
        return this.reserve;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public String getVolt_mv() {
        return this.volt_mv;
    }

    public void setFoundPA(String foundPA) {
        this.foundPA = foundPA;
    }

    public void setListError(String listError) {
        this.listError = listError;
    }

    public void setNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
        this.nlsCfgCustom = nlsCfgCustom;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setVolt_mv(String volt_mv) {
        this.volt_mv = volt_mv;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            this.nlsCfgCustom = new NLSCfgCustom(HexUtil.bytes2HexString(subOfOriginByte(this.tl, 36)));
            this.temperature = HexUtil.bytes2HexString(subOfOriginByte(this.tl + 36, 4));
            this.listError = HexUtil.bytes2HexString(subOfOriginByte(this.tl + 40, 7));
            this.foundPA = HexUtil.bytes2HexString(subOfOriginByte(this.tl + 47, 1));
            this.reserve = HexUtil.bytes2HexString(subOfOriginByte(this.tl + 48, 32));
        }
    }

    /**
     * Throws NullPointerException if nlsCfgCustom is null. A null volt_mv is left out; other fields
     * left null appear as the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return this.nlsCfgCustom.toString() + this.temperature + this.listError + this.foundPA + (this.volt_mv == null ? "" : this.volt_mv) + this.reserve;
    }

    /**
     * build copies all six values through the setters, so a volt_mv given here does reach
     * valueOfTLV2Bytes. The resulting payload carries only these values and no source bytes.
     */
    public static final class NLSCustomGetPayloadBuilder {
        private String foundPA;
        private String listError;
        private NLSCfgCustom nlsCfgCustom;
        private String reserve;
        private String temperature;
        private String volt_mv;

        private NLSCustomGetPayloadBuilder() {
        }

        public static NLSCustomGetPayloadBuilder aNLSCustomGetPayload() {
            return new NLSCustomGetPayloadBuilder();
        }

        public NLSCustomGetPayload build() {
            NLSCustomGetPayload nLSCustomGetPayload = new NLSCustomGetPayload();
            nLSCustomGetPayload.setNlsCfgCustom(this.nlsCfgCustom);
            nLSCustomGetPayload.setTemperature(this.temperature);
            nLSCustomGetPayload.setListError(this.listError);
            nLSCustomGetPayload.setFoundPA(this.foundPA);
            nLSCustomGetPayload.setVolt_mv(this.volt_mv);
            nLSCustomGetPayload.setReserve(this.reserve);
            return nLSCustomGetPayload;
        }

        public NLSCustomGetPayloadBuilder withFoundPA(String foundPA) {
            this.foundPA = foundPA;
            return this;
        }

        public NLSCustomGetPayloadBuilder withListError(String listError) {
            this.listError = listError;
            return this;
        }

        public NLSCustomGetPayloadBuilder withNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
            this.nlsCfgCustom = nlsCfgCustom;
            return this;
        }

        public NLSCustomGetPayloadBuilder withReserve(String reserve) {
            this.reserve = reserve;
            return this;
        }

        public NLSCustomGetPayloadBuilder withTemperature(String temperature) {
            this.temperature = temperature;
            return this;
        }

        public NLSCustomGetPayloadBuilder withVolt_mv(String volt_mv) {
            this.volt_mv = volt_mv;
            return this;
        }
    }
}
