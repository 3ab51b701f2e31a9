/*
 * Three vendor SDK choices, also exposed as a Kotlin EnumEntries list that is built once from
 * values() and shared by getEntries.
 */
package com.nornenor.endpoint.common;

import kotlin.enums.EnumEntriesKt;

/** Supported vendor SDKs. */
public enum VendorSdk {
    IDATA_V1,
    IDATA_V2,
    NEWLAND;

    private static final kotlin.enums.EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
