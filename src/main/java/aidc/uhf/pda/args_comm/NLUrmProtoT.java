package aidc.uhf.pda.args_comm;

/**
 * Gen2 inventory settings. Defaults to session S0, adaptive Q, target A only, FastID off.
 */
public class NLUrmProtoT {
    public byte session = NLArgUrmDefines.SESSION_S0;
    public boolean fixedQMode = false;
    public byte initialQ = 4;
    public short rfMode;
    public byte startTarget = NLArgUrmDefines.TARGET_A;
    public boolean dualTarget = false;
    public boolean fastIdEnable = false;
}
