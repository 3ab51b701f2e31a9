/*
 * Holds the five parameters of an ISO6B select command as hex strings and moves them between the
 * inherited raw payload bytes and these fields. toBean reads them out of payLoadContent,
 * valueOfTLV2Bytes joins them back into one hex string in the same order, and the nested builder
 * assembles an instance from values set one at a time.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.iso6b;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.HexUtil;

public class ISO6BSelectPayload extends AbsPayload {

    /**
     * |命令参数Mode|命令参数Group|命令参数Address|命令参数Bit_Mask|命令参数Filter|
     */
    private String mode;
    private String group;
    private String address;
    private String bitMask;
    private String filter;

    public String getAddress() {
        return address;
    }

    public String getBitMask() {
        return bitMask;
    }

    public String getFilter() {
        return filter;
    }

    public String getGroup() {
        return group;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public void toBean() {
         // Nothing is parsed when getTLVs() returns null, so the fields keep whatever values they
         // held before.
         if (getTLVs() != null){
             // The first four fields are single bytes at offsets tl to tl+3, each turned into two
             // lowercase hex digits; the filter comes from subOfOriginByte(tl+4, 8) and becomes
             // null if that returns null or an empty array.
             mode = HexUtil.byte2HexString(payLoadContent[tl]);
             group = HexUtil.byte2HexString(payLoadContent[tl+1]);
             address = HexUtil.byte2HexString(payLoadContent[tl+2]);
             bitMask = HexUtil.byte2HexString(payLoadContent[tl+3]);
             filter = HexUtil.bytes2HexString(subOfOriginByte(tl+4,8));
         }


    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBitMask(String bitMask) {
        this.bitMask = bitMask;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Concatenates the fields in the order toBean reads them; a field that was never set
        // appears as the text "null".
        return mode + group + address + bitMask + filter ;
    }

    /**
     * Fluent builder; anISO6BSelectPayload is the only way to get one, because the constructor is
     * private, and each with method returns the same builder.
     */
    public static final class ISO6BSelectPayloadBuilder {
        private String mode;
        private String group;
        private String address;
        private String bitMask;
        private String filter;

        private ISO6BSelectPayloadBuilder() {
        }

        public static ISO6BSelectPayloadBuilder anISO6BSelectPayload() {
            return new ISO6BSelectPayloadBuilder();
        }

        public ISO6BSelectPayload build() {
            // Copies the builder's values through the setters, so any value left unset stays null
            // in the payload.
            ISO6BSelectPayload iSO6BSelectPayload = new ISO6BSelectPayload();
            iSO6BSelectPayload.setMode(mode);
            iSO6BSelectPayload.setGroup(group);
            iSO6BSelectPayload.setAddress(address);
            iSO6BSelectPayload.setBitMask(bitMask);
            iSO6BSelectPayload.setFilter(filter);
            return iSO6BSelectPayload;
        }

        public ISO6BSelectPayloadBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public ISO6BSelectPayloadBuilder withBitMask(String bitMask) {
            this.bitMask = bitMask;
            return this;
        }

        public ISO6BSelectPayloadBuilder withFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public ISO6BSelectPayloadBuilder withGroup(String group) {
            this.group = group;
            return this;
        }

        public ISO6BSelectPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }
    }
}
