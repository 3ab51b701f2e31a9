package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in helper, not part of any vendor SDK: the tags in the field of the simulated iData
 * "idata_uhf" reader (IDataUhfReader), Bluetooth SPP reader (SppReader) and Newland device manager
 * (com.elmeno.android.uhf.UHFManager), and the EPC bank and hex of the iData V1 module
 * (com.daltavel.api.cls.Reader). The user names a text file with the system property
 * {@code uhf.tags.file}; each line is one tag, {@code EPC,TID,USER,RSSI} (hex, hex, hex, dBm), where
 * TID, user memory and RSSI may be left empty and lines starting with '#' are skipped. The file is
 * read again for each inventory round, and a write changes the tag's line in it.
 */
public final class TagField {
    public static final String PROPERTY = "uhf.tags.file";

    public static final class Tag {
        public String epc;
        public String tid;
        public String user;
        public int rssi;
    }

    private TagField() {
    }

    /** The tags now in the field; none when no file is named or it can't be read. */
    public static List<Tag> load() {
        List<Tag> tags = loadLines();
        tags.removeIf(tag -> tag.epc.isEmpty());
        return tags;
    }

    /** As {@link #load}, with the lines that give no EPC. */
    public static synchronized List<Tag> loadLines() {
        List<Tag> tags = new ArrayList<>();
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) return tags;
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = (line + ",,,").split(",", -1);
                Tag tag = new Tag();
                tag.epc = parts[0].trim().toUpperCase(Locale.ROOT);
                tag.tid = parts[1].trim().toUpperCase(Locale.ROOT);
                tag.user = parts[2].trim().toUpperCase(Locale.ROOT);
                tag.rssi = parts[3].trim().isEmpty() ? -60 : Integer.parseInt(parts[3].trim());
                tags.add(tag);
            }
        } catch (IOException | RuntimeException e) {
            tags.clear();
        }
        return tags;
    }

    /** False when the file can't be written. */
    public static synchronized boolean save(List<Tag> tags) {
        StringBuilder sb = new StringBuilder();
        for (Tag t : tags) sb.append(t.epc).append(',').append(t.tid).append(',').append(t.user).append(',').append(t.rssi).append('\n');
        try {
            Files.write(new File(System.getProperty(PROPERTY)).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The tag that answers first when no EPC selects one: the strongest. */
    public static Tag strongest(List<Tag> tags) {
        Tag best = null;
        for (Tag t : tags) if (best == null || t.rssi > best.rssi) best = t;
        return best;
    }

    public static Tag find(List<Tag> tags, String epc) {
        for (Tag t : tags) if (t.epc.equalsIgnoreCase(epc)) return t;
        return null;
    }

    /** Gen2 memory of a bank as hex: 0 reserved (passwords), 1 CRC + PC + EPC, 2 TID, 3 user. */
    public static String bank(Tag t, int bank) {
        switch (bank) {
            case 0: return "0000000000000000";
            case 1: return epcBank(t.epc);
            case 2: return t.tid;
            case 3: return t.user;
            default: return null;
        }
    }

    /** StoredCRC (CRC-16 of PC and EPC), PC (EPC length in words in its top five bits), then the EPC. */
    public static String epcBank(String epc) {
        String pcEpc = String.format("%04X", (epc.length() / 4) << 11) + epc;
        return String.format("%04X", crc16(pcEpc)) + pcEpc;
    }

    /** Bytes of hex digits in pairs; a last odd digit is left out. */
    public static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Words of a bank as hex; memory past the stored data reads as zeros. */
    public static String read(Tag t, int bank, int wordAddr, int words) {
        String mem = bank(t, bank);
        if (mem == null) return null;
        StringBuilder sb = new StringBuilder(mem);
        while (sb.length() < (wordAddr + words) * 4) sb.append('0');
        return sb.substring(wordAddr * 4, (wordAddr + words) * 4);
    }

    /** Writes hex words into the EPC (from word 2) or user bank; TID and reserved are not written. */
    public static boolean write(Tag t, int bank, int wordAddr, String hex) {
        if (bank == 1 && wordAddr >= 2) {
            t.epc = overwrite(t.epc, (wordAddr - 2) * 4, hex);
            return true;
        }
        if (bank == 3) {
            t.user = overwrite(t.user, wordAddr * 4, hex);
            return true;
        }
        return false;
    }

    private static String overwrite(String mem, int at, String hex) {
        StringBuilder sb = new StringBuilder(mem);
        while (sb.length() < at + hex.length()) sb.append('0');
        sb.replace(at, at + hex.length(), hex.toUpperCase(Locale.ROOT));
        return sb.toString();
    }

    /** CRC-16 of EPC Gen2 (polynomial 0x1021, preset 0xFFFF, complemented). */
    private static int crc16(String hex) {
        int crc = 0xFFFF;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return ~crc & 0xFFFF;
    }

    /**
     * A reader's tag buffer while inventory runs: every {@code roundMs} each tag in the field is
     * read once more.
     */
    public static final class Inventory {
        private final ArrayDeque<Tag> buffer = new ArrayDeque<>();
        private final long roundMs;
        private long lastRound;
        private boolean running;

        public Inventory(long roundMs) {
            this.roundMs = roundMs;
        }

        public synchronized void start() {
            buffer.clear();
            lastRound = 0;
            running = true;
        }

        public synchronized void stop() {
            running = false;
            buffer.clear();
        }

        public synchronized boolean isRunning() {
            return running;
        }

        /** The next buffered read, or null when the buffer is empty. */
        public synchronized Tag poll() {
            long now = System.currentTimeMillis();
            if (running && buffer.isEmpty() && now - lastRound >= roundMs) {
                lastRound = now;
                buffer.addAll(load());
            }
            return buffer.poll();
        }
    }
}
