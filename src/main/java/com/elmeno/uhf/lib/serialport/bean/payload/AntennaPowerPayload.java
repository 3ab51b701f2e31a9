/*
 * Holds an antenna setting as three hex strings read from the first record's value: mode (1 byte),
 * timeout (2 bytes) and frequency (4 bytes). toBean fills them from the payload bytes, and
 * valueOfTLV2Bytes joins them in the same order. The builder sets them directly without parsing.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class AntennaPowerPayload extends AbsPayload {

    String mode;
    String timeout;
    String frequency;

    public String getFrequency() {
        return frequency;
    }

    public String getMode() {
        return mode;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // getTLVs ran first, so tl matches the header form. The short form reads mode at byte
            // 2, timeout at bytes 3-4 and frequency at bytes 5-8, and the long form shifts each by
            // one.
            mode = HexUtil.byte2HexString(payLoadContent[tl]);
            timeout = HexUtil.bytes2HexString(subOfOriginByte(tl + 1, 2));
            frequency = HexUtil.bytes2HexString(subOfOriginByte(tl + 3, 4));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // A field that was never set appears as the text null in the joined string.
        return mode + timeout + frequency;
    }

    public static final class AntennaPowerBuilder {
        private String frequency;
        private String mode;
        private byte[] originByte;
        private String timeout;

        private AntennaPowerBuilder() {
        }

        public static AntennaPowerBuilder anAntennaPower() {
            return new AntennaPowerBuilder();
        }

        public AntennaPowerBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public AntennaPowerBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public AntennaPowerBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public AntennaPowerBuilder withTimeout(String timeout) {
            this.timeout = timeout;
            return this;
        }

        public AntennaPowerPayload build() {
            AntennaPowerPayload antennaPowerPayload = new AntennaPowerPayload();
            antennaPowerPayload.setMode(mode);
            antennaPowerPayload.setTimeout(timeout);
            antennaPowerPayload.setFrequency(frequency);
            // build only assigns and does not call toBean, so the string fields keep the builder's
            // values even when originByte holds other data.
            antennaPowerPayload.setPayLoadContent(originByte);
            return antennaPowerPayload;
        }
    }
}
