package com.nornenor.endpoint.common

/**
 * Description of one known device.
 */
data class DeviceProfile(

    /** Unique key for this profile. */
    val id: String,

    /** Human readable name. */
    val displayName: String,

    /** Manufacturer string this profile matches. */
    val manufacturerSignature: String,

    /** Model strings this profile matches. */
    val modelSignatures: List<String>,

    /** Vendor RFID SDK used by this device. */
    val vendorSdk: VendorSdk,

    /** Reader module sub-type; may be null. */
    val moduleType: String?,

    /** Power on delay in ms. */
    val powerOnDelayMs: Long,

    /** Default read power in dBm. */
    val defaultPowerDbm: Int,

    /** True if this device has a physical hardware trigger button. */
    val hasPhysicalTrigger: Boolean,

    /** True if the reader fires iData-shaped broadcasts. */
    val usesIDataTriggerIntents: Boolean,

    /** Free text notes. */
    val notes: String = ""
) {

    companion object {
        /**
         * This differs from NONE's id, so "auto-detect" and "no reader" can never be confused by
         * id.
         */
        const val ID_AUTO_DETECT = "AUTO"

        /**
         * NONE has empty manufacturer and model signatures. vendorSdk is non-null, so NONE still
         * names one. Compare id, not vendorSdk, to tell NONE apart.
         */
        val NONE = DeviceProfile(
            id                      = "NONE",
            displayName             = "No RFID reader detected",
            manufacturerSignature   = "",
            modelSignatures         = emptyList(),
            vendorSdk               = VendorSdk.IDATA_V1,
            moduleType              = null,
            powerOnDelayMs          = 0,
            defaultPowerDbm         = 14,
            hasPhysicalTrigger      = false,
            usesIDataTriggerIntents = false,
            notes                   = "This device does not have a recognised RFID reader."
        )
    }
}
