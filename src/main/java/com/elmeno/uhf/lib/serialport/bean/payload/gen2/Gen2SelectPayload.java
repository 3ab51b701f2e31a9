/*
 * Holds the eight strings of a select request: mode, target, action, memoryBank, mask,
 * maskBitPointer, maskBitLength and truncation. valueOfTLV2Bytes joins them in that order into one
 * string. toBean only calls getTLVs(), so the fields come from the setters or from
 * Gen2SelectPayloadBuilder. The builder's build copies each of its eight values through the
 * matching setter and attaches no byte array.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class Gen2SelectPayload extends AbsPayload {
    String mode;
    String target;
    String action;
    String memoryBank;
    String mask;
    String maskBitPointer;

    /**
     * Reads maskBitLength, which is declared further down next to truncation. Java lets a method
     * use a field declared later in the class.
     */
    public String getMaskBitLength() {
        return maskBitLength;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getMaskBitPointer() {
        return maskBitPointer;
    }

    public void setMaskBitPointer(String maskBitPointer) {
        this.maskBitPointer = maskBitPointer;
    }

    public void setMaskBitLength(String maskBitLength) {
        this.maskBitLength = maskBitLength;
    }

    public String getTruncation() {
        return truncation;
    }

    public void setTruncation(String truncation) {
        this.truncation = truncation;
    }

    /**
     * These two fields sit after the accessors but are ordinary package-private fields like the
     * six declared above.
     */
    String maskBitLength;
    String truncation;

    @Override
    public void toBean() {
        // The return value is discarded; no field here is filled from bytes.
        getTLVs();
    }

    @Override
    public String valueOfTLV2Bytes() {
        // mask comes before maskBitPointer and maskBitLength in the output. This class fixes no
        // widths, so anyone splitting the string must know each field's length. For example, mode
        // "00", target "04", action "00", memoryBank "01", mask "AB", pointer "20", length "08"
        // and truncation "00" give "00040001AB200800".
        StringBuilder builder = new StringBuilder();
        builder.append(mode)
                .append(target)
                .append(action)
                .append(memoryBank)
                .append(mask)
                .append(maskBitPointer)
                .append(maskBitLength)
                .append(truncation);
        return builder.toString();
    }

    public static final class Gen2SelectPayloadBuilder {
        private String mode;
        private String target;
        private String action;
        private String memoryBank;
        private String mask;
        private String maskBitPointer;
        private String maskBitLength;
        private String truncation;

        private Gen2SelectPayloadBuilder() {
        }

        public static Gen2SelectPayloadBuilder aGen2SelectPayload() {
            return new Gen2SelectPayloadBuilder();
        }

        public Gen2SelectPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Gen2SelectPayloadBuilder withTarget(String target) {
            this.target = target;
            return this;
        }

        public Gen2SelectPayloadBuilder withAction(String action) {
            this.action = action;
            return this;
        }

        public Gen2SelectPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public Gen2SelectPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public Gen2SelectPayloadBuilder withMaskBitPointer(String maskBitPointer) {
            this.maskBitPointer = maskBitPointer;
            return this;
        }

        public Gen2SelectPayloadBuilder withMaskBitLength(String maskBitLength) {
            this.maskBitLength = maskBitLength;
            return this;
        }

        public Gen2SelectPayloadBuilder withTruncation(String truncation) {
            this.truncation = truncation;
            return this;
        }

        public Gen2SelectPayload build() {
            // Every field is set, including maskBitLength and truncation. Builder fields that were
            // never set pass through as null.
            Gen2SelectPayload gen2SelectPayload = new Gen2SelectPayload();
            gen2SelectPayload.setMode(mode);
            gen2SelectPayload.setTarget(target);
            gen2SelectPayload.setAction(action);
            gen2SelectPayload.setMemoryBank(memoryBank);
            gen2SelectPayload.setMask(mask);
            gen2SelectPayload.setMaskBitPointer(maskBitPointer);
            gen2SelectPayload.setMaskBitLength(maskBitLength);
            gen2SelectPayload.setTruncation(truncation);
            return gen2SelectPayload;
        }
    }
}
