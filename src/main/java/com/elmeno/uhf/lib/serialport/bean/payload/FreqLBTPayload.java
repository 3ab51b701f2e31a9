/*
 * Holds four hex strings read from the first record's value: ListeningTime and idleTime (2 bytes
 * each), then rssiLogThreshold and skipLBTcheck (1 byte each). getTLVs must succeed and set tl
 * before the reads. valueOfTLV2Bytes concatenates the strings in read order, and the builder sets
 * them without parsing originByte.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class FreqLBTPayload extends AbsPayload {

    String ListeningTime;
    String idleTime;
    String rssiLogThreshold;
    String skipLBTcheck;

    public String getIdleTime() {
        return idleTime;
    }

    public String getListeningTime() {
        return ListeningTime;
    }

    public String getRssiLogThreshold() {
        return rssiLogThreshold;
    }

    public String getSkipLBTcheck() {
        return skipLBTcheck;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public void setListeningTime(String listeningTime) {
        ListeningTime = listeningTime;
    }

    public void setRssiLogThreshold(String rssiLogThreshold) {
        this.rssiLogThreshold = rssiLogThreshold;
    }

    public void setSkipLBTcheck(String skipLBTcheck) {
        this.skipLBTcheck = skipLBTcheck;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Offsets count from tl. The short form reads bytes 2-3 and 4-5 for the two times,
            // then bytes 6 and 7 for the single-byte fields; with tl 3 each moves up by one.
            ListeningTime = HexUtil.bytes2HexString(subOfOriginByte(tl, 2));
            idleTime = HexUtil.bytes2HexString(subOfOriginByte(tl + 2, 2));
            // These two direct indexes need the payload to reach index tl + 5. A shorter payload
            // throws ArrayIndexOutOfBoundsException, unlike the subOfOriginByte calls, which
            // return null.
            rssiLogThreshold = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            skipLBTcheck = HexUtil.byte2HexString(payLoadContent[tl + 5]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Any field left unset appears as the text null in the joined string.
        return ListeningTime + idleTime + rssiLogThreshold + skipLBTcheck;
    }

    public static final class FreqLBTBuilder {
        private String ListeningTime;
        private String idleTime;
        private byte[] originByte;
        private String rssiLogThreshold;
        private String skipLBTcheck;
        private int tl;

        private FreqLBTBuilder() {
        }

        public static FreqLBTBuilder aFreqLBT() {
            return new FreqLBTBuilder();
        }

        public FreqLBTBuilder withIdleTime(String idleTime) {
            this.idleTime = idleTime;
            return this;
        }

        public FreqLBTBuilder withListeningTime(String listeningTime) {
            ListeningTime = listeningTime;
            return this;
        }

        public FreqLBTBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqLBTBuilder withRssiLogThreshold(String rssiLogThreshold) {
            this.rssiLogThreshold = rssiLogThreshold;
            return this;
        }

        public FreqLBTBuilder withSkipLBTcheck(String skipLBTcheck) {
            this.skipLBTcheck = skipLBTcheck;
            return this;
        }

        public FreqLBTBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public FreqLBTPayload build() {
            FreqLBTPayload freqLBTPayload = new FreqLBTPayload();
            freqLBTPayload.setListeningTime(ListeningTime);
            freqLBTPayload.setIdleTime(idleTime);
            freqLBTPayload.setRssiLogThreshold(rssiLogThreshold);
            freqLBTPayload.setSkipLBTcheck(skipLBTcheck);
            // The array is stored by reference, and the string fields stay as the builder set them
            // until toBean overwrites them from it.
            freqLBTPayload.setPayLoadContent(originByte);
            return freqLBTPayload;
        }
    }
}
