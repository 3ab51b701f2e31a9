package aidc.uhf.pda.args_comm;

/**
 * One command of an extended command list; cmd is one of the Gen2* codes of NLArgUrmDefines.
 */
public class NLUfcExtCmdItem {
    public boolean enabled = false;
    public byte cmd;
}
