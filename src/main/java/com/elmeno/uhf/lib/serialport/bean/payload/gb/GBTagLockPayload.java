/*
 * Assembles the payload for a lock command from four hex-text values: memory bank, configuration,
 * action and password. The type is write-only, since toBean is empty and never reads
 * payLoadContent. The builder collects the values and copies them through the setters.
 * valueOfTLV2Bytes joins them in a fixed order that decides the outgoing byte layout.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagLockPayload extends AbsPayload {

    private String memoryBank;
    private String configuration;
    private String action;
    private String pwd;


    public String getAction() {
        return action;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public String getPwd() {
        return pwd;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Does nothing, so the fields keep only values given by the setters or the builder.
     */
    @Override
    public void toBean() {
    }

    /**
     * Order is memoryBank, configuration, action, pwd, with no separators or width checks. For
     * example "01", "00", "02", "00000000" gives "010002" followed by "00000000". An unset field
     * adds the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return memoryBank + configuration + action + pwd;

    }


    public static final class GBTagLockPayloadBuilder {
        private String pwd;
        private String action;
        private String configuration;
        private String memoryBank;

        private GBTagLockPayloadBuilder() {
        }

        public static GBTagLockPayloadBuilder aGBTagLockPayload() {
            return new GBTagLockPayloadBuilder();
        }

        public GBTagLockPayloadBuilder withAction(String action) {
            this.action = action;
            return this;
        }

        public GBTagLockPayloadBuilder withConfiguration(String configuration) {
            this.configuration = configuration;
            return this;
        }

        public GBTagLockPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBTagLockPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        /**
         * The setters run in payload order here, but the output order is fixed only by
         * valueOfTLV2Bytes. Builder fields left unset pass through as null.
         */
        public GBTagLockPayload build() {
            GBTagLockPayload gBTagLockPayload = new GBTagLockPayload();
            gBTagLockPayload.setMemoryBank(memoryBank);
            gBTagLockPayload.setConfiguration(configuration);
            gBTagLockPayload.setAction(action);
            gBTagLockPayload.setPwd(pwd);
            return gBTagLockPayload;
        }
    }
}
