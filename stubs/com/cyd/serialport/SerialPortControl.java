package com.cyd.serialport;

import android.util.Log;

/**
 * Stand-in for the iData vendor's power-control class (a native ioctl on the UHF power node, e.g.
 * /dev/uhf_dev). A device: there is no power node off an iData handheld, so every command is
 * taken as done and only logged.
 */
public final class SerialPortControl {
    private SerialPortControl() {
    }

    public static boolean ioControl(String node, byte value) {
        Log.i("SerialPortControl", "ioControl " + node + " <- " + value);
        return node != null && !node.isEmpty();
    }
}
