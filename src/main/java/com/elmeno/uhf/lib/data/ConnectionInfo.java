/*
 * Carries a device path, MAC or IP string, a plugin type and a model name, and converts them to
 * and from a flat JSON object; parseObj reads the same three keys that toJson writes.
 */
package com.elmeno.uhf.lib.data;

import org.json.JSONObject;

public class ConnectionInfo {
    public String mDevPathOrMacOrIp;
    public int mPluginType;
    public String mModelName;

    public ConnectionInfo(String devPathOrMacOrIp, int pluginType, String modelName) {
        mDevPathOrMacOrIp = devPathOrMacOrIp;
        mPluginType = pluginType;
        mModelName = modelName;
    }

    public static ConnectionInfo create(String devPathOrMacOrIp, int pluginType, String modelName) {
        return new ConnectionInfo(devPathOrMacOrIp, pluginType, modelName);
    }

    /**
     * Returns null when the text does not parse as a JSON object; missing keys give "" for the two
     * strings and -1 for pluginType.
     */
    public static ConnectionInfo parseObj(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String devPathOrMacOrIp = jsonObject.optString("devPathOrMacOrIp");
            int pluginType = jsonObject.optInt("pluginType", -1);
            String modelName = jsonObject.optString("modelName");
            return create(devPathOrMacOrIp, pluginType, modelName);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devPathOrMacOrIp", mDevPathOrMacOrIp);
            jsonObject.put("pluginType", mPluginType);
            jsonObject.put("modelName", mModelName);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
