package com.elmeno.android.scan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Newland PDA framework's scan manager (no registry serves it). Its presence is
 * what marks a Newland PDA for com.elmeno.uhf.lib (UHFConstants.isNewlandPDA), which then routes
 * to the device's UHF manager stand-in. This stand-in device has no barcode scanner module.
 */
public class ScanManager {
    private static final ScanManager INSTANCE = new ScanManager();

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    public List<String> getScannerModelList() {
        return new ArrayList<>();
    }

    public HashMap<String, String> getScanSettings() {
        return new HashMap<>(ScanSettings.Global.VALUES);
    }
}
