/*
 * Checks DeviceProfileRegistry.resolve and RfidManager.resolveIdentifier against settings and the
 * device's Build values. The profile cases change model and manufacturer between calls, so their
 * order matters. The identifier cases write mode, allowed prefixes and the check-digit rule into
 * GlobalState.config, then read back the primary value and its kind.
 */
package com.nornenor.endpoint.common

import com.nornenor.endpoint.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** Device profile resolution and tag identifier resolution. */
@RunWith(RobolectricTestRunner::class)
class ReaderRulesTest {
    @Before
    fun setUp() {
        // Fresh settings per test, since identity writes into the shared configuration.
        GlobalState.config = AppSettings()
    }

    private fun resolved(override: String?) = DeviceProfileRegistry.resolve(override).id

    @Test
    fun profileResolvesByOverrideThenModelThenManufacturer() {
        // With AUTO and the default model nothing matches, giving NONE.
        assertEquals("NONE", resolved("AUTO"))
        assertEquals("idata_t2_uhf", resolved("idata_t2_uhf"))
        ShadowBuild.setModel("T2X UHF")
        // An unknown override falls back to the model, and T2X UHF matches idata_t2x_uhf.
        assertEquals("idata_t2x_uhf", resolved("no_such_profile"))
        // A known override wins over the model.
        assertEquals("newland_mt93", resolved("newland_mt93"))
        ShadowBuild.setModel("NLS-MT93")
        assertEquals("newland_mt93", resolved("AUTO"))
        ShadowBuild.setModel("X9")
        ShadowBuild.setManufacturer("iData")
        // Model X9 matches nothing, so the iData manufacturer picks idata_t1_uhf; null acts like
        // no override.
        assertEquals("idata_t1_uhf", resolved(null))
    }

    private fun identity(epc: String, mode: String, prefixes: String = "99", strict: Boolean = false): Pair<String, String> {
        GlobalState.config.rfidIdentifierMode = mode
        GlobalState.config.specialDAllowedPrefixes = prefixes
        GlobalState.config.specialDValidateCheckDigit = strict
        // Returns primary and its kind as a pair so one assertEquals checks both.
        return RfidManager.resolveIdentifier(epc).let { it.primary to it.primaryKind }
    }

    @Test
    fun identifierFollowsTheConfiguredMode() {
        val sgtin = EpcEncoder.makeUii("9909500070302", 2070213349L)
        // Differs from sgtin's GTIN only in the last digit.
        val badCheckDigit = EpcEncoder.makeUii("9909500070301", 1L)
        val notGs1 = "E2801160200000000000ABCD"

        assertEquals("9909500070302" to "GTIN", identity(sgtin, "GTIN"))
        // A leading 3000 and lower case are still accepted in AUTO mode.
        assertEquals("9909500070302" to "GTIN", identity("3000$sgtin".lowercase(), "AUTO"))
        assertEquals("" to "REJECTED", identity(notGs1, "AUTO"))
        assertEquals("" to "REJECTED", identity(notGs1, "GTIN"))
        assertEquals(notGs1 to "EPC", identity(notGs1, "EPC"))
        // From GTIN 9909500070302 the value takes digits 3 to 8 and 9 to 12, after the allowed
        // prefix 99.
        assertEquals("095000-7030" to "SPECIAL_D", identity(sgtin, "SPECIAL_D"))
        assertEquals("" to "REJECTED", identity(sgtin, "SPECIAL_D", prefixes = "98"))
        // A wrong check digit still passes unless specialDValidateCheckDigit is on.
        assertEquals("095000-7030" to "SPECIAL_D", identity(badCheckDigit, "SPECIAL_D"))
        assertEquals("" to "REJECTED", identity(badCheckDigit, "SPECIAL_D", strict = true))
    }
}
