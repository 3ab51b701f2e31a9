/*
 * Builds the outgoing payload for an erase command from four hex-text values. No reply parsing
 * happens here, because toBean is empty. The builder collects the memory bank, byte count, byte
 * pointer and password and copies them into a new instance through the setters. valueOfTLV2Bytes
 * then joins them in one fixed order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagErasePayload extends AbsPayload {

    private String memoryBank;
    private String numBytesToErase;
    private String bytePtr;
    private String pwd;

    public String getBytePtr() {
        return bytePtr;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public String getNumBytesToErase() {
        return numBytesToErase;
    }

    public String getPwd() {
        return pwd;
    }

    public void setBytePtr(String bytePtr) {
        this.bytePtr = bytePtr;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public void setNumBytesToErase(String numBytesToErase) {
        this.numBytesToErase = numBytesToErase;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Empty, so nothing is taken from payLoadContent; the fields hold only what the setters or the
     * builder placed there.
     */
    @Override
    public void toBean() {
    }

    /**
     * Concatenates memoryBank, numBytesToErase, bytePtr and pwd with no separators, so each must
     * already be hex text of the right width. For example "01", "02", "0000", "00000000" gives
     * "01020000" followed by "00000000", and an unset field adds "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return memoryBank + numBytesToErase + bytePtr + pwd;

    }

    public static final class GBTagErasePayloadBuilder {
        private String bytePtr;
        private String pwd;
        private String memoryBank;
        private String numBytesToErase;

        private GBTagErasePayloadBuilder() {
        }

        public static GBTagErasePayloadBuilder aGBTagErasePayload() {
            return new GBTagErasePayloadBuilder();
        }

        public GBTagErasePayloadBuilder withBytePtr(String bytePtr) {
            this.bytePtr = bytePtr;
            return this;
        }

        public GBTagErasePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBTagErasePayloadBuilder withNumBytesToErase(String numBytesToErase) {
            this.numBytesToErase = numBytesToErase;
            return this;
        }

        public GBTagErasePayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        /**
         * The builder declares its fields in a different order from the payload, but that does not
         * matter, because the output order comes only from valueOfTLV2Bytes.
         */
        public GBTagErasePayload build() {
            GBTagErasePayload gBTagErasePayload = new GBTagErasePayload();
            gBTagErasePayload.setMemoryBank(memoryBank);
            gBTagErasePayload.setNumBytesToErase(numBytesToErase);
            gBTagErasePayload.setBytePtr(bytePtr);
            gBTagErasePayload.setPwd(pwd);
            return gBTagErasePayload;
        }
    }
}
