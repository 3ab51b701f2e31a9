/*
 * Reads and writes scanner settings by reflection on com.elmeno.android.scan classes, so this code
 * loads even where those classes are absent. Each call looks up the platform class afresh and, on
 * any failure, falls back to the caller's default, false, or an empty map. Global's key and value
 * constants are resolved once, when Global is initialised, from ScanSettingValues, with the given
 * literals as fallback. The numeric getters and setters all go through the string ones, so numbers
 * are stored as decimal text.
 */
package com.elmeno.uhf.lib.scanner;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ScanSettings {
    public static final String TAG = "ScanSettings";

    /**
     * Calls the static ScanManager.getInstance() and then getScanSettings() on its result; the
     * receiver passed to invoke for a static method is ignored. A missing class or method, or a
     * result that is not a HashMap, gives a new empty map.
     */
    public static HashMap<String, String> getCache() {
        try {
            Class<?> ScanManagerClz = Class.forName("com.elmeno.android.scan.ScanManager");
            Object ScanManagerObj = ScanManagerClz.getMethod("getInstance").invoke(ScanManagerClz);
            return (HashMap<String, String>) ScanManagerClz.getMethod("getScanSettings").invoke(ScanManagerObj);
        } catch (Exception e) {
            Log.w(TAG, "Get scanner settings cache failed.", e);
            return new HashMap<>();
        }
    }

    public static class Global {
        /**
         * Each constant is the platform field of the same name when it can be read, else the
         * literal shown, and it is fixed once Global is initialised.
         */
        public static final String TRIGGER_MODE_MAIN = getStringFieldValue("TRIGGER_MODE_MAIN", "trigger_mode_main");
        public static final String TRIGGER_MODE_LEFT = getStringFieldValue("TRIGGER_MODE_LEFT", "trigger_mode_left");
        public static final String TRIGGER_MODE_RIGHT = getStringFieldValue("TRIGGER_MODE_RIGHT", "trigger_mode_right");
        public static final String TRIGGER_MODE_BACK = getStringFieldValue("TRIGGER_MODE_BACK", "trigger_mode_back");
        public static final String KEYBOARD_SCAN_KEY_MAIN = getStringFieldValue("KEYBOARD_SCAN_KEY_MAIN", "keyboard_scan_key_main");
        public static final String KEYBOARD_SCAN_KEY_LEFT = getStringFieldValue("KEYBOARD_SCAN_KEY_LEFT", "keyboard_scan_key_left");
        public static final String KEYBOARD_SCAN_KEY_RIGHT = getStringFieldValue("KEYBOARD_SCAN_KEY_RIGHT", "keyboard_scan_key_right");
        public static final String KEYBOARD_SCAN_KEY_BACK = getStringFieldValue("KEYBOARD_SCAN_KEY_BACK", "keyboard_scan_key_back");

        public static final int VALUE_TRIGGER_ON = getIntFieldValue("VALUE_TRIGGER_ON", 1);
        public static final int VALUE_TRIGGER_OFF = getIntFieldValue("VALUE_TRIGGER_OFF", 0);

        public static String getString(ContentResolver cr, String name, String def) {
            try {
                Class<?> ScanSettingsGlobalClz = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                // The target is a static method, so the class object passed as receiver is
                // ignored; a missing class or method, or a non-String result, returns def.
                return (String) ScanSettingsGlobalClz.getMethod("getString", ContentResolver.class, String.class, String.class).invoke(ScanSettingsGlobalClz, cr, name, def);
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return def;
            }
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            try {
                // Queries with a null default so that a null result maps to def; text that is not
                // a decimal int, such as "1.5", throws NumberFormatException, which is caught and
                // also gives def.
                String v = getString(cr, name, null);
                return v != null ? Integer.parseInt(v) : def;
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return def;
            }
        }

        public static long getLong(ContentResolver cr, String name, long def) {
            try {
                String v = getString(cr, name, null);
                // Same as getInt but parsed as a long, so "3000000000" parses here where getInt
                // would fall back to def.
                return v != null ? Long.parseLong(v) : def;
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return def;
            }
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            try {
                Class<?> ScanSettingsGlobalClz = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                // Returns the platform's Boolean result; a failed lookup or call, or a null result
                // that fails on unboxing, returns false.
                return (Boolean) ScanSettingsGlobalClz.getMethod("putString", ContentResolver.class, String.class, String.class).invoke(ScanSettingsGlobalClz, cr, name, value);
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            try {
                return putString(cr, name, String.valueOf(value));
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        public static boolean putLong(ContentResolver cr, String name, long value) {
            try {
                return putString(cr, name, String.valueOf(value));
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        private static String getStringFieldValue(String fieldName, String defaultValue) {
            try {
                Class<?> ScanSettingsValuesClz = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = ScanSettingsValuesClz.getDeclaredField(fieldName);
                // Reads a static field, for which the object argument to get is ignored; a
                // missing, inaccessible, non-static or non-String field falls back to
                // defaultValue.
                return (String) field.get(fieldName);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        private static int getIntFieldValue(String fieldName, int defaultValue) {
            try {
                Class<?> ScanSettingsValuesClz = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = ScanSettingsValuesClz.getDeclaredField(fieldName);
                // Any failure, including a field whose type cannot widen to int, returns
                // defaultValue.
                return field.getInt(ScanSettingsValuesClz);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        private static long getLongFieldValue(String fieldName, long defaultValue) {
            try {
                Class<?> ScanSettingsValuesClz = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = ScanSettingsValuesClz.getDeclaredField(fieldName);
                return field.getLong(ScanSettingsValuesClz);
            } catch (Exception e) {
                Log.w("TAG", e);
                return defaultValue;
            }
        }
    }
}
