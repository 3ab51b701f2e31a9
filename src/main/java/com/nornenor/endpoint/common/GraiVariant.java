package com.nornenor.endpoint.common;

import g3.o_2;

/** GRAI encoding variants. */
public enum GraiVariant {
    /**
     * Constant order fixes values() and ordinal, so reordering changes both.
     */
    GRAI_96,
    GRAI_170;

    private static final t2.a_2 $ENTRIES = o_2.g(values());

    public static t2.a_2 getEntries() {
        return $ENTRIES;
    }
}
