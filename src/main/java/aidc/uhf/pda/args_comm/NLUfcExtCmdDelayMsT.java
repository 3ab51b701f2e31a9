/*
 * Extended delay item with cmd EXT_CMDS_DELAY and a default duration of 200.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdDelayMsT extends NLUfcExtCmdItem {
    public short duration;

    public NLUfcExtCmdDelayMsT() {
        this.enabled = true;
        this.cmd = NLArgUrmDefines.EXT_CMDS_DELAY;
        this.duration = 200;
    }
}
