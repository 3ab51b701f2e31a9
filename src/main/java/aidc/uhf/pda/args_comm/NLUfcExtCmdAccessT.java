/*
 * Extended Gen2 Access command item, enabled by default, with cmd Gen2Access, a zeroed 2-byte
 * password and xsb 0.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdAccessT extends NLUfcExtCmdItem {
    public byte[] password = new byte[2];
    public byte xsb = 0;

    public NLUfcExtCmdAccessT() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.Gen2Access;
        this.xsb = 0;
        this.password[0] = 0;
        this.password[1] = 0;
    }
}
