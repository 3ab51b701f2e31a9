package com.elmeno.android.uhf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Newland PDA framework's module description (part of the device's UHF manager,
 * which no registry serves): the fields com.elmeno.uhf.lib copies, and the reader of the
 * device's module config file (one {@code <module>} element per module).
 */
public class UHFModuleInfo {
    public String moduleType;
    public String packageName;
    public String read_lock_action;
    public String settings_action;
    public String service_action;
    public String power_driver;
    public String serial_path;

    /** Null when the file is missing or unreadable. */
    public static List<UHFModuleInfo> parseUHFModuleInfo(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            return null;
        }
        try {
            NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getElementsByTagName("module");
            List<UHFModuleInfo> result = new ArrayList<>();
            for (int i = 0; i < modules.getLength(); i++) {
                Element module = (Element) modules.item(i);
                UHFModuleInfo info = new UHFModuleInfo();
                info.packageName = text(module, "package");
                info.read_lock_action = text(module, "read_lock_action");
                info.settings_action = text(module, "settings_action");
                info.service_action = text(module, "service_action");
                info.power_driver = text(module, "power_driver");
                info.serial_path = text(module, "serial_path");
                result.add(info);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
