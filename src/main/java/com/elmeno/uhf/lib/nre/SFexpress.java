/*
 * Three static helpers with no shared state: isMath checks the device through UHFConstants and a
 * system property, initSFDefaultSettings rewrites the RF_ANTPOWER parameter through UHFManager for
 * one model combination, and sendSFEpcData picks the strongest tag from an inventory batch and
 * broadcasts its EPC and RSSI with ACTION_SF_EPC_SEND.
 */
package com.elmeno.uhf.lib.nre;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFexpress {

    private static final String TAG = "SFexpress";

    public static final String PARAM_MIN_RSSI_CAN_SEND = "PARAM_MAX_RSSI_CAN_SEND";
    public static final String PARAM_KEY = "SFEXPRESS";

    public static final String ACTION_SF_EPC_SEND = "com.sf.rfid.broadcast.epcData";
    public static final String EXTRA_EPC = "rfid_data";

    /**
     * True only when UHFConstants.isNewlandPDA() holds and persist.sys.oem.id is exactly
     * "SFexpressUHF"; an unset property reads as the empty default and gives false.
     */
    public static boolean isMath() {
        // only support newland device
        if (!UHFConstants.isNewlandPDA()) {
            return false;
        }
        return "SFexpressUHF".equals(UHFConstants.getSystemProperties("persist.sys.oem.id", ""));
    }

    public static void initSFDefaultSettings(Context context, String modelName) {
        boolean isSLR1200 = UHFConstants.isSLR1200(modelName);
        boolean hasSIM7100 = UHFConstants.isSIM7100(modelName);
        // Only a model name that matches both SLR1200 and SIM7100 is changed; any other model
        // leaves the stored parameter as it is.
        if (isSLR1200 && hasSIM7100) {
            UHFManager uhfManager = UHFManager.getInstance(context);
            String SFAntPower = uhfManager.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "");
            try {
                JSONArray jsonArray = TextUtils.isEmpty(SFAntPower) ? new JSONArray() : new JSONArray(SFAntPower);
                // An existing list keeps each entry's other fields and only gets readPower 700; an
                // empty or unset value becomes a single entry for antid 1 with readPower 700 and
                // writePower 2000.
                if (jsonArray.length() > 0) {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        jsonArray.getJSONObject(i).put("readPower", 700);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("antid", 1);
                    jsonObject.put("readPower", 700);
                    jsonObject.put("writePower", 2000);
                    jsonArray.put(jsonObject);
                }
                SFAntPower = jsonArray.toString();
            } catch (Exception e) {
                // A stored value that is not a JSON array ends up here, and because it is emptied
                // it is not written back.
                SFAntPower = "";
            }
            if (!TextUtils.isEmpty(SFAntPower))
                uhfManager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", SFAntPower);
        }
    }

    public static void sendSFEpcData(Context context, TagInfo[] tagInfos) {
        TagInfo maxRSSITag = getMaxRSSITag(tagInfos);
        if (maxRSSITag == null || maxRSSITag.Epclen <= 0) return;
        String epc = HexUtil.bytesToHexString(Arrays.copyOfRange(maxRSSITag.EpcId, 0, maxRSSITag.Epclen));
        if (TextUtils.isEmpty(epc)) return;
        String rfid_data = BleResultFormatter.concat(epc, "_[");
        rfid_data = BleResultFormatter.concatWithInt(rfid_data, "]", maxRSSITag.RSSI);
        Intent intent = new Intent(ACTION_SF_EPC_SEND);
        intent.putExtra(EXTRA_EPC, rfid_data);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the first tag whose RSSI is strictly above -30 and above every earlier one, or null;
     * for RSSI -50, -20, -20 the second tag wins, and for -40 and -30 none qualifies, so
     * sendSFEpcData sends nothing.
     */
    private static TagInfo getMaxRSSITag(TagInfo[] tagInfos) {
        TagInfo result = null;
        int[] rssi = {-30};
        if (tagInfos == null || tagInfos.length == 0) return result;
        for (TagInfo info : tagInfos) {
            if (info.RSSI > rssi[0]) {
                result = info;
                rssi[0] = info.RSSI;
            }
        }
        return result;
    }


}
