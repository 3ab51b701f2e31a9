package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

/**
 * Collects seven values for an outgoing command as hex text and joins them into one payload
 * string. It is one-way: toBean parses nothing, so an instance only ever holds what the setters or
 * the builder gave it. The nested builder gathers the seven values and copies them into a new
 * instance. valueOfTLV2Bytes then concatenates them in a fixed order that defines the byte layout
 * sent.
 */
public class GBSortPayload extends AbsPayload {
    private String mode;
    private String target;
    private String rule;
    private String memoryBank;
    private String mask;
    private String maskBitPointer;
    private String maskBitLength;

    public String getMask() {
        return mask;
    }

    public String getMaskBitLength() {
        return maskBitLength;
    }

    public String getMaskBitPointer() {
        return maskBitPointer;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public String getMode() {
        return mode;
    }

    public String getRule() {
        return rule;
    }

    public String getTarget() {
        return target;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setMaskBitLength(String maskBitLength) {
        this.maskBitLength = maskBitLength;
    }

    public void setMaskBitPointer(String maskBitPointer) {
        this.maskBitPointer = maskBitPointer;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Left empty, so a reply decoded into this type leaves all seven fields as they were; nothing
     * from payLoadContent is read here.
     */
    @Override
    public void toBean() {
    }

    /**
     * Order is mode, target, rule, memoryBank, mask, maskBitPointer, maskBitLength, and moving any
     * part changes the wire layout. No widths are checked, so a mask of any length shifts the
     * pointer and length fields that follow it. For example "00", "01", "02", "03", "AABB",
     * "0000", "10" gives "00010203AABB000010". An unset field adds the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return mode + target + rule + memoryBank + mask + maskBitPointer + maskBitLength;

    }

    public static final class GBSortPayloadBuilder {
        private String mode;
        private String target;
        private String rule;
        private String memoryBank;
        private String mask;
        private String maskBitPointer;
        private String maskBitLength;

        private GBSortPayloadBuilder() {
        }

        public static GBSortPayloadBuilder aGBSortPayload() {
            return new GBSortPayloadBuilder();
        }

        public GBSortPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public GBSortPayloadBuilder withMaskBitLength(String maskBitLength) {
            this.maskBitLength = maskBitLength;
            return this;
        }

        public GBSortPayloadBuilder withMaskBitPointer(String maskBitPointer) {
            this.maskBitPointer = maskBitPointer;
            return this;
        }

        public GBSortPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBSortPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public GBSortPayloadBuilder withRule(String rule) {
            this.rule = rule;
            return this;
        }

        public GBSortPayloadBuilder withTarget(String target) {
            this.target = target;
            return this;
        }

        /**
         * Every builder field is copied, including those never given a with call, so omitted
         * values reach the payload as null. The setter call order here has no effect on output,
         * because only valueOfTLV2Bytes fixes the order.
         */
        public GBSortPayload build() {
            GBSortPayload gBSortPayload = new GBSortPayload();
            gBSortPayload.setMode(mode);
            gBSortPayload.setTarget(target);
            gBSortPayload.setRule(rule);
            gBSortPayload.setMemoryBank(memoryBank);
            gBSortPayload.setMask(mask);
            gBSortPayload.setMaskBitPointer(maskBitPointer);
            gBSortPayload.setMaskBitLength(maskBitLength);
            return gBSortPayload;
        }
    }
}
