/*
 * Builds NLUhfAbility profiles from raw int arrays and attaches names to them, producing the lists
 * that each NLUhfConfigAbility constant stores.
 */
package aidc.uhf.pda.args_comm.ability;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述说明：Builder
 * <p>
 */

public class NLUhfAbilityUtils {
    /**
     * Each array goes straight into its capability constructor in the order region, power, RF
     * mode, tactics; the name stays unset until createConfig assigns it.
     */
    public static NLUhfAbility createAbility(int[] regionabilitys, int[] poweras, int[] rfModeas, int[] tacticsas) {
        NLUhfAbility build = new NLUhfAbility();
        build.setRegion(new RegionAbility(regionabilitys));
        build.setPower(new PowerAbility(poweras));
        build.setRfMode(new RfModeAbility(rfModeas));
        build.setTactics(new TacticsAbility(tacticsas));
        return build;
    }

    /**
     * Power, RF mode and tactics stay null here, so readers of those getters must check for null.
     */
    public static NLUhfAbility createAbilityByRegion(int[] regionabilitys) {
        NLUhfAbility build = new NLUhfAbility();
        build.setRegion(new RegionAbility(regionabilitys));
        return build;
    }

    /**
     * Pairs names and abilities by index; null arrays or a length mismatch give null instead of a
     * partial list, and an empty name or null ability leaves a null entry at that index.
     */
    public static List<NLUhfAbility> createConfig(String[] configNames, NLUhfAbility[] abilities) {
        if (configNames == null || abilities == null) {
            return null;
        }

        if (configNames.length != abilities.length) {
            return null;
        }

        List<NLUhfAbility> list = new ArrayList<>();
        for (int i = 0; i < configNames.length; i++) {
            list.add(createConfigByKey(configNames[i], abilities[i]));
        }

        return list;
    }

    private static NLUhfAbility createConfigByKey(String configName, NLUhfAbility ability) {
        if (TextUtils.isEmpty(configName)) {
            return null;
        }

        if (ability == null) {
            return null;
        }

        // Names the passed object in place and returns that same instance.
        ability.setName(configName);
        return ability;
    }
}
