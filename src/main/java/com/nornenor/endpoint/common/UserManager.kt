/*
 * Keeps the app's user accounts as one JSON array string in private shared preferences and tracks
 * the logged-in user in GlobalState. Every write reads the full list through loadAll, changes it
 * and rewrites the whole array through persist, so the case-sensitive username acts as the record
 * key. PINs are stored and compared only as hashPin digests. Until init or save adds a user, login
 * finds nothing and returns null.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.util.Log
import com.nornenor.endpoint.model.User
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

object UserManager {
    private const val PREFS   = "ep_users"
    private const val KEY_USERS = "users_json"
    private const val TAG     = "UserManager"

    // ── Hashing ───────────────────────────────────────────────────────────────

    fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(pin.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest gives a
        // 64-character string.
        return digest.joinToString("") { "%02x".format(it) }
    }

    // ── Bootstrap ─────────────────────────────────────────────────────────────

    /** Creates the default admin account if no users exist. */
    fun init(ctx: Context) {
        if (loadAll(ctx).isEmpty()) {
            save(ctx, User("admin", hashPin("0000"), "ADMIN", "Administrator", true))
        }
    }

    // ── Auth ──────────────────────────────────────────────────────────────────

    fun login(ctx: Context, username: String, pin: String): User? {
        // Only the username is trimmed; the PIN is hashed as given, and a wrong PIN or an inactive
        // account returns null without touching currentUser.
        val user = loadAll(ctx).find {
            it.username.equals(username.trim(), ignoreCase = false)
                    && it.pinHash == hashPin(pin)
                    && it.active
        } ?: return null
        GlobalState.currentUser = user
        return user
    }

    fun logout() {
        GlobalState.currentUser = null
    }

    fun isLoggedIn(): Boolean = GlobalState.currentUser != null

    /**
     * With nobody logged in the role reads as READONLY.
     */
    fun currentRole(): String = GlobalState.currentUser?.role ?: "READONLY"

    // ── PIN management ────────────────────────────────────────────────────────

    fun changePin(ctx: Context, username: String, newPin: String): Boolean {
        // Returns false only when no username matches exactly; copy keeps every other field of the
        // record.
        val user = loadAll(ctx).find { it.username.equals(username, ignoreCase = false) } ?: return false
        save(ctx, user.copy(pinHash = hashPin(newPin)))
        return true
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    fun loadAll(ctx: Context): List<User> {
        return try {
            val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_USERS, "[]") ?: "[]"
            val arr  = JSONArray(json)
            (0 until arr.length()).map { i -> fromJson(arr.getJSONObject(i)) }
        } catch (e: Throwable) {
            // Any read or parse failure makes the store look empty, which also lets init add the
            // admin again.
            Log.e(TAG, "loadAll: ${e.message}")
            emptyList()
        }
    }

    fun save(ctx: Context, user: User) {
        val list = loadAll(ctx).toMutableList()
        val idx  = list.indexOfFirst { it.username.equals(user.username, ignoreCase = false) }
        // An existing user keeps its list position; a new username is appended.
        if (idx >= 0) list[idx] = user else list.add(user)
        persist(ctx, list)
    }

    /** Replace the entire user list. */
    fun replaceAll(ctx: Context, users: List<User>) {
        // The list is written as given, with no duplicate-username check.
        persist(ctx, users)
    }

    fun delete(ctx: Context, username: String) {
        persist(ctx, loadAll(ctx).filter { !it.username.equals(username, ignoreCase = false) })
    }

    private fun persist(ctx: Context, list: List<User>) {
        val arr = JSONArray()
        list.forEach { arr.put(toJson(it)) }
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_USERS, arr.toString()).apply()
    }

    // ── JSON serialisation ────────────────────────────────────────────────────

    private fun toJson(u: User) = JSONObject().apply {
        put("username", u.username)
        put("pinHash",  u.pinHash)
        put("role",     u.role)
        put("fullName", u.fullName)
        put("active",   u.active)
    }

    /**
     * Missing keys give empty strings, role OPERATOR and active true.
     */
    private fun fromJson(o: JSONObject) = User(
        username = o.optString("username"),
        pinHash  = o.optString("pinHash"),
        role     = o.optString("role", "OPERATOR"),
        fullName = o.optString("fullName"),
        active   = o.optBoolean("active", true)
    )
}
