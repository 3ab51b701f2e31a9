package com.elmeno.uhf.lib.ble;

import java.util.UUID;

/**
 * Stand-in for the Newland BLE library's UUID table (no registry serves it), used by
 * SilionBleUHFAdapter: the BLE UART service with its write and notify characteristics, and the
 * standard device-information service with its model-number characteristic.
 */
public class NewlandUUIDS {
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DEVICE_INFORMATION_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION_MODEL_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
}
