package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.InvGen2CfgPayload;
import com.elmeno.uhf.lib.HexUtil;

/**
 * GEN2 INVENTORY OPTION  0X10
 */
public class InvGen2CfgSettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param inventoryOption     Inventory Option
     * @param antiCollision       Anti Collision
     * @param autoTuning          Auto Tuning Setting
     * @param queryParams         Query Params
     * @param adaptiveSensitivity Adaptive Sensitivity
     * @param adaptiveOutputPower Adaptive Output Power
     */
    public InvGen2CfgSettingMessage(String inventoryOption, String antiCollision, String autoTuning, String queryParams, String adaptiveSensitivity, String adaptiveOutputPower) {
        super.valueTLV = InvGen2CfgPayload.InvGen2CfgBuilder.anInvGen2Cfg().withInventoryOption(inventoryOption).withAntiCollision(antiCollision).withAutoTuning(autoTuning)
                .withQueryParams(queryParams).withAdaptiveSensitivity(adaptiveSensitivity).withAdaptiveOutputPower(adaptiveOutputPower).build().valueOfTLV2Bytes();
        super.tagTLV = "10";
    }

    /**
     * Shortcut: q fills the anti-collision slot, session fills the query params and user fills the
     * adaptive sensitivity. Auto tuning is fixed to 0700140301.
     */
    public InvGen2CfgSettingMessage(boolean override, String q, String session, String user) {
        // override picks inventory option 000001, otherwise 010100. Output power is port 00
        // followed by HexUtil.int2ByteStr of 30, 0 and 30.
        this(
                override ? "000001" : "010100"
                , q, "0700140301", session, user
                , "00" //端口
                        + HexUtil.int2ByteStr(30) //功率
                        + HexUtil.int2ByteStr(0)
                        + HexUtil.int2ByteStr(30)
        );
    }

    /**
     * Empty value under tag 10. Only the tag identifies the option.
     */
    public InvGen2CfgSettingMessage() {
        super();
        super.valueTLV = "";
        super.tagTLV = "10";
    }
}
