package com.elmeno.uhf.lib.adapters.upgrade;

/**
 * Stand-in for the vendor's native CRC helper of the Silion BLE module (its library no registry
 * serves), written in Java: the CRC of a module frame "FF len cmd data", taken over the bytes after
 * the FF header (CRC-16 polynomial 0x1021, register 0xFFFF, data bits shifted in high bit first),
 * as four uppercase hex digits. "FF032900BF00" gives "4B22".
 */
public class Native {

    public String getCrcStr(byte[] frame) {
        int crc = 0xFFFF;
        for (int i = 1; i < frame.length; i++) {
            for (int mask = 0x80; mask != 0; mask >>= 1) {
                boolean xor = (crc & 0x8000) != 0;
                crc = (crc << 1) & 0xFFFF;
                if ((frame[i] & mask) != 0) {
                    crc |= 1;
                }
                if (xor) {
                    crc ^= 0x1021;
                }
            }
        }
        return String.format("%04X", crc);
    }
}
