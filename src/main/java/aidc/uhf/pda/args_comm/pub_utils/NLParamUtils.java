/*
 * Reads each reader parameter from a module object and stores it in a map under a constant name,
 * serialized to JSON. Each private getter creates a fresh holder and passes it to one module
 * query. It returns the filled holder when the status is 0, and null otherwise, which getParamData
 * turns into an empty string. Some getters return a primitive or a map instead, so a failure there
 * still serializes to a value. The carrier-wave entry is a plain concatenated string built from
 * three separate queries. A single Gson instance handles all serialization for this object.
 */
package aidc.uhf.pda.args_comm.pub_utils;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLRegularTimeT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
import aidc.uhf.pda.args_comm.NLUrmAntsOnlineT;
import aidc.uhf.pda.args_comm.NLUrmAntsParamT;
import aidc.uhf.pda.args_comm.NLUrmExtGpioConfigT;
import aidc.uhf.pda.args_comm.NLUrmFreqsT;
import aidc.uhf.pda.args_comm.NLUrmProtoT;
import aidc.uhf.pda.args_comm.NLUrmTagAddtionalDataT;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * 参数转json工具类
 */
public class NLParamUtils {

    private final String KEY_GPI_0 = "GPI_0";
    private final String KEY_GPI_1 = "GPI_1";
    private final String KEY_GPO_0 = "GPO_0";
    private final String KEY_GPO_1 = "GPO_1";
    /**
     * A GPIO level counts as on only when it equals 1; any other value maps to false.
     */
    private final int OFF = 0;
    private final int ON = 1;

    public static final String KEY_NL_URM_MODULE_TEMPERATURE = "NLUrmModuleTemperature";//模块温度
    public static final String KEY_NL_URM_TAG_POWER = "NLUrmTagPower";//功率
    public static final String KEY_NL_URM_ANTS_ON_LINE = "NLUrmAntsOnline";//天线
    public static final String KEY_NL_URM_TAG_PROTOCOL = "NLUrmTagProtocol";//协议
    public static final String KEY_NL_URM_FREQ = "NLUrmFreq";//频点
    public static final String KEY_NL_URM_MULTI_SELECT = "NLUrmMultiSelect";//多标签
    public static final String KEY_NL_URM_INVENTORY_SCENE = "NLUrmInventoryScene";//场景
    public static final String KEY_NL_URM_TAG_CFG = "NLUrmTagCfg";//附加配置
    public static final String KEY_NL_URM_EXT_CMD = "NLUrmExtCmd";//扩展命令
    public static final String KEY_NL_URM_GPIO = "NLUrmGpio";//输入输出
    public static final String KEY_NL_URM_CARRIER_WAVE = "NLUrmCarrierWave";//载波

    private Gson gson = new Gson();

    /**
     * 获取所有参数数据Map集合
     *
     * @param nlApiModule 模块设备实体
     * @return 所有参数数据Map集合。key为参数名称，value为JSON数据。
     */
    public Map<String, String> getAllParams(NLApisModule nlApiModule) {
        // A null module gives an empty map with no keys instead of an exception.
        Map<String, String> paramMap = new HashMap<>();
        if(nlApiModule == null)
            return paramMap;

        paramMap.put(KEY_NL_URM_ANTS_ON_LINE, getParamData(getAntenna(nlApiModule)));//天线
        // Stored as returned, without getParamData, so this value is not a JSON document as a
        // whole.
        paramMap.put(KEY_NL_URM_CARRIER_WAVE, getCarrierWave(nlApiModule));//载波
        // getGpio never returns null, so a failed query stores "{}" and not an empty string.
        paramMap.put(KEY_NL_URM_GPIO, getParamData(getGpio(nlApiModule)));//GPIO
        // The int is boxed and serialized as a bare number. A failed query serializes as 0.
        paramMap.put(KEY_NL_URM_MODULE_TEMPERATURE, getParamData(getModuleTemperature(nlApiModule)));//模块温度
        paramMap.put(KEY_NL_URM_TAG_POWER, getParamData(getPower(nlApiModule)));//功率
        paramMap.put(KEY_NL_URM_MULTI_SELECT, getParamData(getMultiSelect(nlApiModule)));//多标签
        paramMap.put(KEY_NL_URM_EXT_CMD, getParamData(getExtCmds(nlApiModule)));//拓展命令
        paramMap.put(KEY_NL_URM_FREQ, getParamData(getFreqs(nlApiModule)));//频点
        paramMap.put(KEY_NL_URM_TAG_CFG, getParamData(getTagConfig(nlApiModule)));//附加配置
        paramMap.put(KEY_NL_URM_TAG_PROTOCOL, getParamData(getTagProtocol(nlApiModule)));//协议
        // A failed query serializes as -1.
        paramMap.put(KEY_NL_URM_INVENTORY_SCENE, getParamData(getInventoryScene(nlApiModule)));//场景

        return paramMap;
    }

    /**
     * 将读写器返回的参数对象转化成json字符串,对象为空时返回空字符串
     *
     * @param param 参数对象
     * @return 参数json字符串
     */
    private String getParamData(Object param) {
        // Null becomes "", because Gson would otherwise write the text "null".
        if (param == null)
            return "";
        return gson.toJson(param);
    }

    /**
     * 获取天线
     *
     * @param pModule 模块实体
     * @return 天线实体
     */
    private NLUrmAntsOnlineT getAntenna(NLApisModule pModule) {
        NLUrmAntsOnlineT antennaState = new NLUrmAntsOnlineT();
        // The module fills the passed holder in place; a status of 0 means success.
        int res = pModule.nlUFCGetAntennaOnlineState(antennaState);
        if (res == 0) {
            return antennaState;
        }
        return null;
    }

    /**
     * 获取多标签参数
     *
     * @param pModule 模块实体
     * @return 多标签参数实体
     */
    private NLUfcMultiSelectT getMultiSelect(NLApisModule pModule) {
        NLUfcMultiSelectT ufcMultiSelectT = new NLUfcMultiSelectT();
        int res = pModule.nlUFCGetSelects(ufcMultiSelectT);
        // Both a failed query and a result with no entries give null, so either case ends up as
        // "".
        if (res != 0)
            return null;
        if (ufcMultiSelectT.count <= 0)
            return null;
        return ufcMultiSelectT;
    }

    /**
     * 获取拓展命令参数
     *
     * @param pModule 模块实体
     * @return 拓展命令参数实体
     */
    private NLUfcExtCmdsT getExtCmds(NLApisModule pModule) {
        NLUfcExtCmdsT extCmd = new NLUfcExtCmdsT();
        int res = pModule.nlUFCGetExtCmds(extCmd);
        if (res == 0) {
            return extCmd;
        }
        return null;
    }

    /**
     * 获取频点参数实体
     *
     * @param pModule 模块实体
     * @return 频点参数实体
     */
    private NLUrmFreqsT getFreqs(NLApisModule pModule) {
        NLUrmFreqsT freqs = new NLUrmFreqsT();
        int res = pModule.nlUFCGetFreqList(freqs);
        if (res == 0) {
            return freqs;
        }
        return null;
    }

    /**
     * 获取温度值
     *
     * @param pModule 模块实体
     * @return 温度值
     */
    private int getModuleTemperature(NLApisModule pModule) {
        // A one-element array serves as an out parameter for the module call.
        int[] temperature = new int[1];
        int res = pModule.nlUFCGetTemperature(temperature);
        if (res == 0) {
            return temperature[0];
        }
        return 0;
    }

    /**
     * 获取Gpio状态数据
     *
     * @param pModule 模块实体
     * @return gpio状态数据
     */
    private Map<String, Boolean> getGpio(NLApisModule pModule) {
        Map<String, Boolean> map = new HashMap<>();
        NLUrmExtGpioConfigT gpiLevel = new NLUrmExtGpioConfigT();
        int res = pModule.nlUFCGetGpioState(gpiLevel);
        if (res == 0) {
            // Only indexes 0 and 1 of each level array are read. For example, gpiLvl {1, 0} gives
            // GPI_0 true and GPI_1 false.
            map.put(KEY_GPI_0, gpiLevel.gpiLvl[0] == ON);
            map.put(KEY_GPI_1, gpiLevel.gpiLvl[1] == ON);
            map.put(KEY_GPO_0, gpiLevel.gpoLvl[0] == ON);
            map.put(KEY_GPO_1, gpiLevel.gpoLvl[1] == ON);
        }
        return map;
    }

    /**
     * 获取盘点场景
     *
     * @param pModule 模块实体
     * @return 盘点场景，失败返回-1
     */
    private int getInventoryScene(NLApisModule pModule) {
        byte[] scene = new byte[1];
        int res = pModule.nlUFCGetInventoryScene(scene);
        if (res == 0) {
            // The byte is widened to int, keeping its sign.
            return scene[0];
        }
        return -1;
    }

    /**
     * 获取协议
     *
     * @param pModule 模块实体
     * @return 协议实体
     */
    private NLUrmProtoT getTagProtocol(NLApisModule pModule) {
        NLUrmProtoT protocolT = new NLUrmProtoT();
        int res = pModule.nlUFCGetTagProtocal(protocolT);
        if (res == 0) {
            return protocolT;
        }
        return null;
    }

    /**
     * 获取标签附加配置
     *
     * @param pModule 模块实体
     * @return 标签附加配置实体
     */
    private NLUrmTagAddtionalDataT getTagConfig(NLApisModule pModule) {
        NLUrmTagAddtionalDataT addtionalData = new NLUrmTagAddtionalDataT();
        int res = pModule.nlUFCGetTagAdditionCfg(addtionalData);
        if (res == 0) {
            return addtionalData;
        }
        return null;
    }

    /**
     * 功率获取
     *
     * @param pModule 模块实体
     * @return 模块功率参数实体
     */
    private NLUrmAntsParamT getPower(NLApisModule pModule) {
        NLUrmAntsParamT param = new NLUrmAntsParamT();
        int res = pModule.nlUFCGetAntsPower(param);
        if (res == 0) {
            return param;
        }
        return null;
    }

    /**
     * 获取载波参数字符串
     *
     * @param pModule 模块实体
     * @return 载波参数字符串
     */
    public String getCarrierWave(NLApisModule pModule) {
        // The parts are joined with no separators. A sample result is
        // RemainOn:trueWorkPercent:50CustomRegular:["100","20"].
        StringBuffer data = new StringBuffer();
        data.append("RemainOn:" + getRemainOn(pModule));
        data.append("WorkPercent:" + getWorkPercent(pModule));
        data.append("CustomRegular:" + getCustomRegular(pModule));
        return data.toString();
    }

    /**
     * 获取载波是否常开
     *
     * @param pModule 模块实体
     * @return 载波是否常开
     */
    private boolean getRemainOn(NLApisModule pModule) {
        boolean[] on = new boolean[1];
        // A failed query also reports false, so it looks the same as "not remaining on".
        int res = pModule.nlUFCGetCarrayWaveRemainOn(on);
        if (res == 0)
            return on[0];
        return false;
    }

    /**
     * 获取盘点工作百分比
     *
     * @param pModule 模块实体
     * @return 盘点工作百分比，失败返回空字符串
     */
    private String getWorkPercent(NLApisModule pModule) {
        byte[] per = new byte[1];
        int res = pModule.nlUFCGetInventoryPAPersent(per);
        if (res == 0) {
            // Java bytes are signed, so the text is in the range -128 to 127.
            return String.valueOf(per[0]);
        }
        // On failure the string ends up as "WorkPercent:" followed directly by the next label.
        return "";
    }

    /**
     * 获取盘点定时时间与空闲时间
     *
     * @param pModule 模块实体
     * @return JSON数据 例：[缺省时间ms,空闲时间ms]
     */
    private String getCustomRegular(NLApisModule pModule) {
        //获取自定义的缺省时间、空闲时间
        String[] data = new String[2];
        NLRegularTimeT time = new NLRegularTimeT((byte) 0);
        int res = pModule.nlUFCGetInventoryRegularTime(time);
        if (res == 0) {
            // A disabled regular time is written as "-1". A failed query leaves this element null,
            // which Gson writes as null, as in [null,"20"].
            data[0] = time.mEnable ? String.valueOf(time.nominal) : "-1";//缺省时间(ms)
        }
        int[] idleTime = new int[1];
        // Runs whatever the first query returned, so each element fails on its own.
        res = pModule.nlUFCGetInventoryIdleTime(idleTime);
        if (res == 0) {
            data[1] = String.valueOf(idleTime[0]);//空闲时间(ms)
        }
        return gson.toJson(data);
    }
}
