package util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Packets of an RM module firmware upgrade: the RM command that puts the module into its YMODEM
 * receiver, then YMODEM blocks (header, block number, its complement, data, CRC-16).
 */
public final class UpgradeState {
    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte CPMEOF = 0x1A;

    /**
     * RM frame BD 00 12 00 with its XOR byte: command 0x12, whose reply carries the upgrade
     * status. The module then asks for the file with 'C'.
     */
    public static final byte[] INITIAL_PACKET = {(byte) 0xBD, 0x00, 0x12, 0x00, (byte) 0xAF};

    private UpgradeState() {
    }

    public static void log(String message) {
        Log.d("YMODEM", message);
    }

    /**
     * Block 0 of 128 bytes: the file name, a NUL, the size in decimal, zero padding.
     */
    public static byte[] buildFileNamePacket(int fileSize, String fileName) throws IOException {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(fileName.getBytes(StandardCharsets.US_ASCII));
        block.write(0);
        block.write(String.valueOf(fileSize).getBytes(StandardCharsets.US_ASCII));
        byte[] data = new byte[128];
        System.arraycopy(block.toByteArray(), 0, data, 0, Math.min(block.size(), data.length));
        return buildPacket(SOH, (byte) 0, data);
    }

    /**
     * A 1024-byte block holding the first len bytes of data; a shorter last block is filled with
     * 0x1A.
     */
    public static byte[] buildDataPacket(byte[] data, int len, byte sequence) throws IOException {
        byte[] block = new byte[1024];
        System.arraycopy(data, 0, block, 0, len);
        for (int i = len; i < block.length; i++) {
            block[i] = CPMEOF;
        }
        return buildPacket(STX, sequence, block);
    }

    private static byte[] buildPacket(byte header, byte sequence, byte[] data) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream(data.length + 5);
        packet.write(header);
        packet.write(sequence);
        packet.write(~sequence);
        packet.write(data);
        int crc = crc16(data);
        packet.write(crc >> 8);
        packet.write(crc);
        return packet.toByteArray();
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, start 0.
     */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
