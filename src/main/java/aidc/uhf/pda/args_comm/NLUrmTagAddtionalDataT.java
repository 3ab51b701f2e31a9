package aidc.uhf.pda.args_comm;

/**
 * Which extra data each tag report carries.
 */
public class NLUrmTagAddtionalDataT {
    public boolean enRssi;
    public boolean enAntfreq;
}
