package aidc.uhf.pda.args_comm;

/**
 * The commands run on each inventoried tag; the first count are used.
 */
public class NLUfcExtCmdsT {
    public byte count = 0;
    public NLUfcExtCmdItem[] transactions = new NLUfcExtCmdItem[NLArgUrmDefines.MAX_EXT_INSTRUCTION];
}
