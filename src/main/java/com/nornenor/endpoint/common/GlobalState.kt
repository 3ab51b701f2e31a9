/*
 * Holds process-wide mutable state as a singleton: the loaded AppSettings, device capability
 * flags, the signed-in user and three lookup maps. Some members are computed from config on each
 * read, so assigning a new config changes them too.
 */
package com.nornenor.endpoint.common

import com.nornenor.endpoint.model.AppSettings
import com.nornenor.endpoint.model.ProductInfo
import com.nornenor.endpoint.model.User

/**
 * Global Config Object
 */
object GlobalState {
    var config: AppSettings = AppSettings()

    // Device Info
    var is2DDevice: Boolean = true
    var isCameraDevice: Boolean = false
    /**
     * Reads true when the stored flag is set or when config.rfidConnectionType is "BLUETOOTH"; the
     * getter checks config, not the rfidConnectionType field below.
     */
    var isRfidDevice: Boolean = false
        get() = field || config.rfidConnectionType == "BLUETOOTH"
    var rfidConnectionType: String = "INTERNAL" // "INTERNAL" or "BLUETOOTH"
    var externalRfidConnected: Boolean = false
    var calibratedPeakHitsPerSec: Int = 0 // 0 = not calibrated

    // Branding
    const val APP_TITLE = "Acme Stockroom Advanced"
    const val VERSION = "4.0"
    const val DEVELOPER = "Acme Stockroom"
    const val COPYRIGHT = "© 2026 Acme Stockroom. All rights reserved."

    // Current System User
    var currentUser: User? = null

    // Lookup tables
    val lookupByItem = mutableMapOf<String, ProductInfo>()
    val lookupByBarcode = mutableMapOf<String, ProductInfo>()
    val lookupByRfid = mutableMapOf<String, String>()

    /**
     * Empties all three maps together so no stale entry survives in one map while the others are
     * reloaded.
     */
    fun clearLookup() {
        lookupByItem.clear()
        lookupByBarcode.clear()
        lookupByRfid.clear()
    }

    /**
     * Computed from config on every access, so it has no separate value to keep in sync.
     */
    val multiUserMode: Boolean
        get() = config.multiUserMode

    // Default bins
    const val DEFAULT_RECEIVING_BIN = "01-01-01-01-01"
    const val DEFAULT_DISPATCH_BIN = "01-01-01-01-02"
}
