/*
 * Holds a Gen2 lock payload as hex strings for mask, pwd and tagReply. toBean slices them from the
 * bytes after tl, valueOfTLV2Bytes joins them in the same order, and a nested builder copies given
 * values in through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * Tag Lock 标签负载类
 */
public class Gen2TagLockPayload extends AbsPayload {

    String mask;
    String pwd;
    String tagReply;

    public String getMask() {
        return mask;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }

    @Override
    public void toBean() {
        // The offsets after tl are: a three-byte mask at 0–2, pwd at 3–6 and tagReply at 7, so
        // eight bytes must follow tl. Nothing changes when getTLVs() returns null.
        if (getTLVs() != null) {
            mask = HexUtil.bytes2HexString(subOfOriginByte(tl, 3));
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl + 3, 4));
            tagReply = HexUtil.byte2HexString(payLoadContent[tl + 7]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order mask, pwd, tagReply mirrors the read order in toBean.
        return mask + pwd + tagReply;
    }

    /**
     * Built only through aTagLockPayload. Values that are never set are passed to the payload as
     * null.
     */
    public static final class TagLockPayloadBuilder {
        private String mask;
        private String pwd;
        private String tagReply;

        private TagLockPayloadBuilder() {
        }

        public static TagLockPayloadBuilder aTagLockPayload() {
            return new TagLockPayloadBuilder();
        }

        public Gen2TagLockPayload build() {
            Gen2TagLockPayload builder = new Gen2TagLockPayload();
            builder.setMask(mask);
            builder.setPwd(pwd);
            builder.setTagReply(tagReply);
            return builder;
        }

        public TagLockPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public TagLockPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagLockPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }
    }
}
