/*
 * Extended Gen2 Kill_1 command item, enabled by default, with cmd Gen2Kill_1 and a zeroed 2-byte
 * password.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdKill_1T extends NLUfcExtCmdItem {
    public byte[] password = new byte[2];

    public NLUfcExtCmdKill_1T() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.Gen2Kill_1;
        this.password[0] = 0;
        this.password[1] = 0;
    }


}
