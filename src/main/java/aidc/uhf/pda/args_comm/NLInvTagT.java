/*
 * Decodes one raw inventory report into a tag record. parser walks a fixed-width byte layout with
 * a running offset, filling the EPC block, the CRC, XPC and TID blocks that are flagged as valid,
 * and then a variable number of transaction replies. The constructor pre-allocates every nested
 * part, so parser only overwrites fields, and callers never find a null part. A block whose valid
 * flag is false keeps its zero defaults. The inner classes are non-static, so each part belongs to
 * one NLInvTagT instance.
 */
package aidc.uhf.pda.args_comm;

public class NLInvTagT {

    /**
     * The EPC width follows MAX_READ_BYTES (64) and sets both the EPC field and each reply's data
     * field in the parsed layout.
     */
    public static final int MAX_TAG_EPC_LEN = NLArgUrmDefines.MAX_READ_BYTES;
    public static final int MAX_TAG_TID_LEN = 12;
    public static final int MAX_TAG_PC_LEN = 2;
    public static final int MAX_TAG_XPC_LEN = 4;


    public NLInvTagEpcT mEpcInfo;
    public NLInvTagCrcT mCrcInfo;
    public NLInvTagXpcT mXpcInfo;
    public NLInvTagTidT mTidInfo;
    /**
     * Ten reply slots are allocated up front, and parser fills only the first mCntReply of them.
     */
    public NLInvTagTransReplyT[] mTransReply = new NLInvTagTransReplyT[10];

    public byte mReadCnt = 0;
    public boolean mCrcValid = false;
    public boolean mXpcValid = false;
    public boolean mTidValid = false;
    public byte mCntReply = 0;

    public NLInvTagT() {
        mEpcInfo = new NLInvTagEpcT();
        mCrcInfo = new NLInvTagCrcT();
        mXpcInfo = new NLInvTagXpcT();
        mTidInfo = new NLInvTagTidT();
        for (int i = 0; i < 10; i++) {
            mTransReply[i] = new NLInvTagTransReplyT();
        }
    }

    public class NLInvTagEpcT {
        public byte[] pc = new byte[MAX_TAG_PC_LEN];
        public byte[] epc = new byte[MAX_TAG_EPC_LEN];
        public byte epcLength = 0;
        public byte q = 0;
        public int timestamp = 0;
        public int freq = 0;
        public byte antenna = 0;
        public byte target;
        public short rssi;
        public short rfPhaseBegin = 0;
        public short rfPhaseEnd = 0;
    }

    public class NLInvTagCrcT {
        public short storedCrc = 0;
    }

    public class NLInvTagXpcT {
        public short xpcW1 = 0, xpcW2 = 0;
    }

    public class NLInvTagTidT {
        public byte[] tid = new byte[MAX_TAG_TID_LEN];
        public byte tidLength = 0;
    }

    public class NLInvTagTransReplyT {
        public byte orderEnabled;
        public byte reply;
        public byte errorCode;
        public byte transactionStatus;
        public short rssi = 0;
        public short rfPhaseBegin = 0;
        public short rfPhaseEnd = 0;
        public byte[] data = new byte[MAX_TAG_EPC_LEN];
        public byte len = 0;
    }


    /**
     * Parses a raw inventory report; the CRC, XPC and TID fields always
     * occupy their slots, whether they are valid or not.
     */
    public static NLInvTagT parser(byte[] data) {
        NLInvTagT tagT = new NLInvTagT();
        // The fixed part spans 107 bytes: 21 header bytes, 64 EPC bytes, three flags, 2 CRC bytes,
        // 4 XPC bytes and 1+12 TID bytes. A shorter array makes an index or System.arraycopy
        // throw.
        int pos = 0;

        tagT.mReadCnt = data[pos++];
        // A read count of 0 becomes 1. Other values are kept as sent, including bytes above 0x7F,
        // which are negative.
        if (tagT.mReadCnt == 0)
            tagT.mReadCnt = 1;
        tagT.mEpcInfo.timestamp = NLApisModule.bytes4IntLE(data, pos);
        pos += 4;
        tagT.mEpcInfo.freq = NLApisModule.bytes4IntLE(data, pos);
        pos += 4;
        tagT.mEpcInfo.antenna = data[pos++];
        tagT.mEpcInfo.target = data[pos++];
        tagT.mEpcInfo.rssi = NLApisModule.bytes2ShortLE(data, pos);
        pos += 2;
        tagT.mEpcInfo.rfPhaseBegin = NLApisModule.bytes2ShortLE(data, pos);
        pos += 2;
        tagT.mEpcInfo.rfPhaseEnd = NLApisModule.bytes2ShortLE(data, pos);
        pos += 2;
        tagT.mEpcInfo.q = data[pos++];
        System.arraycopy(data, pos, tagT.mEpcInfo.pc, 0, 2);
        pos += 2;
        tagT.mEpcInfo.epcLength = data[pos++];
        // The whole 64-byte EPC field is copied whatever epcLength says, which keeps the flags at
        // the fixed offset 85.
        System.arraycopy(data, pos, tagT.mEpcInfo.epc, 0, MAX_TAG_EPC_LEN);
        pos += MAX_TAG_EPC_LEN;

        tagT.mCrcValid = data[pos++] != 0;
        tagT.mXpcValid = data[pos++] != 0;
        tagT.mTidValid = data[pos++] != 0;

        if (tagT.mCrcValid) {
            tagT.mCrcInfo.storedCrc = NLApisModule.bytes2ShortLE(data, pos);
        }
        pos += 2;

        if (tagT.mXpcValid) {
            tagT.mXpcInfo.xpcW1 = NLApisModule.bytes2ShortLE(data, pos);
            tagT.mXpcInfo.xpcW2 = NLApisModule.bytes2ShortLE(data, pos + 2);
        }
        pos += 4;
        if (tagT.mTidValid) {
            tagT.mTidInfo.tidLength = data[pos];
            System.arraycopy(data, pos + 1, tagT.mTidInfo.tid, 0, MAX_TAG_TID_LEN);
            // tidLength is capped at 12 after the copy, so it never claims more bytes than tid
            // holds. The copy itself always takes 12 bytes.
            if (tagT.mTidInfo.tidLength > MAX_TAG_TID_LEN) {
                tagT.mTidInfo.tidLength = MAX_TAG_TID_LEN;
            }
        }
        pos += 1 + MAX_TAG_TID_LEN;

        final int replySize = 11 + MAX_TAG_EPC_LEN;
        // The reply-count byte is optional and read unsigned. It is then capped at the 10 slots
        // and at the number of whole 75-byte replies left (11 fixed bytes plus 64 data bytes).
        // Example: a 258-byte array leaves 150 bytes after the count at offset 107, so at most 2
        // replies are parsed even if the count says 5; a 107-byte array gives 0.
        int cntReply = pos < data.length ? data[pos++] & 0xFF : 0;
        cntReply = Math.min(cntReply, tagT.mTransReply.length);
        cntReply = Math.min(cntReply, (data.length - pos) / replySize);
        tagT.mCntReply = (byte) cntReply;
        for (int i = 0; i < tagT.mCntReply; i++) {
            tagT.mTransReply[i].orderEnabled = data[pos++];
            tagT.mTransReply[i].reply = data[pos++];
            tagT.mTransReply[i].errorCode = data[pos++];
            tagT.mTransReply[i].transactionStatus = data[pos++];
            tagT.mTransReply[i].rssi = NLApisModule.bytes2ShortLE(data, pos);
            pos += 2;
            tagT.mTransReply[i].rfPhaseBegin = NLApisModule.bytes2ShortLE(data, pos);
            pos += 2;
            tagT.mTransReply[i].rfPhaseEnd = NLApisModule.bytes2ShortLE(data, pos);
            pos += 2;
            tagT.mTransReply[i].len = data[pos++];
            System.arraycopy(data, pos, tagT.mTransReply[i].data, 0, MAX_TAG_EPC_LEN);
            pos += MAX_TAG_EPC_LEN;
        }
        return tagT;
    }
}
