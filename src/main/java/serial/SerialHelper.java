package serial;

import callback.CommandCallback;

import rfid.RfidSerialReader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Owns the RM module's RfidSerialReader and builds the tag write, lock and region frames. Each
 * frame is BD 00, the command byte, the body length and the body; sendHex adds the XOR byte. The
 * reply goes to the given callback, parsed in the mode the frame sets.
 */
public class SerialHelper {
    private static final int IDLE = 1;
    private static final int LOCK_KILL_MODE = 2;
    private static final int WRITE_MODE = 3;

    public final RfidSerialReader reader = new RfidSerialReader();

    public SerialHelper() {
        reader.tagList = new ArrayList();
        reader.pendingTags = new ArrayList();
        reader.frameBuffer = new ArrayList();
        reader.parseState = IDLE;
        reader.reset();
    }

    /**
     * Command 0x5F: status 00, access password, bank, word address (2 bytes), word count, data.
     */
    public void writeData(String pwd, int mem, int startAddr, int blockLen, String dataHex, CommandCallback callback) {
        send(0x5F, "00" + pwd + hex(mem, 2) + hex(startAddr, 4) + hex(blockLen, 2) + dataHex, WRITE_MODE, callback);
    }

    /**
     * Command 0x60: status 00, access password, bank, action (2 lock, 0 unlock).
     */
    public void lockTag(String pwd, int mem, int action, CommandCallback callback) {
        send(0x60, "00" + pwd + hex(mem, 2) + hex(action, 2), LOCK_KILL_MODE, callback);
    }

    /**
     * Command 0x06: region code (as the 0x07 reply gives it), first channel as MHz and kHz (2 bytes
     * each), channel spacing in kHz (2 bytes), channel count.
     */
    public void setFrequency(int region, String startFreq, int spacingKHz, int count, CommandCallback callback) {
        String[] mhzKhz = startFreq.split("\\.");
        int mhz = Integer.parseInt(mhzKhz[0]);
        int khz = mhzKhz.length > 1 ? Integer.parseInt((mhzKhz[1] + "00").substring(0, 3)) : 0;
        send(0x06, hex(region, 2) + hex(mhz, 4) + hex(khz, 4) + hex(spacingKHz, 4) + hex(count, 2), 0, callback);
    }

    private void send(int command, String body, int mode, CommandCallback callback) {
        RfidSerialReader.listener = callback;
        reader.reset();
        reader.mode = mode;
        reader.sendHex("BD00" + hex(command, 2) + hex(body.length() / 2, 2) + body);
    }

    private static String hex(int value, int digits) {
        return String.format(Locale.ROOT, "%0" + digits + "X", value);
    }
}
