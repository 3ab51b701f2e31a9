/*
 * Holds a Gen2 kill payload as four hex-string fields. toBean fills them by slicing the payload
 * bytes after tl, and valueOfTLV2Bytes joins them back in the same order. A nested builder offers
 * a second way to fill them: it stores the values and hands them to a new instance through the
 * setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * Tag Kill 负载类
 */
public class Gen2TagKillPayload extends AbsPayload {

    String killPwd;
    String pwd;
    String recommissionning;
    String tagReply;

    public String getKillPwd() {
        return killPwd;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRecommissionning() {
        return recommissionning;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setKillPwd(String killPwd) {
        this.killPwd = killPwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRecommissionning(String recommissionning) {
        this.recommissionning = recommissionning;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // After tl the layout is pwd in bytes 0–3, killPwd in 4–7, recommissionning at 8 and
            // tagReply at 9, so ten bytes must follow tl. pwd is read first even though killPwd is
            // declared first.
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            killPwd = HexUtil.bytes2HexString(subOfOriginByte(tl + 4, 4));
            recommissionning = HexUtil.byte2HexString(payLoadContent[tl + 8]);
            tagReply = HexUtil.byte2HexString(payLoadContent[tl + 9]);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order is pwd then killPwd, matching toBean rather than the order the fields are
        // declared in. Swapping the two would break the round trip.
        return pwd + killPwd + recommissionning + tagReply;
    }

    /**
     * Reached only through aTagKillPayload because the constructor is private. Fields left unset
     * stay null in the built payload.
     */
    public static final class TagKillPayloadBuilder {
        private String killPwd;
        private String pwd;
        private String recommissionning;
        private String tagReply;

        private TagKillPayloadBuilder() {
        }

        public static TagKillPayloadBuilder aTagKillPayload() {
            return new TagKillPayloadBuilder();
        }

        public Gen2TagKillPayload build() {
            Gen2TagKillPayload builder = new Gen2TagKillPayload();
            builder.setPwd(pwd);
            builder.setKillPwd(killPwd);
            builder.setRecommissionning(recommissionning);
            builder.setTagReply(tagReply);
            return builder;
        }

        public TagKillPayloadBuilder withKillPwd(String killPwd) {
            this.killPwd = killPwd;
            return this;
        }

        public TagKillPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagKillPayloadBuilder withRecommissionning(String recommissionning) {
            this.recommissionning = recommissionning;
            return this;
        }

        public TagKillPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }
    }
}
