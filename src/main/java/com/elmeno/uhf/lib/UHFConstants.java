/*
 * Collects shared constants for the UHF library (broadcast actions and extras, inventory policy
 * values, module names) together with static helpers. The helpers fall into three kinds: array and
 * string conversion, format checks for MAC and IP strings, and module-name predicates that sort a
 * reported name into a group. isUnionCmd combines four of those predicates. Config lookup reads a
 * module XML file from fixed locations and caches the parsed list in a static field, while the
 * state and model maps are filled once by static initializers when the class loads.
 */
package com.elmeno.uhf.lib;

import android.content.Context;
import android.text.TextUtils;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UHFConstants {

    public final static String ACTOIN_UHF_STATE_CHANGE_ON_NEWLAND_PDA = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE";

    public final static String ACTION_UHF_RESULT_SEND_ON_NEWLAND_PDA = "elmeno.intent.action.uhf.ACTION_RESULT";

    public final static String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";  //识读器连接状态改变

    public final static String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX"; //识读数据接收广播

    public final static String ACTION_UHF_RESULT_SEND_SWR = "elmeno.intent.action.uhf.SWR"; //天线驻波值接收广播

    public final static String ACTION_UHF_RESULT_SEND_BLE = "elmeno.intent.action.uhf.ACTION_RESULT_BLE"; //识读数据接收广播

    public final static String ACTION_UHF_EVENT_REPORT = "elmeno.intent.action.UHF_EVENT_REPORT";

    public final static String ACTION_IMU_RESULT_SEND = "elmeno.intent.action.imu.ACTION_RESULT";

    public final static String ACTION_BLE_STATE_RESULT_SEND = "elmeno.intent.action.ble.state.ACTION_RESULT";

    public final static String EXTRA_IMU = "extra_imu_data";

    public final static String EXTRA_EVENT_REPORT_TYPE = "event_report_type";

    public final static String EXTRA_EVENT_REPORT_DATA = "event_report_data";

    public final static String EXTRA_TAG_INFO = "tag_info"; //读取到的标签数据

    public final static int EVENT_REPORT_TYPE_GPIO = 1;

    private static final String TAG = "NL_UHF/UHFConstants";

    public static final int INV_POLICY_NORMAL_VALUE = 0;

    public static final int INV_POLICY_QUICKLY_VALUE = 1;

    public static final int INV_POLICY_MULTI_VALUE = 2;

    public static final int BIND_MSG_TYPE_UI_INV = 100;

    public static final int BIND_MSG_TYPE_UI_TAGVIEW =101;

    public final static String NEWLAND_MODULE_NAME_URM_R2 = "URM_R2";

    public final static String NEWLAND_MODULE_NAME_URM_E7 = "URM_E7";

    public final static String NEWLAND_MODULE_NAME_BU10_OR_BU20 = "BU10_BU20";

    public final static String NEWLAND_MODULE_NAME_URF120 = "URF120";

    public final static String NEWLAND_MODULE_NAME_NLS_URM500 = "NLS-URM500";

    public final static String NEWLAND_MODULE_NAME_URF520 = "URF520";

    public final static String NEWLAND_MODULE_NAME_URM500 = "URM500";

    public final static String NEWLAND_MODULE_NAME_URM300 = "URM300";

    public final static String NEWLAND_MODULE_NAME_URF100 = "URF100";

    public final static String SILION_MODULE_NAME_SLR1200 = "MODOULE_SLR1200";

    public final static String SILION_MODULE_NAME_SIM7100 = "MODOULE_SIM7100";

    public final static String NATION_RFID_MODULE_NAME_N6110 = "N6110";

    public final static String NATION_RFID_MODULE_NAME_N6801 = "N6801";

    public final static String NATION_RFID_MODULE_NAME_N7010 = "N7010";

    public final static String TAG_PREFIX = "NL_UHF/";

    /**
     * Joins the values with commas, so {1, 2, 3} gives "1,2,3". A null or empty array yields null
     * rather than an empty string. The string is built by repeated concatenation, so cost grows
     * with the square of the length.
     */
    public static String converToString(int[] intArr) {
        String retString = null;
        if (intArr != null && intArr.length > 0){
            retString = "";
            for (int i = 0; i <  intArr.length; i++){
                retString = retString + String.valueOf(intArr[i]);
                if (i < (intArr.length - 1)) {
                    retString = retString + ",";
                }
            }
        }
        return retString;
    }

    /**
     * Same join with a caller-chosen separator, so {4, 5} with "; " gives "4; 5". A null or empty
     * array again returns null.
     */
    public static String converToString(int[] intArr, String separator) {
        String retString = null;
        if (intArr != null && intArr.length > 0){
            retString = "";
            for (int i = 0; i <  intArr.length; i++){
                retString = retString + String.valueOf(intArr[i]);
                if (i < (intArr.length - 1)) {
                    retString = retString + separator;
                }
            }
        }
        return retString;
    }

    /**
     * String version of the join. Null elements appear as the text null, and a null or empty array
     * returns null.
     */
    public static String converToString(String[] strArr, String separator) {
        String retString = null;
        if (strArr != null && strArr.length > 0){
            retString = "";
            for (int i = 0; i <  strArr.length; i++){
                retString = retString + strArr[i];
                if (i < (strArr.length - 1)) {
                    retString = retString + separator;
                }
            }
        }
        return retString;
    }

    /**
     * Reverses converToString. The separator is a regular expression passed to String.split, so
     * "." or "|" must be escaped. For example, "7,8,9" with "," gives {7, 8, 9}. If any piece
     * fails Integer.parseInt, as in "7,x", the stack trace is printed and null is returned instead
     * of a partial array.
     */
    public static int[] convertToIntArray(String strings, String separator){
        int[] results = null;
        if (strings == null){
            return null;
        }
        try {
            String[] listStr = strings.split(separator);
            results = new int[listStr.length];
            for (int i= 0; i <results.length; i++){
                results[i] = Integer.parseInt(listStr[i]);
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Detects the host by trying to load com.elmeno.android.scan.ScanManager. The class only needs
     * to be present. ClassNotFoundException, or any other Exception from the lookup, counts as
     * absent.
     */
    public static boolean isNewlandPDA() {
        try {
            Class.forName("com.elmeno.android.scan.ScanManager");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the serial path from the first entry parsed by the fully qualified
     * com.elmeno.android.uhf.UHFModuleInfo class, not this package's class. It returns an empty
     * string when the host check fails or the list is null or empty.
     */
    public static String getDevPathOnNewlandPDA() {
        String serialPath = "";
        if (isNewlandPDA()) {
            List moduleInfos = com.elmeno.android.uhf.UHFModuleInfo.parseUHFModuleInfo("/system/usr/uhf/uhf_module_config.xml");
            if (moduleInfos != null && moduleInfos.size() > 0) {
                serialPath = ((com.elmeno.android.uhf.UHFModuleInfo) moduleInfos.get(0)).serial_path;
            }
        }
        return serialPath;
    }

    /**
     * Cache for getNewlandUHFConfigs. It stays null until a readable file has been parsed, so a
     * failed lookup is retried on the next call.
     */
    private static List<UHFConfigInfo> mUHFConfigList;

    public static List<UHFConfigInfo> getNewlandUHFConfigs() {
        if (mUHFConfigList == null) {
            // Tries three directories in a fixed order and keeps the first file that exists and is
            // readable. A later location is checked only when the one before it fails.
            File file = new File("/unrecoverable/uhf", "uhf_module_config.xml");
            if (!file.exists() || !file.canRead()) {
                file = new File("/newland/usr/uhf", "uhf_module_config.xml");
            }

            if (!file.exists() || !file.canRead()) {
                file = new File("/system/usr/uhf", "uhf_module_config.xml");
            }
            // If parsing returns null, nothing is cached and null is returned, so the next call
            // parses the file again.
            if (file.exists() && file.canRead()) {
                mUHFConfigList = UHFConfigInfo.parseUHFModuleInfo(file.getAbsolutePath());
            } else {
                return null;
            }
        }

        return mUHFConfigList;
    }

    /**
     * Accepts exactly six two-digit hex groups joined by colons, in either case, such as
     * "0a:1B:2c:3D:4e:5F". String.matches needs the whole string to match, so dashes or a trailing
     * space fail.
     */
    public static boolean strIsMac(String s) {
        if (TextUtils.isEmpty(s)){
            return false;
        }
        boolean ret = false;
        String macRegx = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
        if (s.matches(macRegx)){
            ret = true;
        }
        return ret;
    }

    public static boolean strIsIP(String s) {
        String regex = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";
        if (TextUtils.isEmpty(s)){
            return false;
        }

        //如果字符串中带有端口号，去掉
        String newStr = s.contains(":")?s.split(":")[0]:s;
        return newStr.matches(regex);
    }

    /**
     * Tests whether the name is a substring of "BU10_BU20", so "BU10", "BU20" and the full
     * constant return true, while "BU30" does not.
     */
    public static boolean isBUx0(String moduleName) {
        if (moduleName == null) {
            return false;
        }
        return NEWLAND_MODULE_NAME_BU10_OR_BU20.contains(moduleName);
    }

    /**
     * N6110, N6801 and N7010 all return true here. Null returns false.
     */
    public static boolean isN6110(String moduleName) {
        return NATION_RFID_MODULE_NAME_N6110.equals(moduleName)
                || NATION_RFID_MODULE_NAME_N6801.equals(moduleName)
                || NATION_RFID_MODULE_NAME_N7010.equals(moduleName);
    }

    public static boolean isURF120(String moduleName) {
        return NEWLAND_MODULE_NAME_URF120.equals(moduleName);
    }

    /**
     * Both the SIM7100 name and URM_E7 count, which matches the model map below, where the former
     * is shown as the latter.
     */
    public static boolean isSIM7100(String moduleName) {
        return  SILION_MODULE_NAME_SIM7100.equals(moduleName)
                || NEWLAND_MODULE_NAME_URM_E7.equals(moduleName);
    }

    public static boolean isURM500(String moduleName) {
        return NEWLAND_MODULE_NAME_NLS_URM500.equals(moduleName) || NEWLAND_MODULE_NAME_URM500.equals(moduleName);
    }

    public static boolean isURF100(String moduleName) {
        return NEWLAND_MODULE_NAME_URF100.equals(moduleName);
    }

    /**
     * Substring test, so any name containing "520" returns true, not only URF520. Null returns
     * false.
     */
    public static boolean isURF520(String moduleName) {
        return moduleName != null && moduleName.contains("520");
    }

    /**
     * Both the SLR1200 name and URM_R2 count, matching the model map entry that shows the former
     * as the latter.
     */
    public static boolean isSLR1200(String moduleName) {
        return SILION_MODULE_NAME_SLR1200.equals(moduleName)
                || NEWLAND_MODULE_NAME_URM_R2.equals(moduleName);
    }

    /**
     * Case-insensitive, so "urm300" also matches. Null returns false.
     */
    public static boolean isURM300(String moduleName) {
        return NEWLAND_MODULE_NAME_URM300.equalsIgnoreCase(moduleName);
    }

    /**
     * True for every name the four checks reject, including null and unknown names. For example,
     * "URF520" gives true and "URM_E7" gives false.
     */
    public static boolean isUnionCmd(String moduleName) {
        return (!isSIM7100(moduleName) && !isSLR1200(moduleName) && !isBUx0(moduleName)) && !isN6110(moduleName);
    }

    /**
     * An id that is not in the map comes back as its decimal text, so 42 gives "42".
     */
    public static String getUHFStateNameById(int state) {
        if (mUhfStateMap.containsKey(state)) {
            return mUhfStateMap.get(state);
        }
        return String.valueOf(state);
    }

    /**
     * Filled once by the static block below with ids 1 to 10. The map object itself can still be
     * changed.
     */
    public static final Map<Integer, String> mUhfStateMap;
    static {
        mUhfStateMap = new HashMap<>();
        mUhfStateMap.put(3, "UHF_STATE_CONNECTING");
        mUhfStateMap.put(1, "UHF_STATE_CONNECTED");
        mUhfStateMap.put(2, "UHF_STATE_DISCONNECTED");
        mUhfStateMap.put(6, "UHF_STATE_CONNECT_FAIL");
        mUhfStateMap.put(4, "UHF_STATE_START_INVENTORY");
        mUhfStateMap.put(7, "UHF_STATE_START_INVENTORY_BLE");
        mUhfStateMap.put(5, "UHF_STATE_STOP_INVENTORY");
        mUhfStateMap.put(8, "UHF_STATE_STOP_INVENTORY_BLE");
        mUhfStateMap.put(9, "UHF_STATE_BLE_KEY_UP");
        mUhfStateMap.put(10, "UHF_STATE_BLE_KEY_DOWN");
    }

    /**
     * Maps raw module names to display names. Several entries map a name to itself.
     */
    public static Map<String, String> mModelNameMap;
    static {
        mModelNameMap = new HashMap<>();
        mModelNameMap.put("MODOULE_SLR1200", UHFConstants.NEWLAND_MODULE_NAME_URM_R2);
        mModelNameMap.put("MODOULE_SIM7100", UHFConstants.NEWLAND_MODULE_NAME_URM_E7);
        mModelNameMap.put("BS30", "BU10");
        mModelNameMap.put(UHFConstants.NEWLAND_MODULE_NAME_URF520, UHFConstants.NEWLAND_MODULE_NAME_URF520);
        mModelNameMap.put(UHFConstants.NEWLAND_MODULE_NAME_URM500, UHFConstants.NEWLAND_MODULE_NAME_URM500);
        mModelNameMap.put(UHFConstants.NEWLAND_MODULE_NAME_URM300, UHFConstants.NEWLAND_MODULE_NAME_URM300);
        mModelNameMap.put(UHFConstants.NEWLAND_MODULE_NAME_URF100, UHFConstants.NEWLAND_MODULE_NAME_URF100);
    }

    /**
     * For example, "MODOULE_SLR1200" becomes "URM_R2", while a name not in the map, or null, is
     * returned as given.
     */
    public static String getDeviceAliaName(String realName) {
        String strDeviceName;
        strDeviceName = mModelNameMap.containsKey(realName) ? mModelNameMap.get(realName) : realName;
        return strDeviceName;
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties, calling its static
     * get(key, default). c is passed as the receiver, which a static invoke ignores. Any failure
     * prints the stack trace and returns deflt.
     */
    public static String getSystemProperties(String key, String deflt) {
        String value = null;
        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, deflt);
        } catch (Exception e) {
            e.printStackTrace();
            value = deflt;
        }
        return value;
    }

    public static boolean isEmbedInNewlandInnerUHFService(Context context) {
        // This is true only when the host app's package name is exactly "com.elmeno.uhf.silion".
        return  "com.elmeno.uhf.silion".equals(context.getPackageName());
    }
}
