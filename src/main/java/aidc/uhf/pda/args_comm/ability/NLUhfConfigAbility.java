/*
 * Static table of UHF module models, each enum constant pairing a display name with a one-entry
 * list of NLUhfAbility built at class load through createConfig and createAbility.
 * getAbilityByName walks the constants in declaration order, picks the first whose name is a
 * substring of the query, then chooses an entry from its list by exact name or, failing that, by
 * string ordering. The constants and their ability objects are process-wide singletons, so the
 * public setters here and on a returned NLUhfAbility change what every later lookup sees.
 */
package aidc.uhf.pda.args_comm.ability;

import aidc.uhf.pda.args_comm.pub_utils.LogSdk;

import android.text.TextUtils;

import java.util.List;

import static aidc.uhf.pda.args_comm.ability.NLUhfAbilityUtils.createAbility;
import static aidc.uhf.pda.args_comm.ability.NLUhfAbilityUtils.createConfig;

/**
 * 描述说明：配置模块和超高频模块定制化的过程
 * <p>
 */

public enum NLUhfConfigAbility {
    /**
     * The only profile whose region list carries 25 besides 0, 7, 10 and 255; its power and
     * RF-mode lists match URM520.
     */
    URM500("URM500",
            createConfig(
                    new String[]{
                            "URM500",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 25, 255,
                                    },
                                    new int[]{
                                            33, 32, 31, 30, 29,
                                            28, 27, 26, 25, 24,
                                            23, 22, 21, 20, 19,
                                            18, 17, 16, 15, 14,
                                            13, 12, 11, 10, 9,
                                            8, 7, 6, 5,
                                    },
                                    new int[]{
                                            103, 302, 120, 323, 345,
                                            344, 223, 222, 241, 244,
                                            285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),

    /**
     * Region, power, RF-mode and tactics arrays are identical to those of URF520 and URF520-2S.
     */
    URM520("URM520",
            createConfig(
                    new String[]{
                            "URM520",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            33, 32, 31, 30, 29,
                                            28, 27, 26, 25, 24,
                                            23, 22, 21, 20, 19,
                                            18, 17, 16, 15, 14,
                                            13, 12, 11, 10, 9,
                                            8, 7, 6, 5,
                                    },
                                    new int[]{
                                            103, 302, 120, 323, 345,
                                            344, 223, 222, 241, 244,
                                            285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),
    /**
     * Keeps the 33-to-5 power list but takes only the last five values of the longer RF-mode list.
     */
    URM320("URM320",
            createConfig(
                    new String[]{
                            "URM320",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            33, 32, 31, 30, 29,
                                            28, 27, 26, 25, 24,
                                            23, 22, 21, 20, 19,
                                            18, 17, 16, 15, 14,
                                            13, 12, 11, 10, 9,
                                            8, 7, 6, 5,
                                    },
                                    new int[]{
                                            223, 222, 241, 244,
                                            285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),
    /**
     * Power list starts at 30 instead of 33 (26 values, 30 down to 5) and RF modes use the
     * five-value list; URF100 and URF120 share exactly these arrays.
     */
    URM300V2(
            "URM300V2",
            createConfig(
                    new String[]{
                            "URM300V2",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            30, 29, 28, 27, 26,
                                            25, 24, 23, 22, 21,
                                            20, 19, 18, 17, 16,
                                            15, 14, 13, 12, 11,
                                            10, 9, 8, 7, 6,
                                            5,
                                    },
                                    new int[]{
                                            223, 222, 241, 244, 285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),
    
    /**
     * Declared before URF520_2S, so a query "URF520-2S" contains "URF520" and stops at this
     * constant first; see the trace in getAbilityByName.
     */
    URF520("URF520",
            createConfig(
                    new String[]{
                            "URF520",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            33, 32, 31, 30, 29,
                                            28, 27, 26, 25, 24,
                                            23, 22, 21, 20, 19,
                                            18, 17, 16, 15, 14,
                                            13, 12, 11, 10, 9,
                                            8, 7, 6, 5,
                                    },
                                    new int[]{
                                            103, 302, 120, 323, 345,
                                            344, 223, 222, 241, 244,
                                            285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),

    /**
     * The display name uses a hyphen, so getName returns "URF520-2S", not the constant identifier.
     */
    URF520_2S("URF520-2S",
            createConfig(
                    new String[]{
                            "URF520-2S",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            33, 32, 31, 30, 29,
                                            28, 27, 26, 25, 24,
                                            23, 22, 21, 20, 19,
                                            18, 17, 16, 15, 14,
                                            13, 12, 11, 10, 9,
                                            8, 7, 6, 5,
                                    },
                                    new int[]{
                                            103, 302, 120, 323, 345,
                                            344, 223, 222, 241, 244,
                                            285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),
    URF100("URF100",
            createConfig(
                    new String[]{
                            "URF100",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            30, 29, 28, 27, 26,
                                            25, 24, 23, 22, 21,
                                            20, 19, 18, 17, 16,
                                            15, 14, 13, 12, 11,
                                            10, 9, 8, 7, 6,
                                            5,
                                    },
                                    new int[]{
                                            223, 222, 241, 244, 285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),



    URF120("URF120",
            createConfig(
                    new String[]{
                            "URF120",
                    },
                    new NLUhfAbility[]{
                            createAbility(
                                    new int[]{
                                            0, 7, 10, 255,
                                    },
                                    new int[]{
                                            30, 29, 28, 27, 26,
                                            25, 24, 23, 22, 21,
                                            20, 19, 18, 17, 16,
                                            15, 14, 13, 12, 11,
                                            10, 9, 8, 7, 6,
                                            5,
                                    },
                                    new int[]{
                                            223, 222, 241, 244, 285,
                                    },
                                    new int[]{
                                            0, 1,
                                    }),
                    })),


    /**
     * The semicolon ends the constant list; a new model goes above it, and its position decides
     * precedence when one model name is a substring of another.
     */
    ;

    /**
     * Display name tested with contains against the query; for URF520_2S it differs from name().
     */
    private String name;
    /**
     * Candidate profiles for this model; createConfig can yield null for mismatched arrays, or a
     * list holding null entries.
     */
    private List<NLUhfAbility> ability;

    NLUhfConfigAbility(String name, List<NLUhfAbility> ability) {
        this.name = name;
        this.ability = ability;
    }

    /**
     * Maps a device name to a profile; returns null for a null or empty name and when no
     * constant's name is contained in it.
     */
    public static NLUhfAbility getAbilityByName(String name) {
        // Logs every query, including null or empty ones, before validation.
        LogSdk.d("NLS-SDK", "getAbilityByName:" + name);
        NLUhfAbility result = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // values() follows declaration order, so earlier constants win when several names are
        // substrings of the query.
        for (NLUhfConfigAbility value : values()) {
            if (name.contains(value.getName())) {
                //先直接匹配，如果匹配不到，就用小于等于算法去匹配合适的。
                List<NLUhfAbility> ability = value.getAbility();

                // A null list ends the whole scan, not just this constant, so null is returned
                // even if a later constant would match.
                if (ability == null) {
                    break;
                }

                int size = ability.size();

                //先直接匹配
                for (int i = 0; i < size; i++) {
                    // Exact equality with the stored config name wins outright; query "URM320"
                    // equals its sole entry's name.
                    NLUhfAbility nlUhfAbility = ability.get(i);
                    if (name.equals(nlUhfAbility.getName())) {
                        result = nlUhfAbility;
                        break;
                    }
                }

                // Fallback starts from the first entry, then moves forward while the entry's name
                // sorts strictly before the query, stopping at the first that does not; on an
                // ascending list this picks the greatest name below the query. Trace: "URF520-2S"
                // reaches URF520, equals fails, and "URF520-2S".compareTo("URF520") is positive
                // because the shorter string is its prefix, so the URF520 entry is returned. An
                // empty list throws at get(0).
                if (result == null) {
                    //取第1个，作为缺省匹配
                    result = ability.get(0);
                    //用小于等于算法去匹配
                    for (int i = 0; i < size; i++) {
                        NLUhfAbility nlUhfAbility = ability.get(i);
                        // compareTo is case-sensitive lexicographic order; a query sorting at or
                        // before the first entry keeps the default taken from get(0).
                        if (name.compareTo(nlUhfAbility.getName()) > 0) {
                            result = nlUhfAbility;
                        } else {
                            break;
                        }
                    }
                }
            }

            // Once a constant has matched, result comes from its list, so the scan ends at the
            // first substring match; non-matching constants leave it null and the loop continues.
            if (result != null) {
                break;
            }
        }

        return result;
    }

    private static final String TAG = "NLS-SDK";

    public List<NLUhfAbility> getAbility() {
        return ability;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces the list on the shared enum constant, affecting every later getAbilityByName call
     * in the process.
     */
    public void setAbility(List<NLUhfAbility> ability) {
        this.ability = ability;
    }

    /**
     * Changing the name changes which queries match this constant in getAbilityByName.
     */
    public void setName(String name) {
        this.name = name;
    }
}
