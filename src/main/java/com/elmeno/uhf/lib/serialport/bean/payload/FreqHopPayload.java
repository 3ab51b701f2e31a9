/*
 * Holds four hex strings read from the first record's value: maxSendingTime and minSendingTime (2
 * bytes each), then mode and rfu (1 byte each). toBean fills them once getTLVs succeeds, and
 * valueOfTLV2Bytes joins them in that order. The builder copies values in without reading the
 * bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class FreqHopPayload extends AbsPayload {

    String maxSendingTime;
    String minSendingTime;
    String mode;
    String rfu;

    public String getMaxSendingTime() {
        return maxSendingTime;
    }

    public String getMinSendingTime() {
        return minSendingTime;
    }

    public String getMode() {
        return mode;
    }

    public String getRfu() {
        return rfu;
    }

    public void setMaxSendingTime(String maxSendingTime) {
        this.maxSendingTime = maxSendingTime;
    }

    public void setMinSendingTime(String minSendingTime) {
        this.minSendingTime = minSendingTime;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRfu(String rfu) {
        this.rfu = rfu;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // In the short form the fields sit at payload bytes 2-3, 4-5, 6 and 7. The long form
            // moves each one a byte later, since getTLVs set tl to 3.
            maxSendingTime = HexUtil.bytes2HexString(subOfOriginByte(tl, 2));
            minSendingTime = HexUtil.bytes2HexString(subOfOriginByte(tl + 2, 2));
            // Direct indexing needs at least tl + 6 bytes. Shorter input throws
            // ArrayIndexOutOfBoundsException here, while subOfOriginByte above only returns null.
            mode = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            rfu = HexUtil.byte2HexString(payLoadContent[tl + 5]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {

        // Unset fields show as the text null in the result.
        return maxSendingTime + minSendingTime + mode + rfu;
    }

    public static final class FreqHopBuilder {
        private String maxSendingTime;
        private String minSendingTime;
        private String mode;
        private byte[] originByte;
        private String rfu;
        private int tl;

        private FreqHopBuilder() {
        }

        public static FreqHopBuilder aFreqHop() {
            return new FreqHopBuilder();
        }

        public FreqHopBuilder withMaxSendingTime(String maxSendingTime) {
            this.maxSendingTime = maxSendingTime;
            return this;
        }

        public FreqHopBuilder withMinSendingTime(String minSendingTime) {
            this.minSendingTime = minSendingTime;
            return this;
        }

        public FreqHopBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public FreqHopBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqHopBuilder withRfu(String rfu) {
            this.rfu = rfu;
            return this;
        }

        public FreqHopBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public FreqHopPayload build() {
            FreqHopPayload freqHopPayload = new FreqHopPayload();
            freqHopPayload.setMaxSendingTime(maxSendingTime);
            freqHopPayload.setMinSendingTime(minSendingTime);
            freqHopPayload.setMode(mode);
            freqHopPayload.setRfu(rfu);
            // build calls only setters, so a built payload parses nothing until toBean is called
            // on it.
            freqHopPayload.setPayLoadContent(originByte);
            return freqHopPayload;
        }
    }
}
