package aidc.uhf.pda.args_comm;

/**
 * Filled and read by the native library only.
 */
public class NLUfcAntLoopOrderT {
}
