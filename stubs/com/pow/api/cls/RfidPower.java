package com.pow.api.cls;

/**
 * Stand-in for the vendor's RFID power switch (no registry serves it), used by the Silion
 * FirmwareUpgrade. This device is none of the vendor's PDA types: there is no switch to drive and
 * no fixed module port.
 */
public class RfidPower {

    public enum PDATYPE {
        NONE;

        public static PDATYPE valueOf(int value) {
            return NONE;
        }
    }

    private final PDATYPE mType;

    public RfidPower(PDATYPE type) {
        mType = type;
    }

    public PDATYPE GetType() {
        return mType;
    }

    public String GetDevPath() {
        return "";
    }

    public boolean PowerUp() {
        return true;
    }
}
