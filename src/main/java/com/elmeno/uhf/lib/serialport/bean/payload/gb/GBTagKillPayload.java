/*
 * Assembles the payload for a kill command from four hex-text values: two passwords, a
 * recommissionning value and a tagReply value. It only serializes; toBean reads nothing back. The
 * builder gathers the values and copies them into a new instance. valueOfTLV2Bytes joins them in a
 * fixed order that sets the outgoing byte layout.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagKillPayload extends AbsPayload  {

    private String pwd;
    private String killPwd;
    private String recommissionning;
    private String tagReply;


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

    /**
     * Empty, so decoding a reply into this type leaves every field unchanged.
     */
    @Override
    public void toBean() {
    }


    /**
     * Order is pwd, then killPwd, then recommissionning, then tagReply, and swapping the two
     * passwords changes which value lands in which slot. For example "11111111", "22222222", "00",
     * "01" gives "1111111122222222" followed by "0001". A field that was never set adds the text
     * "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return pwd + killPwd + recommissionning + tagReply;

    }


    public static final class GBTagKillPayloadBuilder {
        private String killPwd;
        private String pwd;
        private String recommissionning;
        private String tagReply;

        private GBTagKillPayloadBuilder() {
        }

        public static GBTagKillPayloadBuilder aGBTagKillPayload() {
            return new GBTagKillPayloadBuilder();
        }

        public GBTagKillPayloadBuilder withKillPwd(String killPwd) {
            this.killPwd = killPwd;
            return this;
        }

        public GBTagKillPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public GBTagKillPayloadBuilder withRecommissionning(String recommissionning) {
            this.recommissionning = recommissionning;
            return this;
        }

        public GBTagKillPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Every builder field is copied whether or not its with method was called, so an omitted
         * value stays null in the payload.
         */
        public GBTagKillPayload build() {
            GBTagKillPayload gBTagKillPayload = new GBTagKillPayload();
            gBTagKillPayload.setPwd(pwd);
            gBTagKillPayload.setKillPwd(killPwd);
            gBTagKillPayload.setRecommissionning(recommissionning);
            gBTagKillPayload.setTagReply(tagReply);
            return gBTagKillPayload;
        }
    }
}
