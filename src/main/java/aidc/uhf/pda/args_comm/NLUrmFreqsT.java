/*
 * Frequency plan that starts with REG_ID_FCC, HOP_PYRAMID hopping and all 50 DEF_FREQS_FCC
 * entries, which exactly fill the MAX_FREQS-sized freqs array. cntFreqs records how many entries
 * are in use.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmFreqsT {
    public byte regionId;
    public byte hopMode;
    public byte cntFreqs;
    public int[] freqs;
    public NLUrmFreqsT() {
        this.freqs = new int[NLArgUrmDefines.MAX_FREQS];
        this.regionId = NLArgUrmDefines.REG_ID_FCC;
        this.hopMode = NLArgUrmDefines.HOP_PYRAMID;
        System.arraycopy(NLArgUrmDefines.DEF_FREQS_FCC, 0, this.freqs, 0, NLArgUrmDefines.DEF_FREQS_FCC.length);
        this.cntFreqs = (byte) NLArgUrmDefines.DEF_FREQS_FCC.length;
    }
}
