/*
 * Parses a channel list from one or more records. Each record's value begins with persistent,
 * numFrequencies and channelListIdx bytes, followed by 12-byte entries of frequency, two
 * capability triples and two reserved bytes. toBean walks every record from getTLVs and appends
 * one ChannelListItem per entry. valueOfTLV2Bytes rebuilds a hex string from the three header
 * fields and the items' text forms.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPayload extends AbsPayload {
    private static final String TAG = "ChannelListPayload";
    String persistent;
    String numFrequencies;
    String channelListIdx;

    /**
     * Starts empty and toBean never clears it, so each call appends its entries after those
     * already present.
     */
    List<ChannelListItem> itemList = new ArrayList<>();

    public String getChannelListIdx() {
        return channelListIdx;
    }

    public List<ChannelListItem> getItemList() {
        return itemList;
    }

    public String getNumFrequencies() {
        return numFrequencies;
    }

    public String getPersistent() {
        return persistent;
    }

    public void setChannelListIdx(String channelListIdx) {
        this.channelListIdx = channelListIdx;
    }

    public void setItemList(List<ChannelListItem> itemList) {
        this.itemList = itemList;
    }

    public void setNumFrequencies(String numFrequencies) {
        this.numFrequencies = numFrequencies;
    }

    public void setPersistent(String persistent) {
        this.persistent = persistent;
    }

    @Override
    public void toBean() {
        ArrayList<byte[]> tlVs = getTLVs();
        if (tlVs != null) {
            for (byte[] bytes : tlVs) {
                // With several records, these three fields are overwritten on each pass and end
                // with the last record's values, while the items from all records accumulate.
                persistent = HexUtil.byte2HexString(bytes[tl]);
                numFrequencies = HexUtil.byte2HexString(bytes[tl + 1]);
                channelListIdx = HexUtil.byte2HexString(bytes[tl + 2]);
                // These are the value bytes after the three header bytes. If there are none,
                // subOfOriginByte returns null and no items are read.
                byte[] channelListBytes = subOfOriginByte(tl + 3, bytes.length - 3 - tl, bytes);
                // Worked example: with tl 2 and a 29-byte record, channelListBytes holds 24 bytes,
                // which gives entries at offsets 0 and 12.
                int start = 0;
                while (channelListBytes != null && start < channelListBytes.length) {
                    String freq = HexUtil.bytes2HexString(subOfOriginByte(start, 4, channelListBytes));
                    String caps = HexUtil.bytes2HexString(subOfOriginByte(start + 4, 6, channelListBytes));
                    String rfu1 = HexUtil.bytes2HexString(subOfOriginByte(start + 10, 1, channelListBytes));
                    //有可能不到一个item
                    String rfu2 = HexUtil.bytes2HexString(subOfOriginByte(start + 11, 1, channelListBytes));
                    // The caps text is cut at character offsets 0, 2, 4, 6, 8, 10 and 12 into six
                    // pieces; the first three build the first Caps and the last three build the
                    // second.
                    String cap1 = caps.substring(0, 2);
                    String cap2 = caps.substring(2, 4);
                    String cap3 = caps.substring(4, 6);
                    String cap4 = caps.substring(6, 8);
                    String cap5 = caps.substring(8, 10);
                    String cap6 = caps.substring(10, 12);
                    ChannelListItem channelListItem = ChannelListItem.ChannelListItemBuilder.aChannelListItem().withFreq(freq).withCaps1(new Caps(cap1, cap2, cap3)).withCaps2(new Caps(cap4, cap5, cap6))
                            .withRfu1(rfu1).withRfu2(rfu2).build();
                    itemList.add(channelListItem);
                    // Every entry takes 12 bytes: frequency at 0-3, caps at 4-9, rfu1 at 10 and
                    // rfu2 at 11.
                    start += 12;
                }

            }
        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder tempStr = new StringBuilder();
        for (ChannelListItem channelListItem : itemList) {
            // Items are appended in list order through their toString, so the output depends on
            // ChannelListItem's text form.
            tempStr.append(channelListItem.toString());
        }
        String calTLValue = persistent + numFrequencies + channelListIdx + tempStr.toString();
        return calTLValue;
    }

    public static final class ChannelListPayloadBuilder {
        private String channelListIdx;
        private List<ChannelListItem> itemList;
        private String numFrequencies;
        private String persistent;

        private ChannelListPayloadBuilder() {
        }

        public static ChannelListPayloadBuilder aChannelListPayload() {
            return new ChannelListPayloadBuilder();
        }

        public ChannelListPayloadBuilder withChannelListIdx(String channelListIdx) {
            this.channelListIdx = channelListIdx;
            return this;
        }

        public ChannelListPayloadBuilder withItemList(List<ChannelListItem> itemList) {
            this.itemList = itemList;
            return this;
        }

        public ChannelListPayloadBuilder withNumFrequencies(String numFrequencies) {
            this.numFrequencies = numFrequencies;
            return this;
        }

        public ChannelListPayloadBuilder withPersistent(String persistent) {
            this.persistent = persistent;
            return this;
        }

        /**
         * Sets the fields directly and takes no raw bytes, so the built payload has null
         * payLoadContent and toBean on it reads nothing. itemList becomes the builder's list as
         * given, or null if withItemList was not called.
         */
        public ChannelListPayload build() {
            ChannelListPayload channelListPayload = new ChannelListPayload();
            channelListPayload.persistent = this.persistent;
            channelListPayload.channelListIdx = this.channelListIdx;
            channelListPayload.itemList = this.itemList;
            channelListPayload.numFrequencies = this.numFrequencies;
            return channelListPayload;
        }
    }
}
