/*
 * Abstract base for UHF reader backends that holds a process-wide singleton and the
 * device-specific power and serial-port settings. getUHFImplSigleInstance builds one of three
 * backends by module type and keeps it until clearConfigInfo resets both static fields; asking for
 * a different type in the meantime throws. Building a backend runs this constructor, which reads
 * the device code into the shared DeviceInfo and maps it to power command bytes, a power-control
 * node and a serial port name. powerOn and powerOff then either send broadcasts, for trigger
 * devices, or write each command byte through SerialPortControl.ioControl. Broadcasts need the
 * static Context that InitProvider sets.
 */
package com.daltavel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyd.serialport.SerialPortControl;
import com.daltavel.bean.DeviceInfo;

import java.io.IOException;

import realid.rfidlib.CommonUtil;
import realid.rfidlib.MyLib;

import rm.rfidlib.RMLib;

import slr.rfidlib.SLRLib;

public abstract class UHFManager implements UHFFunction {

    /**
     * Static Context shared by all instances, used to send broadcasts and to call CommonUtil in
     * changeConfig.
     */
    public static Context con;

    /**
     * Points to the DeviceInfo singleton, so every instance reads and writes the same
     * configuration.
     */
    protected DeviceInfo mKeyInfo;
    /**
     * Device codes matched by initKeyInfo's string switch; V4G95_Device and V4G_95Device hold the
     * same code.
     */
    private final String A25_Device = "A25V200";
    private final String A28_Device = "A28V200";
    private final String A20_Device = "A20V200";
    private final String M102_Device = "M102";
    private final String H102_Device = "H102";
    private final String M107_Device = "M107";
    private final String L107_Device = "L107";
    private final String M116_Device = "M116";
    private final String V4G95_Device = "KBA2KV100";
    private final String X118_Device = "X118";
    private final String M118_Device = "M118";
    public final String X108_Device = "X108";
    private final String VR2_70Device = "70VR2V100";
    private final String NX2_A5V1Device = "KB3A5V100";
    private final String YF_70Device = "YFA7V100";
    public final String A5_Device = "A5VR2V100";
    public final String V4G_95Device = "KBA2KV100";
    private final String V5_95VDevice = "KB172V100";
    private final String W4G_95Device = "95VR2V100";

    /**
     * Set to true only for the A25V200, A28V200 and A20V200 codes, and never set back to false in
     * this class.
     */
    private boolean ifJ06 = false;


    /**
     * type and manager form the singleton: the first successful creation sets both, and
     * clearConfigInfo clears both.
     */
    private static UHFModuleType type = null;
    private static UHFManager manager = null;

    /**
     * The first call creates the backend for the given type, and later calls with the same type
     * return that instance. A null type throws, and a different type throws until clearConfigInfo
     * is called. Example: SLR_MODULE creates SLRLib, a second SLR_MODULE call returns it, and an
     * RM_MODULE call then throws.
     */
    public static synchronized UHFManager getUHFImplSigleInstance(UHFModuleType type) {

        if (type == null) {
            throw new RuntimeException("UHFModuleType can't not be null");
        } else if (manager == null) {
            synchronized (UHFManager.class) {
                // type is stored before the backend is built, so if the constructor throws, type
                // stays set while manager stays null, and the next call builds again.
                UHFManager.type = type;
                Log.e("getUHFImplSigleInstance", "type =  " + type);
                switch (type) {
                    case RM_MODULE:
                        manager = new RMLib();
                        break;
                    case SLR_MODULE:
                        manager = new SLRLib();
                        break;
                    case UM_MODULE:
                        manager = new MyLib();
                        break;
                    // Reached by any module type that has no backend listed here.
                    default:
                        throw new RuntimeException("UnKnown UHFModuleType instance ,please use the correct object");
                }
            }
        } else {
            if (type != UHFManager.type)
                throw new RuntimeException("Please use the 'clearConfigInfo' function to clear the current instance first");
        }
        return manager;

    }

    /**
     * Follows the same rules as the one-argument overload but passes the Context to the backend
     * constructor. Once an instance exists, the context argument is ignored. This method itself
     * does not assign con.
     */
    public static synchronized UHFManager getUHFImplSigleInstance(UHFModuleType type, Context context) {

        if (type == null) {
            throw new RuntimeException("UHFModuleType can't not be null");
        } else if (manager == null) {
            synchronized (UHFManager.class) {
                UHFManager.type = type;
                switch (type) {
                    case RM_MODULE:
                        manager = new RMLib(context);
                        break;
                    case SLR_MODULE:
                        manager = new SLRLib(context);
                        break;
                    case UM_MODULE:
                        manager = new MyLib(context);
                        break;
                    default:
                        throw new RuntimeException("UnKnown UHFModuleType instance ,please use the correct object");
                }
            }
        } else {
            if (type != UHFManager.type)
                throw new RuntimeException("Please use the 'clearConfigInfo' function to clear the current instance first");
        }
        return manager;

    }


    /**
     * Only forgets the instance so that another type can be requested; the old backend is not
     * powered off or closed here.
     */
    public static synchronized void clearConfigInfo() {
        type = null;
        manager = null;
    }

    /**
     * Returns null before the first creation and after clearConfigInfo.
     */
    public static UHFModuleType getType() {
        return type;
    }


    /**
     * The backends are built through their own constructors, which chain to this only constructor,
     * so device configuration runs at every instance creation.
     */
    public UHFManager() {
        initInfo();
    }

    /**
     * Acts only when the device code is M102. Integer.parseInt throws on a camera type that is not
     * numeric. Example: "5" gives isHardwareDecode false, while "0" or blank gives true; the value
     * is only logged. iScan is switched to the opposite of flag, and key mapping changes only on
     * the 50S-V01-R01 code.
     */
    public void changeConfig(boolean flag) {
        String deviceType = mKeyInfo.getDeviceCode();
        if (!TextUtils.isEmpty(deviceType) && deviceType.equals(M102_Device)) {
            String camType = CommonUtil.getSystemProp("persist.idata.camtype");
            camType = CommonUtil.replaceBlank(camType);
            // A blank persist value falls back to the read-only camera type property.
            if (TextUtils.isEmpty(camType))
                camType = CommonUtil.replaceBlank(CommonUtil.getSystemProp("ro.idata.camtype"));

            boolean isHardwareDecode = TextUtils.isEmpty(camType) ||
                    Integer.parseInt(camType) < 1 || Integer.parseInt(camType) > 9;
            Log.e("UHFManager", " changeConfig   camType = " + camType);
            Log.e("UHFManager", " changeConfig   isHardwareDecode = " + isHardwareDecode);

            CommonUtil.switchIScan(con, !flag);
            String name = CommonUtil.getSystemProp("persist.idata.device.code");
            Log.e("UHFManager", " changeConfig   name = " + name);
            if (name.equals("50S-V01-R01")) {
                CommonUtil.changKeyCodeMapping(con, flag);
            }
        }
    }

    /**
     * Sends a request broadcast to enable or disable the UHF serial link, with arg1 set to 1 or 0;
     * con must already be set.
     */
    public void enableUartComm_UHF(boolean enable) {
        Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
        intent.putExtra("cmd", "emsh.REQUEST_ENABLE_UHF_COMM");
        intent.putExtra("arg1", enable ? 1 : 0);
        con.sendBroadcast(intent);
    }

    public void setPowerState_UHF(boolean enable) {
        Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
        intent.putExtra("cmd", "emsh.REQUEST_SET_POWER_MODE");
        // The enable value here is 2, not 1 as in the serial-link request.
        intent.putExtra("arg1", enable ? 2 : 0);
        con.sendBroadcast(intent);
    }


    public DeviceInfo getDeviceInfo() {
        return mKeyInfo;
    }

    public boolean ifJ06() {
        return ifJ06;
    }

    /**
     * A device code already stored in the shared DeviceInfo is reused. Otherwise it comes from
     * persist.idata.device.code below Android 9 (P), or from ro.idata.product.hardware from
     * Android 9 on.
     */
    public void initInfo() {
        mKeyInfo = DeviceInfo.getInstance();
        if (TextUtils.isEmpty(mKeyInfo.getDeviceCode())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                mKeyInfo.setDeviceCode(CommonUtil.getSystemProp("persist.idata.device.code"));
            } else {
                String hardware = CommonUtil.getSystemProp("ro.idata.product.hardware");
                mKeyInfo.setDeviceCode(hardware);
            }
        }

        // An empty code throws inside initKeyInfo; the error is only printed, so construction
        // still completes.
        try {
            initKeyInfo(mKeyInfo.getDeviceCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills power and port settings by exact string match on the code. Example: X118 gives
     * power-on byte 0x01, power-off byte 0x00, node /dev/uhf_dev and port /dev/ttyS1.
     */
    public void initKeyInfo(String deviceType) throws Exception {
        if (TextUtils.isEmpty(deviceType)) {
            throw new Exception("DeviceCode is null ");
        }
        Log.e("cyd", "deviceCode = " + deviceType);
        switch (deviceType) {
            case A25_Device:
            case A28_Device:
            case A20_Device:
                ifJ06 = true;
                mKeyInfo.setPowerOnCMD(new byte[]{0x22, 0x24});
                mKeyInfo.setPowerOffCMD(new byte[]{0x25, 0x23});
                mKeyInfo.setPowerManagerName("/dev/scandev");
                mKeyInfo.setSerialPortName("/dev/ttyMT0");
                break;
            case M107_Device:
            case L107_Device:
            case X108_Device:
                mKeyInfo.setPowerOnCMD(new byte[]{0x05});
                mKeyInfo.setPowerOffCMD(new byte[]{0x06});
                mKeyInfo.setPowerManagerName("/dev/idata_uhf");
                // deviceType can only be M107, L107 or X108 here, so this always picks /dev/ttyS0.
                mKeyInfo.setSerialPortName((deviceType.equals(M116_Device) ?
                        "/dev/ttyS1" : "/dev/ttyS0"));
                break;
            case M116_Device:
                mKeyInfo.setPowerOnCMD(new byte[]{0x05});
                mKeyInfo.setPowerOffCMD(new byte[]{0x06});
                mKeyInfo.setPowerManagerName("/dev/idata_uhf");
                // Only M116 reaches this case, so the port is always /dev/ttyS1.
                mKeyInfo.setSerialPortName((deviceType.equals(M116_Device) ?
                        "/dev/ttyS1" : "/dev/ttyS0"));
                break;
            case X118_Device:
            case M118_Device:
                mKeyInfo.setPowerOnCMD(new byte[]{0x01});
                mKeyInfo.setPowerOffCMD(new byte[]{0x00});
                mKeyInfo.setPowerManagerName("/dev/uhf_dev");
                mKeyInfo.setSerialPortName("/dev/ttyS1");
                break;
            case V4G95_Device:
                mKeyInfo.setPowerOnCMD(new byte[]{0x03, 0x15});
                mKeyInfo.setPowerOffCMD(new byte[]{0x04, 0x16});
                mKeyInfo.setPowerManagerName("/dev/scandev");
                mKeyInfo.setSerialPortName("/dev/ttyMT2");
                break;
            // unknown device codes are configured like the trigger devices
            case M102_Device:
            // No power bytes or node are set in this group, and the trigger flag routes powerOn
            // and powerOff through broadcasts instead.
            case H102_Device:
            default:
                mKeyInfo.setIfHaveTrigger(true);
                // M102 and H102 get /dev/ttyS1; any other unmatched code gets /dev/ttyMT2.
                mKeyInfo.setSerialPortName((deviceType.equals(M102_Device) ||
                        deviceType.equals(H102_Device)) ? "/dev/ttyS1" : "/dev/ttyMT2");
                break;
        }
    }

    /**
     * Returns false when the device code is empty. Trigger devices send both broadcasts and return
     * true without any reply. Other devices write each power-on byte in array order, for example
     * 0x22 then 0x24 for A25V200, and stop with false at the first failed write.
     */
    public boolean powerOn() throws IOException {
        boolean flag = mKeyInfo.isIfHaveTrigger();
        if (TextUtils.isEmpty(mKeyInfo.getDeviceCode())) {
            return false;
        }

        if (flag) {
            //  开启UHF模块串口通信
            enableUartComm_UHF(true);
            //  开启UHF模块电平
            setPowerState_UHF(true);
        } else {
            for (byte cmd : mKeyInfo.getPowerOnCMD()) {
                flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), cmd);
                Log.e("cyd", "powerOn: ioVla = " + cmd + " flag = " + flag);
                if (!flag) {
                    return false;
                }
            }
        }
        // With an empty command array the loop never runs, so the false trigger flag is returned.
        return flag;
    }

    /**
     * Mirrors powerOn, except that an empty power-off array returns true, because the result does
     * not reuse the trigger flag.
     */
    public boolean powerOff() {
        boolean flag;
        if (TextUtils.isEmpty(mKeyInfo.getDeviceCode())) {
            return false;
        }
        if (mKeyInfo.isIfHaveTrigger()) {
            // 关闭UHF模块串口通信
            enableUartComm_UHF(false);
            //  关闭UHF模块电平
            setPowerState_UHF(false);
        } else {
            for (byte cmd : mKeyInfo.getPowerOffCMD()) {
                flag = SerialPortControl.ioControl(mKeyInfo.getPowerManagerName(), cmd);
                if (!flag) {
                    return false;
                }
            }
        }
        return true;
    }
}
