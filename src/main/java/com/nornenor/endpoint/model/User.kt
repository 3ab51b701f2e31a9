/*
 * Holds one account's login data; the role defaults to OPERATOR and accounts start active.
 */
package com.nornenor.endpoint.model

data class User(
    val username: String = "",
    val pinHash: String = "",
    val role: String = "OPERATOR",  // ADMIN, MANAGER, OPERATOR, READONLY
    val fullName: String = "",
    val active: Boolean = true
)
