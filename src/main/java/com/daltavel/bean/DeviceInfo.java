/*
 * One instance, created on first use, holds these settings for the whole process. Setters replace
 * fields and getters return the stored objects, so a caller that edits a returned command array
 * changes it for every reader. Only creation is synchronized, so plain field writes are not
 * guaranteed to be seen by another thread without its own synchronization.
 */
package com.daltavel.bean;

/**
 * The device's UHF wiring, shared by every module implementation: device code, power command
 * bytes, power node, serial port and whether power goes by trigger broadcasts. UHFManager.initInfo
 * fills it.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    private String deviceCode;
    /**
     * Starts as an empty array, not null, so a device with no power commands reads a zero-length
     * array. The string fields start null and the trigger flag false.
     */
    private byte[] powerOnCMD = new byte[0];
    private byte[] powerOffCMD = new byte[0];
    private String powerManagerName;
    private String serialPortName;
    private boolean ifHaveTrigger;

    /**
     * Synchronized, so two callers that arrive first at the same time can't each build an
     * instance. Every later call gets the same object.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public byte[] getPowerOnCMD() {
        return powerOnCMD;
    }

    public void setPowerOnCMD(byte[] powerOnCMD) {
        this.powerOnCMD = powerOnCMD;
    }

    public byte[] getPowerOffCMD() {
        return powerOffCMD;
    }

    public void setPowerOffCMD(byte[] powerOffCMD) {
        this.powerOffCMD = powerOffCMD;
    }

    public String getPowerManagerName() {
        return powerManagerName;
    }

    public void setPowerManagerName(String powerManagerName) {
        this.powerManagerName = powerManagerName;
    }

    public String getSerialPortName() {
        return serialPortName;
    }

    public void setSerialPortName(String serialPortName) {
        this.serialPortName = serialPortName;
    }

    public boolean isIfHaveTrigger() {
        return ifHaveTrigger;
    }

    public void setIfHaveTrigger(boolean ifHaveTrigger) {
        this.ifHaveTrigger = ifHaveTrigger;
    }
}
