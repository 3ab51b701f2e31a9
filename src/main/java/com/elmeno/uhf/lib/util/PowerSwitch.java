/*
 * Switches the UHF module's power by writing to sysfs files, trying one device path after another.
 * powerOn and powerOff reach powerDriver(true) and powerDriver(false) through powerBase.
 * powerDriver tries the configured power path first, then a pair of GPIO enable files, then a
 * serial switch file, and sleeps after its writes before returning.
 */
package com.elmeno.uhf.lib.util;

import android.util.Log;

import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class PowerSwitch {
    private static final String TAG = "PowerSwitch";

    private static final String POWER_ON = "1";
    private static final String POWER_OFF = "0";
    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";


    public static boolean powerDriver(boolean enable) {
        // When the UHFConstants device check is false, nothing is written and true is returned.
        if (!UHFConstants.isNewlandPDA()){
            return true;
        }

        try {
            // Only the first config entry is used; a missing path, an empty list or any write
            // error falls through to the next path.
            UHFConfigInfo uhfConfigInfo = (UHFConfigInfo) UHFConstants.getNewlandUHFConfigs().get(0);
            File file = new File(uhfConfigInfo.power_driver);
            if(file.exists()) {
                Writer uhf_power = new FileWriter(uhfConfigInfo.power_driver);
                try {
                    // Writes "1" to power on and "0" to power off; the finally block closes the
                    // file even if the write fails, and the 500 ms wait follows only a successful
                    // write.
                    uhf_power.write(enable? "1" : "0");
                } finally {
                    uhf_power.close();
                }
                Thread.sleep(500);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG,"Power driver, write power on data error.",e);
        }

        //Droi
        File file = new File("/sys/devices/platform/droi_gpio_common/rfid_vbat_en");
        // vbat_en is written before ldo_en, with 100 ms after each, and true is returned here even
        // when a write throws.
        if(file.exists()) {
            try {
                Writer writer = new FileWriter(file);
                try {
                    writer.write(enable? "1" : "0");
                } finally {
                    writer.close();
                }

                Thread.sleep(100);

                file = new File("/sys/devices/platform/droi_gpio_common/rfid_ldo_en");
                writer = new FileWriter(file);
                try {
                    writer.write(enable? "1" : "0");
                } finally {
                    writer.close();
                }
                Thread.sleep(100);

                return true;
            } catch (Exception e) {
                Log.w(TAG,"Power driver, write power on data error.",e);
                return true;
            }
        }else{
            //use gpio as serial
            try {
                // Reached only when the enable files are missing: enabling writes "txrx=serial",
                // disabling just opens and closes the file, and false comes back only if that
                // fails.
                Writer serial_writer = new FileWriter("/sys/bus/platform/devices/sys_switch.0/nls_serial");
                try {
                    if (enable){
                        serial_writer.write("txrx=serial");
                    }
                } finally {
                    serial_writer.close();
                }
                Thread.sleep(50);
                return true;
            } catch (Exception e) {
                Log.w(TAG,"Power driver, write gpio to serial error.",e);
                return false;
            }
        }
    }

    private static boolean powerBase(String action) {
        // Any action other than "1" counts as off.
        return powerDriver(POWER_ON.equals(action));
    }

    public static boolean powerOn() {
        return powerBase(POWER_ON);
    }

    public static boolean powerOff() {
        return powerBase(POWER_OFF);
    }
}
