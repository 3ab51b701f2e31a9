/*
 * Extended block-write command item, enabled by default, with cmd Gen2BlockWrite, bank USER,
 * addrWord 0 and wordCount 0. Its 64-byte data buffer matches MAX_BLOCKWRITE_BYTES.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdBlockWriteT extends NLUfcExtCmdItem {
    public byte[] data = new byte[64];
    public byte bank = 0;
    public byte wordCount = 0;
    public int addrWord = 0;

    public NLUfcExtCmdBlockWriteT() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.Gen2BlockWrite;
        this.bank = NLArgUrmDefines.USER;
        this.wordCount = 0;
        this.addrWord = 0;
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
        this.data[3] = 0;

    }
}
