package aidc.uhf.pda.args_comm;

/**
 * A VSWR sweep of one antenna: count frequencies, with their return-loss values and SWR.
 */
public class NLUrfSyncSwrRlT {
    public int antenna;
    public int count;
    public int[] freqs = new int[NLArgUrmDefines.MAX_FREQS];
    public int[] VL = new int[NLArgUrmDefines.MAX_FREQS];
    public double[] swr = new double[NLArgUrmDefines.MAX_FREQS];
}
