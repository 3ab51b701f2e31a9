package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class encapsulating pieces of information of a RFID tag.
 * <br><br>
 * EPC data is {@link #EpcId}.<br>
 * EPC-length is {@link #Epclen}.<br>
 * EPC's CRC data is {@link #CRC}.<br>
 * EPC's PC data is {@link #PC}.<br>
 */
public class TagInfo implements android.os.Parcelable {
    public static final int MAXEMBDATALEN = 128;
    public static final int MAXEPCBYTESCNT = 62;
    private static final String TAG ="TagInfo";

    /**
     * Tag antenna ID
     */
    public byte AntennaID;
    /**
     * Frequency at which this tag was received, expressed in units of 10kHz.<br>
     * For example, a field value of 92456 corresponds to 924.56 MHz.
     */
    public int Frequency;
    /**
     * Time at which this tag was received, expressed in units of milliseconds.
     */
    public int TimeStamp;
    /**
     * Legnth of tag embedded data
     */
    public short EmbededDatalen;
    /**
     *Tag embedded data
     */
    public byte [] EmbededData = new byte[MAXEMBDATALEN];
    /**
     * Tag reserved data
     */
    public byte [] Res = new byte[2];
    /**
     * Length of tag's EPC(Bytes).<br>
     * Gen2 tag EPC.<br>
     */
    public short Epclen;
    public byte [] EpcId = new byte[MAXEPCBYTESCNT];
    /**
     * PC of tag's EPC (Gen2 tag).<br>
     * See EPC Tag Data Standard. for PC.
     */
    public byte [] PC = new byte[2];
    /**
     * CRC of tag's EPC area (Gen2 tag).<br>
     * See EPC Tag Data Standard. for CRC.
     */
    public byte [] CRC = new byte[2];
    /**
     *RF phase angle.
     */
    public int Phase;
    /**
     * Protocol of the tag.
     */
    public SL_TagProtocol protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
    /**
     * Number of times the tag has been read during the current operation
     */
    public int ReadCnt;
    /**
     * Relative RSSI of tag in db
     */
    public int RSSI;

    public TagInfo(byte AntennaID,
                   int Frequency,
                   int TimeStamp,
                   short EmbededDatalen,
                   byte [] EmbededData,
                   byte [] Res,
                   short Epclen,
                   byte [] PC,
                   byte [] CRC,
                   byte [] EpcId,
                   int Phase,
                   SL_TagProtocol protocol,
                   int ReadCnt,
                   int RSSI)
    {
        this.AntennaID = AntennaID;
        this.Frequency = Frequency;
        this.TimeStamp = TimeStamp;
        this.EmbededDatalen = EmbededDatalen;
        this.EmbededData = EmbededData;
        this.Res = Res;
        this.Epclen = Epclen;
        this.EpcId = EpcId;
        this.PC = PC;
        this.CRC = CRC;
        this.Phase = Phase;
        this.protocol = protocol;
        this.ReadCnt = ReadCnt;
        this.RSSI = RSSI;
    }

    public TagInfo(Parcel in) {
        readFromParcel(in);
    }

    public static TagInfo parse(Parcelable p) {
        // Types other than these two give null.
        if (p instanceof TagInfo)
            return (TagInfo) p;
        else if (UHFConstants.isNewlandPDA()) {
            if (p instanceof com.elmeno.android.uhf.TagInfo) {
                com.elmeno.android.uhf.TagInfo t = (com.elmeno.android.uhf.TagInfo) p;
                SL_TagProtocol protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
                if (t.protocol != null) {
                    // The protocol is mapped by its numeric code, so codes with no match here
                    // become SL_TAG_PROTOCOL_NONE.
                    protocol = SL_TagProtocol.valueOf(t.protocol.value());
                }
                // The arrays are shared with the source tag, not copied.
                TagInfo tag = new TagInfo(t.AntennaID,
                        t.Frequency,
                        t.TimeStamp,
                        t.EmbededDatalen,
                        t.EmbededData,
                        t.Res,
                        t.Epclen,
                        t.PC,
                        t.CRC,
                        t.EpcId,
                        t.Phase,
                        protocol,
                        t.ReadCnt,
                        t.RSSI);
                return tag;
            }
        }
        return null;
    }

    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>()
    {
        @Override
        public TagInfo createFromParcel(Parcel in)
        {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size)
        {
            return new TagInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order must mirror writeToParcel exactly, since Parcel holds no field names.
     */
    public void readFromParcel(android.os.Parcel in)
    {
        AntennaID = in.readByte();
        Frequency = in.readInt();
        TimeStamp = in.readInt();
        EmbededDatalen = (short) in.readInt();
        // A length of zero or less reads no bytes and keeps the existing array: the 128-byte
        // default when called from the Parcel constructor.
        if (EmbededDatalen > 0) {
            EmbededData = new byte[EmbededDatalen];
            // readByteArray needs the incoming array length to equal EmbededDatalen, so writers
            // must keep EmbededData exactly that long.
            in.readByteArray(EmbededData);
        }
        int resLen = in.readInt();
        if (resLen > 0){
            Res = new byte[resLen];
            in.readByteArray(Res);
        }

        // This follows the same rule as EmbededData: EpcId must hold exactly Epclen bytes when
        // written.
        Epclen = (short)in.readInt();
        if (Epclen > 0)
        {
            EpcId = new byte[Epclen];
            in.readByteArray(EpcId);
        }

        int pcLen = in.readInt();
        if (pcLen > 0)
        {
            PC = new byte[pcLen];
            in.readByteArray(PC);
        }

        int crcLen = in.readInt();
        if (crcLen > 0)
        {
            CRC = new byte[crcLen];
            in.readByteArray(CRC);
        }

        Phase = in.readInt();
        // Unknown codes read back as SL_TAG_PROTOCOL_NONE rather than failing.
        protocol = SL_TagProtocol.valueOf(in.readInt());
        ReadCnt = in.readInt();
        RSSI = in.readInt();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        dest.writeByte(AntennaID);
        dest.writeInt(Frequency);
        dest.writeInt(TimeStamp);
        // The length is sent as an int but read back into a short, so values above 32767 wrap.
        dest.writeInt(EmbededDatalen);
        // The whole array is written. Its length must equal EmbededDatalen for the reader to
        // accept it.
        if (EmbededDatalen > 0)
            dest.writeByteArray(EmbededData);
        // A null Res, PC or CRC is sent as length 0 and no bytes follow.
        int resLen = (Res == null) ? 0 : Res.length;
        dest.writeInt(resLen);
        if (resLen > 0)
            dest.writeByteArray(Res);
        dest.writeInt((int)Epclen);
        if (Epclen > 0)
            dest.writeByteArray(EpcId);
        int pcLen = (PC == null) ? 0 : PC.length;
        dest.writeInt(pcLen);
        if (pcLen > 0)
            dest.writeByteArray(PC);
        int crcLen = (CRC == null) ? 0 : CRC.length;
        dest.writeInt(crcLen);
        if (crcLen > 0)
            dest.writeByteArray(CRC);
        dest.writeInt(Phase);
        // A null protocol is replaced on this object as well as in the parcel.
        if (protocol == null) {
            protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
        }
        dest.writeInt(protocol.value());
        dest.writeInt(ReadCnt);
        dest.writeInt(RSSI);
    }

    public enum SL_TagProtocol {
        /* We do not know the protocol; we have not seen a matching tag yet. */
        SL_TAG_PROTOCOL_NONE(0),
        /* ISO 18000-6B */
        SL_TAG_PROTOCOL_ISO180006B(0x03),
        /* gen2 tag protocol */
        SL_TAG_PROTOCOL_GEN2(0x05),
        /* ISO 18000-6B UCODE */
        SL_TAG_PROTOCOL_ISO180006B_UCODE(0x06),
        /* IPX-64 */
        SL_TAG_PROTOCOL_IPX64(0x07),
        /* IPX-256 */
        SL_TAG_PROTOCOL_IPX256(0x08);

        /**
         * This overloads the generated valueOf(String). Any int not listed maps to
         * SL_TAG_PROTOCOL_NONE instead of throwing.
         */
        public static SL_TagProtocol valueOf(int value) {
            switch (value) {
                case 0:
                    return SL_TAG_PROTOCOL_NONE;
                case 3:
                    return SL_TAG_PROTOCOL_ISO180006B;
                case 5:
                    return  SL_TAG_PROTOCOL_GEN2;
                case 6:
                    return  SL_TAG_PROTOCOL_ISO180006B_UCODE;
                case 7:
                    return SL_TAG_PROTOCOL_IPX64;
                case 8:
                    return SL_TAG_PROTOCOL_IPX256;
            }

            return SL_TAG_PROTOCOL_NONE;
        }
        int protocolValue;

        SL_TagProtocol(int i) {
            protocolValue=i;
        }
        public int value() {
            return protocolValue;
        }

    }
}
