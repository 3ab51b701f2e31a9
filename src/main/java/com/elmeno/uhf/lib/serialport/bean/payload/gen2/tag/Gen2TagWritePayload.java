/*
 * Holds a Gen2 write payload as five hex-string fields. toBean reads them at fixed offsets after
 * tl, and valueOfTLV2Bytes joins them again in the same order. A nested builder sets the same
 * fields through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * Tag Write 类
 */
public class Gen2TagWritePayload extends AbsPayload {

    String wordPtr;
    String memoryBank;
    String pwd;
    String data;
    String tagReply;

    public String getData() {
        return data;
    }

    public String getMemoryBank() {
        return memoryBank;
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
        // The offsets after tl are: wordPtr 0–3, memoryBank 4, pwd 5–8, a two-byte data field at
        // 9–10 and tagReply at 11, so twelve bytes must follow tl. The field is read only when
        // getTLVs() is non-null.
        if (getTLVs() != null) {
            wordPtr = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            memoryBank = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl + 5, 4));
            data = HexUtil.bytes2HexString(subOfOriginByte(tl + 9, 2));
            tagReply = HexUtil.byte2HexString(payLoadContent[tl + 11]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Here memoryBank comes before pwd, matching toBean. This order differs from the
        // block-write payload, where pwd comes first.
        return wordPtr + memoryBank + pwd + data + tagReply;
    }

    /**
     * Obtained through aTagWritePayload. pwd is kept in the field Pwd and handed to setPwd by
     * build. Unset values arrive as null.
     */
    public static final class TagWritePayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String Pwd;
        private String data;
        private String tagReply;

        private TagWritePayloadBuilder() {
        }

        public static TagWritePayloadBuilder aTagWritePayload() {
            return new TagWritePayloadBuilder();
        }

        public Gen2TagWritePayload build() {
            Gen2TagWritePayload gen2ReadSetCfg = new Gen2TagWritePayload();
            gen2ReadSetCfg.setWordPtr(wordPtr);
            gen2ReadSetCfg.setMemoryBank(memoryBank);
            gen2ReadSetCfg.setPwd(Pwd);
            gen2ReadSetCfg.setData(data);
            gen2ReadSetCfg.setTagReply(tagReply);
            return gen2ReadSetCfg;
        }

        public TagWritePayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagWritePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagWritePayloadBuilder withPwd(String pwd) {
            Pwd = pwd;
            return this;
        }

        public TagWritePayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        public TagWritePayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }
    }
}
