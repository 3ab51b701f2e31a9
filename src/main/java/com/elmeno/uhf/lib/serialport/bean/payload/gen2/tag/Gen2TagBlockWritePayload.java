/*
 * Holds a Gen2 block-write payload as hex-string fields, filled either from raw payload bytes by
 * toBean or from values given to the nested builder. toBean reads six fields at fixed offsets
 * after tl, and valueOfTLV2Bytes joins them back into one hex string in that same order. The two
 * methods must therefore keep their field order in step. The builder collects values and copies
 * them into a new instance through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * Block Write 标签负载类
 */
public class Gen2TagBlockWritePayload extends AbsPayload {

    /**
     * Once toBean has run, each field holds the hex text of its bytes: wordPtr and pwd four bytes
     * each, data sixteen, and the other three fields one byte each.
     */
    String wordPtr;
    String pwd;
    String memoryBank;
    String numBytesToWrite;
    String data;
    String tagReply;

    public String getData() {
        return data;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public String getNumBytesToWrite() {
        return numBytesToWrite;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTagReply() {
        return tagReply;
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

    public void setNumBytesToWrite(String numBytesToWrite) {
        this.numBytesToWrite = numBytesToWrite;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }

    public void setWordPtr(String wordPtr) {
        this.wordPtr = wordPtr;
    }

    @Override
    public void toBean() {
        // When getTLVs() returns null nothing is parsed and the fields keep their previous values.
        // The offsets after tl are: wordPtr 0–3, pwd 4–7, memoryBank 8, numBytesToWrite 9, data
        // 10–25 and tagReply 26, so 27 bytes must follow tl.
        if (getTLVs() != null) {
            wordPtr = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl + 4, 4));
            memoryBank = HexUtil.byte2HexString(payLoadContent[tl + 8]);
            numBytesToWrite = HexUtil.byte2HexString(payLoadContent[tl + 9]);
            // The data slice is always sixteen bytes long, whatever value numBytesToWrite holds.
            data = HexUtil.bytes2HexString(subOfOriginByte(tl + 10, 16));
            tagReply = HexUtil.byte2HexString(payLoadContent[tl + 26]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Fields are joined in the same order toBean reads them, so a parsed payload gives back
        // its fields in byte order.
        return wordPtr + pwd + memoryBank + numBytesToWrite + data + tagReply;
    }

    /**
     * Instances come only from aTagBlockWritePayload because the constructor is private. Any field
     * not set through a with-method reaches the payload as null.
     */
    public static final class TagBlockWritePayloadBuilder {
        private String wordPtr;
        private String pwd;
        private String memoryBank;
        private String numBytesToWrite;
        private String data;
        private String tagReply;

        private TagBlockWritePayloadBuilder() {
        }

        public static TagBlockWritePayloadBuilder aTagBlockWritePayload() {
            return new TagBlockWritePayloadBuilder();
        }

        /**
         * Each call creates a new payload, so one builder can produce several instances that carry
         * the same values.
         */
        public Gen2TagBlockWritePayload build() {
            Gen2TagBlockWritePayload gen2ReadSetCfg = new Gen2TagBlockWritePayload();
            gen2ReadSetCfg.setWordPtr(wordPtr);
            gen2ReadSetCfg.setPwd(pwd);
            gen2ReadSetCfg.setMemoryBank(memoryBank);
            gen2ReadSetCfg.setNumBytesToWrite(numBytesToWrite);
            gen2ReadSetCfg.setData(data);
            gen2ReadSetCfg.setTagReply(tagReply);
            return gen2ReadSetCfg;
        }

        public TagBlockWritePayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagBlockWritePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagBlockWritePayloadBuilder withNumBytesToWrite(String numBytesToWrite) {
            this.numBytesToWrite = numBytesToWrite;
            return this;
        }

        public TagBlockWritePayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagBlockWritePayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        public TagBlockWritePayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }
    }
}
