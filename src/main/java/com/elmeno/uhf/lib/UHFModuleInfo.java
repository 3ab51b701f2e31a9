/*
 * Reads UHF module descriptions from an XML config into plain records and lets them cross process
 * boundaries as Parcelables. parseUHFModuleInfo builds one record per module element, filling the
 * public fields and the private module-map text. getModuleMap later splits that text into a
 * name-to-alias map. Records can also be copied from a UHFConfigInfo, and writeToParcel and the
 * Parcel constructor must keep the same field order for a round trip to restore each field.
 */
package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UHFModuleInfo implements Parcelable {
    private static final String TAG="NL_UHF/UHFModuleInfo";

    /**
     * Set only by the UHFConfigInfo constructor or when read from a Parcel. parseUHFModuleInfo
     * leaves it null.
     */
    public String moduleType;
    //module_map node: "name:alias" pairs separated by commas
    private String sModuleMap;

    //package node tag
    public String packageName;

    //read lock action node tag
    public String read_lock_action;

    //settings node tag
    public String settings_action;

    //service ACTION node tag
    public String service_action;

    //power driver node tag
    public String power_driver;

    //serial path tag
    public String serial_path;

    public UHFModuleInfo() {}

    /**
     * Copies each public field from the config record. sModuleMap is not copied, so getModuleMap
     * on the result returns null.
     */
    public UHFModuleInfo(UHFConfigInfo uhfModuleInfo) {
        this.moduleType = uhfModuleInfo.moduleType;
        this.packageName = uhfModuleInfo.packageName;
        this.read_lock_action = uhfModuleInfo.read_lock_action;
        this.settings_action = uhfModuleInfo.settings_action;
        this.service_action = uhfModuleInfo.service_action;
        this.power_driver = uhfModuleInfo.power_driver;
        this.serial_path = uhfModuleInfo.serial_path;
    }

    /**
     * Returns null when the file does not exist or anything during parsing throws. Otherwise it
     * returns one record per module element, in document order. Each module element needs all
     * seven child tags: a missing tag makes item(0) null, the dereference throws, and the whole
     * list is discarded, not just that entry.
     */
    public static List<UHFModuleInfo> parseUHFModuleInfo(String path) {
        List<UHFModuleInfo> uhfModuleInfo = null;
        File configFile = new File(path);
        if (!configFile.exists()) {
            return null;
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Turning off external general and parameter entities stops the parser from pulling in
            // content that the file's DTD refers to outside the file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser without these features does not resolve external entities
        }
        DocumentBuilder db = null;
        Document doc = null;
        NodeList nl = null;
        InputStream isConfigFile = null;

        try {
            db = dbf.newDocumentBuilder();
            isConfigFile = new FileInputStream(configFile);
            doc = db.parse(isConfigFile);
            Element documentElement = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, not only direct children, so nested
            // module elements are included too.
            nl = documentElement.getElementsByTagName("module");

            if (nl != null) {
                uhfModuleInfo = new ArrayList<>();
            }

            for(int i=0; i< nl.getLength(); i++) {
                Element moduleElement = (Element) nl.item(i);

                NodeList moduleMapNl = moduleElement.getElementsByTagName("module_map");
                NodeList packageNl = moduleElement.getElementsByTagName("package");
                NodeList readLockNl = moduleElement.getElementsByTagName("read_lock_action");
                NodeList settingsNl = moduleElement.getElementsByTagName("settings_action");
                NodeList serviceNl = moduleElement.getElementsByTagName("service_action");
                NodeList powerDriverNl = moduleElement.getElementsByTagName("power_driver");
                NodeList serialNl = moduleElement.getElementsByTagName("serial_path");

                // Only the first match of each tag is used, and the search again covers all
                // descendants of the module element.
                Node moduleMapNode = moduleMapNl.item(0);
                Node packageNode = packageNl.item(0);
                Node readLockNode = readLockNl.item(0);
                Node settingsNode = settingsNl.item(0);
                Node serviceNode = serviceNl.item(0);
                Node powerDriverNode = powerDriverNl.item(0);
                Node serialNode = serialNl.item(0);

                // An empty element has no first child and yields an empty string. Otherwise only
                // the first child node's value is taken, so text split by a comment or CDATA
                // section is cut short.
                String moduleMap = moduleMapNode.getFirstChild() == null ? "" : moduleMapNode.getFirstChild().getNodeValue();
                String packageName = packageNode.getFirstChild() == null ? "" : packageNode.getFirstChild().getNodeValue();
                String readLock = readLockNode.getFirstChild() == null ? "" : readLockNode.getFirstChild().getNodeValue();
                String settings = settingsNode.getFirstChild() == null ? "" : settingsNode.getFirstChild().getNodeValue();
                String service = serviceNode.getFirstChild() == null ? "" : serviceNode.getFirstChild().getNodeValue();
                String powerDriver = powerDriverNode.getFirstChild() == null ? "" : powerDriverNode.getFirstChild().getNodeValue();
                String serialPath = serialNode.getFirstChild() == null ? "" : serialNode.getFirstChild().getNodeValue();

                UHFModuleInfo moduleInfo = new UHFModuleInfo();
                moduleInfo.sModuleMap = moduleMap;
                moduleInfo.packageName = packageName;
                moduleInfo.read_lock_action = readLock;
                moduleInfo.settings_action = settings;
                moduleInfo.service_action = service;
                moduleInfo.power_driver = powerDriver;
                moduleInfo.serial_path = serialPath;
                uhfModuleInfo.add(moduleInfo);
            }
        } catch (Exception e) {
            Log.w(TAG, "parse uhf module config failed", e);
            uhfModuleInfo = null;
        } finally {
            try {
                if (isConfigFile != null) {
                    isConfigFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uhfModuleInfo;
    }

    /**
     * Splits the stored text on commas, then each piece on colons, so "R2:URM_R2,E7:URM_E7" gives
     * {R2=URM_R2, E7=URM_E7}. A piece without a colon throws on aliaPair[1] and makes the whole
     * result null. A repeated name keeps its last alias. A new map is built on every call.
     */
    public Map<String, String> getModuleMap() {
        if (sModuleMap != null) {
            try {
                Map<String, String> mapResult = new HashMap<String, String>();
                String[] moduleMaps = sModuleMap.split(",");
                for (String m : moduleMaps) {
                    String[] aliaPair = m.split(":");
                    String nameKey = aliaPair[0];
                    String aliaStr = aliaPair[1];
                    if (nameKey != null){
                        mapResult.put(nameKey, aliaStr);
                    }
                }
                return mapResult;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because
        // strings are read back by position.
        dest.writeString(moduleType);
        dest.writeString(sModuleMap);
        dest.writeString(packageName);
        dest.writeString(read_lock_action);
        dest.writeString(settings_action);
        dest.writeString(service_action);
        dest.writeString(power_driver);
        dest.writeString(serial_path);
    }

    public UHFModuleInfo(Parcel in) {
        moduleType = in.readString();
        sModuleMap = in.readString();
        packageName = in.readString();
        read_lock_action = in.readString();
        settings_action = in.readString();
        service_action = in.readString();
        power_driver = in.readString();
        serial_path = in.readString();
    }

    /**
     * Used by the Android Parcelable framework to rebuild single instances and arrays from a
     * Parcel through the constructor above.
     */
    public static final Creator<UHFModuleInfo> CREATOR = new Creator<UHFModuleInfo>() {
        @Override
        public UHFModuleInfo createFromParcel(Parcel in) {
            return new UHFModuleInfo(in);
        }

        @Override
        public UHFModuleInfo[] newArray(int size) {
            return new UHFModuleInfo[size];
        }
    };
}
