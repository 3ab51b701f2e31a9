/*
 * Holds a Gen2 read payload as hex-string fields. Unlike the fixed layouts of the other payloads,
 * its data length comes from a count byte in the payload itself. toBean reads the fixed fields
 * first and then uses that count to size the data slice. valueOfTLV2Bytes joins all six fields in
 * read order, and a nested builder sets them through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * Tag Read 负载类
 */
public class Gen2TagReadPayload extends AbsPayload {

    String wordPtr;
    String memoryBank;
    String numBytesToRead;
    String pwd;
    String numReadBytes;
    String data;

    public String getData() {
        return data;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public String getNumBytesToRead() {
        return numBytesToRead;
    }

    public String getNumReadBytes() {
        return numReadBytes;
    }

    public String getPwd() {
        return pwd;
    }

    public String getWordPtr() {
        return wordPtr;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public void setNumBytesToRead(String numBytesToRead) {
        this.numBytesToRead = numBytesToRead;
    }

    public void setNumReadBytes(String numReadBytes) {
        this.numReadBytes = numReadBytes;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setWordPtr(String wordPtr) {
        this.wordPtr = wordPtr;
    }

    @Override
    public void toBean() {
        // The offsets after tl are: wordPtr 0–3, memoryBank 4, numBytesToRead 5, pwd 6–9, the
        // count byte at 10 and data from 11 onward.
        if (getTLVs() != null) {
            wordPtr = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            memoryBank = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            numBytesToRead = HexUtil.byte2HexString(payLoadContent[tl + 5]);
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl + 6, 4));
            // The byte at tl + 10 is used twice: as the hex text of numReadBytes and, through
            // HexUtil.intToByte, as the length of the data slice that follows it. The payload must
            // hold that many bytes after tl + 11.
            byte v = payLoadContent[tl + 10];
            numReadBytes = HexUtil.byte2HexString(v);
            data = HexUtil.bytes2HexString(subOfOriginByte(tl + 11, HexUtil.intToByte(v)));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The join order follows the byte order read in toBean, so numReadBytes comes just before
        // the data it counts.
        return wordPtr + memoryBank + numBytesToRead + pwd
                + numReadBytes + data;
    }

    /**
     * The pwd value is stored in the field Pwd, and build passes that field to setPwd.
     */
    public static final class TagReadPayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String numBytesToRead;
        private String Pwd;
        private String numReadBytes;
        private String data;

        private TagReadPayloadBuilder() {
        }

        public static TagReadPayloadBuilder aTagReadPayload() {
            return new TagReadPayloadBuilder();
        }

        /**
         * Only stores the given values. Nothing is parsed, and unset fields stay null.
         */
        public Gen2TagReadPayload build() {
            Gen2TagReadPayload gen2ReadSetCfg = new Gen2TagReadPayload();
            gen2ReadSetCfg.setWordPtr(wordPtr);
            gen2ReadSetCfg.setMemoryBank(memoryBank);
            gen2ReadSetCfg.setNumBytesToRead(numBytesToRead);
            gen2ReadSetCfg.setPwd(Pwd);
            gen2ReadSetCfg.setNumReadBytes(numReadBytes);
            gen2ReadSetCfg.setData(data);
            return gen2ReadSetCfg;
        }

        public TagReadPayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagReadPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagReadPayloadBuilder withNumBytesToRead(String numBytesToRead) {
            this.numBytesToRead = numBytesToRead;
            return this;
        }

        public TagReadPayloadBuilder withNumReadBytes(String numReadBytes) {
            this.numReadBytes = numReadBytes;
            return this;
        }

        public TagReadPayloadBuilder withPwd(String pwd) {
            Pwd = pwd;
            return this;
        }

        public TagReadPayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }
    }
}
