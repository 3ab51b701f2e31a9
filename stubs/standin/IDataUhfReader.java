package standin;

import android.util.Log;

import com.lorrevan.UHFManager;

import java.util.List;

/**
 * Stand-in for the iData T1 reader, the object the device's system service "idata_uhf" hands to
 * com.lorrevan.uhfservicesdk.UHFInterface (register it as that service, e.g. with Robolectric's
 * ShadowContextImpl.setSystemService). Only the members the app's IDataV2Adapter reaches are
 * simulated, with the arguments in the order that adapter passes them: tag operations select the
 * tag by its EPC (filter data, filter bank, bit offset, bit length) before the access password.
 * Tags come from {@link TagField}.
 */
public class IDataUhfReader extends UHFManager {
    private static final String TAG = "IDataUhfReader";

    private final TagField.Inventory inventory = new TagField.Inventory(100);
    private boolean poweredOn;
    private int powerDbm = 20;

    @Override
    public boolean powerOn() {
        poweredOn = true;
        return true;
    }

    @Override
    public boolean powerOff() {
        inventory.stop();
        poweredOn = false;
        return true;
    }

    @Override
    public boolean powerSet(int dbm) {
        if (!poweredOn || dbm < 0 || dbm > 33) return false;
        powerDbm = dbm;
        Log.i(TAG, "power set to " + dbm + " dBm");
        return true;
    }

    @Override
    public int powerGet() {
        return poweredOn ? powerDbm : -1;
    }

    @Override
    public boolean startInventoryTag() {
        if (!poweredOn) return false;
        inventory.start();
        return true;
    }

    @Override
    public boolean stopInventory() {
        inventory.stop();
        return true;
    }

    /** One buffered read: RSSI (tenths of a dBm, 16-bit hex), EPC. */
    @Override
    public String[] inventoryDataGet() {
        TagField.Tag t = inventory.poll();
        if (t == null) return null;
        return new String[]{String.format("%04X", (t.rssi * 10) & 0xFFFF), t.epc};
    }

    @Override
    public String readTag(String epc, int filterBank, int filterOffsetBits, int filterLengthBits,
                          String accessPassword, int bank, int wordAddr, int wordCount) {
        if (!poweredOn) return null;
        TagField.Tag t = TagField.find(TagField.load(), epc);
        return t == null ? null : TagField.read(t, bank, wordAddr, wordCount);
    }

    @Override
    public boolean writeTag(String epc, int filterBank, int filterOffsetBits, int filterLengthBits,
                            String accessPassword, int bank, int wordAddr, int wordCount, String data) {
        if (!poweredOn || data.length() < wordCount * 4) return false;
        List<TagField.Tag> tags = TagField.load();
        TagField.Tag t = TagField.find(tags, epc);
        if (t == null || !TagField.write(t, bank, wordAddr, data.substring(0, wordCount * 4))) return false;
        TagField.save(tags);
        return true;
    }

    /** Writes a new EPC of wordCount words into the tag that answers (no EPC selects it). */
    @Override
    public boolean writeDataToEpc(String accessPassword, int startWord, int wordCount, String epc) {
        List<TagField.Tag> tags = TagField.load();
        TagField.Tag t = TagField.strongest(tags);
        if (!poweredOn || t == null || epc.length() < wordCount * 4) return false;
        t.epc = epc.substring(0, wordCount * 4).toUpperCase();
        TagField.save(tags);
        return true;
    }
}
