package com.nornenor.endpoint.common

import android.content.Context

/**
 * Per-category favourite feature, stored in shared preferences.
 * The SYSTEM category has no favourite.
 */
object TileFavourites {

    private const val PREFS_NAME = "tile_favourites"
    private const val PREF_PREFIX = "favourite_"

    /** Curated default favourite per category. Used when the user hasn't picked one. */
    val DEFAULTS: Map<UserRights.Category, UserRights.Feature> = mapOf(
        UserRights.Category.INVENTORY to UserRights.Feature.INV_STOCK_TAKE,
        UserRights.Category.SYNC      to UserRights.Feature.SYNC_FILES,
        UserRights.Category.UHF       to UserRights.Feature.UHF_FIND_TAG,
        UserRights.Category.PRINT     to UserRights.Feature.PRINT_PRINT,
        UserRights.Category.SPECIAL   to UserRights.Feature.SPECIAL_VARIANCE,
        // SYSTEM has no favourite
    )

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Returns the feature currently in the favourite slot for this category. */
    fun get(ctx: Context, category: UserRights.Category): UserRights.Feature? {
        if (category == UserRights.Category.SYSTEM) return null
        // Key is the prefix plus the enum name, e.g. "favourite_INVENTORY"; renaming a category
        // drops its saved choice.
        val saved = prefs(ctx).getString(PREF_PREFIX + category.name, null)
        // valueOf throws for a name no longer in Feature; runCatching turns that into null so the
        // default is used.
        val stored = saved?.let { runCatching { UserRights.Feature.valueOf(it) }.getOrNull() }
        // An unknown stored feature, or one from another category, falls back to the default.
        return if (stored != null && stored.category == category) stored else DEFAULTS[category]
    }

    /** Wipes every stored per-category choice. Each category reverts to its curated DEFAULT. */
    fun resetAll(ctx: Context) {
        // Clears the whole file; only favourite keys are written to it here.
        prefs(ctx).edit().clear().apply()
    }

    fun set(ctx: Context, category: UserRights.Category, feature: UserRights.Feature) {
        if (category == UserRights.Category.SYSTEM) return
        // Rejects a feature from another category without saving, so a stored choice always
        // belongs to its own category.
        if (feature.category != category) return
        prefs(ctx).edit()
            .putString(PREF_PREFIX + category.name, feature.name)
            .apply()
    }
}
