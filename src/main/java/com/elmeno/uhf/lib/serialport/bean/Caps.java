/*
 * Holds three one-character values taken from a string by position, and toString joins them back
 * in the same order.
 */
package com.elmeno.uhf.lib.serialport.bean;

/**
 * Customization Settings 厂测接口定制 中的 CAPS
 */
public class Caps {
    String cin;
    /**
     * CLEN
     */
    String clen;
    String cout;

    public Caps(String cin, String clen, String cout) {
        this.cin = cin;
        this.clen = clen;
        this.cout = cout;
    }

    /**
     * Needs at least three characters or substring throws; anything past the third is dropped, so
     * "ABCD" gives cin "A", clen "B", cout "C".
     */
    public Caps(String caps) {
        this.cin = caps.substring(0, 1);
        this.clen = caps.substring(1, 2);
        this.cout = caps.substring(2, 3);
    }

    @Override
    public String toString() {
        return cin + clen + cout;
    }
}
