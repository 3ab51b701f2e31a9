package aidc.uhf.pda.args_comm;

/**
 * A tag read: the native call fills readback and readbackLen.
 */
public class NLUrfTagReadT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUfcExtReadT readArgs = new NLUfcExtReadT();
    public byte[] readback = new byte[NLArgUrmDefines.MAX_READ_BYTES];
    public int readbackLen = 0;
}
