/*
 * An extended-command item preset to Gen2Read that defaults to zero words at word 0 of USER.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdReadT extends NLUfcExtCmdItem {
    public byte bank = NLArgUrmDefines.USER;
    public byte lenWord = 0;
    public int addrWord = 0;

    public NLUfcExtCmdReadT() {
        this.cmd = NLArgUrmDefines.Gen2Read;
    }
}
