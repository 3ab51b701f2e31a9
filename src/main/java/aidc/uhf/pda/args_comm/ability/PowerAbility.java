/*
 * Keeps the given array of power values by reference, without copying it.
 */
package aidc.uhf.pda.args_comm.ability;

public class PowerAbility {
    private final int[] powers;

    public PowerAbility(int[] powers) {
        this.powers = powers;
    }
}
