package com.gg.reader.api.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: the channels, in MHz with three decimals ("920.125"), of a frequency
 * range index: 0 China 920-925 MHz, 1 China 840-845 MHz, 2 both China bands, 3 FCC 902-928 MHz,
 * 4 ETSI 865-868 MHz; any other index has none.
 */
public class FrequencyUtils {

    public static List<String> indexGetFre(int rangeIndex) {
        List<String> list = new ArrayList<>();
        switch (rangeIndex) {
            case 0:
                add(list, 920125, 250, 20);
                break;
            case 1:
                add(list, 840125, 250, 20);
                break;
            case 2:
                add(list, 840125, 250, 20);
                add(list, 920125, 250, 20);
                break;
            case 3:
                add(list, 902750, 500, 50);
                break;
            case 4:
                add(list, 865700, 600, 4);
                break;
            default:
                break;
        }
        return list;
    }

    private static void add(List<String> list, int firstKhz, int stepKhz, int count) {
        for (int i = 0; i < count; i++) {
            int khz = firstKhz + i * stepKhz;
            list.add(String.format("%d.%03d", khz / 1000, khz % 1000));
        }
    }
}
