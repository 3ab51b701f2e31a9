package aidc.uhf.pda.args_comm;

/**
 * An input level change: which input (0 or 1) and its new level.
 */
public class NLUrmExtGpiEventT {
    public byte gpi_idx;
    public byte gpi_lvl;

    /** A raw GPI report is the input index byte, then the level byte. */
    public static NLUrmExtGpiEventT parser(byte[] data) {
        NLUrmExtGpiEventT event = new NLUrmExtGpiEventT();
        event.gpi_idx = data[0];
        event.gpi_lvl = data[1];
        return event;
    }
}
