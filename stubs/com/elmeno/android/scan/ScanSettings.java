package com.elmeno.android.scan;

import android.content.ContentResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Newland PDA framework's scanner settings store (no registry serves it): the
 * key names com.elmeno.uhf.lib compiles against and the string store it reaches by reflection,
 * kept in memory for the life of the process.
 */
public class ScanSettings {

    public static class Global {
        public static final String KEYBOARD_SCAN_KEY_MAIN = "keyboard_scan_key_main";
        public static final String KEYBOARD_SCAN_KEY_LEFT = "keyboard_scan_key_left";
        public static final String KEYBOARD_SCAN_KEY_RIGHT = "keyboard_scan_key_right";
        public static final String KEYBOARD_SCAN_KEY_BACK = "keyboard_scan_key_back";

        static final Map<String, String> VALUES = new HashMap<>();

        public static synchronized String getString(ContentResolver cr, String name, String def) {
            String value = VALUES.get(name);
            return value != null ? value : def;
        }

        public static synchronized boolean putString(ContentResolver cr, String name, String value) {
            VALUES.put(name, value);
            return true;
        }
    }
}
