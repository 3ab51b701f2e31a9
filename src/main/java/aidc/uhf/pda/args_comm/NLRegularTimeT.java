package aidc.uhf.pda.args_comm;

/**
 * Inventory timing, in ms: the nominal time, its extension, the regulatory limit and the time off
 * the same channel.
 */
public class NLRegularTimeT {
    public boolean mEnable;
    public int nominal;
    public int extended;
    public int regulatory;
    public int offSameChannel;

    public NLRegularTimeT(byte enable) {
        this.mEnable = enable != 0;
    }
}
