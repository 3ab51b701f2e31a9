package aidc.uhf.pda.args_comm;

/**
 * Input and output levels, 1 for high, and whether an input change is reported.
 */
public class NLUrmExtGpioConfigT {
    public byte[] gpiLvl = new byte[NLArgUrmDefines.MAX_GPI_NUM];
    public byte[] gpoLvl = new byte[NLArgUrmDefines.MAX_GPO_NUM];
    public boolean enIntReport = false;
}
