/*
 * Describes the parameters for starting an inventory: RSSI mode, round count, delay and an option
 * bitmask, each held as a string. Values flow in only through setters or the builder. toBean
 * decodes nothing into these fields, and valueOfTLV2Bytes concatenates them for encoding. The
 * builder sets no raw bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

/**
 * 开始盘存
 */
public class InventoryStartPayload extends AbsPayload {
    /*
     RSSI模式
     0 – RSSI只显示当前标签
     1 – RSSI连续显示所有标签
     2 – RSSI只显示最大的 EPC
     */
    String rssiMode;
    /*
     盘存轮数
     一次盘存读取循环的次数
     如果为 0，会一直循环
     */
    String roundCnt;
    /*
     盘存延迟
     每轮循环的时间间隔（秒）
     最大值是 1440 分钟(86400 秒)
     如果为 0，则使用内部默认值
     */
    String inventoryDelay;
    /*
     从 0 到 255，每一位表示一个选项
     如果该位为 1，效果如下所示
     0 –禁止 RSSI 显示(如果 tid 打开则显示 tid)
     1 –启用 RSSI 显示（如果 tid 打开则不独立显示）
     2 –查询图标
     3 –起始 Q
     4 –会话 O
     5 –勾选 TID
     6 – TID 区
     7 – TID 包长（字）
     */
    String options;

    public InventoryStartPayload() {
    }

    public String getInventoryDelay() {
        return inventoryDelay;
    }

    public String getOptions() {
        return options;
    }

    public String getRoundCnt() {
        return roundCnt;
    }

    public String getRssiMode() {
        return rssiMode;
    }

    public void setInventoryDelay(String inventoryDelay) {
        this.inventoryDelay = inventoryDelay;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setRoundCnt(String roundCnt) {
        this.roundCnt = roundCnt;
    }

    public void setRssiMode(String rssiMode) {
        this.rssiMode = rssiMode;
    }

    @Override
    public void toBean() {
        // This calls getTLVs() and discards the result. None of the four fields is read from the
        // payload content, so they keep whatever the setters or builder gave them.
        getTLVs();
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The order rssiMode, roundCnt, inventoryDelay, options sets the encoded field order. Each
        // string is used as it is, with no padding or length check, and a null field appears as
        // "null".
        return this.rssiMode + this.roundCnt + this.inventoryDelay + this.options;
    }

    /**
     * Builder
     */
    public static final class InventoryStartPayloadBuilder {
        private String rssiMode;
        private String roundCnt;
        private String inventoryDelay;
        private String options;

        private InventoryStartPayloadBuilder() {
        }

        public static InventoryStartPayloadBuilder anInventoryStartPayload() {
            return new InventoryStartPayloadBuilder();
        }

        /**
         * This only copies the four strings. No payload content is set, so toBean has nothing of
         * this object's own to fill fields from.
         */
        public InventoryStartPayload build() {
            InventoryStartPayload inventoryStartPayload = new InventoryStartPayload();
            inventoryStartPayload.setRssiMode(rssiMode);
            inventoryStartPayload.setRoundCnt(roundCnt);
            inventoryStartPayload.setInventoryDelay(inventoryDelay);
            inventoryStartPayload.setOptions(options);
            return inventoryStartPayload;
        }

        public InventoryStartPayloadBuilder withRssiMode(String rssiMode) {
            this.rssiMode = rssiMode;
            return this;
        }

        public InventoryStartPayloadBuilder withRoundCnt(String roundCnt) {
            this.roundCnt = roundCnt;
            return this;
        }

        public InventoryStartPayloadBuilder withInventoryDelay(String inventoryDelay) {
            this.inventoryDelay = inventoryDelay;
            return this;
        }

        public InventoryStartPayloadBuilder withOptions(String options) {
            this.options = options;
            return this;
        }
    }
}
