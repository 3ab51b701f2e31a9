/*
 * Holds one channel list entry made of a frequency string, two Caps values and two more strings,
 * with getters, setters and a fluent builder. toString joins all parts with no separators in the
 * order freq, caps1, caps2, rfu1, rfu2, so the width of each part sets the layout of the resulting
 * flat string.
 */
package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * Customization Settings 厂测接口定制 中的信道列表项
 */
public class ChannelListItem {
    /**
     * 频点
     */
    String freq;
    Caps caps1;
    Caps caps2;
    String rfu1;
    String rfu2;

    public ChannelListItem(String freq, Caps caps1, Caps caps2, String rfu1, String rfu2) {
        this.freq = freq;
        this.caps1 = caps1;
        this.caps2 = caps2;
        this.rfu1 = rfu1;
        this.rfu2 = rfu2;
    }

    public Caps getCaps1() {
        return caps1;
    }

    public Caps getCaps2() {
        return caps2;
    }

    public String getFreq() {
        return freq;
    }

    public String getRfu1() {
        return rfu1;
    }

    public String getRfu2() {
        return rfu2;
    }

    public void setCaps1(Caps caps1) {
        this.caps1 = caps1;
    }

    public void setCaps2(Caps caps2) {
        this.caps2 = caps2;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setRfu1(String rfu1) {
        this.rfu1 = rfu1;
    }

    public void setRfu2(String rfu2) {
        this.rfu2 = rfu2;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls toString on caps1 and caps2, so a null Caps throws NullPointerException, while
        // null strings for freq, rfu1 or rfu2 just print as "null".
        return freq + caps1.toString() + caps2.toString() + rfu1 + rfu2;
    }

    /**
     * Builder fields start as null, and any field not set through a with-method stays null in the
     * built item.
     */
    public static final class ChannelListItemBuilder {
        private String freq;
        private Caps caps1;
        private Caps caps2;
        private String rfu1;
        private String rfu2;

        /**
         * Private, so builders come only from aChannelListItem().
         */
        private ChannelListItemBuilder() {
        }

        public static ChannelListItemBuilder aChannelListItem() {
            return new ChannelListItemBuilder();
        }

        /**
         * Each call makes a new item from the current builder values, so one builder can yield
         * several items that share the same Caps references, since the constructor stores them as
         * given.
         */
        public ChannelListItem build() {
            return new ChannelListItem(freq, caps1, caps2, rfu1, rfu2);
        }

        public ChannelListItemBuilder withCaps1(Caps caps1) {
            this.caps1 = caps1;
            return this;
        }

        public ChannelListItemBuilder withCaps2(Caps caps2) {
            this.caps2 = caps2;
            return this;
        }

        public ChannelListItemBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public ChannelListItemBuilder withRfu1(String rfu1) {
            this.rfu1 = rfu1;
            return this;
        }

        public ChannelListItemBuilder withRfu2(String rfu2) {
            this.rfu2 = rfu2;
            return this;
        }
    }
}
