package com.elmeno.android.uhf;

/**
 * Stand-in for the Newland PDA framework's tag record (part of the device's UHF manager, which no
 * registry serves): the public fields and constructor that com.elmeno.uhf.lib copies from.
 */
public class TagInfo {
    public byte AntennaID;
    public int Frequency;
    public int TimeStamp;
    public short EmbededDatalen;
    public byte[] EmbededData;
    public byte[] Res;
    public short Epclen;
    public byte[] PC;
    public byte[] CRC;
    public byte[] EpcId;
    public int Phase;
    public SL_TagProtocol protocol;
    public int ReadCnt;
    public int RSSI;

    public TagInfo(byte AntennaID, int Frequency, int TimeStamp, short EmbededDatalen, byte[] EmbededData,
                   byte[] Res, short Epclen, byte[] PC, byte[] CRC, byte[] EpcId, int Phase,
                   SL_TagProtocol protocol, int ReadCnt, int RSSI) {
        this.AntennaID = AntennaID;
        this.Frequency = Frequency;
        this.TimeStamp = TimeStamp;
        this.EmbededDatalen = EmbededDatalen;
        this.EmbededData = EmbededData;
        this.Res = Res;
        this.Epclen = Epclen;
        this.PC = PC;
        this.CRC = CRC;
        this.EpcId = EpcId;
        this.Phase = Phase;
        this.protocol = protocol;
        this.ReadCnt = ReadCnt;
        this.RSSI = RSSI;
    }

    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0),
        SL_TAG_PROTOCOL_ISO180006B(0x03),
        SL_TAG_PROTOCOL_GEN2(0x05),
        SL_TAG_PROTOCOL_ISO180006B_UCODE(0x06),
        SL_TAG_PROTOCOL_IPX64(0x07),
        SL_TAG_PROTOCOL_IPX256(0x08);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static SL_TagProtocol valueOf(int value) {
            for (SL_TagProtocol p : values()) {
                if (p.value == value) {
                    return p;
                }
            }
            return SL_TAG_PROTOCOL_NONE;
        }
    }
}
