/*
 * Keeps the given array of tactic values by reference, without copying it.
 */
package aidc.uhf.pda.args_comm.ability;

public class TacticsAbility {
    private final int[] tactics;

    public TacticsAbility(int[] tactics) {
        this.tactics = tactics;
    }
}
