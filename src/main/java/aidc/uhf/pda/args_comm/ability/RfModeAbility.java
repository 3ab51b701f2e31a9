/*
 * Keeps the given array of RF mode values by reference, without copying it.
 */
package aidc.uhf.pda.args_comm.ability;

public class RfModeAbility {
    private final int[] rfModes;

    public RfModeAbility(int[] rfModes) {
        this.rfModes = rfModes;
    }
}
