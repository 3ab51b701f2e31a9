/*
 * Extended write command item, enabled by default, with cmd Gen2Write, bank USER, addrWord 0 and
 * two zeroed data bytes.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdWriteT extends NLUfcExtCmdItem {
    public byte[] data = new byte[2];
    public byte bank = 0;
    public int addrWord = 0;

    public NLUfcExtCmdWriteT() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.Gen2Write;
        this.bank = NLArgUrmDefines.USER;
        this.addrWord = 0;
        this.data[0] = 0;
        this.data[1] = 0;
    }
}
