/*
 * Decodes a six-byte transmit and receive configuration record starting at tl: three one-byte
 * settings, a two-byte alternate-antenna interval and one trailing byte kept as rfu. Each value is
 * stored as hex text, and valueOfTLV2Bytes rejoins them in the same order, producing the hex of
 * those six bytes. The builder sets the five strings and passes the raw array to
 * setPayLoadContent, so a built object carries its source bytes alongside the values.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.HexUtil;

public class TxRxCfgPayload extends AbsPayload {
    String txOutputLevel;
    String rxSensitivity;
    String usedAntenna;
    String alternateAntennaInterval;
    String rfu;

    public String getAlternateAntennaInterval() {
        return alternateAntennaInterval;
    }

    public String getRfu() {
        return rfu;
    }

    public String getRxSensitivity() {
        return rxSensitivity;
    }

    public String getTxOutputLevel() {
        return txOutputLevel;
    }

    public String getUsedAntenna() {
        return usedAntenna;
    }

    public void setAlternateAntennaInterval(String alternateAntennaInterval) {
        this.alternateAntennaInterval = alternateAntennaInterval;
    }

    public void setRfu(String rfu) {
        this.rfu = rfu;
    }

    public void setRxSensitivity(String rxSensitivity) {
        this.rxSensitivity = rxSensitivity;
    }

    public void setTxOutputLevel(String txOutputLevel) {
        this.txOutputLevel = txOutputLevel;
    }

    public void setUsedAntenna(String usedAntenna) {
        this.usedAntenna = usedAntenna;
    }


    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // Offsets: tl is the output level, tl+1 the sensitivity, tl+2 the antenna, tl+3 and
            // tl+4 the interval, and tl+5 the rfu byte. With tl = 2 the record occupies indices 2
            // through 7. payLoadContent must hold at least tl + 6 bytes, or the direct index reads
            // throw ArrayIndexOutOfBoundsException.
            txOutputLevel = HexUtil.byte2HexString(payLoadContent[tl]);
            rxSensitivity = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            usedAntenna = HexUtil.byte2HexString(payLoadContent[tl+2]);
            // The interval is the only multi-byte field. It is read as a single two-byte slice, so
            // its text keeps the two bytes in array order with no byte-order conversion here.
            alternateAntennaInterval = HexUtil.bytes2HexString(subOfOriginByte(tl+3,2));
            rfu = HexUtil.byte2HexString(payLoadContent[tl+5]);
        }

    }

    @Override
    public String valueOfTLV2Bytes() {
        // Uses the same order as toBean; any field that is still null appears as the text "null"
        // inside the result.
        return txOutputLevel + rxSensitivity + usedAntenna+alternateAntennaInterval+rfu;
    }
    /**
     * Fluent builder; each with call stores one value and returns the same builder.
     */
    public static final class TxRxCfgBuilder {
        private String txOutputLevel;
        private String rxSensitivity;
        private String usedAntenna;
        private String alternateAntennaInterval;
        private String rfu;
        private byte[] originByte;
        private int tl;

        private TxRxCfgBuilder() {
        }

        public static TxRxCfgBuilder aTxRxCfg() {
            return new TxRxCfgBuilder();
        }

        /**
         * build performs no checks, so any value left unset stays null in the payload.
         */
        public TxRxCfgPayload build() {
            TxRxCfgPayload txRxCfg = new TxRxCfgPayload();
            txRxCfg.setPayLoadContent(originByte);
            txRxCfg.setTxOutputLevel(txOutputLevel);
            txRxCfg.setRxSensitivity(rxSensitivity);
            txRxCfg.setUsedAntenna(usedAntenna);
            txRxCfg.setAlternateAntennaInterval(alternateAntennaInterval);
            txRxCfg.setRfu(rfu);
            return txRxCfg;
        }

        public TxRxCfgBuilder withAlternateAntennaInterval(String alternateAntennaInterval) {
            this.alternateAntennaInterval = alternateAntennaInterval;
            return this;
        }



        public TxRxCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public TxRxCfgBuilder withRfu(String rfu) {
            this.rfu = rfu;
            return this;
        }

        public TxRxCfgBuilder withRxSensitivity(String rxSensitivity) {
            this.rxSensitivity = rxSensitivity;
            return this;
        }

        public TxRxCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public TxRxCfgBuilder withTxOutputLevel(String txOutputLevel) {
            this.txOutputLevel = txOutputLevel;
            return this;
        }

        public TxRxCfgBuilder withUsedAntenna(String usedAntenna) {
            this.usedAntenna = usedAntenna;
            return this;
        }
    }
}
