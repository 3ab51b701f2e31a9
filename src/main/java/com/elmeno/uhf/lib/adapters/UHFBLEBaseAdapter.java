package com.elmeno.uhf.lib.adapters;

/**
 * Base of the adapters of readers reached over Bluetooth LE.
 */
public abstract class UHFBLEBaseAdapter extends UHFBaseAdapter {
}
