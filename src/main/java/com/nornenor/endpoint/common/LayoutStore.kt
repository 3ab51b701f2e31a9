/*
 * Keeps label layout templates in one private SharedPreferences file: the full list as a JSON
 * array string, and the active template's id as a separate string. Every mutating call loads the
 * whole list, changes it in memory and writes it all back, so the stored array is replaced rather
 * than patched. ensureDefaults seeds the built-in set when nothing readable is stored, and active
 * calls it before resolving the id.
 */
package com.nornenor.endpoint.common

import android.content.Context

import org.json.JSONArray

/**
 * SharedPreferences-backed persistence for LabelLayoutTemplate instances.
 * Stored as a JSON array under the `templates` key. The active id is
 * stored separately.
 */
object LayoutStore {

    private const val PREFS = "label_layouts"
    private const val KEY_TEMPLATES = "templates"
    private const val KEY_ACTIVE = "active_id"

    fun load(ctx: Context): List<LabelLayoutTemplate> {
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = sp.getString(KEY_TEMPLATES, null)
        if (raw.isNullOrBlank()) return emptyList()
        // Any parsing failure, even a single malformed entry, discards the whole list and returns
        // empty. ensureDefaults then overwrites the stored data with defaults.
        return try {
            val arr = JSONArray(raw)
            val out = ArrayList<LabelLayoutTemplate>(arr.length())
            for (i in 0 until arr.length()) {
                out.add(LabelLayoutTemplate.fromJson(arr.getJSONObject(i)))
            }
            out
        } catch (t: Throwable) { emptyList() }
    }

    fun save(ctx: Context, templates: List<LabelLayoutTemplate>) {
        val arr = JSONArray()
        for (t in templates) arr.put(t.toJson())
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_TEMPLATES, arr.toString()).apply()
    }

    /** Active template, falling back to the last stored one; seeds defaults if the store is empty. */
    fun active(ctx: Context): LabelLayoutTemplate {
        val all = ensureDefaults(ctx)
        // If no id is stored, or the stored id matches no template, the last template in list
        // order is used.
        val id = activeId(ctx) ?: all.last().id
        return all.firstOrNull { it.id == id } ?: all.last()
    }

    fun activeId(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACTIVE, null)

    fun setActiveId(ctx: Context, id: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_ACTIVE, id).apply()
    }

    fun deleteById(ctx: Context, id: String) {
        val all = load(ctx).toMutableList()
        all.removeAll { it.id == id }
        save(ctx, all)
        // The last remaining template becomes active only when the removed one was active and
        // others remain. If the list is now empty, the stale id stays until active() reseeds the
        // defaults.
        if (activeId(ctx) == id && all.isNotEmpty()) setActiveId(ctx, all.last().id)
    }

    fun addAndActivate(ctx: Context, template: LabelLayoutTemplate) {
        val all = load(ctx).toMutableList()
        val existing = all.indexOfFirst { it.id == template.id }
        // A template with an existing id replaces that entry in place, keeping list order.
        // Otherwise it is appended, which also makes it the last-entry fallback.
        if (existing >= 0) all[existing] = template else all.add(template)
        save(ctx, all)
        setActiveId(ctx, template.id)
    }

    fun ensureDefaults(ctx: Context): List<LabelLayoutTemplate> {
        val all = load(ctx)
        // Seeding happens only when load returns empty, so a stored list is never merged with the
        // defaults.
        if (all.isNotEmpty()) return all
        val defaults = LabelLayoutTemplate.defaults()
        save(ctx, defaults)
        setActiveId(ctx, defaults.last().id)
        return defaults
    }
}
