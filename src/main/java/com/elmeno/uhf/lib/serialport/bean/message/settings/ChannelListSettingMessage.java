/*
 * Carries a channel list setting under tag 22. It is built either from explicit list data or with
 * no arguments, and get() turns the instance into a read request.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.bean.payload.ChannelListPayload;

import java.util.List;

/**
 * CHANNEL LIST 0x22
 */
public class ChannelListSettingMessage extends BaseSetting {
    public ChannelListSettingMessage(String persistent, String numFrequencies, String channelListIdx, List<ChannelListItem> itemList) {
        super.valueTLV = ChannelListPayload.ChannelListPayloadBuilder.aChannelListPayload().withPersistent(persistent).withNumFrequencies(numFrequencies).withChannelListIdx(channelListIdx).withItemList(itemList).build().valueOfTLV2Bytes();
        super.tagTLV = "22";
    }


    public ChannelListSettingMessage() {
        super();
    }

    @Override
    public String get() {
        // get() overwrites the command type, value and tag before encoding. Any payload set by the
        // list constructor is therefore replaced, and the returned message carries value 00.
        super.cmdTp = "0100";
        super.valueTLV = "00";
        super.tagTLV = "22";
        return super.bean2Msg();
    }
}
