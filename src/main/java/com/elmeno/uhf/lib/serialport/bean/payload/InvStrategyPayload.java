/*
 * Holds the inventory strategy: three one-byte flags, a one-byte strategy index and a 32-byte
 * reserved block. toBean reads them, in that order, from 36 consecutive bytes of the inherited
 * payload content, starting at the inherited offset tl. valueOfTLV2Bytes joins them back in the
 * same order. Unlike the other payload builders here, this builder takes no raw bytes or offset.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * 盘存策略
 */
public class InvStrategyPayload extends AbsPayload {
   String enableOTP; /*开启OTP*/
   String enablePWM;  /*开启PWM*/
   String enableCycleTrig; /*是否是周期触发*/
   String idxStrategy;   /*当前策略索引*/
   String reserve; /*保留*/

    public InvStrategyPayload() {
    }

    public String getEnableCycleTrig() {
        return enableCycleTrig;
    }

    public String getEnableOTP() {
        return enableOTP;
    }

    public String getEnablePWM() {
        return enablePWM;
    }

    public String getIdxStrategy() {
        return idxStrategy;
    }

    public String getReserve() {
        return reserve;
    }

    public void setEnableCycleTrig(String enableCycleTrig) {
        this.enableCycleTrig = enableCycleTrig;
    }

    public void setEnableOTP(String enableOTP) {
        this.enableOTP = enableOTP;
    }

    public void setEnablePWM(String enablePWM) {
        this.enablePWM = enablePWM;
    }

    public void setIdxStrategy(String idxStrategy) {
        this.idxStrategy = idxStrategy;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Each value goes through subOfOriginByte with a length, even the one-byte ones. The
            // offsets are tl to tl + 3 for the single bytes and tl + 4 to tl + 35 for the reserve.
            // With tl = 2, the reserve covers bytes 6 to 37.
            this.enableOTP = HexUtil.bytes2HexString(subOfOriginByte(tl, 1));
            this.enablePWM = HexUtil.bytes2HexString(subOfOriginByte(tl+1, 1));
            this.enableCycleTrig = HexUtil.bytes2HexString(subOfOriginByte(tl+2, 1));
            this.idxStrategy = HexUtil.bytes2HexString(subOfOriginByte(tl+3, 1));
            // The reserve is kept as hex text, so encoding can write it back as it was read.
            this.reserve = HexUtil.bytes2HexString(subOfOriginByte(tl+4, 32));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order matches toBean's byte order, with reserve last. A null field becomes the text
        // "null".
        return this.enableOTP + this.enablePWM + this.enableCycleTrig + this.idxStrategy + this.reserve;
    }

    /**
     * Builder
     */
    public static final class InvStrategyPayloadBuilder {
        private String enableOTP;
        private String enablePWM;
        private String enableCycleTrig;
        private String idxStrategy;
        private String reserve;

        private InvStrategyPayloadBuilder() {
        }

        public static InvStrategyPayloadBuilder anInvStrategyPayload() {
            return new InvStrategyPayloadBuilder();
        }


        /**
         * The builder has no raw-bytes field, so a payload built here carries only the five
         * strings and no payload content.
         */
        public InvStrategyPayload build() {
            InvStrategyPayload invStrategyPayload = new InvStrategyPayload();
            invStrategyPayload.setEnableOTP(enableOTP);
            invStrategyPayload.setEnablePWM(enablePWM);
            invStrategyPayload.setEnableCycleTrig(enableCycleTrig);
            invStrategyPayload.setIdxStrategy(idxStrategy);
            invStrategyPayload.setReserve(reserve);
            return invStrategyPayload;
        }

        public InvStrategyPayloadBuilder withEnableOTP(String enableOTP) {
            this.enableOTP = enableOTP;
            return this;
        }

        public InvStrategyPayloadBuilder withEnablePWM(String enablePWM) {
            this.enablePWM = enablePWM;
            return this;
        }

        public InvStrategyPayloadBuilder withEnableCycleTrig(String enableCycleTrig) {
            this.enableCycleTrig = enableCycleTrig;
            return this;
        }

        public InvStrategyPayloadBuilder withIdxStrategy(String idxStrategy) {
            this.idxStrategy = idxStrategy;
            return this;
        }

        public InvStrategyPayloadBuilder withReserve(String reserve) {
            this.reserve = reserve;
            return this;
        }
    }
}
