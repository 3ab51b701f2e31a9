package aidc.uhf.pda.args_comm;

/**
 * Which tags an inventory reports: lenBits bits of data at bit addrBits of memoryBank, or all
 * tags but those when bInverse.
 */
public class NLUfcFilterT {
    public boolean enable = false;
    public byte memoryBank = NLArgUrmDefines.EPC;
    public byte addrBits = 0;
    public byte lenBits = 0;
    public byte[] data = new byte[NLArgUrmDefines.MAX_SELECT_BYTES];
    public boolean bInverse = false;
}
