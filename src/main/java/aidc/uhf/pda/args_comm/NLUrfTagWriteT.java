/*
 * Arguments for a tag write: common limits from NLUfcTagOpCommonT, plus write arguments that
 * default to a zeroed 4-byte access password, bank USER, word pointer 0 and a word count of 1. The
 * data buffer is sized by MAX_READ_BYTES (64 bytes) and starts all zero. The bank uses the bank
 * codes, not the LM_* numbering used by lock.
 */
package aidc.uhf.pda.args_comm;

public class NLUrfTagWriteT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUfcTagOpWriteArgT writeArgs = new NLUfcTagOpWriteArgT();

    public class NLUfcTagOpWriteArgT {
        public byte[] accessPwd;
        public byte[] data;
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;

        public NLUfcTagOpWriteArgT() {
            this.accessPwd = new byte[4];
            this.accessPwd[0] = 0;
            this.accessPwd[1] = 0;
            this.accessPwd[2] = 0;
            this.accessPwd[3] = 0;
            this.memoryBank = NLArgUrmDefines.USER;
            this.wordPointer = 0;
            this.wordCount = 1;
            this.data = new byte[NLArgUrmDefines.MAX_READ_BYTES];
            this.data[0] = 0;
            this.data[1] = 0;
        }
    }
}
