/*
 * Caches, reads and writes the parameters of a UHF reader module. It moves values between three
 * places: the module (through UHFBaseAdapter), settings that ConfigDataDelegate saves in an XML
 * file named after the model, and default settings. effectParams must run first. It builds the
 * delegate, then either reads the module (writing defaults on a first run inside the inner
 * service) or loads saved values, replays them inside a BATCH_SETTING start/commit pair and reads
 * the module back. setParam sends each key to the adapter or the cache and saves it on OK_ERR.
 * getParam answers a few keys live from the module and the rest from mSettingsMap or the defaults.
 */
package com.elmeno.uhf.lib.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFSDK;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.data.ConfigDataDelegate;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.scanner.ScanSettings;
import com.daltavel.api.cls.Reader;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理模块参数设置和读取，模块初始化
 */
public class UHFSettingService {
    private static final String TAG = "NL_UHF/SettingService";

    private static final String SP_NAME_COMMON = "common";
    private static final String SP_KEY_FISRT_LOADING = "fisrt_loading";
    private static final String SP_KEY_LAST_UHF_MODEL = "last_uhf_model";

    /**
     * initDefaultParams uses this read/write pair as the per-antenna powers for the models it
     * checks. Elsewhere in this class, values above 100 are taken as 0.01 dBm units, so 3000 here
     * is 30 dBm and 2000 is 20 dBm.
     */
    private final int DEFAULT_RF_READ_POWER_URM_R2 = 3000;
    private final int DEFAULT_RF_WRITE_POWER_URM_R2 = 2000;
    private final int DEFAULT_RF_READ_POWER_URM_E7 = 3100;
    private final int DEFAULT_RF_WRITE_POWER_URM_E7 = 2000;

    /**
     * Empty until effectParams sets it from the adapter; every model check in the class
     * (isSLR1200, isUnionCmd and the rest) reads this string.
     */
    private String mUHFModelName = "";
    private Context mContext;
    private UHFBaseAdapter mBaseAdapter;
    /**
     * Cache shared by every getter and setter. Values are Integer, Long, String or int[]. Some are
     * stored under the main param key and some under the sub-param name, so lookups try the main
     * key first and then the sub key. A key mapped to null acts like a missing key.
     */
    private Map<String, Object> mSettingsMap;
    /**
     * Null until effectParams creates it. The saved-setting helpers use it without a null check,
     * so they must not run before that; getParam is the one reader that checks it for null.
     */
    private ConfigDataDelegate mConfigDataDelegate;

    /**
     * getParam answers this key from a fixed region list only for union-command models; for other
     * models it is an ordinary cache lookup.
     */
    private String KEY_SUPPORTED_FREQ_REGIONS = "supported_freq_regions";

    /**
     * Only stores the context and adapter. No module access or loading happens until effectParams,
     * which also replaces the adapter.
     */
    public UHFSettingService(Context context, UHFBaseAdapter adapter) {
        this.mContext = context;
        this.mBaseAdapter = adapter;
        this.mSettingsMap = new HashMap<>();
    }

    /**
     * Removes the saved entry for paramKey, passing null as the sub key, and returns the commit
     * result. The tag filter and embedded-data setters call it before they clear their value.
     */
    private boolean clearSavedSettings(String paramKey) {
        return mConfigDataDelegate.removeSetting(paramKey, null).commit();
    }

    /**
     * Joins the values with commas and no spaces, so {1, 2, 3} gives "1,2,3". A null or empty
     * array gives null, which initParams takes as "skip this parameter"; printArrayContent returns
     * "" in the same cases.
     */
    private String converToString(int[] array){
        if(array != null && array.length > 0){
            String result = "";
            for (int i=0; i<array.length; i++){
                result += String.valueOf(array[i]);
                if(i < array.length - 1){
                    result += ",";
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Splits on the given regex and parses each piece, so "1,2" gives {1, 2} and "-1" gives {-1}.
     * If any piece fails to parse, such as "1,a" or the empty middle piece of "1,,2", the whole
     * result is null rather than a partial array. A null input also returns null.
     */
    private int[] convertToIntArray(String arrayString , String split){
        if(arrayString == null){
            return null;
        }
        String[] sArray;
        int[] intArray;

        try {
            /* 解析,分离 */
            sArray = arrayString.split(split);
            intArray = new int[sArray.length];
            for (int i = 0; i < sArray.length; i++) {
                intArray[i] = Integer.parseInt(sArray[i]);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return intArray;
    }

    /**
     * Default inventory policy for the current model: 1 in general, 0 when isSLR1200 or isURF100
     * matches. It is used both when writing first-run defaults and when loadSavedParams finds no
     * saved policy.
     */
    private int getDefaultInvPolicy(){
        int invPolicy = 1;
        if(UHFConstants.isSLR1200(mUHFModelName)) invPolicy = 0;
        if(UHFConstants.isURF100(mUHFModelName)) invPolicy = 0;
        return invPolicy;
    }

    /**
     * Uses the saved string only if it is plain digits. A saved "-5" fails isDigitsOnly and
     * returns defaultValue, as do null and "". A number too large for int makes parseInt throw,
     * and the catch also returns the default. So a negative value can never be read back through
     * this helper.
     */
    private int getIntSavedSettings(String paramKey, String subParamKey,
                                       int defaultValue) {
        String sValue = getSaveSettings(paramKey, subParamKey, null);
        try {
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                return Integer.parseInt(sValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same rules as getIntSavedSettings, with a long range: only unsigned digit strings are
     * parsed, and anything else returns defaultValue.
     */
    private long getLongSavedSettings(String paramKey, String subParamKey,
                                         long defaultValue) {
        String sValue = getSaveSettings(paramKey, subParamKey, null);
        try {
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                return Long.parseLong(sValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Maps a string key to its Reader.Mtr_Param constant, or returns null when the key is not one
     * of the listed names. Each test runs on its own, but the names are all different, so at most
     * one of them assigns.
     */
    private Reader.Mtr_Param getMtrParamKey(String paramKey){

        Reader.Mtr_Param param = null;
        if ("POTL_GEN2_SESSION".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
        }

        if ("POTL_GEN2_Q".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
        }

        if ("POTL_GEN2_TAGENCODING".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
        }

        if ("POTL_GEN2_MAXEPCLEN".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
        }

        if ("RF_ANTPOWER".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
        }

        if ("RF_MAXPOWER".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
        }

        if ("RF_MINPOWER".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
        }

        if ("TAG_FILTER".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
        }

        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
        }

        if ("READER_CONN_ANTS".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
        }

        if ("READER_AVAILABLE_ANTPORTS".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
        }

        if ("READER_IS_CHK_ANT".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
        }

        if ("READER_IP".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_READER_IP;
        }

        if ("FREQUENCY_REGION".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
        }

        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
        }

        if ("POTL_GEN2_BLF".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
        }

        if ("POTL_GEN2_WRITEMODE".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
        }

        if ("POTL_GEN2_TARGET".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
        }

        if ("TAGDATA_UNIQUEBYANT".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
        }

        if ("TAGDATA_UNIQUEBYEMDDATA".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
        }

        if ("TAGDATA_RECORDHIGHESTRSSI".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
        }

        if ("RF_HOPTIME".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
        }

        if ("RF_LBT_ENABLE".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
        }

        if ("POTL_ISO180006B_BLF".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
        }

        if ("POTL_GEN2_TARI".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
        }

        if ("TAG_SEARCH_MODE".equals(paramKey)) {
            param = Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE;
        }
        return param;
    }

    /**
     * Looks up the UHFManager singleton by reflection; null if it is not present.
     */
    private Object getNewlandUHFManager(){
        // Loads the manager class by name and invokes its static getInstance; the class object
        // passed as receiver is ignored because the method is static. Any exception, such as a
        // missing class or method, leaves the result null, and the prompt setters turn that into
        // false.
        Object uhfManager = null;
        try {
            Class UHFManagerCls = Class.forName("com.elmeno.android.uhf.UHFManager");
            Method getInstance = UHFManagerCls.getMethod("getInstance");
            uhfManager = getInstance.invoke(UHFManagerCls);

        }catch (Exception e){

        }
        return uhfManager;
    }

    /**
     * Every saved-value helper goes through this wrapper, so all of them need effectParams to have
     * created mConfigDataDelegate first.
     */
    private String getSaveSettings(String paramKey, String subParamKey,
                                      String defaultValue) {
        String value = mConfigDataDelegate.getSettings(paramKey, subParamKey,
                defaultValue);
        return value;
    }

    /**
     * Returns null when nothing is saved, otherwise the comma-split parse. Unlike
     * getIntSavedSettings this accepts negatives, so a saved "-1" comes back as {-1}. Callers that
     * need a single value take element 0.
     */
    private int[] getSavedIntArraySettings(String paramKey, String subParamKey) {
        String sValue = getSaveSettings(paramKey, subParamKey, null);
        int[] result = null;
        if (sValue == null)
            return result;
        result = convertToIntArray(sValue, ",");
        return result;
    }

    /**
     * Writes first-run defaults to the module and the cache. effectParams calls it only inside the
     * inner service, after loadParamsFromUHFModule and between BATCH_SETTING start and commit.
     * Each value comes from the default settings file when present, otherwise from the literal
     * here. Every value goes through setParam, so anything accepted is also saved.
     */
    @SuppressLint("LongLogTag")
    private void initDefaultParams() {
        // The policy step is skipped when isSLR1200 matches; setParam would ignore INV_POLICY for
        // that model anyway.
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            int invPolicy = getDefaultInvPolicy();
            String value = mConfigDataDelegate.getDefSettings("INV_POLICY", "PARAM_INV_POLICY",
                    String.valueOf(invPolicy));
            setParam("INV_POLICY", "PARAM_INV_POLICY", value);
        }

        String value = mConfigDataDelegate.getDefSettings("INV_FIELD_PROTOCAL",
                "PARAM_INV_FIELD_PROTOCAL", "1");
        setParam("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL", value);

        value = mConfigDataDelegate.getDefSettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "1");
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", value);

        value = mConfigDataDelegate.getDefSettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", "1");
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", value);

        value = mConfigDataDelegate.getDefSettings("TAGDATA_RECORDHIGHESTRSSI",
                "PARAM_TAGDATA_RECORDHIGHESTRSSI", String.valueOf(0));
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", value);

        value = mConfigDataDelegate.getDefSettings("INV_TIME_OUT", "PARAM_INV_TIME_OUT",
                String.valueOf(50L));
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", value);

        value = mConfigDataDelegate.getDefSettings("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME",
                String.valueOf(50L));
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", value);

        value = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", "0");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", value);

        value = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", "20");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", value);

        value = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DBM", "2000");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", value);

        value = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", "0");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", value);

        value = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", "20");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", value);

        value = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", "15");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", value);

        value = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE",
                String.valueOf(-1));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", value);

        value = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK",
                String.valueOf(UHFReader.BANK_TYPE.EPC.value()));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK", value);

        value = mConfigDataDelegate.getDefSettings("OUTPUT_CUSTOM_EMULATE_KEY",
                "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", String.valueOf(0));
        setParam("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", value);

        value = mConfigDataDelegate.getDefSettings("DATA_ENCODE", "PARAM_DATA_ENCODE", String.valueOf(1));
        setParam("DATA_ENCODE", "PARAM_DATA_ENCODE", value);

        value = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", "1");
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", value);

        value = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_ANT_POWER", String.valueOf(2700));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", value);

        value = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_VALUE", String.valueOf(55));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", value);

        // The fallback strategy depends on the model: the word "normal" when isSLR1200 matches,
        // "0" otherwise. load_PARAM_HIGH_TEMPERATURE_Saved uses the same fallback when reading it
        // back.
        if (UHFConstants.isSLR1200(mUHFModelName))
            value = "normal";
        else
            value = String.valueOf(0);
        value = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", value);
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", value);

        // An antenna-power JSON string from the default file is applied as is. Without one, the R2
        // pair is used when isSLR1200 or isBUx0 matches, and -1/-1 otherwise.
        value = mConfigDataDelegate.getDefSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        if (!TextUtils.isEmpty(value))
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", value);
        else {
            int[] defaultPower = null;
            int rfReadPower = -1;
            int rfWritePower = -1;
            if(UHFConstants.isSLR1200(mUHFModelName) || UHFConstants.isBUx0(mUHFModelName)){
                defaultPower = new int[]{DEFAULT_RF_READ_POWER_URM_R2, DEFAULT_RF_WRITE_POWER_URM_R2};
            }
            if(defaultPower != null && defaultPower.length > 0){
                rfReadPower = defaultPower[0];
                rfWritePower = defaultPower[1];
            }

            // loadParamsFromUHFModule ran first, so RF_ANTPOWER in the cache normally holds the
            // module's JSON, and this pair overwrites every antenna entry. With -1/-1 only enable
            // is set to true. If no JSON is cached and a value is -1, the call returns
            // CMD_FAILED_ERR and nothing is written.
            set_PARAM_RF_ANTPOWER(String.valueOf(rfReadPower), String.valueOf(rfWritePower));
        }

        // Both sender values are read from the default file before either one is set.
        value = mConfigDataDelegate.getDefSettings("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "30");
        String timeoutValue = mConfigDataDelegate.getDefSettings("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
        setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", value);
        setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", timeoutValue);
        // The prompt sound flag is set to "1" without consulting the default file.
        setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", "1");

    }

    /**
     * 模块默认参数配置
     */
    @Deprecated
    @SuppressLint("LongLogTag")
    private void initDefaultParamsOld() {
        // Hard-coded default set with no default-file lookup. It sets protocol, antenna power,
        // region, Gen2 values, antennas, timing, search mode and, for some models, quick and smart
        // mode, all through setParam.
        String value = "";

        setParam("TAG_INVPOTL", "PARAM_TAG_INVPOTL", ""
                        + TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2.value());
        setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", String.valueOf(1));

        // Base powers are multiplied by 10 before use. A read power of 300 becomes 3000 and a
        // write power of 200 becomes 2000; when isSIM7100 matches, the read power is 330, giving
        // 3300.
        int maxReadingPower = 300;
        int defaultWritingPower = 200;
        if (UHFConstants.isSIM7100(mUHFModelName)) {
            maxReadingPower = 330;
        }

        if(UHFConstants.isSIM7100(mUHFModelName)){
            maxReadingPower = 330;
        }
        int[] defaultReadingPowers = new int[]{
                (maxReadingPower * 10),
                (defaultWritingPower * 10),
                (defaultWritingPower * 10),
                (defaultWritingPower * 10)
        };
        int[] defaultWritingPowers = new int[]{
                (defaultWritingPower * 10),
                (defaultWritingPower * 10),
                (defaultWritingPower * 10),
                (defaultWritingPower * 10)
        };

        // Only the first antenna is configured
        JSONArray array = new JSONArray();
        JSONObject jsonObj;
        // Only element 0 of each array is used, so most models get the single entry
        // {"antid":1,"readPower":3000,"writePower":2000}.
        int readPower = defaultReadingPowers[0];
        int writePower = defaultWritingPowers[0];

        try {
            jsonObj = new JSONObject();
            jsonObj.put("antid", 1);
            jsonObj.put("readPower", readPower);
            jsonObj.put("writePower", writePower);
            array.put(jsonObj);
        } catch (Exception e) {
        }

        // If building the object threw, the array is empty and null is sent, which
        // set_PARAM_RF_ANTPOWER rejects with INVALID_PARA.
        String antPowerParamValue = array.length() > 0 ? array.toString()
                : null;
        setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", antPowerParamValue);


        value = String.valueOf(UHFReader.Region_Conf.RG_NA.value());
        setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", value);


        value = String.valueOf(0);
        setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", value);


        value = String.valueOf(-1);
        setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", value);


        value = String.valueOf(0);
        setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", value);


        value = String.valueOf(496);
        setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", value);


        value = String.valueOf(0);
        setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", value);


        value = String.valueOf(0);
        setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", value);

        value = String.valueOf(1);
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", value);

        value = "1";
        setParam("ANTS", "PARAM_ANTS_GROUP", value);

        value = "1";
        setParam("ANTS", "PARAM_OPERATE_ANTS", value);


        value = String.valueOf(50L);
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", value);


        value = String.valueOf(50L);
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", value);

        value = "20";
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", value);
        value = "2000";
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", value);

        value = "0";
        setParam("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", value);

        // Quick mode and smart-mode parameters are written only when isSLR1200 does not match;
        // setParam also refuses smart-mode params for that model.
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            value = "8";
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", value);

            value = "15,5,300,200,1,500,50,100,1,113";
            setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", value);
        }

    }

    /**
     * Replays a snapshot of the cached settings to the module during the saved-settings path of
     * effectParams. int[] entries are joined into comma strings and skipped when null or empty.
     * Some string entries are sent even when null, and the tag setters treat that as "clear".
     * Reading from the snapshot means setParam calls that rewrite mSettingsMap here do not change
     * what later steps read.
     */
    private void initParams(Map<String, Object> paramsMap) {
        String value;

        // A missing policy falls back to "1". The empty sub key does no harm, because setParam
        // sends INV_POLICY to set_INV_POLICY with its own fixed sub key.
        value = paramsMap.get("INV_POLICY") == null ? "1" : String.valueOf(paramsMap.get("INV_POLICY"));
        if (!TextUtils.isEmpty(value)) {
            setParam("INV_POLICY", "", value);
        }
        value = converToString(((int[]) paramsMap.get("POTL_GEN2_SESSION")));
        if (value != null)
            setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", value);
        value = converToString(((int[]) paramsMap.get("POTL_GEN2_Q")));
        if (value != null)
            setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", value);

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_TAGENCODING")));
        if (value != null)
            setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", value);

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_MAXEPCLEN")));
        if (value != null)
            setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", value);

        value = converToString(((int[]) paramsMap.get("RF_MINPOWER")));
        if (value != null)
            setParam("RF_MINPOWER", "PARAM_RF_MINPOWER", value);

        // A null filter is passed to set_PARAM_TAG_FILTER, which clears the saved filter and sends
        // null to the module. Embedded data behaves the same way, and an empty string also clears
        // it.
        value = (String) (paramsMap.get("TAG_FILTER"));
        setParam("TAG_FILTER", "PARAM_TAG_FILTER", value);
        value = (String) (paramsMap.get("TAG_EMBEDEDDATA"));
        setParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", value);
        value = converToString(((int[]) paramsMap.get("READER_IS_CHK_ANT")));
        if (value != null)
            setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", value);

        value = (String) paramsMap.get("READER_IP");
        if (!TextUtils.isEmpty(value))
            setParam("READER_IP", "PARAM_READER_IP", value);

        // Both region loaders cache the region as an Integer, so this cast holds on this path.
        Object objValue = paramsMap.get("FREQUENCY_REGION");
        if (!(objValue == null))
            setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION",
                    String.valueOf(((Integer) objValue).intValue()));

        // The hop table is sent under sub key PARAM_HTB, the same sub key its loaders read and
        // save with.
        value = converToString(((int[]) paramsMap.get("FREQUENCY_HOPTABLE")));
        if (value != null)
            setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", value);

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_BLF")));
        if (value != null)
            setParam("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", value);

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_WRITEMODE")));
        if (value != null)
            setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", value);

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_TARGET")));
        if (value != null)
            setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", value);

        value = converToString(((int[]) paramsMap.get("TAGDATA_UNIQUEBYANT")));
        if (value != null)
            setParam("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", value);


        value = converToString(((int[]) paramsMap.get("TAGDATA_UNIQUEBYEMDDATA")));
        if (value != null)
            setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", value);

        value = converToString(((int[]) paramsMap.get("TAGDATA_RECORDHIGHESTRSSI")));
        if (value != null)
            setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", value);

        value = converToString(((int[]) paramsMap.get("RF_HOPTIME")));
        if (value != null)
            setParam("RF_HOPTIME", "PARAM_RF_HOPTIME", value);

        value = converToString(((int[]) paramsMap.get("RF_LBT_ENABLE")));
        if (value != null)
            setParam("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE", value);

        value = converToString(((int[]) paramsMap.get("POTL_ISO180006B_BLF")));
        if (value != null) {
            setParam("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", value);
        }

        value = converToString(((int[]) paramsMap.get("POTL_GEN2_TARI")));
        if (value != null) {
            setParam("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", value);
        }

        // Antenna power is read here but applied near the end, after FREQUENCY_REGION has been
        // written. The RG_JP check inside set_PARAM_RF_ANTPOWER asks the module for its region, so
        // it sees the region just applied.
        String allParamValue = (String) (paramsMap.get("RF_ANTPOWER"));

        objValue = paramsMap.get("INV_QUICK_MODE_EX");
        if (objValue != null) {
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE",
                    String.valueOf(((Integer) objValue).intValue()));
        }

        //自动检测
        value = converToString(((int[]) paramsMap.get("INV_SMART_MODE_PARAMS")));
        // Sent even when null, unlike the other list entries, which are skipped when their string
        // is null.
        setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", value);

        // Optional keys are guarded with containsKey. loadSavedParams always stores FAST_ID (0 by
        // default), so on that path it is sent.
        if(paramsMap.containsKey("FAST_ID"))
            setParam("FAST_ID", "PARAM_FAST_ID",
                    String.valueOf(((Integer) paramsMap.get("FAST_ID")).intValue()));

        // 频率、信号强度字段
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI",
                String.valueOf(((Integer) paramsMap.get("INV_FIELD_RSSI")).intValue()));

        // Like the RSSI field above, this is unboxed with no null check. loadSavedParams always
        // stores both fields as Integer (0 by default), so the casts hold when the snapshot comes
        // from it.
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE",
                String.valueOf(((Integer) paramsMap.get("INV_FIELD_FREQUENCE")).intValue()));

        if (allParamValue != null) {
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", allParamValue);
        }
        // GEN2X is present only when a non-negative saved type existed. Finder mode is always
        // stored by loadSavedParams as an Integer, so its cast holds on that path.
        if(paramsMap.containsKey("PARAM_GEN2X_PROTOCOL"))
            setParam("GEN2X", "PARAM_GEN2X_PROTOCOL",
                    String.valueOf(((Integer) paramsMap.get("PARAM_GEN2X_PROTOCOL")).intValue()));
        if(paramsMap.containsKey("PARAM_INV_FINDER_MODE"))
            setParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE",
                    String.valueOf(((Integer) paramsMap.get("PARAM_INV_FINDER_MODE")).intValue()));
    }

    /**
     * Reads one module value. On a non-null reply it caches the int[] parse under paramKey and
     * saves the raw string. A null reply leaves the cache alone, except for PARAM_MAX_ANTS_COUNT,
     * where Integer 1 (not an int[]) is cached and "1" is saved. Exceptions are logged and
     * swallowed.
     */
    private void loadIntArrayParamsModule(String paramKey,
                                          String subParamName, int[] defaultValue) {
        try {
            String sValue = mBaseAdapter.getParam(paramKey, subParamName, null);
            if (sValue != null) {
                int[] iAarray = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put(paramKey, iAarray);
                saveSettings(paramKey, subParamName, sValue);
            }else {
                // 未读到最大天线数时，默认天线数为1
                if("PARAM_MAX_ANTS_COUNT".equals(subParamName)){
                    mSettingsMap.put(paramKey, 1);
                    saveSettings(paramKey, subParamName, "1");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }
    }

    /**
     * Pulls the module's current values into the cache and, inside the inner service, into saved
     * settings. effectParams calls it on every path, and last on the saved-settings path, so
     * module values end up in the cache over any replayed saved ones. Most list keys use
     * loadIntArrayParamsModule; keys that need special parsing or clamping have their own loaders.
     */
    private void loadParamsFromUHFModule() {
        int[] value;

        loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", "");


        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", value);

        // Antenna power is loaded before the region, but its RG_JP clamp asks the module for the
        // region directly, so this order does not affect clamping.
        load_PARAM_RF_ANTPOWER_Module();

        value = new int[1];
        loadIntArrayParamsModule("RF_MAXPOWER", "PARAM_RF_MAXPOWER", value);

        value = new int[1];
        loadIntArrayParamsModule("RF_MINPOWER", "PARAM_RF_MINPOWER", value);

        load_PARAM_TAG_FILTER_Module();
        load_PARAM_TAG_EMBEDEDDATA_Module();
        load_PARAM_READER_CONN_ANTS_Module();

        value = new int[1];
        loadIntArrayParamsModule("READER_AVAILABLE_ANTPORTS", "PARAM_READER_AVAILABLE_ANTPORTS", value);

        load_PARAM_READER_IP_Module();
        load_PARAM_FREQUENCY_REGION_Module();
        load_PARAM_FREQUENCY_HOPTABLE_Module();

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", value);

        value = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", value);

        value = new int[]{0};
        loadIntArrayParamsModule("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", value);

        // The maximum antenna count is cached under "ANTS", which getParam("ANTS",
        // "PARAM_MAX_ANTS_COUNT") finds first. The two-string set_PARAM_RF_ANTPOWER builds its
        // antenna list from that lookup.
        value = new int[]{1};
        loadIntArrayParamsModule("ANTS", "PARAM_MAX_ANTS_COUNT", value);

        // 区域认证信息，仅在内置 UHF 服务中读取
        load_Region_Verification();

        load_Hardware_Module_Info();
        //协议设置
        String invPolicyData = mBaseAdapter.getParam("INV_POLICY_DATA","PARAM_INV_POLICY_DATA","");
        // Policy data is cached exactly as returned and is never saved.
        mSettingsMap.put("INV_POLICY_DATA",invPolicyData);
        loadStringParamsModule("GIPO","PARAM_GIPO_LIST","");
        // 频率、信号强度字段
        String invFiledRssi = mBaseAdapter.getParam("INV_FIELD_RSSI","PARAM_INV_FIELD_RSSI","-1");
        // "-1" is the default that marks "no reply"; any other string is cached under the sub key.
        // Lookups try "INV_FIELD_RSSI" first, so this entry is seen only when no main-key entry
        // exists.
        if(!"-1".equals(invFiledRssi))
            mSettingsMap.put("PARAM_INV_FIELD_RSSI",invFiledRssi);
        String invFiledFrequence = mBaseAdapter.getParam("INV_FIELD_FREQUENCE","PARAM_INV_FIELD_FREQUENCE","-1");
        if(!"-1".equals(invFiledFrequence))
            mSettingsMap.put("PARAM_INV_FIELD_FREQUENCE",invFiledFrequence);

        load_PARAM_GEN2X_Module();
    }

    /**
     * Rebuilds the cache from saved strings and fills gaps with literal defaults. It runs after
     * effectParams has cleared the cache and before initParams replays the result. List keys stay
     * null when nothing is saved, so initParams skips them; single-value keys get a default.
     */
    private void loadSavedParams() {
        int[] iArray;

        iArray = getSavedIntArraySettings("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION");

        mSettingsMap.put("POTL_GEN2_SESSION", iArray);
        iArray = getSavedIntArraySettings("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q");

        mSettingsMap.put("POTL_GEN2_Q", iArray);

        iArray = getSavedIntArraySettings("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING");

        mSettingsMap.put("POTL_GEN2_TAGENCODING", iArray);

        iArray = getSavedIntArraySettings("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN");

        mSettingsMap.put("POTL_GEN2_MAXEPCLEN", iArray);

        iArray = getSavedIntArraySettings("RF_MAXPOWER", "PARAM_RF_MAXPOWER");

        mSettingsMap.put("RF_MAXPOWER", iArray);


        iArray = getSavedIntArraySettings("RF_MINPOWER", "PARAM_RF_MINPOWER");

        mSettingsMap.put("RF_MINPOWER", iArray);

        load_PARAM_TAG_FILTER_Saved();
        load_PARAM_TAG_EMBEDEDDATA_Saved();
        load_PARAM_READER_CONN_ANTS_Saved();

        iArray = getSavedIntArraySettings("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT");

        mSettingsMap.put("READER_IS_CHK_ANT", iArray);

        load_PARAM_READER_IP_Saved();
        load_PARAM_FREQUENCY_REGION_Saved();
        load_PARAM_FREQUENCY_HOPTABLE_Saved();
        iArray = getSavedIntArraySettings("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF");

        mSettingsMap.put("POTL_GEN2_BLF", iArray);

        iArray = getSavedIntArraySettings("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE");

        mSettingsMap.put("POTL_GEN2_WRITEMODE", iArray);

        iArray = getSavedIntArraySettings("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET");

        mSettingsMap.put("POTL_GEN2_TARGET", iArray);

        iArray = getSavedIntArraySettings("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT");

        mSettingsMap.put("TAGDATA_UNIQUEBYANT", iArray);

        iArray = getSavedIntArraySettings("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA");

        mSettingsMap.put("TAGDATA_UNIQUEBYEMDDATA", iArray);

        iArray = getSavedIntArraySettings("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI");

        mSettingsMap.put("TAGDATA_RECORDHIGHESTRSSI", iArray);

        iArray = getSavedIntArraySettings("RF_HOPTIME", "PARAM_RF_HOPTIME");

        mSettingsMap.put("RF_HOPTIME", iArray);

        iArray = getSavedIntArraySettings("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE");

        mSettingsMap.put("RF_LBT_ENABLE", iArray);

        iArray = getSavedIntArraySettings("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF");

        mSettingsMap.put("POTL_ISO180006B_BLF", iArray);

        iArray = getSavedIntArraySettings("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI");

        mSettingsMap.put("POTL_GEN2_TARI", iArray);

        // A missing or empty antenna setting defaults to antenna 1. The operate setting keeps only
        // its first element as an Integer, so a saved "2,3" caches 2.
        iArray = getSavedIntArraySettings("ANTS", "PARAM_ANTS_GROUP");

        int[] tmpAntArray = iArray;
        if (iArray == null || iArray.length == 0) {
            tmpAntArray = new int[]{1};
        }
        mSettingsMap.put("PARAM_ANTS_GROUP", tmpAntArray);

        iArray = getSavedIntArraySettings("ANTS", "PARAM_OPERATE_ANTS");

        tmpAntArray = iArray;
        if (iArray == null || iArray.length == 0) {
            tmpAntArray = new int[]{1};
        }
        mSettingsMap.put("PARAM_OPERATE_ANTS", tmpAntArray[0]);

        // Timing values are cached as Long. getIntParamValue would return its default for them, so
        // readers need getLongParamValue.
        long lTmpiValue = getLongSavedSettings("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50L);
        mSettingsMap.put("INV_TIME_OUT", lTmpiValue);

        lTmpiValue = getLongSavedSettings("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 0L);
        mSettingsMap.put("INV_INTERVAL", lTmpiValue);

        // Both quick-mode forms read the same sub key under different main keys; isQuickMode picks
        // one of them by model.
        lTmpiValue = getLongSavedSettings("INV_QUICK_MODE", "PARAM_INV_QUICK_MODE", 0L);
        mSettingsMap.put("INV_QUICK_MODE", (int) lTmpiValue);
        int iQuickModeEx = (int) getLongSavedSettings("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", 0L);
        mSettingsMap.put("INV_QUICK_MODE_EX", iQuickModeEx);

        // A fixed 1 under the sub key. The module count that loadParamsFromUHFModule later caches
        // under "ANTS" is found first by getParam lookups.
        mSettingsMap.put("PARAM_MAX_ANTS_COUNT", 1);

        int lowerPowerEnable = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", 0L);
        int lowerPowerLevel = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", 20L);
        int lowerpowerDBM = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_DBM", 2000L);
        mSettingsMap.put("PARAM_LOWER_POWER_DM_ENABLE", lowerPowerEnable);

        mSettingsMap.put("PARAM_LOWER_POWER_LEVEL", lowerPowerLevel);
        mSettingsMap.put("PARAM_LOWER_POWER_DBM", lowerpowerDBM);


        int batteryWarnningEnable = (int) getLongSavedSettings("BATTERY_WARNING",
                "PARAM_BATTERY_WARNING_ENABLE", 1L);
        int batteryPercent1 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", 20L);

        int batteryPercent2 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", 15L);

        mSettingsMap.put("PARAM_BATTERY_WARNING_ENABLE", batteryWarnningEnable);

        mSettingsMap.put("PARAM_BATTERY_WARNING_1", batteryPercent1);
        mSettingsMap.put("PARAM_BATTERY_WARNING_2", batteryPercent2);

        // A default of -1 makes isSmartMode report off. A saved "-1" fails the digit check and
        // also ends up as -1.
        int invSmartMode = getIntSavedSettings("INV_SMART_MODE", "PARAM_INV_SMART_MODE", -1);
        mSettingsMap.put("INV_SMART_MODE", invSmartMode);


        String sValue = getSaveSettings("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", null);

        // Parsed directly, so a missing or malformed list is cached as null and initParams sends
        // null for it.
        int[] invSmartModeParams = convertToIntArray(sValue, ",");

        mSettingsMap.put("INV_SMART_MODE_PARAMS", invSmartModeParams);

        // The first saved element wins; with no saved policy, the model default from
        // getDefaultInvPolicy applies.
        int[] policy = getSavedIntArraySettings("INV_POLICY", "PARAM_INV_POLICY");
        int invPolicy = getDefaultInvPolicy();
        if (policy != null) {
            invPolicy = policy[0];
        }
        mSettingsMap.put("INV_POLICY", invPolicy);

        int[] invFrequence = getSavedIntArraySettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE");
        int invField_Frequence = 0;
        if (invFrequence != null) {
            invField_Frequence = invFrequence[0];
        }
        mSettingsMap.put("INV_FIELD_FREQUENCE",invField_Frequence);

        int[] invRssi = getSavedIntArraySettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI");
        int invField_Rssi = 0;
        if (invRssi != null) {
            invField_Rssi = invRssi[0];
        }
        mSettingsMap.put("INV_FIELD_RSSI",invField_Rssi);


        int[] invProtocal = getSavedIntArraySettings("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL");
        int invField_Protocal = 0;
        if (invProtocal != null) {
            invField_Protocal = invProtocal[0];
        }
        mSettingsMap.put("INV_FIELD_PROTOCAL",invField_Protocal);

        int[] fastID = getSavedIntArraySettings("FAST_ID", "PARAM_FAST_ID");
        int fast_Id = 0;
        if (fastID != null) {
            fast_Id = fastID[0];
        }
        mSettingsMap.put("FAST_ID",fast_Id);

        // These list reads accept a signed value, so the -1 default of the extended output mode
        // can be saved and read back, which the digits-only helpers could not do.
        int[] mExtendOutputMode = getSavedIntArraySettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE");
        int extendOutputMode = -1;
        if(mExtendOutputMode != null)
            extendOutputMode = mExtendOutputMode[0];
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE",extendOutputMode);

        int[] mExtendOutputModeBank = getSavedIntArraySettings("EXTEND_OUTPUT_MODE",
                "PARAM_EXTEND_OUTPUT_MODE_BANK");
        int extendOutputModeBank = UHFReader.BANK_TYPE.EPC.value();
        if(mExtendOutputModeBank != null)
            extendOutputModeBank = mExtendOutputModeBank[0];
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK",extendOutputModeBank);


        int[] outputCustomEmulateKey = getSavedIntArraySettings("OUTPUT_CUSTOM_EMULATE_KEY",
                "PARAM_OUTPUT_CUSTOM_EMULATE_KEY");
        int extendCustomEmulateKey = 0;
        if(outputCustomEmulateKey != null)
            extendCustomEmulateKey = outputCustomEmulateKey[0];
        mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY",extendCustomEmulateKey);


        load_PARAM_HIGH_TEMPERATURE_Saved();

        int iDataEncode = getIntSavedSettings("DATA_ENCODE", "PARAM_DATA_ENCODE", 1);
        mSettingsMap.put("DATA_ENCODE", iDataEncode);

        int[] isEnableTagDuplicateFilter = getSavedIntArraySettings("TAG_DUPLICATE_FILTER",
                "PARAM_ENABLE_TAG_DUPLICATE_FILTER");
        int enableTagDuplicateFilter = 0;
        if(isEnableTagDuplicateFilter !=  null)
            enableTagDuplicateFilter = isEnableTagDuplicateFilter[0];
        mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER",enableTagDuplicateFilter);


        // Cached as the string "false" or the saved text, not as a Boolean; getParam returns it as
        // stored.
        sValue = getSaveSettings("CONTINUE_OR_ONCE_INV_MODE", "PARAM_CONTINUE_OR_ONCE_INV_MODE","false");
        mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE",sValue);

        int[] iMaxRssiCanSend = getSavedIntArraySettings("SFEXPRESS", "PARAM_MAX_RSSI_CAN_SEND");
        int MaxRssiCanSend = -30;
        // The default is -30. The list read handles the negative saved value that
        // getIntSavedSettings would reject.
        if(iMaxRssiCanSend != null)
            MaxRssiCanSend = iMaxRssiCanSend[0];
        mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND",MaxRssiCanSend);


        //多天线功率设置
        load_PARAM_RF_ANTPOWER_Saved();

        //tag sender
        int tagSenderCount = getIntSavedSettings("TAG_SENDER","PARAM_TAG_SENDER_COUNT",30);
        long tagSenderTimeout = getLongSavedSettings("TAG_SENDER","PARAM_TAG_SENDER_TIMEOUT",100L);
        mSettingsMap.put("PARAM_TAG_SENDER_COUNT",tagSenderCount);
        mSettingsMap.put("PARAM_TAG_SENDER_TIMEOUT",tagSenderTimeout);

        //开机执行设置
        sValue = getSaveSettings("CONNECTION","PARAM_CONNECT_ON_BOOT","0");
        mSettingsMap.put("PARAM_CONNECT_ON_BOOT",sValue);

        int gen2x_prorocal_type = getIntSavedSettings("GEN2X", "PARAM_GEN2X_PROTOCOL",-1);
        // Cached only when a non-negative type was saved; otherwise the key stays absent and
        // initParams skips GEN2X.
        if(gen2x_prorocal_type != -1){
            mSettingsMap.put("PARAM_GEN2X_PROTOCOL",gen2x_prorocal_type);
        }

        int uniqueByFinder_Ant = getIntSavedSettings("INV_FINDER_MODE","PARAM_INV_FINDER_MODE",0);
        mSettingsMap.put("PARAM_INV_FINDER_MODE",uniqueByFinder_Ant);

        //声音、指示灯、振动提示
        int uhfSoundValue = getIntSavedSettings("UHF_INV_PROMPT","PARAM_INV_PROMPT_SOUND",1);
        // LED and vibrate default to -1 and sound to 1, each read only through the digits-only
        // helper.
        int uhfLedValue = getIntSavedSettings("UHF_INV_PROMPT","PARAM_INV_PROMPT_LED",-1);
        int uhfVibrateValue = getIntSavedSettings("UHF_INV_PROMPT","PARAM_INV_PROMPT_VIBRATE",-1);
        mSettingsMap.put("PARAM_INV_PROMPT_SOUND",uhfSoundValue);
        mSettingsMap.put("PARAM_INV_PROMPT_LED",uhfLedValue);
        mSettingsMap.put("PARAM_INV_PROMPT_VIBRATE",uhfVibrateValue);

        //trigger_mode
        int uhfMainTrigger = getIntSavedSettings("trigger_mode","uhf_trigger_mode_main",ScanSettings.Global.VALUE_TRIGGER_OFF);
        int uhfLeftTrigger = getIntSavedSettings("trigger_mode","uhf_trigger_mode_left",ScanSettings.Global.VALUE_TRIGGER_OFF);
        int uhfRightTrigger = getIntSavedSettings("trigger_mode","uhf_trigger_mode_right",ScanSettings.Global.VALUE_TRIGGER_OFF);
        int uhfBlackTrigger = getIntSavedSettings("trigger_mode","uhf_trigger_mode_black",ScanSettings.Global.VALUE_TRIGGER_OFF);
        // Trigger modes are cached under the sub-key names, the same keys setParam's trigger_mode
        // branch writes.
        mSettingsMap.put("uhf_trigger_mode_main",uhfMainTrigger);
        mSettingsMap.put("uhf_trigger_mode_left",uhfLeftTrigger);
        mSettingsMap.put("uhf_trigger_mode_right",uhfRightTrigger);
        mSettingsMap.put("uhf_trigger_mode_black",uhfBlackTrigger);

        //RSSI_FILTER
        String minRssiFilter = getSaveSettings("RSSI_FILTER","PARAM_MIN_RSSI","0");
        // Both RSSI limits stay as strings, "0" when nothing is saved.
        String maxRssiFilter = getSaveSettings("RSSI_FILTER","PARAM_MAX_RSSI","0");
        mSettingsMap.put("PARAM_MIN_RSSI",minRssiFilter);
        mSettingsMap.put("PARAM_MAX_RSSI",maxRssiFilter);
    }

    /**
     * A non-null module value replaces defaultValue. The result is cached and saved only if
     * non-empty, so with a "" default a null or empty reply leaves any earlier cache entry
     * untouched. Used both at load time and by getParam to refresh on read.
     */
    private void loadStringParamsModule(String paramKey,
                                        String subParamName, String defaultValue) {
        try {
            String sValue = mBaseAdapter.getParam(paramKey, subParamName, null);
            if (sValue != null) {
                defaultValue = sValue;
            }

            if (!TextUtils.isEmpty(defaultValue)) {
                mSettingsMap.put(paramKey, defaultValue);
                saveSettings(paramKey, subParamName, defaultValue);
            }
        } catch (Exception e) {
            Log.w(TAG, "load String params failed.", e);

        }
    }

    /**
     * Asks the module with a "" default and appends two fixed API lines, each ending in CRLF, to
     * whatever comes back. The result is cached under MODULE_INFO only and never saved.
     */
    private void load_Hardware_Module_Info(){
        String param = mBaseAdapter.getParam("MODULE_INFO","PARAM_MODULE_INFO","");
        if(param != null){
            param += "API-Verion: V1.0.3\r\n";
            param += "API-Time: 2026/02/04\r\n";
            mSettingsMap.put("MODULE_INFO",param);
        }
    }

    /**
     * Reads the hop table the module is currently using. set_FREQUENCY_HOPTABLE and
     * set_FREQUENCY_REGION call this after a write, so the cache and saved copy reflect the
     * module's result rather than the requested input.
     */
    private void load_PARAM_FREQUENCY_HOPTABLE_Module() {
        String sValue = mBaseAdapter.getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", null);
        if (sValue != null) {
            int[] iAarray = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("FREQUENCY_HOPTABLE", iAarray);
            saveSettings("FREQUENCY_HOPTABLE", "PARAM_HTB", sValue);
        }
    }

    private void load_PARAM_FREQUENCY_HOPTABLE_Saved() {
        // A missing or malformed saved table stores null, which initParams takes as nothing to
        // replay.
        int[] iArray = convertToIntArray(getSaveSettings("FREQUENCY_HOPTABLE", "PARAM_HTB", null), ",");
        mSettingsMap.put("FREQUENCY_HOPTABLE", iArray);
    }

    /**
     * Only an unsigned digit reply is accepted; it is cached as an Integer and the string is
     * saved. Any other reply leaves both unchanged.
     */
    private void load_PARAM_FREQUENCY_REGION_Module() {
        String sValue = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);
        if (sValue != null) {
            if (TextUtils.isDigitsOnly(sValue)) {
                int iValue = Integer.parseInt(sValue);
                mSettingsMap.put("FREQUENCY_REGION", iValue);
                saveSettings("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", sValue);
            }
        }
    }

    private void load_PARAM_FREQUENCY_REGION_Saved() {
        String sValue = getSaveSettings("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);
        // The same digits-only rule applies to the saved value; otherwise no region entry is
        // added.
        if (sValue != null
                && TextUtils.isDigitsOnly(sValue)) {
            int iValue = Integer.parseInt(sValue);
            mSettingsMap.put("FREQUENCY_REGION", iValue);
        }
    }


    private void load_PARAM_GEN2X_Module(){
        int isType = 0;
        // "-1" marks "no reply". With no reply, type 0 is still cached and saved, so the key is
        // never left absent here.
        String gen2xValue = mBaseAdapter.getParam("GEN2X","PARAM_GEN2X_PROTOCOL","-1");
        if (!"-1".equals(gen2xValue)) {
            isType = Integer.parseInt(gen2xValue);
        }
        mSettingsMap.put("PARAM_GEN2X_PROTOCOL",isType);
        saveSettings("GEN2X","PARAM_GEN2X_PROTOCOL",String.valueOf(isType));
    }

    /**
     * Reloads the four high-temperature settings into the cache only, with defaults 1, 55 and 2000
     * plus the model-dependent strategy string.
     */
    private void load_PARAM_HIGH_TEMPERATURE_Saved() {
        int isTempMonitor = getIntSavedSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", 1);
        int tempThreshold = getIntSavedSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_VALUE", 55);
        int tempAntPower = getIntSavedSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_ANT_POWER", 2000);

        String value = "";
        if (UHFConstants.isSLR1200(mUHFModelName))
            value = "normal";
        else
            value = String.valueOf(0);
        String tempInvPolicy = getSaveSettings("HIGH_TEMPERATURE",
                "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", value);

        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", isTempMonitor);

        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_VALUE", tempThreshold);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_ANT_POWER", tempAntPower);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_INV_STRATEGY", tempInvPolicy);
    }

    private void load_PARAM_READER_CONN_ANTS_Module() {
        // Connected antennas are cached as int[] and the raw comma string is saved.
        String sValue = mBaseAdapter.getParam("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", null);
        if (sValue != null) {
            int[] iAarray = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("READER_CONN_ANTS", iAarray);
            saveSettings("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", sValue);
        }
    }

    private void load_PARAM_READER_CONN_ANTS_Saved() {
        // Stores null when nothing valid is saved, so initParams has no connected-antenna list
        // from this source.
        int[] iArray = convertToIntArray(getSaveSettings("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", null), ",");
        mSettingsMap.put("READER_CONN_ANTS", iArray);
    }

    private void load_PARAM_READER_IP_Module() {
        // The IP is kept as the module's string; a null reply leaves the cache and saved value
        // unchanged.
        String sValue = mBaseAdapter.getParam("READER_IP", "PARAM_READER_IP", null);
        if (sValue != null) {
            mSettingsMap.put("READER_IP", sValue);
            saveSettings("READER_IP", "PARAM_READER_IP", sValue);
        }
    }

    private void load_PARAM_READER_IP_Saved() {
        String sValue = getSaveSettings("READER_IP", "PARAM_READER_IP", null);
        if (sValue != null) {
            mSettingsMap.put("READER_IP", sValue);
        }
    }

    /**
     * The region is read from the module at call time. Under RG_JP every read and write power is
     * capped at 30 dBm: 30, or 3000 for values above 100, which are in 0.01 dBm. A JSON error
     * leaves the string unclamped.
     */
    private void load_PARAM_RF_ANTPOWER_Module() {
        String sValue = mBaseAdapter.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        if (sValue != null) {
            String region = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);

            UHFReader.Region_Conf regionConf = UHFReader.Region_Conf.RG_NONE;
            if(region != null && TextUtils.isDigitsOnly(region)){
                int region_value = Integer.parseInt(region);
                regionConf = UHFReader.Region_Conf.valueOf(region_value);
            }

            if(regionConf == UHFReader.Region_Conf.RG_JP){
                try {
                    JSONArray jsonArray = new JSONArray(sValue);
                    JSONObject jsonObject;
                    int pR;
                    int pW;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        pR = jsonObject.optInt("readPower");
                        pW = jsonObject.optInt("writePower");
                        // For example, 3300 becomes 3000, 33 becomes 30 and 25 stays 25. Exactly
                        // 100 is not above 100, so it is treated as dBm and becomes 30.
                        pR = Math.min(pR, pR > 100 ? 3000 : 30);
                        pW = Math.min(pW, pW > 100 ? 3000 : 30);
                        jsonObject.put("readPower", pR);
                        jsonObject.put("writePower", pW);
                    }
                    sValue = jsonArray.toString();
                }catch (Exception e){

                }

            }
            // Cached and saved as a JSON string, clamped or not. set_PARAM_RF_ANTPOWER later
            // parses this cached copy as the base for merges.
            mSettingsMap.put("RF_ANTPOWER", sValue);
            saveSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sValue);
        }

    }

    private void load_PARAM_RF_ANTPOWER_Saved() {
        // A missing saved value caches null, so initParams skips replaying antenna power.
        String sValue = getSaveSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        mSettingsMap.put("RF_ANTPOWER", sValue);
    }

    private void load_PARAM_TAG_EMBEDEDDATA_Module() {
        // Unlike the filter loader, an empty reply is cached and saved here; only null is ignored.
        String sValue = mBaseAdapter.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);
        if (sValue != null) {
            mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
            saveSettings("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", sValue);
        }
    }

    private void load_PARAM_TAG_EMBEDEDDATA_Saved() {
        String sValue = getSaveSettings("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);
        mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
    }

    private void load_PARAM_TAG_FILTER_Module() {
        String sValue = mBaseAdapter.getParam("TAG_FILTER", "PARAM_TAG_FILTER", null);
        // An empty filter reply is neither cached nor saved, so any earlier entry stays.
        if (!TextUtils.isEmpty(sValue)) {
            mSettingsMap.put("TAG_FILTER", sValue);
            saveSettings("TAG_FILTER", "PARAM_TAG_FILTER", sValue);
        }
    }

    private void load_PARAM_TAG_FILTER_Saved() {
        String sValue = getSaveSettings("TAG_FILTER", "PARAM_TAG_FILTER", null);
        mSettingsMap.put("TAG_FILTER", sValue);
    }

    private void load_Region_Verification(){
        // Runs only inside the inner service. The RG_PRC region code is passed as the adapter's
        // default. A digits-only reply is cached as an Integer and is never saved.
        if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)){
            String testValue = String.valueOf(Reader.Region_Conf.RG_PRC.value());
            String sValue = mBaseAdapter.getParam("REGION_CERTIFICATION",
                    "PARAM_REGION_CERTIFICATION", testValue);
            if (sValue != null
                    && TextUtils.isDigitsOnly(sValue)) {
                int iValue = Integer.parseInt(sValue);
                mSettingsMap.put("REGION_CERTIFICATION", iValue);
            }

        }
    }

    /**
     * In any other host, settings live only in mSettingsMap and are lost once clearSettingCache or
     * a new effectParams clears it.
     */
    private void saveSettings(String paramKey, String subParamKey,
                              String value) {
        /*
         * Only persisted when running inside the inner UHF service
         */
        if (UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
            mConfigDataDelegate.putSetting(paramKey, subParamKey, value)
                    .commit();
        }
    }

    private UHFReader.READER_STATE set_FAST_ID_param(String value){
        // The module is set first; the cache takes the parsed integer only on OK_ERR.
        UHFReader.READER_STATE ret = mBaseAdapter.setParam("FAST_ID","PARAM_FAST_ID",value);
        if(ret == UHFReader.READER_STATE.OK_ERR){
            mSettingsMap.put("FAST_ID",Integer.parseInt(value));
        }
        return ret;
    }


    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String paramKey,
                                                          String subParamName, String iValue) {
        // After OK_ERR the requested table is cached. load_PARAM_FREQUENCY_HOPTABLE_Module then
        // replaces it with what the module reports and saves that. Any exception, including from
        // the adapter, returns INVALID_PARA.
        try {
            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName,
                    iValue);
            if (ret == UHFReader.READER_STATE.OK_ERR) {
                int[] iAarray = UHFConstants.convertToIntArray(iValue, ",");
                mSettingsMap.put("FREQUENCY_HOPTABLE", iAarray);
                load_PARAM_FREQUENCY_HOPTABLE_Module();
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }

        return UHFReader.READER_STATE.INVALID_PARA;

    }

    private UHFReader.READER_STATE set_FREQUENCY_REGION(String paramKey,
                                                        String subParamName, String iValue) {
        try {
            // An empty string passes isDigitsOnly, but parseInt then throws, and the catch below
            // also turns that into INVALID_PARA. Negative values fail here because '-' is not a
            // digit.
            if (iValue == null || !TextUtils.isDigitsOnly(iValue)) {
                return UHFReader.READER_STATE.INVALID_PARA;
            }
            int value = Integer.parseInt(iValue);

            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName,
                    iValue);
            if(ret == UHFReader.READER_STATE.OK_ERR){
                mSettingsMap.put("FREQUENCY_REGION", value);
                // The hop table is re-read from the module right after the region change, before
                // the antenna powers are handled.
                load_PARAM_FREQUENCY_HOPTABLE_Module();

                // When switching to RG_JP, the module's current antenna powers are capped at 30 dBm
                // and written back before being cached. Failures while rewriting are ignored, and
                // the region change still reports OK_ERR.
                if(UHFReader.Region_Conf.valueOf(value) == UHFReader.Region_Conf.RG_JP){
                    String tmp = mBaseAdapter.getParam("RF_ANTPOWER","PARAM_RF_ANTPOWER",null);
                    if(tmp != null){
                        try {
                            Map<Integer,UHFParams.AntBean> antBeanMap = UHFParams.AntBean.parseFromJson(tmp);
                            Collection<UHFParams.AntBean> antBeans = antBeanMap.values();
                            if(!antBeans.isEmpty()){
                                for (UHFParams.AntBean antBean:antBeans) {
                                    antBean.read_power = Math.min(antBean.read_power,
                                            antBean.read_power > 100 ? 3000 : 30);
                                    antBean.write_power = Math.min(antBean.write_power,
                                            antBean.write_power > 100 ? 3000 : 30);
                                }
                            }
                            tmp = UHFParams.AntBean.toJsonStrFromMap(antBeanMap);
                            mBaseAdapter.setParam("RF_ANTPOWER","PARAM_RF_ANTPOWER",tmp);
                        }catch (Exception ignore){

                        }
                    }
                }
                // Runs after every successful region change, not only RG_JP. The cache and saved
                // copy of RF_ANTPOWER are refreshed from the module and clamped again if the
                // region is RG_JP.
                load_PARAM_RF_ANTPOWER_Module();
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
        }

        return UHFReader.READER_STATE.INVALID_PARA;

    }

    /**
     * Only updates the cache; the module is not contacted. It returns OK_ERR for any sub key, so
     * setParam saves the raw value even when a non-numeric number field left the cache unchanged.
     */
    private UHFReader.READER_STATE set_High_Temperature_Policy(String subParamKey,String value){
        if ("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE".equals(subParamKey)) {
            if (TextUtils.isDigitsOnly(value))
                mSettingsMap.put(subParamKey, Integer.parseInt(value));
        }

        if ("PARAM_HIGH_TEMPERATURE_VALUE".equals(subParamKey)) {
            if (TextUtils.isDigitsOnly(value))
                mSettingsMap.put(subParamKey, Integer.parseInt(value));
        }

        if ("PARAM_HIGH_TEMPERATURE_ANT_POWER".equals(subParamKey)) {
            if (TextUtils.isDigitsOnly(value))
                mSettingsMap.put(subParamKey, Integer.parseInt(value));
        }

        if ("PARAM_HIGH_TEMPERATURE_INV_STRATEGY".equals(subParamKey)) {
            mSettingsMap.put(subParamKey, value);
        }

        return UHFReader.READER_STATE.OK_ERR;
    }

    private UHFReader.READER_STATE set_INV_POLICY(String paramKey, String subParamKey,
                                                  String iValue){
        Object objValue = iValue;
        // The value is sent first. On OK_ERR, unsigned digits are cached as an Integer and
        // anything else as the raw string, so "-1" is cached as a String.
        UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey, iValue);
        if (ret == UHFReader.READER_STATE.OK_ERR) {
            mSettingsMap.put("INV_POLICY",
                    (TextUtils.isDigitsOnly(iValue) ? Integer.valueOf(Integer
                            .parseInt(iValue)) : objValue));
        }
        ret.name();
        return ret;
    }

    private UHFReader.READER_STATE set_PARAM_READER_IP(String paramKey,
                                                       String subParamName, String sValue) {
        // Returns the adapter's result without touching the cache, so this call does not change
        // READER_IP in mSettingsMap. setParam still saves the value on OK_ERR.
        if (TextUtils.isEmpty(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        try {
            return mBaseAdapter.setParam(paramKey, subParamName, sValue);
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_READER_IP failed.", e);
        }

        return UHFReader.READER_STATE.INVALID_PARA;
    }

    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String paramKey,
                                                         String subParamName, String sValue) {
        // Core antenna-power write, reached through setParam. The input is a JSON array of antenna
        // entries. It is clamped for RG_JP, parsed and merged into the current powers from the
        // cache. For most models it is also range-checked. It is then written to the module, and
        // the module's view is loaded back into the cache.
        if (TextUtils.isEmpty(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        String region = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);

        // Same region lookup as load_PARAM_RF_ANTPOWER_Module; a missing or non-numeric reply
        // counts as RG_NONE and skips clamping.
        UHFReader.Region_Conf regionConf = UHFReader.Region_Conf.RG_NONE;
        if(region != null && TextUtils.isDigitsOnly(region)){
            int region_value = Integer.parseInt(region);
            regionConf = UHFReader.Region_Conf.valueOf(region_value);
        }

        if(regionConf == UHFReader.Region_Conf.RG_JP){
            try {

                JSONArray jsonArray = new JSONArray(sValue);
                JSONObject jsonObject;
                int pR;
                int pW;
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    pR = jsonObject.optInt("readPower");
                    pW = jsonObject.optInt("writePower");
                    // 数值大于100时按 0.01dBm 计，否则按 dBm 计
                    pR = Math.min(pR, pR > 100 ? 3000 : 30);
                    pW = Math.min(pW, pW > 100 ? 3000 : 30);
                    jsonObject.put("readPower", pR);
                    jsonObject.put("writePower", pW);
                }
                sValue = jsonArray.toString();
            }catch (Exception e){

            }

        }


        // These checks come after the clamp; if the string does not parse into a map, INVALID_PARA
        // is returned before the module is touched.
        Map<Integer,UHFParams.AntBean> currentMap = UHFParams.AntBean.parseFromJson(sValue);
        if(TextUtils.isEmpty(sValue) || currentMap == null){
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        try {

            // The base is the cached JSON read through getParam, so antennas the new value does
            // not mention keep their current powers.
            Map<Integer,UHFParams.AntBean> originMap = UHFParams.AntBean.parseFromJson(
                    getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", ""));

            if(originMap != null){
                int read_power;
                int write_power;
                Collection<UHFParams.AntBean> newCollect = currentMap.values();
                for (UHFParams.AntBean newBean:newCollect) {
                    // Union-command models skip this range check. For other models each value is
                    // compared in whole dBm: 2000 becomes 20, 30 stays 30, and exactly 100 becomes
                    // 1. A -1 (keep current) is treated as 5 so it passes.
                    if(!UHFConstants.isUnionCmd(mUHFModelName)){
                        read_power = newBean.read_power;
                        write_power = newBean.write_power;

                        if(read_power >= 100){
                            read_power /= 100;
                        }

                        if(write_power >= 100){
                            write_power /= 100;
                        }

                        if(read_power == -1){
                            read_power = 5;
                        }

                        if(write_power == -1){
                            write_power = 5;
                        }

                        // Anything below 5 after scaling rejects the whole request and no module
                        // write happens. For example, 450 becomes 4 and fails, and so do 3 and
                        // 100.
                        if(read_power < 5 || write_power < 5)
                            return UHFReader.READER_STATE.INVALID_PARA;
                    }

                    // Antennas not yet known are added as given. For known antennas the id and
                    // enable flag are copied, and each power is replaced unless it is -1. Example:
                    // current {1: read 3000, write 2000} and new {1: read -1, write 1500} give {1:
                    // read 3000, write 1500}.
                    UHFParams.AntBean value = originMap.get(newBean.antId);
                    if(value == null){
                        originMap.put(newBean.antId,newBean);
                    }else {
                        value.antId = newBean.antId;
                        value.enable = newBean.enable;
                        int tPower = newBean.read_power;
                        //读功率默认-1
                        if(tPower != -1)
                            value.read_power = tPower;
                        tPower = newBean.write_power;
                        if(tPower != -1)
                            value.write_power = tPower;
                    }
                }
                // The merged map replaces the request only when originMap parsed; otherwise the
                // new map is sent as parsed, without the range check.
                currentMap = originMap;
            }
            sValue = UHFParams.AntBean.toJsonStrFromMap(currentMap);
            if(TextUtils.isEmpty(sValue))
                return UHFReader.READER_STATE.INVALID_PARA;
            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName, sValue);
            // The reload runs whatever ret is, so the cache and saved copy follow the module
            // rather than the request.
            load_PARAM_RF_ANTPOWER_Module();
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }

    }

    /**
     * 设置所有天线的读写功率，-1 表示不修改
     */
    public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String readPower, String writePower) {
        // The antenna count comes from the cache. An "ANTS" entry of {4} gives "4" and four
        // entries, while a multi-value string such as "1,2" or any non-digit text falls back to 1.
        String sAntsCount = getParam("ANTS", "PARAM_MAX_ANTS_COUNT", "1");
        int antsCount = TextUtils.isDigitsOnly(sAntsCount) ? Integer.parseInt(sAntsCount) : 1;
        try {
            String savedAntPower = (String) mSettingsMap.get("RF_ANTPOWER");
            JSONArray array = new JSONArray();
            // Any non-digit argument becomes -1, meaning keep current; that includes "-1" itself,
            // since '-' fails isDigitsOnly.
            int readValue = (readPower != null && TextUtils.isDigitsOnly(readPower))
                    ? Integer.parseInt(readPower) : -1;
            int writeValue = (writePower != null && TextUtils.isDigitsOnly(writePower))
                    ? Integer.parseInt(writePower) : -1;
            // When JSON is cached, every existing entry is updated and enabled, and the antenna
            // count is not used. Otherwise both powers are required. For example, read "3000",
            // write "2000" and a count of 2 build
            // [{"antid":1,"readPower":3000,"writePower":2000,"enable":true},{"antid":2,...}].
            if (savedAntPower != null) {
                array = new JSONArray(savedAntPower);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (readValue != -1) {
                        jsonObject.put("readPower", readValue);
                    }
                    if (writeValue != -1) {
                        jsonObject.put("writePower", writeValue);
                    }
                    jsonObject.put("enable", true);
                }
            } else {
                if (readValue == -1 || writeValue == -1) {
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
                for (int antId = 1; antId <= antsCount; antId++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("antid", antId);
                    jsonObject.put("readPower", readValue);
                    jsonObject.put("writePower", writeValue);
                    jsonObject.put("enable", true);
                    array.put(jsonObject);
                }
            }
            // Sent through setParam so the clamp, merge, range check and saving of the private
            // overload all apply.
            return setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", array.toString());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    private UHFReader.READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramKey,
                                                             String subParamName, String sValue) {
        // The value is trimmed first. An empty value, or PARAM_CLEAR with "1", deletes the saved
        // entry at once, before the module answers, and sends null. On OK_ERR the cache gets the
        // trimmed value or loses the key.
        try {
            if (null != sValue) {
                sValue = sValue.trim();
            }
            if (TextUtils.isEmpty(sValue)
                    || (subParamName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                clearSavedSettings("TAG_EMBEDEDDATA");
                sValue = null;

            }

            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName,
                    sValue);
            if (ret == UHFReader.READER_STATE.OK_ERR) {
                if (null != sValue) {
                    mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
                } else {
                    mSettingsMap.remove("TAG_EMBEDEDDATA");
                }
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", e);

        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    private UHFReader.READER_STATE set_PARAM_TAG_FILTER(String paramKey,
                                                        String subParamName, String mValue) {
        // Only null (not "") or PARAM_CLEAR with "1" clears, and the saved entry is removed before
        // the module call whatever it returns. On success the cache keeps the input exactly as
        // given.
        try {
            String sValue = mValue;
            if ((null == sValue)
                    || (subParamName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                clearSavedSettings("TAG_FILTER");
                sValue = null;
            }

            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName,
                    sValue);
            if (ret == UHFReader.READER_STATE.OK_ERR) {
                if (null != sValue) {
                    mSettingsMap.put("TAG_FILTER", mValue);
                } else {
                    mSettingsMap.remove("TAG_FILTER");
                }

            }
            return UHFReader.READER_STATE.valueOf(ret.value());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_FILTER failed.", e);
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }


    /*
     * Protocol search
     */
    private UHFReader.READER_STATE set_PARAM_TAG_INVPOTL(String paramKey,
                                                         String subParamName, String iValue) {
        // A null or empty value returns INVALID_PARA without contacting the module. On success the
        // cache holds the parsed protocol list.
        try {
            if (!TextUtils.isEmpty(iValue)) {
                UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamName,
                        iValue);
                if (ret == UHFReader.READER_STATE.OK_ERR) {
                    int[] iAarray = UHFConstants.convertToIntArray(iValue, ",");
                    mSettingsMap.put("TAG_INVPOTL", iAarray);
                }
                return ret;
            }
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", e);

        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    private UHFReader.READER_STATE set_SmartMode_Params(String paramKey,
                                                        String subParamKey, String value) {
        // The cache is updated only on OK_ERR, and an exception from the adapter or the parse
        // becomes CMD_FAILED_ERR. setParam routes here only when isSLR1200 does not match.
        try {
            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                    value);
            if (ret == UHFReader.READER_STATE.OK_ERR) {
                int[] iAarray = UHFConstants.convertToIntArray(value, ",");
                mSettingsMap.put("INV_SMART_MODE_PARAMS", iAarray);

            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "set smart mode params failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }

    }


    /**
     * 清除所有保存的设置参数
     * @return
     */
    public boolean clearSavedUHFSettings() {
        // The cache is cleared only when the delegate reports success; otherwise it is left as it
        // was.
        boolean ret = mConfigDataDelegate.clearAllSavedSettings();
        if (ret) {
            mSettingsMap.clear();
        }
        return ret;
    }

    /**
     * Drops every cached value, including the version entries, without touching saved settings.
     */
    public boolean clearSettingCache(){
        if(mSettingsMap != null){
            mSettingsMap.clear();
        }
        return true;
    }

    /**
     * 加载模块参数
     * @param baseAdapter
     */
    public void effectParams(UHFBaseAdapter baseAdapter) {

        // The adapter passed here replaces the constructor's. The model read from it drives every
        // model check and the settings file name.
        this.mBaseAdapter = baseAdapter;
        mUHFModelName = baseAdapter.getUHFDeviceModel();
        String modelNameValue = mUHFModelName;
        // A model found in UHFConstants.mModelNameMap is replaced by its mapped name for the file;
        // any other model is used as reported.
        if ( UHFConstants.mModelNameMap.containsKey(mUHFModelName)) {
            modelNameValue =  UHFConstants.mModelNameMap.get(mUHFModelName);
        }
        /*
         * Init ConfigDataDelegate
         */
        String uhfDefaultFileName = modelNameValue + ".xml";
        String uhfSavedfileName =  modelNameValue + ".xml";

        // Default and saved settings share one file name under the app's external files directory.
        // getExternalFilesDir returns null when that storage is unavailable, and the call here
        // would then throw.
        mConfigDataDelegate = new ConfigDataDelegate(mContext,
                mContext.getExternalFilesDir(null).getAbsolutePath(),
                uhfDefaultFileName,
                null,
                uhfSavedfileName);

        /*
         * Loading default value
         */
        mConfigDataDelegate.loadDefaultCommonSettings();
        mConfigDataDelegate.loadDefaultModuleSettings();

        // Defaults are loaded before saved settings; only the saved module map decides whether
        // this counts as a first load.
        Map<String, Map<String, String>> modulesSaved = mConfigDataDelegate
                .loadModuleSavedSettings();
        mConfigDataDelegate.loadCommonSavedSettings();

        if(mSettingsMap != null){
            // Cleared before loading, so entries from an earlier adapter or model do not carry
            // over.
            mSettingsMap.clear();
        }

        // True when no module settings have been saved yet.
        boolean tempModulesSaved = (modulesSaved == null || modulesSaved.size() == 0);

        boolean b_fisr_loading = false;

        // Outside the inner service every call takes the first-load branch, so effectParams never
        // replays saved settings there.
        if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)){
            b_fisr_loading = tempModulesSaved;
        }else {
            b_fisr_loading = true;
        }

        if (b_fisr_loading) {
            if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)){
                //init default params when first using UHF
                loadParamsFromUHFModule();
                setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");
                initDefaultParams();

                setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");
            }else {
                //load params from UHF module
                loadParamsFromUHFModule();
            }
        } else {
            /*
             * There are saved preference
             */
            loadSavedParams();


            // apply the saved settings to the UHF module
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");

            // After loadSavedParams, a copy of the cache is replayed inside the batch. The module
            // is then read so the cache ends with what the module reports.
            if(mSettingsMap != null && !mSettingsMap.isEmpty()){
                Map<String,Object> paramsMap = new HashMap<>();
                paramsMap.putAll(mSettingsMap);
                initParams(paramsMap);
                paramsMap.clear();
            }

            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");

            // 读取模块的参数
            loadParamsFromUHFModule();

        }

        // Added after all loading so the clears above do not remove them; clearSettingCache
        // removes them again.
        mSettingsMap.put("version_code", UHFSDK.VERSION.VERSION_CODE);
        mSettingsMap.put("version_name", "v13.4");
    }

    /**
     * 获取整数数组
     */
    public int[] getIntArrayParamValue(String paramKey, String subParamKey,
                                       int[] defaultArrayValue) {
        // The main key wins over the sub key. A value that is not an int[], such as the Integer 1
        // cached for a missing antenna count, makes the cast throw and the default is returned.
        Object objValue = mSettingsMap.get(paramKey);
        if (objValue == null) {
            objValue = mSettingsMap.get(subParamKey);
        }
        if (objValue == null) {
            return defaultArrayValue;
        }

        try {
            return (int[]) objValue;
        } catch (Exception e) {
            return defaultArrayValue;
        }
    }

    public int getIntParamValue(String paramKey, String subParamKey,
                                int defaultValue) {
        // Only Integer values are returned. Long entries such as INV_TIME_OUT, and String or int[]
        // entries, make the cast throw and return defaultValue.
        Object objValue = mSettingsMap.get(paramKey);
        if (objValue == null) {
            objValue = mSettingsMap.get(subParamKey);
        }
        if (objValue != null) {
            try {
                return (Integer) objValue;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public long getLongParamValue(String paramKey, String subParamKey,
                                         long defaultValue) {
        // Mirror of getIntParamValue for Long: Integer entries give defaultValue, because boxed
        // types are not converted.
        Object objValue = mSettingsMap.get(paramKey);
        if (objValue == null) {
            objValue = mSettingsMap.get(subParamKey);
        }
        if (objValue != null) {
            try {
                return (Long) objValue;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Lookup order: live module keys, then keys refreshed on read, then the cache by main and sub
     * key, then connection info, then the default settings file. An empty default becomes null.
     */
    public String getParam(String paramKey, String subParamKey) {
        /*
         * Parameters read directly from the module:
         * supported frequency regions, YJY bean, plaid mode, common commands, temperature
         */
        if(KEY_SUPPORTED_FREQ_REGIONS.equals(paramKey) && UHFConstants.isUnionCmd(mUHFModelName)){
            // For union-command models the supported regions are a fixed comma list of six region
            // codes, returned only when the adapter's mApisModule is set.
            if(mBaseAdapter.mApisModule == null){
                return null;
            }
            return new StringBuffer()
                    .append(UHFReader.Region_Conf.RG_NA.value()).append(",")
                    .append(UHFReader.Region_Conf.RG_PRC.value()).append(",")
                    .append(UHFReader.Region_Conf.RG_EU3.value()).append(",")
                    .append(UHFReader.Region_Conf.RG_JP.value()).append(",")
                    .append(UHFReader.Region_Conf.RG_MALAYSIA.value()).append(",")
                    .append(UHFReader.Region_Conf.RG_OPEN.value())
                    .toString();
        }
        // These keys bypass the cache and go straight to the module, with "" as the default.
        if("GET_YJY_BEAN".equals(paramKey)){
            return mBaseAdapter.getParam(paramKey,subParamKey,"");
        }else if("IS_PLAID_MODE".equals(paramKey)){
            return  mBaseAdapter.getParam(paramKey,subParamKey,"");
        }else if("COMMON_CMD".equals(paramKey)
                || "COMMON_CMD_INV_Start".equals(paramKey)
                || "COMMON_CMD_INV_STOP".equals(paramKey)
                || "URM_BAUD_SWITCH".equals(paramKey)){
            return mBaseAdapter.getParam(paramKey,subParamKey,"");
        }else if("TEMPTURE".equals(paramKey)){
            // Temperature is read live. A digits-only reply is also cached as an Integer under
            // "TEMPTURE", and the raw string is returned either way, "0" by default.
            String tempValue = mBaseAdapter.getParam(paramKey,subParamKey,"0");

            if(tempValue != null && TextUtils.isDigitsOnly(tempValue)){
                mSettingsMap.put("TEMPTURE",Integer.parseInt(tempValue));
            }

            return tempValue;
        }

        // These two keys are refreshed from the module before the cache lookup below, so callers
        // see the module's current string.
        if ("URM_ProtocolCfg_Gen2".equals(paramKey))
            loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", "");
        if("GIPO".equals(paramKey)){
            if("PARAM_GIPO_LIST".equals(subParamKey)){
                loadStringParamsModule(paramKey,subParamKey,"");
            }
        }

        if (mSettingsMap != null) {
            Object objValue = mSettingsMap.get(paramKey);
            if (objValue == null) {
                objValue = mSettingsMap.get(subParamKey);
            }
            // Only Integer, Long, int[] and String entries are returned; a cached Map or other
            // type falls through to the later steps. An empty int[] converts to null, and that
            // null is returned.
            if (objValue != null) {
                if ((objValue instanceof Integer)
                        || (objValue instanceof Long))
                    return String.valueOf(objValue);
                if (objValue instanceof int[])
                    return converToString((int[]) objValue);
                if(objValue instanceof String)
                    return (String) objValue;
            }
        }
        //connection_info
        if("PARAM_GET_CONNECTION_INFO".equals(subParamKey)){
            ConnectionInfo info = mBaseAdapter != null ? mBaseAdapter.getConnectionInfo() : null;
            if(info != null){
                return  info.toJson();
            }else {
                return "";
            }
        }

        // Before effectParams the delegate is null, so unmatched keys return null instead of
        // throwing.
        String sValue = (mConfigDataDelegate == null) ? null : mConfigDataDelegate
                .getDefSettings(paramKey, subParamKey, null);
        return TextUtils.isEmpty(sValue) ? null : sValue;
    }

    /**
     * defaultValue is used only when the lookup returns null; an empty string from a live module
     * key is returned as is.
     */
    public String getParam(String paramKey, String subParamKey, String defaultValue) {
        String value = getParam(paramKey, subParamKey);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public Object getParamValue(String paramKey, String subParamKey) {
        // A Map entry is searched by sub key. Any other value is returned regardless of
        // subParamKey, and the sub key is never tried as a top-level key.
        Object o = mSettingsMap.get(paramKey);
        if (o instanceof Map<?,?>) {
            return ((Map<?,?>) o).get(subParamKey);
        } else {
            return o;
        }
    }

    public boolean isQuickMode() {
        boolean ret = false;
        // When isSLR1200 matches, INV_QUICK_MODE is read and only 1 counts as quick. Other models
        // read INV_QUICK_MODE_EX and count any positive value, such as 8.
        if (UHFConstants.isSLR1200(mUHFModelName)) {
            Object obj = mSettingsMap.get("INV_QUICK_MODE");
            int iValue = 0;
            if (null != obj) {
                iValue = (Integer) obj;
            }
            ret = (iValue == 1);
        } else {
            Object obj = mSettingsMap.get("INV_QUICK_MODE_EX");
            int iValue = 0;
            if (null != obj) {
                iValue = (Integer) obj;
            }
            ret = iValue > 0;
        }

        return ret;
    }
    public boolean isSmartMode() {
        boolean ret = false;
        // Always false when isSLR1200 matches. For other models any INV_SMART_MODE other than -1,
        // including 0, counts as on.
        if (UHFConstants.isSLR1200(mUHFModelName)) {
            ret = false;
        } else {
            Object obj = mSettingsMap.get("INV_SMART_MODE");
            int iValue = -1;
            if (null != obj) {
                iValue = (Integer) obj;
            }
            ret = iValue != -1;
        }

        return ret;
    }

    public String printArrayContent(Object objValue) {
        // Same join as converToString, but an empty array or a non-int[] argument gives "" instead
        // of null.
        if (objValue instanceof int[]) {
            int[] iArray = (int[]) objValue;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < iArray.length; i++) {
                sb.append(iArray[i]);
                if (i < iArray.length - 1)
                    sb.append(",");
            }
            return sb.toString();
        } else
            return "";
    }

    public boolean setNewlandPromptLEDEnable(boolean enable){
        // The three prompt setters share one pattern. They look up the manager by reflection, call
        // its boolean setter and return its Boolean result. A missing manager, a missing method or
        // any invocation failure returns false, and nothing is cached or saved.
        Object uhfManager = getNewlandUHFManager();
        if(uhfManager == null){
            return false;
        }
        try {
            Method method = uhfManager.getClass().getMethod("setPromptLEDEnable",boolean.class);
            Object bResult = method.invoke(uhfManager,enable);
            return (Boolean) bResult;
        }catch (Exception e){
            return false;
        }
    }

    public boolean setNewlandPromptSoundEnable(boolean enable){
        // Same reflection pattern as the LED setter, calling the sound setter.
        Object uhfManager = getNewlandUHFManager();
        if(uhfManager == null){
            return false;
        }
        try {
            Method method = uhfManager.getClass().getMethod("setPromptSoundEnable",boolean.class);
            Object bResult = method.invoke(uhfManager,enable);
            return (Boolean) bResult;
        }catch (Exception e){
            return false;
        }
    }

    public boolean setNewlandPromptVibrateEnable(boolean enable){
        // Same reflection pattern, calling the vibrate setter.
        Object uhfManager = getNewlandUHFManager();
        if(uhfManager == null){
            return false;
        }
        try {
            Method method = uhfManager.getClass().getMethod("setPromptVibrateEnable",boolean.class);
            Object bResult = method.invoke(uhfManager,enable);
            return (Boolean) bResult;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Dispatches on the key through a run of separate ifs, so one call can match several branches
     * and ret keeps the last one that set it. Keys no branch handles return INVALID_PARA, apart
     * from the two sub keys at the end. On OK_ERR the value is saved under the given keys;
     * branches that return early skip that. Exceptions, such as parseInt failures, are logged, and
     * ret is returned as it stood, unsaved.
     */
    public UHFReader.READER_STATE setParam(String paramKey, String subParamKey,
                                           String value) {
        UHFReader.READER_STATE ret = UHFReader.READER_STATE.INVALID_PARA;
        try {
            // Batch markers: START is cached while a batch is open, and COMMIT removes it. Both go
            // to the module and return early, so neither is saved.
            if ("BATCH_SETTING".equals(paramKey)) {
                if ("PARAM_BATCH_SETTING_START".equals(subParamKey)) {
                    mSettingsMap.put("PARAM_BATCH_SETTING_START",value);
                }
                if("PARAM_BATCH_SETTING_COMMIT".equals(subParamKey)){
                    mSettingsMap.remove("PARAM_BATCH_SETTING_START");
                }
                ret = mBaseAdapter.setParam(paramKey, subParamKey, value);
                return ret;
            }

            // Scene and idle time are cached as Integer after the module accepts them; regular
            // time is cached as the String.
            if("INVENTORY_SCENE".equals(paramKey)){
                ret = mBaseAdapter.setParam("INVENTORY_SCENE","PARAM_INVENTORY_SCENE",value);
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("INVENTORY_SCENE",Integer.parseInt(value));
                }
            }
            if(paramKey.equals("INVENTORY_IDLE_TIME")){
                ret = mBaseAdapter.setParam("INVENTORY_IDLE_TIME","PARAM_INVENTORY_IDLE_TIME",value);
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("INVENTORY_IDLE_TIME",Integer.parseInt(value));
                }
            }
            if(paramKey.equals("INVENTORY_REGULAR_TIME")){
                ret = mBaseAdapter.setParam("INVENTORY_REGULAR_TIME","PARAM_INVENTORY_REGULAR_TIME",value);
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("INVENTORY_REGULAR_TIME",value);
                }
            }
            // Cache-only flag; the module is not called.
            if ("CONTINUE_OR_ONCE_INV_MODE".equals(paramKey)) {
                mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE", value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // Returns directly, so this key is cached but not saved here; it reaches saved
            // settings only when loadStringParamsModule reads it back.
            if (paramKey.equals("URM_ProtocolCfg_Gen2")) {
                return setURMProtocolCfg(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_SESSION")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_Q")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
                ret.toString();
            }

            if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }
            // Antenna power goes through the clamp-and-merge setter; the public two-string
            // overload also ends up here.
            if (paramKey.equals("RF_ANTPOWER")) {
                ret = set_PARAM_RF_ANTPOWER(paramKey, subParamKey, value);
            }
            if (paramKey.equals("TAG_FILTER")) {
                ret = set_PARAM_TAG_FILTER(paramKey, subParamKey, value);
            }

            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                ret = set_PARAM_TAG_EMBEDEDDATA(paramKey, subParamKey, value);
            }

            if (paramKey.equals("TAG_INVPOTL")) {
                ret = set_PARAM_TAG_INVPOTL(paramKey, subParamKey, value);
            }

            if (paramKey.equals("READER_IS_CHK_ANT")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("READER_IP")) {
                ret = set_PARAM_READER_IP(paramKey, subParamKey, value);
            }

            if (paramKey.equals("FREQUENCY_REGION")) {
                ret = set_FREQUENCY_REGION(paramKey, subParamKey, value);
            }

            if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                ret = set_FREQUENCY_HOPTABLE(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_BLF")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_TARGET")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("RF_HOPTIME")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }
            if (paramKey.equals("RF_LBT_ENABLE")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            if (paramKey.equals("POTL_GEN2_TARI")) {
                ret = setIntArrayParam(paramKey, subParamKey, value);
            }

            /*
             * Ants
             */
            if (paramKey.equals("ANTS")) {
                // Antenna selection is cache-only and never reaches the module. An unparsable
                // group is cached as null; an operate list caches only its first element, 1 by
                // default.
                int[] iValue = null;
                iValue = convertToIntArray(value, ",");
                if (subParamKey.equals("PARAM_ANTS_GROUP")) {
                    mSettingsMap.put("PARAM_ANTS_GROUP", iValue);
                    ret = UHFReader.READER_STATE.OK_ERR;
                }
                if (subParamKey.equals("PARAM_OPERATE_ANTS")) {
                    // operate ant defaults to 1
                    int[] tmpOperateAnts = iValue;
                    if (iValue == null || iValue.length == 0) {
                        tmpOperateAnts = new int[]{1};
                    }
                    mSettingsMap.put("PARAM_OPERATE_ANTS", tmpOperateAnts[0]);
                    ret = UHFReader.READER_STATE.OK_ERR;

                }
            }

            /*
             * InventoryTimeout
             */
            if (paramKey.equals("INV_TIME_OUT")
                    && TextUtils.isDigitsOnly(value)) {
                // Only unsigned digit strings are accepted. Anything else leaves ret as
                // INVALID_PARA, and nothing is cached or saved.
                mSettingsMap.put("INV_TIME_OUT", Long.parseLong(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            /*
             * InventoryInterval
             */
            if (paramKey.equals("INV_INTERVAL")
                    && TextUtils.isDigitsOnly(value)) {
                mSettingsMap.put("INV_INTERVAL", Long.parseLong(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            /*
             * InventoryQuickMode
             */
            if (paramKey.equals("INV_QUICK_MODE")) {
                ret = set_INV_QUICK_MODE(paramKey, subParamKey, value);
            }

            /*
             * InventoryQuickEX
             */
            if (paramKey.equals("INV_QUICK_MODE_EX")) {
                ret = set_INV_QUICK_MODE_EX(paramKey, subParamKey, value);
            }

            /*
             * Lower power
             */
            if (subParamKey.equals("PARAM_LOWER_POWER_DM_ENABLE")) {
                // These three match on the sub key alone, whatever paramKey is, and parse as int;
                // a non-numeric value throws into the catch.
                mSettingsMap.put("PARAM_LOWER_POWER_DM_ENABLE", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if (subParamKey.equals("PARAM_LOWER_POWER_LEVEL")) {
                mSettingsMap.put("PARAM_LOWER_POWER_LEVEL", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if (subParamKey.equals("PARAM_LOWER_POWER_DBM")) {
                mSettingsMap.put("PARAM_LOWER_POWER_DBM", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // Each battery sub key is cached as an Integer under its own name.
            if (paramKey.equals("BATTERY_WARNING")) {

                mSettingsMap.put(subParamKey, Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // searchTag_Mode
            if (paramKey.equals("TAG_SEARCH_MODE"))
                ret = setIntArrayParam(paramKey, subParamKey, value);

            if (paramKey.equals("INV_SMART_MODE")) {
                // When isSLR1200 matches, the request is ignored and ret stays INVALID_PARA.
                if (!UHFConstants.isSLR1200(mUHFModelName)) {
                    mSettingsMap.put("INV_SMART_MODE", Integer.parseInt(value));
                    ret = UHFReader.READER_STATE.OK_ERR;
                }

            }

            if (paramKey.equals("INV_SMART_MODE_PARAMS")
                    && !UHFConstants.isSLR1200(mUHFModelName)) {
                ret = set_SmartMode_Params(paramKey, subParamKey, value);
            }

            if(paramKey.equals("INV_POLICY") && !UHFConstants.isSLR1200(mUHFModelName)) {
                ret = set_INV_POLICY("INV_POLICY", "PARAM_INV_POLICY", value);
            }

            if (paramKey.equals("FIRMWARE_UPDATE")) {
                // The update runs while holding this object's monitor, so two firmware updates
                // through this instance cannot overlap; no other branch takes the lock.
                synchronized (this) {
                    ret = mBaseAdapter.doUpdateFirmware(value);
                }
            }

            if (paramKey.equals("INV_FIELD_FREQUENCE")) {
                // Only union-command models send the field flag to the module; other models just
                // cache it and report OK_ERR.
                ret = UHFConstants.isUnionCmd(mUHFModelName) ? mBaseAdapter.setParam(paramKey, subParamKey, value) : UHFReader.READER_STATE.OK_ERR;
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("INV_FIELD_FREQUENCE", Integer.parseInt(value));
                }
            }

            if (paramKey.equals("INV_FIELD_PROTOCAL")) {
                mSettingsMap.put("INV_FIELD_PROTOCAL", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if (paramKey.equals("INV_FIELD_RSSI")) {
                ret = UHFConstants.isUnionCmd(mUHFModelName) ? mBaseAdapter.setParam(paramKey, subParamKey, value) : UHFReader.READER_STATE.OK_ERR;
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("INV_FIELD_RSSI", Integer.parseInt(value));
                }
            }

            //Fast ID
            if(paramKey.equals("FAST_ID")){
                ret = set_FAST_ID_param(value);
            }

            if("GEN2X".equals(paramKey)){
                ret = mBaseAdapter.setParam(paramKey,subParamKey,value);
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("PARAM_GEN2X_PROTOCOL",Integer.parseInt(value));
                }
            }

            // Matched on the sub key only, like the lower-power fields.
            if (subParamKey.equals("PARAM_EXTEND_OUTPUT_MODE")) {
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if (subParamKey.equals("PARAM_EXTEND_OUTPUT_MODE_BANK")) {
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if (paramKey.equals("OUTPUT_CUSTOM_EMULATE_KEY")) {

                mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }


            /*
             * High temperature
             */
            if (paramKey.equals("HIGH_TEMPERATURE")) {
                ret = set_High_Temperature_Policy(subParamKey,value);
            }


            if (paramKey.equals("INV_CLEAR_CACHE")) {
                ret = clear_INV_CACHE(paramKey,subParamKey,value);
            }


            /*
             * Tag duplicate Filter
             */
            if (paramKey.equals("TAG_DUPLICATE_FILTER")) {
                mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            /*
             * Data encode
             */
            if (paramKey.equals("DATA_ENCODE")) {
                mSettingsMap.put("DATA_ENCODE", Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // Matched on the sub key alone and cached as an int, so a negative value such as "-40"
            // parses here.
            if(subParamKey.equals("PARAM_MAX_RSSI_CAN_SEND")){
                mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND",Integer.parseInt(value));
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            //GIPO
            if(paramKey.equals("GIPO") && subParamKey.equals("PARAM_GIPO_LIST")){
                ret = mBaseAdapter.setParam(paramKey,subParamKey,value);
                if(ret == UHFReader.READER_STATE.OK_ERR){
                    mSettingsMap.put("PARAM_GIPO_LIST",value);
                }
            }

            // The count is cached as an Integer and the timeout as a Long. Any other sub key still
            // returns OK_ERR and is saved without being cached.
            if("TAG_SENDER".equals(paramKey)){
                if("PARAM_TAG_SENDER_COUNT".equals(subParamKey)){
                    mSettingsMap.put(subParamKey,Integer.parseInt(value));
                }

                if("PARAM_TAG_SENDER_TIMEOUT".equals(subParamKey)){
                    mSettingsMap.put(subParamKey,Long.parseLong(value));
                }
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if("CONNECTION".equals(paramKey) && "PARAM_CONNECT_ON_BOOT".equals(subParamKey)){
                mSettingsMap.put(subParamKey,value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // Plaid mode and carrier wave are pass-through: their result is returned directly, and
            // they are neither cached nor saved.
            if("IS_PLAID_MODE".equals(paramKey)){
                return mBaseAdapter.setParam(paramKey,subParamKey,value);
            }

            if("CARRIER_WAVE".equals(paramKey)){
                return mBaseAdapter.setParam(paramKey,subParamKey,value);
            }

            // Finder mode, prompt flags, trigger modes and RSSI limits are cached as raw strings
            // under the sub key.
            if("INV_FINDER_MODE".equals(paramKey) && "PARAM_INV_FINDER_MODE".equals(subParamKey)){
                mSettingsMap.put(subParamKey,value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if("UHF_INV_PROMPT".equals(paramKey)){
                mSettingsMap.put(subParamKey,value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if("trigger_mode".equals(paramKey)){
                mSettingsMap.put(subParamKey,value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            if("RSSI_FILTER".equals(paramKey)){
                mSettingsMap.put(subParamKey,value);
                ret = UHFReader.READER_STATE.OK_ERR;
            }

            // Saving step for every branch that got here with OK_ERR; outside the inner service
            // saveSettings does nothing.
            if(ret == UHFReader.READER_STATE.OK_ERR){
                saveSettings(paramKey, subParamKey, value);
            }
            ret.toString();
            // These two sub keys report OK_ERR whatever happened above, after any saving.
            if ("PARAM_MAX_ANTS_COUNT".equals(subParamKey)) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            if ("PARAM_RF_MAXPOWER".equals(subParamKey)) {
                return UHFReader.READER_STATE.OK_ERR;
            }

        } catch (Exception e) {
            String msg = "@@@ Set param failed." + "Param"
                    + " key : " + paramKey + ", Sub param name : "
                    + subParamKey + ",Str value : " + value;
            Log.w(TAG, msg, e);
        }
        return ret;
    }

    private UHFReader.READER_STATE set_INV_QUICK_MODE(String paramKey,
                                                      String subParamKey, String value) {
        // Negative or non-numeric values return CMD_FAILED_ERR without contacting the module. An
        // empty string passes isDigitsOnly, and parseInt then throws into setParam's catch.
        if (TextUtils.isDigitsOnly(value)) {
            int iValue = Integer.parseInt(value);
            UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                    value);
            if (ret == UHFReader.READER_STATE.OK_ERR) {
                mSettingsMap.put("INV_QUICK_MODE", iValue);

            }
            return ret;
        }

        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    private UHFReader.READER_STATE set_INV_QUICK_MODE_EX(String paramKey,
                                                         String subParamKey, String value) {
        // The module is called first. On OK_ERR a null or non-numeric value is cached as 0, which
        // isQuickMode reads as off.
        UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                value);
        if (ret == UHFReader.READER_STATE.OK_ERR) {
            int iValue = 0;
            if (null != value && TextUtils.isDigitsOnly(value))
                iValue = Integer.parseInt(value);
            mSettingsMap.put("INV_QUICK_MODE_EX", iValue);
        }
        return ret;
    }

    private UHFReader.READER_STATE setIntArrayParam(String paramKey,
                                                    String subParamKey, String value) {
        try {

            // List values are parsed before sending. The module gets the original string, and the
            // parsed array is cached under paramKey only on OK_ERR. If the parse gives null or an
            // empty array, or throws, CMD_FAILED_ERR is returned and the module is not called.
            int[] array = UHFConstants.convertToIntArray(value, ",");

            if (array != null && array.length > 0) {
                UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                        value);
                if (ret == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put(paramKey, array);
                }
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }


    private UHFReader.READER_STATE setURMProtocolCfg(String paramKey,
                                                     String subParamKey, String value) {
        // On OK_ERR the raw string is cached. setParam returns this straight away, so it is not
        // saved there.
        UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                value);
        if (ret == UHFReader.READER_STATE.OK_ERR) {
            mSettingsMap.put(paramKey, value);
        }
        return ret;
    }

    private UHFReader.READER_STATE clear_INV_CACHE(String paramKey,
                                                   String subParamKey, String value) {
        // Without an adapter this returns UNKNOWN_READER_TYPE. Nothing is cached, but an OK_ERR
        // lets setParam save the value.
        if(mBaseAdapter == null)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        UHFReader.READER_STATE ret = mBaseAdapter.setParam(paramKey, subParamKey,
                value);
        return ret;
    }


    public Map<String, Object> getAllSettings() {
        // Returns the live cache map itself, so changes made by callers affect every later lookup
        // and setParam in this class.
        return mSettingsMap;
    }
}
