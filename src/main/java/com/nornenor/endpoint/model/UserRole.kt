package com.nornenor.endpoint.model

/**
 * User roles define what actions a user can perform.
 * Higher roles include all permissions of lower roles.
 */
object UserRole {
    // Permission levels (ordered by access)
    const val READONLY = "READONLY"
    const val OPERATOR = "OPERATOR"
    const val MANAGER = "MANAGER"
    const val ADMIN = "ADMIN"

    /**
     * Can this role perform scans?
     */
    fun canScan(role: String): Boolean = role != READONLY

    /**
     * Can this role access reports?
     */
    fun canAccessReports(role: String): Boolean = role == ADMIN || role == MANAGER

    /**
     * Can this role access settings?
     */
    fun canAccessSettings(role: String): Boolean = role == ADMIN

    /**
     * Can this role manage users?
     */
    fun canManageUsers(role: String): Boolean = role == ADMIN

    /**
     * Get display name for role
     */
    fun displayName(role: String): String = when (role) {
        READONLY -> "Read Only"
        OPERATOR -> "Operator"
        MANAGER -> "Manager"
        ADMIN -> "Administrator"
        else -> role
    }
}
