/*
 * Collects the string codes written into audit entries, grouped by area: scans, printing, sync,
 * lookup, login and licence, app lifecycle, RFID and QA checks, and settings. Each value equals
 * its constant's name, so a stored code maps back to its constant by name, and a rename must
 * change both.
 */
package com.nornenor.endpoint.model;

/**
 * Canonical String event types for audit entries.
 *
 * Convention: UPPER_SNAKE_CASE.
 */
public final class AuditEventType {

    /**
     * The single instance; the private constructor stops any other being made, and it holds no
     * state because every code is static.
     */
    public static final AuditEventType INSTANCE = new AuditEventType();

    /**
     * The codes are plain Strings rather than an enum, so any string compiles where a code is
     * expected, and codes read back from storage must be compared with equals.
     */
    private AuditEventType() {}

    // ── Scan lifecycle ────────────────────────────────────────────────────
    public static final String SCAN_SAVED            = "SCAN_SAVED";
    public static final String SCAN_CLEARED          = "SCAN_CLEARED";

    // ── Print ─────────────────────────────────────────────────────────────
    public static final String PRINT_SUCCESS         = "PRINT_SUCCESS";
    public static final String PRINT_FAILED          = "PRINT_FAILED";

    // ── Sync ──────────────────────────────────────────────────────────────
    public static final String SYNC_STARTED          = "SYNC_STARTED";
    public static final String SYNC_SUCCESS          = "SYNC_SUCCESS";
    public static final String SYNC_FAILED           = "SYNC_FAILED";

    // ── Lookup ────────────────────────────────────────────────────────────
    public static final String LOOKUP_UPDATED        = "LOOKUP_UPDATED";

    // ── Auth / License ────────────────────────────────────────────────────
    public static final String USER_LOGIN            = "USER_LOGIN";
    public static final String USER_LOGOUT           = "USER_LOGOUT";
    public static final String LICENSE_ACTIVATED     = "LICENSE_ACTIVATED";
    public static final String LICENSE_EXPIRED       = "LICENSE_EXPIRED";

    // ── App lifecycle ─────────────────────────────────────────────────────
    public static final String APP_STARTED           = "APP_STARTED";
    public static final String APP_STOPPED           = "APP_STOPPED";

    // ── RFID / QA ─────────────────────────────────────────────────────────
    public static final String RFID_WRITE            = "RFID_WRITE";
    public static final String QA_CHECK_SAVED        = "QA_CHECK_SAVED";

    // ── Settings ──────────────────────────────────────────────────────────
    public static final String SETTINGS_CHANGED      = "SETTINGS_CHANGED";
}
