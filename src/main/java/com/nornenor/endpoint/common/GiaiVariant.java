/*
 * Two GIAI encoding variants, also exposed as a Kotlin EnumEntries list that is built once from
 * values() and shared by getEntries.
 */
package com.nornenor.endpoint.common;

import kotlin.enums.EnumEntriesKt;

/** GIAI encoding variants. */
public enum GiaiVariant {
    GIAI_96,
    GIAI_202;

    private static final kotlin.enums.EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
