/*
 * Groups string and integer constants into nested holder classes, one per configurable parameter
 * group. In each group KEY names the group itself, the other strings name entries inside it, and
 * the int constants are values those entries can take. The classes hold only compile-time
 * constants and no methods, so the Java compiler inlines every reference to them, and callers must
 * be rebuilt when a value changes.
 */
package com.elmeno.uhf.lib;

public class UHFCommonParams {

    /**
     * Inventory prompt group with lower-case entry names for sound, vibration and LED. The int
     * pair below uses 0 for off and 1 for on.
     */
    public static final class INV_PROMPT{
        /**
         * 盘点声音、震动、灯光提示。
         */
        public final static String KEY = "inv_prompt";

        /**
         * 声音提示对应参数名。
         */
        public static final String INV_PROMPT_SOUND = "uhf_inv_prompt_sound";

        /**
         * 震动提示对应参数名。
         */
        public static final String INV_PROMPT_VIBRATE = "uhf_inv_prompt_vibrate";

        /**
         * LED提示对应参数名。
         */
        public static final String INV_PROMPT_LED = "uhf_inv_prompt_led";

        /**
         * 提示关闭。
         */
        public static final int PROMPT_OFF = 0;

        /**
         * 提示打开。
         */
        public static final int PROMPT_ON = 1;
    }

    /**
     * Output mode group. OUT_PUT_MODE is the entry name, and its two values are 1 for broadcast
     * and 2 for API. No constant is defined for 0.
     */
    public static final class OUTPUT_MODE {
        /**
         * 数据输出模式
         */
        public final static String KEY = "output_mode";

        /**
         * 模块参数Key
         */
        public final static String OUT_PUT_MODE = "uhf_output_mode";

        /**
         * 输出模式--广播
         */
        public final static int VALUE_OUT_PUT_MODE_BROADCAST = 1;

        /**
         * 输出模式--API
         */
        public final static int VALUE_OUT_PUT_MODE_API = 2;
    }

    /**
     * Trigger mode group defines only entry names, one per trigger position, and no value
     * constants.
     */
    public static final class TRIGGER_MODE {
        /**
         * 识读器触发方式
         */
        public final static String KEY = "trigger_mode";

        public final static String TRIGGER_MODE_LEFT = "uhf_trigger_mode_left";
        public final static String TRIGGER_MODE_RIGHT= "uhf_trigger_mode_right";
        public final static String TRIGGER_MODE_MAIN = "uhf_trigger_mode_main";
        public final static String TRIGGER_MODE_BACK = "uhf_trigger_mode_black";
    }

    /**
     * Tag sender group names a count entry and a timeout entry. Unlike the other holders, this
     * class is not final.
     */
    public static class TAG_SENDER {
        public final static String KEY = "TAG_SENDER";

        public final static String PARAM_TAG_SENDER_COUNT = "PARAM_TAG_SENDER_COUNT";

        public final static String PARAM_TAG_SENDER_TIMEOUT = "PARAM_TAG_SENDER_TIMEOUT";
    }

    public static final class CONNECTION {
        public final static String KEY = "CONNECTION";

        public final static String PARAM_GET_CONNECTION_INFO = "PARAM_GET_CONNECTION_INFO";

        public final static String PARAM_CONNECT_ON_BOOT = "PARAM_CONNECT_ON_BOOT";
    }

    /**
     * SDK group names the version code entry and the version name entry.
     */
    public static final class SDK {
        public final static String KEY = "SDK";

        public final static String VERSION_CODE = "version_code";

        public final static String VERSION_NAME = "version_name";
    }

    /**
     * 0x00 and 0x01 are simply 0 and 1 written in hex, the disabled and enabled values of the
     * filter entry below.
     */
    public static final class TAG_DUPLICATE_FILTER {
        public final static String KEY = "TAG_DUPLICATE_FILTER";

        public final static int VALUE_TAG_DUPLICATE_DISABLE = 0x00;

        public final static int VALUE_TAG_DUPLICATE_ENABLE = 0x01;

        public final static String PARAM_ENABLE_TAG_DUPLICATE_FILTER = "PARAM_ENABLE_TAG_DUPLICATE_FILTER";
    }

    /**
     * Encoding values run from 1 to 4 in the order hex, ASCII, GBK, UTF-8, so a value of 0 matches
     * none of them.
     */
    public static final class DATA_ENCODE {
        public final static String KEY = "DATA_ENCODE";

        public final static String PARAM_DATA_ENCODE = "PARAM_DATA_ENCODE";

        public final static int VALUE_ENCODE_HEX = 1;

        public final static int VALUE_ENCODE_ASCII = 2;

        public final static int VALUE_ENCODE_GBK = 3;

        public final static int VALUE_ENCODE_UTF8 = 4;
    }

    public static final class INV_FINDER_MODE {
        public final static String KEY = "INV_FINDER_MODE";

        public final static String PARAM_INV_FINDER_MODE = "PARAM_INV_FINDER_MODE";
    }

    /**
     * RSSI filter names a lower-bound entry and an upper-bound entry. No value constants or ranges
     * are defined here.
     */
    public static final class RSSI_FILTER {
        public final static String KEY = "RSSI_FILTER";

        public final static String PARAM_MIN_RSSI = "PARAM_MIN_RSSI";

        public final static String PARAM_MAX_RSSI = "PARAM_MAX_RSSI";
    }

    /**
     * Second inventory prompt group with upper-case entry names. It mirrors INV_PROMPT but uses
     * DISABLE and ENABLE, again 0 and 1, as its values.
     */
    public static final class UHF_INV_PROMPT{
        /**
         * 盘点声音、震动、灯光提示。
         */
        public final static String KEY = "UHF_INV_PROMPT";

        /**
         * 声音提示对应参数名。
         */
        public static final String PARAM_INV_PROMPT_SOUND = "PARAM_INV_PROMPT_SOUND";

        /**
         * 震动提示对应参数名。
         */
        public static final String PARAM_INV_PROMPT_VIBRATE = "PARAM_INV_PROMPT_VIBRATE";

        /**
         * LED提示对应参数名。
         */
        public static final String PARAM_INV_PROMPT_LED = "PARAM_INV_PROMPT_LED";

        public static final int DISABLE = 0;

        public static final int ENABLE = 1;
    }
}
