package driver;

/**
 * Stand-in for the driver interface of the UM-module vendor library (no registry serves it): the
 * members MyLib calls. Codes as MyLib reads them: openPort gives 1000 when open, startInventory
 * 1020, setters 1, tag operations 0; -1000 (or "-1000") means no module answered.
 */
public interface UhfDriver {
    int getStatus();

    int openPort(int baudRate, String devicePath);

    int setFilter(int bank, int startAddress, int length, String dataHex, int mode);

    String getFirmwareVer();

    String getHardwareVer();

    float getTemperature();

    String getFrequencyRange();

    int setFrequencyRange(int space, int count, int[] points);

    String getFrequencyModeRaw();

    int setFrequencyMode(int mode);

    int getInventoryModel();

    boolean setInventoryModel(int model, boolean exitCommand);

    String getInventoryWaitTimeRaw();

    boolean setInventoryWaitTime(int waitTime, int interval, boolean mode);

    int killTag(String pwd, int bank, int address, int length, String dataHex);

    int lockTag(String pwd, int bank, int address, int length, String dataHex, int lockMode, int lockBank);

    int unlockTag(String pwd, int bank, int address, int length, String dataHex, int lockMode, int lockBank);

    String readTag(String pwd, int bank, int address, int length, String dataHex, int readBank, int readAddress, int readLength);

    int writeTag(String pwd, int bank, int address, int length, String dataHex, int writeBank, int writeAddress, int writeLength, String writeHex);

    String getPowerRaw();

    int setPower(int readPower, int writePower);

    String readBuffer();

    int startInventory();

    void stopInventory();

    String getReadTagMode();

    boolean setReadTagMode(int address, int contentShow, int contentToBuffer, int isMix);

    String getSessionRaw();

    int setSession(int[] session);

    int updateFirmware(String path, String type);
}
