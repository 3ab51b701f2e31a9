package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class Gen2MeasureRSSIPayload extends AbsPayload {
    String frequency;
    String measureCnt;
    /**
     * This field name is capitalised. getAgc and setAgc map to it, and setAgc can assign without
     * "this." because its parameter agc differs in case.
     */
    String Agc;
    String rssiLogI;
    String rssiLogQ;
    String rssiLinI;
    String rssiLinQ;

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMeasureCnt() {
        return measureCnt;
    }

    public void setMeasureCnt(String measureCnt) {
        this.measureCnt = measureCnt;
    }

    public String getAgc() {
        return Agc;
    }

    public void setAgc(String agc) {
        Agc = agc;
    }

    public String getRssiLogI() {
        return rssiLogI;
    }

    public void setRssiLogI(String rssiLogI) {
        this.rssiLogI = rssiLogI;
    }

    public String getRssiLogQ() {
        return rssiLogQ;
    }

    public void setRssiLogQ(String rssiLogQ) {
        this.rssiLogQ = rssiLogQ;
    }

    public String getRssiLinI() {
        return rssiLinI;
    }

    public void setRssiLinI(String rssiLinI) {
        this.rssiLinI = rssiLinI;
    }

    public String getRssiLinQ() {
        return rssiLinQ;
    }

    public void setRssiLinQ(String rssiLinQ) {
        this.rssiLinQ = rssiLinQ;
    }

    @Override
    public void toBean() {
        // The return value of getTLVs() is discarded; any effect comes from the inherited method
        // itself.
        getTLVs();
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The output order is frequency, measureCnt, Agc, rssiLogI, rssiLogQ, rssiLinI, rssiLinQ.
        // For example, frequency "0A", measureCnt "01" and every other field unset give
        // "0A01nullnullnullnullnull", because StringBuilder appends null as "null".
        StringBuilder builder = new StringBuilder();
        builder.append(frequency)
                .append(measureCnt)
                .append(Agc)
                .append(rssiLogI)
                .append(rssiLogQ)
                .append(rssiLinI)
                .append(rssiLinQ);
        return builder.toString();
    }

    public static final class Gen2MeasureRSSISendPayloadBuilder {
        private String frequency;
        private String measureCnt;
        private String Agc;
        private String rssiLogI;
        private String rssiLogQ;
        private String rssiLinI;
        private String rssiLinQ;

        private Gen2MeasureRSSISendPayloadBuilder() {
        }

        public static Gen2MeasureRSSISendPayloadBuilder aGen2MeasureRSSISendPayload() {
            return new Gen2MeasureRSSISendPayloadBuilder();
        }

        public Gen2MeasureRSSISendPayloadBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withMeasureCnt(String measureCnt) {
            this.measureCnt = measureCnt;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withAgc(String Agc) {
            this.Agc = Agc;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLinI(String rssiLinI) {
            this.rssiLinI = rssiLinI;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLinQ(String rssiLinQ) {
            this.rssiLinQ = rssiLinQ;
            return this;
        }

        public Gen2MeasureRSSIPayload build() {
            // No byte array is attached to the built payload; only the seven strings are copied
            // through the setters.
            Gen2MeasureRSSIPayload gen2MeasureRSSIPayload = new Gen2MeasureRSSIPayload();
            gen2MeasureRSSIPayload.setFrequency(frequency);
            gen2MeasureRSSIPayload.setMeasureCnt(measureCnt);
            gen2MeasureRSSIPayload.setAgc(Agc);
            gen2MeasureRSSIPayload.setRssiLogI(rssiLogI);
            gen2MeasureRSSIPayload.setRssiLogQ(rssiLogQ);
            gen2MeasureRSSIPayload.setRssiLinI(rssiLinI);
            gen2MeasureRSSIPayload.setRssiLinQ(rssiLinQ);
            return gen2MeasureRSSIPayload;
        }
    }
}
