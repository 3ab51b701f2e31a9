/*
 * Pairs an int span in ms with a short temperature reading.
 */
package aidc.uhf.pda.args_comm;

public class NLUfcSummaryT {
    public int invSpanMs;
    public short temperature;
}
