/*
 * Declares the operations a UHF RFID reader backend must offer. These are inventory start, stop
 * and buffered reads; power, frequency, session and inventory-mode settings; tag memory read,
 * write, filter, lock and kill; and module queries such as versions, temperature, fan control and
 * firmware updates. UHFManager implements this interface as an abstract base, and its concrete
 * backends supply the operations. The int constants give the memory-bank numbers that the memBank
 * and member parameters use.
 */
package com.daltavel.base;

public interface UHFFunction {

    /**
     * Memory-bank codes that match the filterSet comment: 0 reserved, 1 EPC, 2 TID, 3 user.
     */
    int RESERVED = 0;
    int EPC = 1;
    int TID = 2;
    int USR = 3;

    // 开始识别标签（EPC）
    boolean startInventoryTag();

    // 停止识别标签（EPC）
    boolean stopInventory();

    // 设置功率
    boolean powerSet(int power);

    /**
     * Returns an array of strings, one call per read of collected results, meant to be polled
     * between startInventoryTag and stopInventory.
     */
    String[] readTagFromBuffer();

    // 标签过滤 (memBank 0=RESERVED 1=EPC 2=TID 3=USR)
    boolean filterSet(int memBank, int startAddr, int dataLen, String data,
                      int action);

    // 销毁标签
    boolean killTag(String pwd, int memBank, int address, int length,
                    String data);

    // 锁卡
    boolean lockMen(String pwd, int memBank, int lockmem, int locktype,
                    String pwdData, int lockFlag, int block);

    // 解锁/激活
    boolean unlockMen(String pwd, int memBank, int lockmem, int locktype,
                      String pwdData, int lockFlag, int block);

    // 设置读取的标签类型
    boolean readTagModeSet(int member, int start, int length, int type);

    // 设置会话
    boolean sessionModeSet(int session);

    // 查询会话
    int sessionModeGet();

    // 设置过滤模式
    boolean inventoryModelSet(int model, boolean ifFaster);

    // 查询过滤模式
    int inventoryModelGet();

    // 设置过滤模式
    boolean slrInventoryModeSet(int model);

    // 查询过滤模式
    int slrInventoryModelGet();

    // 查询读取的标签类型
    int readTagModeGet();

    /**
     * Read-back counterpart of powerSet.
     */
    int powerGet();

    // 获取功率补偿
    int getLossPower(int frequency);

    /**
     * Hardware and firmware version strings come from the module, unlike getLibVer, which reports
     * the library version.
     */
    String hardwareVerGet();

    String firmwareVerGet();

    int frequencyModeGet();

    /**
     * A separate query from frequencyModeGet, paired with the same frequencyModeSet.
     */
    int frequencyModeGetNotFixedFreq();

    boolean frequencyModeSet(int mode);

    /**
     * Takes a wait time, a delay and a flag together; inventoryWaitTime_Get returns its values as
     * an int array.
     */
    boolean inventoryWaitTime_Set(int inventoryWaitTime, int delay, boolean delayOff);

    int[] inventoryWaitTime_Get();

    /**
     * Unlike most setters here, this returns an int rather than a boolean; frequenceRange_Get
     * reads the range back as an int array.
     */
    int frequenceRange_Set(int minFreq, int maxFreq, int[] frequencies, int feedBackLevel);

    int[] frequenceRange_Get();

    // 设置功率补偿
    boolean setPowerCompensationr(int frequency, int angle, int startFreq, int stopFreq, int power, int loadValue);

    // 获取功率补偿
    int[] getPowerCompensationr();

    // 获取自定义库版本号
    String getLibVer();

    // 获取模块类型
    String getUHFModuleType();

    // 向EPC区写入数据
    boolean writeDataToEpc(String memBank, int pointer, int num, String data);

    // 读取内存区域
    String readTag(String pwd, int member, int address, int length,
                   String accpsw, int uid, int brust, int type);

    // 写入内存区域
    boolean writeTag(String pwd, int member, int address, int length,
                     String data, int type, int isErase, int uid,
                     String accpsw);

    /**
     * 获取模块温度
     */
    String getModuleTemp();

    /**
     * 获取模块支持的射频接口协议标准
     */
    void getRFIDProtocolStandard();

    /**
     * 打开风扇
     */
    boolean openFan();
    /**
     * 关闭风扇
     */
    boolean closeFan();
    // 升级固件
    boolean updateFirmware(String firmwareFilePath,String md5);

    /**
     * A second firmware-update entry that takes the same file path and MD5 arguments as
     * updateFirmware.
     */
    boolean updateFirmwareRm(String firmwareFilePath,String md5);
}
