/*
 * Keeps a fixed catalogue of RFID chip inlays and their EPC and User Memory bit capacities.
 * Callers resolve an inlay from a reader's TID, by model name, or through the M730 default, then
 * use canHoldFormat to check an encoding format against it. ENTRIES is the only state and nothing
 * here changes it.
 */
package com.nornenor.endpoint.common

object InlayDatabase {

    /**
     * The constructor arguments are model, TID prefix, EPC bits, User Memory bits, a flag and a
     * note. The R6-A row (96, 0) is the 0-bit case that canHoldFormat mentions. Row order breaks
     * ties in byModel and between TID prefixes of equal length.
     */
    private val ENTRIES: List<Inlay> = listOf(
        Inlay("Impinj Monza M730",   "E2801170", 128, 32,  true,  "Common warehouse RFID tag. Supports SGTIN-96 and short alphanumeric serials, but cannot hold SGTIN-198 (needs 198 bits)."),
        Inlay("Impinj Monza M750",   "E2801190", 128, 32,  true,  "Updated M-class. Same memory layout as M730, slightly faster reads."),
        Inlay("Impinj Monza M770",   "E2806915", 128, 32,  true,  "M-class with enhanced sensitivity. Limited User Memory."),
        Inlay("Impinj Monza M780",   "E2806917", 208, 128, true,  "Premium M-class — full SGTIN-198 / GIAI-202 support. Recommended for alphanumeric serial workflows."),
        Inlay("Impinj Monza R6-P",   "E2806810", 128, 64,  false, "Older R6-class with User Memory. Sufficient for SGTIN-96 + WMS User Memory; cannot hold SGTIN-198."),
        Inlay("Impinj Monza R6-A",   "E2806894", 96,  0,   false, "Compact R6 variant — EPC only, no User Memory. SGTIN-96 only."),
        Inlay("Impinj Monza R6 family", "E28068",  96,  0,   false, "Generic R6 chip — EPC only, no User Memory. Cannot hold extended formats."),

        Inlay("NXP UCODE 9",   "E2003412", 128, 0,   true,  "Excellent read sensitivity, no User Memory. Suits SGTIN-96 / Raw EPC."),
        Inlay("NXP UCODE 9xm", "E2003413", 128, 256, true,  "UCODE 9 with User Memory. Suitable for WMS_USER_MEMORY format."),
        Inlay("NXP UCODE 8",   "E2003411", 128, 0,   false, "Older UCODE generation. EPC only, no User Memory."),

        Inlay("Alien Higgs-9",  "E2806F12", 208, 688,  true,  "Premium asset-tracking chip — supports all GS1 formats including SGTIN-198 / GIAI-202 plus large User Memory."),
        Inlay("Alien Higgs-EC", "E2806F11", 128, 32,   true,  "Compact Alien chip. SGTIN-96 + small WMS User Memory only."),
        Inlay("Alien Higgs-3",  "E280B040", 96,  512,  false, "Older Alien chip. EPC limited to 96 bits but has lots of User Memory."),

        Inlay("EM Microelectronic chip", "E2C0", 96, 0, false, "Specific model not identified — assuming basic 96-bit EPC, no User Memory."),
    )

    /**
     * Returns ENTRIES itself rather than a copy.
     */
    fun all(): List<Inlay> = ENTRIES

    /**
     * Matches the model exactly and is case-sensitive; returns null when no row matches.
     */
    fun byModel(model: String): Inlay? = ENTRIES.firstOrNull { it.model == model }

    /**
     * Keys are those of Print & Encode's formats; unknown keys return false. WMS_USER_MEMORY only needs some User Memory, so the R6-A
     * (0 bits) fails while the M730 (32 bits) passes.
     */
    fun canHoldFormat(inlay: Inlay, formatKey: String): Boolean = when (formatKey) {
        "WMS_USER_MEMORY" -> inlay.maxUserBits > 0
        "GS1_SGTIN_198"   -> inlay.maxEpcBits >= 198
        "GS1_GRAI_170"    -> inlay.maxEpcBits >= 170
        "GS1_GIAI_202"    -> inlay.maxEpcBits >= 202
        "GS1_SSCC_96", "GS1_SGTIN_96", "GS1_GIAI_96", "GS1_GRAI_96", "RAW_EPC" -> inlay.maxEpcBits >= 96
        else -> false
    }

    /**
     * first throws when no row has this model, so removing or renaming the M730 row breaks this
     * call.
     */
    fun default_(): Inlay = ENTRIES.first { it.model == "Impinj Monza M730" }

    // Longest TID prefix wins, so specific models match before chip families.
    fun lookupByTid(tid: String?): Inlay? {
        // A null, empty or whitespace-only TID returns null without scanning.
        if (tid.isNullOrBlank()) return null
        // The prefixes are upper-case hex, so the TID is upper-cased before matching.
        val up = tid.uppercase()
        // Example: E2806894… matches both E2806894 (R6-A, 8 chars) and E28068 (R6 family, 6
        // chars), and the longer prefix is tried first. Because the sort is stable, prefixes of
        // equal length keep their list order.
        return ENTRIES.sortedByDescending { it.tidPrefix.length }
            .firstOrNull { up.startsWith(it.tidPrefix) }
    }
}
