package aidc.uhf.pda.args_comm;

/**
 * The limits of one tag operation: the antenna, the time allowed, and the filter that picks the
 * tag. Defaults to antenna 1, the default timeout and no filter.
 */
public class NLUfcTagOpCommonT {
    public byte ant = 1;
    public int maxOpTimeoutMs = NLArgUrmDefines.DEFAULT_TAGOP_TIMEOUT_MS;
    public boolean enableFilter = false;
    public byte memoryBank = NLArgUrmDefines.EPC;
    public byte addrBits = 0;
    public byte lenBits = 0;
    public byte[] data = new byte[NLArgUrmDefines.MAX_SELECT_BYTES];
}
