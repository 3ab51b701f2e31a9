package com.nornenor.endpoint.common;

import g3.o_2;

/** GIAI encoding variants. */
public enum GiaiVariant {
    /**
     * Constant order fixes values() and ordinal, so reordering changes both.
     */
    GIAI_96,
    GIAI_202;

    private static final t2.a_2 $ENTRIES = o_2.g(values());

    public static t2.a_2 getEntries() {
        return $ENTRIES;
    }
}
