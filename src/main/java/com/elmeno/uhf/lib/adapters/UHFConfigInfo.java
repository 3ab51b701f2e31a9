/*
 * Copies the seven string fields of each UHFModuleInfo entry into a UHFConfigInfo of its own, in
 * the same list order. A config file with no modules gives an empty list, and a null result from
 * the parser gives null.
 */
package com.elmeno.uhf.lib.adapters;

import com.elmeno.uhf.lib.UHFModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One module of the device's UHF module config file, as read by UHFModuleInfo.
 */
public class UHFConfigInfo {
    public String moduleType;
    public String packageName;
    public String read_lock_action;
    public String settings_action;
    public String service_action;
    public String power_driver;
    public String serial_path;

    /** Null when UHFModuleInfo.parseUHFModuleInfo gives null. */
    public static List<UHFConfigInfo> parseUHFModuleInfo(String path) {
        // The file path is passed through unchanged, and UHFModuleInfo does all the reading and
        // parsing.
        List<UHFModuleInfo> modules = UHFModuleInfo.parseUHFModuleInfo(path);
        if (modules == null) {
            return null;
        }
        // A new list is built, so changes to it don't touch the parser's list. The field strings
        // themselves are shared.
        List<UHFConfigInfo> configs = new ArrayList<>();
        for (UHFModuleInfo module : modules) {
            UHFConfigInfo config = new UHFConfigInfo();
            config.moduleType = module.moduleType;
            config.packageName = module.packageName;
            config.read_lock_action = module.read_lock_action;
            config.settings_action = module.settings_action;
            config.service_action = module.service_action;
            config.power_driver = module.power_driver;
            config.serial_path = module.serial_path;
            configs.add(config);
        }
        return configs;
    }
}
