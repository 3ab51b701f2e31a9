/*
 * Holds a register address and its value, read as two consecutive bytes starting at tl in the
 * payload content and kept as hex strings. valueOfTLV2Bytes joins them as address then value. The
 * builder assembles the same fields with optional source bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import util.StringHelper;

import com.elmeno.uhf.lib.HexUtil;

public class RegisterPayload extends AbsPayload {
    private static final String TAG = "RegisterPayload";
    String address;
    String value;

    public String getAddress() {
        return this.address;
    }

    public String getValue() {
        return this.value;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            // The address is the byte at tl and the value is the byte after it, so with tl=2 bytes
            // 2 and 3 are read. Content shorter than tl+2 throws ArrayIndexOutOfBoundsException.
            this.address = HexUtil.byte2HexString(this.payLoadContent[this.tl]);
            this.value = HexUtil.byte2HexString(this.payLoadContent[this.tl + 1]);
            // Hex text of the whole content, not only the two bytes read above.
            String originHex = HexUtil.bytes2HexString(this.payLoadContent);
            StringHelper.concat("address:", this.address, ",value:", this.value, ",originByte:").append(originHex);
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Unset fields appear as "null". For example, address "10" with value "FF" gives "10FF".
        return this.address + this.value;
    }

    public static final class RegisterBuilder {
        private String address;
        private byte[] originByte;
        private int tl;
        private String value;

        private RegisterBuilder() {
        }

        public static RegisterBuilder aRegister() {
            return new RegisterBuilder();
        }

        /**
         * Copies the source bytes, address and value. A later toBean overwrites address and value
         * from those bytes at tl.
         */
        public RegisterPayload build() {
            RegisterPayload registerPayload = new RegisterPayload();
            registerPayload.setPayLoadContent(this.originByte);
            registerPayload.setAddress(this.address);
            registerPayload.setValue(this.value);
            return registerPayload;
        }

        public RegisterBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public RegisterBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public RegisterBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public RegisterBuilder withValue(String value) {
            this.value = value;
            return this;
        }
    }
}
