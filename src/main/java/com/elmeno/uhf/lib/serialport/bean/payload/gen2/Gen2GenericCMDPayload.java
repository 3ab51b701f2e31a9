/*
 * Carries the fields of a generic command exchange as hex strings: password, command byte,
 * no-response time, two bit lengths, the appendRN16 byte, and fixed-size send and receive buffers.
 * toBean slices them out of payLoadContent at fixed offsets from tl when getTLVs() returns
 * non-null. valueOfTLV2Bytes concatenates them in that same order. Gen2GenericCMDPayloadBuilder
 * collects the nine strings and copies them onto a new instance through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class Gen2GenericCMDPayload extends AbsPayload {
    String pwd;
    String cmd;
    String noResponseTime;
    String expectedRcvDataBitLength;
    String sndDataBitLength;
    String appendRN16;
    String sndData;
    String rcvDataLength;
    String rcvData;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getNoResponseTime() {
        return noResponseTime;
    }

    public void setNoResponseTime(String noResponseTime) {
        this.noResponseTime = noResponseTime;
    }

    public String getExpectedRcvDataBitLength() {
        return expectedRcvDataBitLength;
    }

    public void setExpectedRcvDataBitLength(String expectedRcvDataBitLength) {
        this.expectedRcvDataBitLength = expectedRcvDataBitLength;
    }

    public String getSndDataBitLength() {
        return sndDataBitLength;
    }

    public void setSndDataBitLength(String sndDataBitLength) {
        this.sndDataBitLength = sndDataBitLength;
    }

    public String getAppendRN16() {
        return appendRN16;
    }

    public void setAppendRN16(String appendRN16) {
        this.appendRN16 = appendRN16;
    }

    public String getSndData() {
        return sndData;
    }

    public void setSndData(String sndData) {
        this.sndData = sndData;
    }

    public String getRcvDataLength() {
        return rcvDataLength;
    }

    public void setRcvDataLength(String rcvDataLength) {
        this.rcvDataLength = rcvDataLength;
    }

    public String getRcvData() {
        return rcvData;
    }

    public void setRcvData(String rcvData) {
        this.rcvData = rcvData;
    }

    @Override
    public void toBean() {
        // The layout relative to tl, in bytes, is: pwd 0-3, cmd 4, noResponseTime 5,
        // expectedRcvDataBitLength 6-7, sndDataBitLength 8-9, appendRN16 10, sndData 11-74,
        // rcvDataLength 75-76, rcvData 77-204. The block therefore spans 205 bytes. For example,
        // with tl = 3, rcvData starts at index 80 and the last byte read is index 207.
        if (getTLVs() != null) {
            // Multi-byte fields go through subOfOriginByte with a start offset and a byte count.
            // Single bytes are indexed directly, so payLoadContent must reach at least index tl +
            // 10 for those direct reads alone.
            pwd = HexUtil.bytes2HexString(this.subOfOriginByte(tl,4));
            cmd = HexUtil.byte2HexString(this.payLoadContent[tl + 4]);
            noResponseTime = HexUtil.byte2HexString(this.payLoadContent[tl + 5]);
            expectedRcvDataBitLength = HexUtil.bytes2HexString(this.subOfOriginByte(tl + 6, 2));
            sndDataBitLength = HexUtil.bytes2HexString(this.subOfOriginByte(tl + 8, 2));
            appendRN16 = HexUtil.byte2HexString(this.payLoadContent[tl + 10]);
            // sndData and rcvData are always taken at their full 64 and 128 bytes. The values in
            // sndDataBitLength and rcvDataLength do not change how many bytes are read; they are
            // only kept as strings.
            sndData = HexUtil.bytes2HexString(this.subOfOriginByte(tl + 11, 64));
            rcvDataLength = HexUtil.bytes2HexString(this.subOfOriginByte(tl + 75, 2));
            rcvData = HexUtil.bytes2HexString(this.subOfOriginByte(tl + 77, 128));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Fields are appended in the order toBean reads them, so the string follows the byte
        // layout. This class does not fix the width of each string; a null field appears as
        // "null".
        StringBuilder builder = new StringBuilder();
        builder.append(pwd)
                .append(cmd)
                .append(noResponseTime)
                .append(expectedRcvDataBitLength)
                .append(sndDataBitLength)
                .append(appendRN16)
                .append(sndData)
                .append(rcvDataLength)
                .append(rcvData);
        return builder.toString();
    }

    public static final class Gen2GenericCMDPayloadBuilder {
        private String pwd;
        private String cmd;
        private String noResponseTime;
        private String expectedRcvDataBitLength;
        private String sndDataBitLength;
        private String appendRN16;
        private String sndData;
        private String rcvDataLength;
        private String rcvData;

        private Gen2GenericCMDPayloadBuilder() {
        }

        public static Gen2GenericCMDPayloadBuilder aGen2GenericCMDPayload() {
            return new Gen2GenericCMDPayloadBuilder();
        }

        public Gen2GenericCMDPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withNoResponseTime(String noResponseTime) {
            this.noResponseTime = noResponseTime;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withExpectedRcvDataBitLength(String expectedRcvDataBitLength) {
            this.expectedRcvDataBitLength = expectedRcvDataBitLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withSndDataBitLength(String sndDataBitLength) {
            this.sndDataBitLength = sndDataBitLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withAppendRN16(String appendRN16) {
            this.appendRN16 = appendRN16;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withSndData(String sndData) {
            this.sndData = sndData;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withRcvDataLength(String rcvDataLength) {
            this.rcvDataLength = rcvDataLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withRcvData(String rcvData) {
            this.rcvData = rcvData;
            return this;
        }

        public Gen2GenericCMDPayload build() {
            // Only the nine strings are transferred. Call valueOfTLV2Bytes on the result to get
            // them back as one string.
            Gen2GenericCMDPayload gen2GenericCMDPayload = new Gen2GenericCMDPayload();
            gen2GenericCMDPayload.setPwd(pwd);
            gen2GenericCMDPayload.setCmd(cmd);
            gen2GenericCMDPayload.setNoResponseTime(noResponseTime);
            gen2GenericCMDPayload.setExpectedRcvDataBitLength(expectedRcvDataBitLength);
            gen2GenericCMDPayload.setSndDataBitLength(sndDataBitLength);
            gen2GenericCMDPayload.setAppendRN16(appendRN16);
            gen2GenericCMDPayload.setSndData(sndData);
            gen2GenericCMDPayload.setRcvDataLength(rcvDataLength);
            gen2GenericCMDPayload.setRcvData(rcvData);
            return gen2GenericCMDPayload;
        }
    }
}
