package com.elmeno.uhf.lib.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Newland BLE library's link to a BLE reader (no registry serves it), used by
 * SilionBleUHFAdapter. No Silion BLE reader is reachable from here: a connect does not start and
 * reads and writes get no reply. A notification package is "5DCC", a length byte and a sequence
 * byte, then the data, which decodePackageData returns.
 */
public class NewlandBLEOperator {
    private static NewlandBLEOperator sInstance;

    private final List<BLEStateChangeListener> mStateListeners = new ArrayList<>();
    private final List<DataCallback> mDataCallbacks = new ArrayList<>();

    public interface BLEStateChangeListener {
        void onBLEStateChange(BluetoothGatt gatt, int state, int newState);
    }

    public interface DataCallback {
        void onDataChange(BluetoothGatt gatt, UUID uuid, byte[] value);
    }

    public static synchronized NewlandBLEOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewlandBLEOperator();
        }
        return sInstance;
    }

    /** The data of a package, or null for a package shorter than its header. */
    public static String decodePackageData(String packageHex) {
        return packageHex == null || packageHex.length() < 8 ? null : packageHex.substring(8);
    }

    public synchronized void registerStateChangeListener(BLEStateChangeListener listener) {
        mStateListeners.add(listener);
    }

    public synchronized void unRegisterStateChangeListener(BLEStateChangeListener listener) {
        mStateListeners.remove(listener);
    }

    public synchronized void registerDataCallback(DataCallback callback) {
        mDataCallbacks.add(callback);
    }

    public synchronized void unRegisterDataCallback(DataCallback callback) {
        mDataCallbacks.remove(callback);
    }

    public boolean asynConnectBLE(String address) {
        return false;
    }

    public void disconnectBLE() {
    }

    public byte[] syncWriteData(UUID service, UUID characteristic, byte[] data, int timeout) {
        return null;
    }

    public byte[] syncReadData(UUID service, UUID characteristic, int timeout) {
        return null;
    }
}
