/*
 * Arguments for a tag lock: common limits from NLUfcTagOpCommonT, plus lock arguments that default
 * to a zeroed 4-byte access password, lockMode UNLOCK and memoryBank LM_EPC. LM_EPC uses the LM_*
 * numbering (2) rather than the bank codes.
 */
package aidc.uhf.pda.args_comm;

public class NLUrfTagLockT {
    public  NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();

    public NLUrfTagLockArgT lockArgs = new NLUrfTagLockArgT();

    public class NLUrfTagLockArgT {
        public byte[] accessPwd;
        public byte lockMode;
        public byte memoryBank;

        public NLUrfTagLockArgT() {
            this.accessPwd = new byte[4];
            this.accessPwd[0] = 0;
            this.accessPwd[1] = 0;
            this.accessPwd[2] = 0;
            this.accessPwd[3] = 0;
            this.lockMode = NLArgUrmDefines.UNLOCK;
            this.memoryBank = NLArgUrmDefines.LM_EPC;
        }
    }
}
