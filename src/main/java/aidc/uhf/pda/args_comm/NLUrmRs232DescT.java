/*
 * Describes a serial link by device path and an int named baut.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmRs232DescT {
    public String devPath;
    public int baut;
}
