/*
 * Holds reader settings in memory as two-level maps, by parameter key and then sub-key, filled
 * from XML property files and written back as one file. Callers load defaults from assets (common,
 * then module, so module values win on shared keys) and saved values from files (common, then
 * module, for the same reason). They read through getDefSettings and getSettings, change values
 * with putSetting and removeSetting, and persist with commit. mSaved is the merged view that reads
 * use, while mModuleSaved tracks only what belongs in the module's file; each setter keeps the two
 * in step.
 */
package com.elmeno.uhf.lib.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The reader settings store: each value is found by a parameter key and a sub-key. Defaults come
 * from the app's assets (the module's file, and a common one when named), saved values from the
 * same-named files in the save folder; both are XML property files whose keys are
 * "paramKey/subParamKey". Only the module's saved file is written.
 */
public class ConfigDataDelegate {
    private static final String SEPARATOR = "/";

    private final Context mContext;
    private final File mModuleSavedFile;
    private final String mModuleDefaultFileName;
    private final String mCommonFileName;
    private final File mCommonSavedFile;
    /**
     * Asset defaults; a later asset load overwrites an earlier one on the same key pair.
     */
    private final Map<String, Map<String, String>> mDefaults = new HashMap<>();
    /**
     * Merged view read by getSettings: common saved values, with module saved values and in-memory
     * edits put on top.
     */
    private final Map<String, Map<String, String>> mSaved = new HashMap<>();
    /**
     * Only the values commit writes; common saved values never enter it, so they are not copied
     * into the module's file.
     */
    private final Map<String, Map<String, String>> mModuleSaved = new HashMap<>();

    public ConfigDataDelegate(Context context, String saveDir, String moduleDefaultFileName,
                              String commonFileName, String moduleSavedFileName) {
        mContext = context;
        mModuleDefaultFileName = moduleDefaultFileName;
        mCommonFileName = commonFileName;
        mModuleSavedFile = new File(saveDir, moduleSavedFileName);
        // With no common file name there is no common saved file, and loadCommonSavedSettings does
        // nothing.
        mCommonSavedFile = commonFileName == null ? null : new File(saveDir, commonFileName);
    }

    public void loadDefaultCommonSettings() {
        if (mCommonFileName != null) {
            loadAsset(mCommonFileName, mDefaults);
        }
    }

    public void loadDefaultModuleSettings() {
        loadAsset(mModuleDefaultFileName, mDefaults);
    }

    public void loadCommonSavedSettings() {
        if (mCommonSavedFile != null) {
            // Call before loadModuleSavedSettings: both put into mSaved and the later put wins, so
            // this order lets module values override common ones.
            loadFile(mCommonSavedFile, mSaved);
        }
    }

    /** The module's saved settings, by parameter key and sub-key. */
    public Map<String, Map<String, String>> loadModuleSavedSettings() {
        // Read into a fresh map so the caller gets only the file's values, which are then merged
        // into both stores; calling again re-applies the file over uncommitted edits to the same
        // keys.
        Map<String, Map<String, String>> moduleSaved = new HashMap<>();
        loadFile(mModuleSavedFile, moduleSaved);
        for (Map.Entry<String, Map<String, String>> entry : moduleSaved.entrySet()) {
            subMap(mSaved, entry.getKey()).putAll(entry.getValue());
            subMap(mModuleSaved, entry.getKey()).putAll(entry.getValue());
        }
        return moduleSaved;
    }

    public String getDefSettings(String paramKey, String subParamKey, String defaultValue) {
        return get(mDefaults, paramKey, subParamKey, defaultValue);
    }

    public String getSettings(String paramKey, String subParamKey, String defaultValue) {
        return get(mSaved, paramKey, subParamKey, defaultValue);
    }

    /** Takes effect in memory at once; commit() writes it. */
    public ConfigDataDelegate putSetting(String paramKey, String subParamKey, String value) {
        subMap(mSaved, paramKey).put(subParamKey, value);
        subMap(mModuleSaved, paramKey).put(subParamKey, value);
        return this;
    }

    /** A null sub-key removes every value of the parameter key. */
    public ConfigDataDelegate removeSetting(String paramKey, String subParamKey) {
        if (subParamKey == null) {
            mSaved.remove(paramKey);
            mModuleSaved.remove(paramKey);
        } else {
            if (mSaved.containsKey(paramKey)) {
                mSaved.get(paramKey).remove(subParamKey);
            }
            if (mModuleSaved.containsKey(paramKey)) {
                mModuleSaved.get(paramKey).remove(subParamKey);
            }
        }
        return this;
    }

    /** Writes the module's saved values to the module's saved file. */
    public boolean commit() {
        // The whole file is rebuilt from mModuleSaved, so a removal that has been committed drops
        // the key from the file.
        Properties properties = new Properties();
        for (Map.Entry<String, Map<String, String>> entry : mModuleSaved.entrySet()) {
            for (Map.Entry<String, String> sub : entry.getValue().entrySet()) {
                // Properties is a Hashtable and throws on a null value, so a null stored by
                // putSetting is left out; getSettings already reads it as absent.
                if (sub.getValue() != null) {
                    properties.setProperty(entry.getKey() + SEPARATOR + sub.getKey(), sub.getValue());
                }
            }
        }
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws and commit returns false.
        mModuleSavedFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mModuleSavedFile)) {
            properties.storeToXML(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean clearAllSavedSettings() {
        mSaved.clear();
        mModuleSaved.clear();
        // True when there is no file to delete or the delete succeeds; loaded defaults stay in
        // memory.
        return !mModuleSavedFile.exists() || mModuleSavedFile.delete();
    }

    private static String get(Map<String, Map<String, String>> map, String paramKey, String subParamKey,
                              String defaultValue) {
        Map<String, String> sub = map.get(paramKey);
        // A stored null counts as missing, so a null put by putSetting reads back as defaultValue.
        String value = sub == null ? null : sub.get(subParamKey);
        return value != null ? value : defaultValue;
    }

    private static Map<String, String> subMap(Map<String, Map<String, String>> map, String paramKey) {
        Map<String, String> sub = map.get(paramKey);
        if (sub == null) {
            sub = new HashMap<>();
            map.put(paramKey, sub);
        }
        return sub;
    }

    private void loadAsset(String name, Map<String, Map<String, String>> into) {
        // Any IOException, whether a missing asset or malformed XML, leaves the map unchanged,
        // because loadFromXML reads the whole stream before any entry is copied.
        try (InputStream in = mContext.getAssets().open(name)) {
            load(in, into);
        } catch (IOException e) {
            // no such defaults shipped
        }
    }

    private static void loadFile(File file, Map<String, Map<String, String>> into) {
        // A missing file adds nothing.
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            load(in, into);
        } catch (IOException e) {
            // unreadable: nothing saved
        }
    }

    private static void load(InputStream in, Map<String, Map<String, String>> into) throws IOException {
        Properties properties = new Properties();
        properties.loadFromXML(in);
        for (String name : properties.stringPropertyNames()) {
            // Splits at the first separator: "power/ant1" gives parameter "power" and sub-key
            // "ant1"; "a/b/c" gives "a" and "b/c".
            int cut = name.indexOf(SEPARATOR);
            // A key with no separator (cut -1) or one that starts with it (cut 0) has no parameter
            // key and is skipped.
            if (cut > 0) {
                subMap(into, name.substring(0, cut)).put(name.substring(cut + 1), properties.getProperty(name));
            }
        }
    }
}
