package com.elmeno.android.uhf;

/**
 * Stand-in for the Newland PDA framework's reader codes (part of the device's UHF manager, which
 * no registry serves). Callers only read {@link READER_STATE#value()}, the reader's wire code.
 */
public class UHFReader {

    public enum READER_STATE {
        OK_ERR(0x00),
        CMD_FAILED_ERR(0x03),
        CMD_NO_TAG_ERR(0x04),
        INVALID_PARA(0x07);

        private final int value;

        READER_STATE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
