package com.nornenor.endpoint.common

import android.content.Context

/**
 * Which tiles (categories) and functions (features) operators see, stored in shared preferences.
 * Everything is visible until hidden; SYSTEM can't be hidden and its functions are always on.
 */
object UserRights {

    private const val PREFS_NAME = "user_rights"
    private const val CATEGORY_PREFIX = "category_"
    private const val FEATURE_PREFIX = "feature_"

    enum class Category(val displayName: String, val canHide: Boolean) {
        INVENTORY("Inventory Tools", true),
        SYNC("Sync Tools", true),
        UHF("UHF Tools", true),
        PRINT("Print Tools", true),
        SPECIAL("Special Tools", true),
        SYSTEM("System", false),
    }

    enum class Feature(val category: Category, val displayName: String, val alwaysOn: Boolean = false) {
        INV_STOCK_TAKE(Category.INVENTORY, "Stock Take"),
        INV_RECEIVING(Category.INVENTORY, "Receiving"),
        INV_PUT_AWAY(Category.INVENTORY, "Put Away"),
        INV_PICK(Category.INVENTORY, "Pick"),
        INV_RETURNS(Category.INVENTORY, "Returns"),
        INV_DISPATCH(Category.INVENTORY, "Dispatch"),
        INV_TRANSFER_OUT(Category.INVENTORY, "Transfer Out"),
        INV_TRANSFER_IN(Category.INVENTORY, "Transfer In"),
        UHF_WRITE_TAG(Category.UHF, "Write Tag"),
        UHF_WRITE_USER(Category.UHF, "Write User Area"),
        UHF_LOCK_UNLOCK(Category.UHF, "Lock / Unlock"),
        UHF_DETECT(Category.UHF, "Detect Tag"),
        UHF_ASSOCIATE(Category.UHF, "Associate"),
        UHF_FIND_TAG(Category.UHF, "Find Tag"),
        UHF_INSPECT_TAG(Category.UHF, "Inspect Tag"),
        UHF_LOOKUP_AUDIT(Category.UHF, "Lookup Audit"),
        UHF_SETTINGS(Category.UHF, "RFID Settings"),
        PRINT_PRINT(Category.PRINT, "Print Labels"),
        PRINT_SETTINGS(Category.PRINT, "Printer Settings"),
        SYNC_FILES(Category.SYNC, "Sync Files"),
        SYNC_LOOKUP(Category.SYNC, "Get Lookup"),
        SYNC_SETTINGS(Category.SYNC, "Sync Settings"),
        SPECIAL_LOOKUP(Category.SPECIAL, "Lookup"),
        SPECIAL_VARIANCE(Category.SPECIAL, "Variance Report"),
        SPECIAL_AUDIT(Category.SPECIAL, "Audit Log"),
        SPECIAL_QA(Category.SPECIAL, "QA Check"),
        SYS_LICENCE(Category.SYSTEM, "Licence", true),
        SYS_DEVICE(Category.SYSTEM, "Device Settings", true),
        SYS_TERMINAL(Category.SYSTEM, "Terminal Settings", true),
        SYS_ADVANCED(Category.SYSTEM, "Advanced Settings", true),
        SYS_USER_RIGHTS(Category.SYSTEM, "User Rights", true),
        SYS_RESET_LIC(Category.SYSTEM, "Reset Licence", true),
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A feature shows when it is always on or not hidden itself; its category's tile is
     * [isCategoryVisible]. Kept apart so the editor's ticks read back what was saved.
     */
    fun isVisible(ctx: Context, feature: Feature): Boolean =
        feature.alwaysOn || prefs(ctx).getBoolean(FEATURE_PREFIX + feature.name, true)

    fun isCategoryVisible(ctx: Context, category: Category): Boolean =
        !category.canHide || prefs(ctx).getBoolean(CATEGORY_PREFIX + category.name, true)

    fun setVisible(ctx: Context, feature: Feature, visible: Boolean) {
        prefs(ctx).edit().putBoolean(FEATURE_PREFIX + feature.name, visible).apply()
    }

    fun setCategoryVisible(ctx: Context, category: Category, visible: Boolean) {
        prefs(ctx).edit().putBoolean(CATEGORY_PREFIX + category.name, visible).apply()
    }

    /** Every tile and function visible again. */
    fun resetAll(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }
}
