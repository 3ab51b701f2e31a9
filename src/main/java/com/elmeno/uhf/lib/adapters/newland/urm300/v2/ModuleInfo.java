/*
 * Holds a module's connection state, CONNECT (1) or DISCONNECT (0), with a string map of details
 * whose defined keys are KEY_MID, KEY_FWV and KEY_SN. The setter keeps the given map reference as
 * is.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import java.util.Map;

public class ModuleInfo {
    private Map<String,String> info;
    private int state;
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 0;
    public static final String KEY_MID = "mid";
    public static final String KEY_FWV = "fwv";
    public static final String KEY_SN = "sn";

    public Map<String, String> getInfo() {
        return info;
    }

    public int getState() {
        return state;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    public void setState(int state) {
        this.state = state;
    }
}
