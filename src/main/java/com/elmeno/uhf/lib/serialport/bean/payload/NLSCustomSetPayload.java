/*
 * Wraps a single custom NLS configuration block, using the same 36 bytes at tl that
 * NLSCustomGetPayload reads first. toBean builds an NLSCfgCustom from those bytes, and
 * valueOfTLV2Bytes returns that object's toString. The builder sets the object directly.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.HexUtil;

public class NLSCustomSetPayload extends AbsPayload {
    private NLSCfgCustom nlsCfgCustom;

    public NLSCfgCustom getNlsCfgCustom() {
        return this.nlsCfgCustom;
    }

    public void setNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
        this.nlsCfgCustom = nlsCfgCustom;
    }

    @Override // com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload
    public void toBean() {
        if (getTLVs() != null) {
            this.nlsCfgCustom = new NLSCfgCustom(HexUtil.bytes2HexString(subOfOriginByte(this.tl, 36)));
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Throws NullPointerException unless toBean, with non-null TLVs, or a setter or the
        // builder has supplied nlsCfgCustom.
        return this.nlsCfgCustom.toString();
    }

    public static final class NLSCustomSetPayloadBuilder {
        private NLSCfgCustom nlsCfgCustom;

        private NLSCustomSetPayloadBuilder() {
        }

        public static NLSCustomSetPayloadBuilder aNLSCustomSetPayload() {
            return new NLSCustomSetPayloadBuilder();
        }

        public NLSCustomSetPayload build() {
            NLSCustomSetPayload nLSCustomSetPayload = new NLSCustomSetPayload();
            nLSCustomSetPayload.setNlsCfgCustom(this.nlsCfgCustom);
            return nLSCustomSetPayload;
        }

        public NLSCustomSetPayloadBuilder withNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
            this.nlsCfgCustom = nlsCfgCustom;
            return this;
        }
    }
}
