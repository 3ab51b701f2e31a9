/*
 * Keeps the given array of region codes by reference, without copying it.
 */
package aidc.uhf.pda.args_comm.ability;

public class RegionAbility {
    private final int[] regions;

    public RegionAbility(int[] regions) {
        this.regions = regions;
    }
}
