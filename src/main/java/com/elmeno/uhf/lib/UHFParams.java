package com.elmeno.uhf.lib;

import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UHFParams {

    /**
     * The character an emulated key types for the keys a virtual keyboard map gives none, or 0.
     */
    public static char getSpecialKeyChar(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return '\n';
            case KeyEvent.KEYCODE_TAB:
                return '\t';
            default:
                return 0;
        }
    }

    /**
     * One antenna of the RF_ANTPOWER setting, a JSON array of
     * {"antid":1,"readPower":3000,"writePower":3000,"enable":true}; a missing enable is true.
     */
    public static class AntBean {
        public int antId;
        public boolean enable = true;
        public int read_power;
        public int write_power;

        /** By antenna id, in the order given; null when the text is no such array. */
        public static Map<Integer, AntBean> parseFromJson(String json) {
            try {
                JSONArray array = new JSONArray(json);
                Map<Integer, AntBean> map = new LinkedHashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    AntBean bean = new AntBean();
                    bean.antId = item.getInt("antid");
                    bean.read_power = item.getInt("readPower");
                    bean.write_power = item.getInt("writePower");
                    bean.enable = item.optBoolean("enable", true);
                    map.put(bean.antId, bean);
                }
                return map;
            } catch (JSONException | RuntimeException e) {
                return null;
            }
        }

        public static String toJsonStrFromMap(Map<Integer, AntBean> map) {
            JSONArray array = new JSONArray();
            try {
                for (AntBean bean : map.values()) {
                    JSONObject item = new JSONObject();
                    item.put("antid", bean.antId);
                    item.put("readPower", bean.read_power);
                    item.put("writePower", bean.write_power);
                    item.put("enable", bean.enable);
                    array.put(item);
                }
            } catch (JSONException e) {
                return null;
            }
            return array.toString();
        }
    }
}
