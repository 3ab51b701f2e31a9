package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * 频率的反射功率
 */
public class FreqReflectedPayload extends AbsPayload {
    /*频率*/
    String frequency;
    /** 天线调谐器上设置的值 **/
    String applyTunerSetting;
    /*反射功率*/
    String reflectedI;
    /**
     * Filled from the byte that comes right after reflectedI.
     */
    String reflectedQ;

    public FreqReflectedPayload() {
    }

    public String getApplyTunerSetting() {
        return applyTunerSetting;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getReflectedI() {
        return reflectedI;
    }

    public String getReflectedQ() {
        return reflectedQ;
    }

    public void setApplyTunerSetting(String applyTunerSetting) {
        this.applyTunerSetting = applyTunerSetting;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setReflectedI(String reflectedI) {
        this.reflectedI = reflectedI;
    }

    public void setReflectedQ(String reflectedQ) {
        this.reflectedQ = reflectedQ;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            this.frequency = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            applyTunerSetting = HexUtil.byte2HexString(payLoadContent[tl+4]);
            reflectedI = HexUtil.byte2HexString(payLoadContent[tl+5]);
            reflectedQ = HexUtil.byte2HexString(payLoadContent[tl+6]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The concatenation order must stay frequency, tuner setting, I, Q, so the text lines up
        // with the layout that toBean reads. A null field shows up as "null" in the result.
        return this.frequency + this.applyTunerSetting+ this.reflectedI+ this.reflectedQ;
    }

    /**
     * Builder
     */
    public static final class FreqReflectedBuilder {
        private String frequency;
        private String applyTunerSetting;
        private String reflectedI;
        private String reflectedQ;
        private byte[] originByte;
        private int tl;

        private FreqReflectedBuilder() {
        }

        public static FreqReflectedBuilder aFreqReflected() {
            return new FreqReflectedBuilder();
        }


        public FreqReflectedPayload build() {
            FreqReflectedPayload freqReflectedPayload = new FreqReflectedPayload();
            freqReflectedPayload.setFrequency(frequency);
            freqReflectedPayload.setApplyTunerSetting(applyTunerSetting);
            freqReflectedPayload.setReflectedI(reflectedI);
            freqReflectedPayload.setReflectedQ(reflectedQ);
            // The raw bytes are stored next to the given strings, and nothing checks that the two
            // agree.
            freqReflectedPayload.setPayLoadContent(originByte);

            return freqReflectedPayload;
        }

        public FreqReflectedBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqReflectedBuilder withApplyTunerSetting(String applyTunerSetting) {
            this.applyTunerSetting = applyTunerSetting;
            return this;
        }

        public FreqReflectedBuilder withReflectedI(String reflectedI) {
            this.reflectedI = reflectedI;
            return this;
        }

        public FreqReflectedBuilder withReflectedQ(String reflectedQ) {
            this.reflectedQ = reflectedQ;
            return this;
        }

        public FreqReflectedBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqReflectedBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
