/*
 * Extended Gen2 Kill_2 command item, enabled by default, with cmd Gen2Kill_2 and a zeroed 2-byte
 * password.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdKill_2T extends NLUfcExtCmdItem {
    public byte[] password = new byte[2];

    public NLUfcExtCmdKill_2T() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.Gen2Kill_2;
        this.password[0] = 0;
        this.password[1] = 0;
    }
}
