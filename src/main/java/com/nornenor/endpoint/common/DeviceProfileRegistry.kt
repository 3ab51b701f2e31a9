/*
 * Picks the hardware profile for the running handheld from a fixed list. It tries an override id
 * first, then the device model string, then the manufacturer string together with a reflective
 * check that the matching vendor SDK classes are bundled. If nothing matches, it returns
 * DeviceProfile.NONE. Each step takes the first match in PROFILES order, so the list order decides
 * ties. byId offers a plain id lookup over the same list.
 */
package com.nornenor.endpoint.common

import android.os.Build
import android.util.Log

/**
 * Maps a runtime Build.MANUFACTURER + Build.MODEL to a DeviceProfile.
 *
 * Selection rules (in order):
 *   1. A non-blank override profile id other than "AUTO" that matches a registered profile id.
 *   2. The first profile with a model signature contained in Build.MODEL (case-insensitive).
 *   3. The first profile whose manufacturerSignature is contained in Build.MANUFACTURER
 *      (case-insensitive) and whose vendor SDK classes are present at runtime.
 *   4. Return [DeviceProfile.NONE].
 */
object DeviceProfileRegistry {
    private const val TAG = "DeviceProfiles"

    /**
     * Order matters because resolve returns the first hit at each step. Reordering can change
     * which profile a device gets when several model signatures or manufacturer signatures match.
     */
    val PROFILES: List<DeviceProfile> = listOf(
        // ───── iData ─────
        DeviceProfile(
            id                    = "idata_t1_uhf",
            displayName           = "iData T1 UHF",
            manufacturerSignature = "iData",
            modelSignatures       = listOf("T1 UHF", "T1U", "T1UHF"),
            vendorSdk             = VendorSdk.IDATA_V2,
            moduleType            = null,
            powerOnDelayMs        = 2000L,
            defaultPowerDbm       = 14,
            hasPhysicalTrigger    = true,
            usesIDataTriggerIntents = true,
            notes                 = "Uses iData V2 service SDK. T1 UHF requires this SDK; the legacy V1 SDK detects the module but cannot drive the radio.",
        ),
        DeviceProfile(
            id                    = "idata_t2_uhf",
            displayName           = "iData T2 UHF",
            manufacturerSignature = "iData",
            modelSignatures       = listOf("T2 UHF", "M118"),
            vendorSdk             = VendorSdk.IDATA_V1,
            moduleType            = "SLR_MODULE",
            powerOnDelayMs        = 3000L,
            defaultPowerDbm       = 14,
            hasPhysicalTrigger    = true,
            usesIDataTriggerIntents = true,
            notes                 = "SLR module. Legacy V1 SDK path — confirmed working with the field-tested 3-second baud negotiation sleep.",
        ),
        DeviceProfile(
            id                    = "idata_t2x_uhf",
            displayName           = "iData T2X UHF",
            manufacturerSignature = "iData",
            modelSignatures       = listOf("T2X UHF", "T2X", "X118"),
            vendorSdk             = VendorSdk.IDATA_V1,
            moduleType            = "UM_MODULE",
            powerOnDelayMs        = 3000L,
            defaultPowerDbm       = 14,
            hasPhysicalTrigger    = true,
            usesIDataTriggerIntents = true,
            notes                 = "UM module. Same V1 SDK as T2 UHF but a different module enum.",
        ),
        DeviceProfile(
            id                    = "idata_i3_uhf",
            displayName           = "iData i3 UHF",
            manufacturerSignature = "iData",
            modelSignatures       = listOf("i3 UHF", "i3"),
            vendorSdk             = VendorSdk.IDATA_V1,
            moduleType            = "SLR_MODULE",
            powerOnDelayMs        = 3000L,
            defaultPowerDbm       = 14,
            hasPhysicalTrigger    = true,
            usesIDataTriggerIntents = true,
            notes                 = "SLR module, phone form factor.",
        ),

        // ───── Newland ─────
        DeviceProfile(
            id                    = "newland_mt93",
            displayName           = "Newland MT93",
            manufacturerSignature = "Newland",
            modelSignatures       = listOf("MT93", "NLS-MT93"),
            vendorSdk             = VendorSdk.NEWLAND,
            moduleType            = null,
            powerOnDelayMs        = 500L,
            defaultPowerDbm       = 14,
            hasPhysicalTrigger    = true,
            usesIDataTriggerIntents = false,
            notes                 = "Newland v13.4 SDK. Callback-based inventory (buffered internally). Beta: awaiting field validation on real hardware.",
        ),
    )

    /**
     * Reports whether a profile's vendor SDK can be loaded in this process, so resolve only claims
     * a manufacturer-only match whose SDK is actually present.
     */
    private fun sdkClassesPresent(sdk: VendorSdk): Boolean {
        // This when is used as an expression without an else, so it must cover every VendorSdk
        // value. A new SDK needs its probe class named here.
        val className = when (sdk) {
            VendorSdk.IDATA_V1   -> "com.daltavel.base.UHFManager"
            VendorSdk.IDATA_V2   -> "com.lorrevan.uhfservicesdk.UHFInterface"
            VendorSdk.NEWLAND    -> "com.elmeno.uhf.lib.UHFManager"
        }
        // Class.forName also initializes the class. Catching Throwable turns a missing class,
        // linkage errors and initializer failures alike into false.
        return try { Class.forName(className); true } catch (_: Throwable) { false }
    }

    /**
     * An exact, case-sensitive id lookup with no special handling of AUTO, so byId("AUTO") returns
     * null unless a profile uses that id.
     */
    fun byId(id: String): DeviceProfile? =
        PROFILES.firstOrNull { it.id == id }

    fun resolve(overrideProfileId: String? = null): DeviceProfile {
        // The Build fields are platform types. Defaulting to an empty string keeps the contains
        // calls non-null, and an empty string matches no non-blank signature.
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""

        // 0. Manual override by profile id
        if (!overrideProfileId.isNullOrBlank() && overrideProfileId != "AUTO") {
            // A null, blank or "AUTO" override never reaches this lookup. Here the id must equal a
            // profile id exactly.
            val matched = PROFILES.firstOrNull { it.id == overrideProfileId }
            if (matched != null) {
                return matched
            }
            // An unknown override id is not fatal: it only logs, and detection continues with the
            // model step.
            Log.w(TAG, "resolve: overrideProfileId='${overrideProfileId}' not found — falling through to auto-detect")
        }

        // 1. Model signature match across all manufacturers
        PROFILES.firstOrNull { profile ->
            profile.modelSignatures.isNotEmpty() && profile.modelSignatures.any {
                // This is a case-insensitive substring match with no SDK check. A model
                // "NLS-MT93-A" contains "MT93" and gets the MT93 profile even without its SDK. A
                // short signature such as "i3" matches any model containing those letters.
                model.contains(it, ignoreCase = true)
            }
        }?.let {
            return it
        }

        // 2. Manufacturer signature match. Skip if the profile's SDK isn't bundled in this APK —
        //    otherwise we'd claim a profile that can't actually load.
        PROFILES.firstOrNull { profile ->
            val sig = profile.manufacturerSignature
            // A blank signature never matches. For example, if MANUFACTURER contains "iData" and
            // no model signature matched, the T1 UHF profile wins when the IDATA_V2 class loads;
            // otherwise the T2 UHF profile wins when IDATA_V1 loads.
            !sig.isNullOrBlank() &&
                manufacturer.contains(sig, ignoreCase = true) &&
                sdkClassesPresent(profile.vendorSdk)
        }?.let {
            return it
        }

        // Reached when the override, model and manufacturer steps all miss. This includes a
        // matching manufacturer whose SDK classes fail to load.
        return DeviceProfile.NONE
    }
}
