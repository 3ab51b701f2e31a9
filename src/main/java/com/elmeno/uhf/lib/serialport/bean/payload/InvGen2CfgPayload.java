/*
 * Holds the inventory configuration block as six hex-string sections. toBean slices them from one
 * 149-byte run of the inherited payload content, starting at the inherited offset tl.
 * valueOfTLV2Bytes concatenates the sections back together in the order they were read. The
 * builder sets the sections and the raw bytes directly.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

/**
 * 盘存配置
 */
public class InvGen2CfgPayload extends AbsPayload {
    /**
     * Each field keeps its section as hex text. Section sizes in bytes are 3, 37, 5, 5, 95 and 4,
     * in field order.
     */
    String inventoryOption;
    String antiCollision;
    String autoTuning;
    String queryParams;
    String adaptiveSensitivity;
    String adaptiveOutputPower;

    public InvGen2CfgPayload() {
    }

    public String getAdaptiveOutputPower() {
        return adaptiveOutputPower;
    }

    public String getAdaptiveSensitivity() {
        return adaptiveSensitivity;
    }

    public String getAntiCollision() {
        return antiCollision;
    }

    public String getAutoTuning() {
        return autoTuning;
    }

    public String getInventoryOption() {
        return inventoryOption;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public void setAdaptiveOutputPower(String adaptiveOutputPower) {
        this.adaptiveOutputPower = adaptiveOutputPower;
    }

    public void setAdaptiveSensitivity(String adaptiveSensitivity) {
        this.adaptiveSensitivity = adaptiveSensitivity;
    }

    public void setAntiCollision(String antiCollision) {
        this.antiCollision = antiCollision;
    }

    public void setAutoTuning(String autoTuning) {
        this.autoTuning = autoTuning;
    }

    public void setInventoryOption(String inventoryOption) {
        this.inventoryOption = inventoryOption;
    }

    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Each start offset is the previous offset plus that section's length: 0, 3, 40, 45,
            // 50, 145. The last section ends at tl + 148, so the content must hold at least tl +
            // 149 bytes. With tl = 3, adaptiveOutputPower is read from bytes 148 to 151. Decoding
            // runs only when getTLVs() returns non-null.
            this.inventoryOption = HexUtil.bytes2HexString(subOfOriginByte(tl, 3));
            antiCollision = HexUtil.bytes2HexString(subOfOriginByte(tl + 3, 37));
            autoTuning = HexUtil.bytes2HexString(subOfOriginByte(tl + 40, 5));
            queryParams = HexUtil.bytes2HexString(subOfOriginByte(tl + 45, 5));
            adaptiveSensitivity = HexUtil.bytes2HexString(subOfOriginByte(tl + 50, 95));
            adaptiveOutputPower = HexUtil.bytes2HexString(subOfOriginByte(tl + 145, 4));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The join order matches the offsets used in toBean. Reordering these terms, or changing a
        // length there, makes the encoded text disagree with the decoded layout. A null section
        // appears as "null".
        return this.inventoryOption + this.antiCollision + this.autoTuning + this.queryParams + this.adaptiveSensitivity + this.adaptiveOutputPower;
    }

    /**
     * Builder
     */
    public static final class InvGen2CfgBuilder {
        private String inventoryOption;
        private String antiCollision;
        private String autoTuning;
        private String queryParams;
        private String adaptiveSensitivity;
        private String adaptiveOutputPower;
        private byte[] originByte;
        private int tl;

        private InvGen2CfgBuilder() {
        }

        public static InvGen2CfgBuilder anInvGen2Cfg() {
            return new InvGen2CfgBuilder();
        }


        public InvGen2CfgPayload build() {
            InvGen2CfgPayload invGen2CfgPayload = new InvGen2CfgPayload();
            invGen2CfgPayload.setInventoryOption(inventoryOption);
            invGen2CfgPayload.setAntiCollision(antiCollision);
            invGen2CfgPayload.setAutoTuning(autoTuning);
            invGen2CfgPayload.setQueryParams(queryParams);
            invGen2CfgPayload.setAdaptiveSensitivity(adaptiveSensitivity);
            invGen2CfgPayload.setAdaptiveOutputPower(adaptiveOutputPower);
            // The raw bytes are attached next to the strings without being decoded, so the two can
            // differ.
            invGen2CfgPayload.setPayLoadContent(originByte);
            return invGen2CfgPayload;
        }

        public InvGen2CfgBuilder withInventoryOption(String inventoryOption) {
            this.inventoryOption = inventoryOption;
            return this;
        }

        public InvGen2CfgBuilder withAntiCollision(String antiCollision) {
            this.antiCollision = antiCollision;
            return this;
        }

        public InvGen2CfgBuilder withAutoTuning(String autoTuning) {
            this.autoTuning = autoTuning;
            return this;
        }

        public InvGen2CfgBuilder withQueryParams(String queryParams) {
            this.queryParams = queryParams;
            return this;
        }

        public InvGen2CfgBuilder withAdaptiveSensitivity(String adaptiveSensitivity) {
            this.adaptiveSensitivity = adaptiveSensitivity;
            return this;
        }

        public InvGen2CfgBuilder withAdaptiveOutputPower(String adaptiveOutputPower) {
            this.adaptiveOutputPower = adaptiveOutputPower;
            return this;
        }

        public InvGen2CfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public InvGen2CfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }
    }
}
