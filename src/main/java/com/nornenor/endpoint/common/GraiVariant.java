/*
 * Two GRAI encoding variants, also exposed as a Kotlin EnumEntries list that is built once from
 * values() and shared by getEntries.
 */
package com.nornenor.endpoint.common;

import kotlin.enums.EnumEntriesKt;

/** GRAI encoding variants. */
public enum GraiVariant {
    GRAI_96,
    GRAI_170;

    private static final kotlin.enums.EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
