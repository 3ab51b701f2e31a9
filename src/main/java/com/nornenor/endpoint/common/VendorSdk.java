package com.nornenor.endpoint.common;

import g3.o_2;

/** Supported vendor SDKs. */
public enum VendorSdk {
    /**
     * Constant order fixes values() and ordinal, so reordering changes both.
     */
    IDATA_V1,
    IDATA_V2,
    NEWLAND;

    private static final t2.a_2 $ENTRIES = o_2.g(values());

    public static t2.a_2 getEntries() {
        return $ENTRIES;
    }
}
