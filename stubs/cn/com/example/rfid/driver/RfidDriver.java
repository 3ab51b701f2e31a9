package cn.com.example.rfid.driver;

import driver.UhfDriver;

/**
 * Stand-in for the UM-module vendor driver (a native serial driver no registry serves). A device:
 * no UM module is attached off an iData handheld, so the port never opens and every call answers
 * with the driver's "no module" code, -1000. The reader device of the iData V1 stand-ins is the SLR
 * one, com.daltavel.api.cls.Reader.
 */
public class RfidDriver implements UhfDriver {
    private static final int NO_MODULE = -1000;
    private static final String NO_MODULE_TEXT = "-1000";

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int openPort(int baudRate, String devicePath) {
        return NO_MODULE;
    }

    @Override
    public int setFilter(int bank, int startAddress, int length, String dataHex, int mode) {
        return NO_MODULE;
    }

    @Override
    public String getFirmwareVer() {
        return NO_MODULE_TEXT;
    }

    @Override
    public String getHardwareVer() {
        return NO_MODULE_TEXT;
    }

    @Override
    public float getTemperature() {
        return NO_MODULE;
    }

    @Override
    public String getFrequencyRange() {
        return NO_MODULE_TEXT;
    }

    @Override
    public int setFrequencyRange(int space, int count, int[] points) {
        return NO_MODULE;
    }

    @Override
    public String getFrequencyModeRaw() {
        return NO_MODULE_TEXT;
    }

    @Override
    public int setFrequencyMode(int mode) {
        return NO_MODULE;
    }

    @Override
    public int getInventoryModel() {
        return NO_MODULE;
    }

    @Override
    public boolean setInventoryModel(int model, boolean exitCommand) {
        return false;
    }

    @Override
    public String getInventoryWaitTimeRaw() {
        return NO_MODULE_TEXT;
    }

    @Override
    public boolean setInventoryWaitTime(int waitTime, int interval, boolean mode) {
        return false;
    }

    @Override
    public int killTag(String pwd, int bank, int address, int length, String dataHex) {
        return NO_MODULE;
    }

    @Override
    public int lockTag(String pwd, int bank, int address, int length, String dataHex, int lockMode, int lockBank) {
        return NO_MODULE;
    }

    @Override
    public int unlockTag(String pwd, int bank, int address, int length, String dataHex, int lockMode, int lockBank) {
        return NO_MODULE;
    }

    @Override
    public String readTag(String pwd, int bank, int address, int length, String dataHex, int readBank, int readAddress, int readLength) {
        return null;
    }

    @Override
    public int writeTag(String pwd, int bank, int address, int length, String dataHex, int writeBank, int writeAddress, int writeLength, String writeHex) {
        return NO_MODULE;
    }

    @Override
    public String getPowerRaw() {
        return NO_MODULE_TEXT;
    }

    @Override
    public int setPower(int readPower, int writePower) {
        return NO_MODULE;
    }

    @Override
    public String readBuffer() {
        return NO_MODULE_TEXT;
    }

    @Override
    public int startInventory() {
        return NO_MODULE;
    }

    @Override
    public void stopInventory() {
    }

    @Override
    public String getReadTagMode() {
        return NO_MODULE_TEXT;
    }

    @Override
    public boolean setReadTagMode(int address, int contentShow, int contentToBuffer, int isMix) {
        return false;
    }

    @Override
    public String getSessionRaw() {
        return NO_MODULE_TEXT;
    }

    @Override
    public int setSession(int[] session) {
        return NO_MODULE;
    }

    @Override
    public int updateFirmware(String path, String type) {
        return NO_MODULE;
    }
}
