package com.nornenor.endpoint.activities

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.TileFavourites
import com.nornenor.endpoint.common.UserRights

/**
 * Admin "User Rights" screen. Lets an administrator choose which categories and
 * functions are visible to operators, and which function each category's tile shortcut uses.
 *
 * Gated: before any editing is possible, [promptAdminPassword] verifies the admin
 * password. Cancelling or entering a wrong password closes the screen.
 *
 * On save, every [categoryBoxes] / [featureBoxes] entry is persisted via [UserRights];
 * Reset restores the defaults after a confirmation prompt.
 */
class UserRightsActivity : AppCompatActivity() {

    /** Per-feature checkboxes, built in [renderForm]. */
    private val featureBoxes = mutableMapOf<UserRights.Feature, CheckBox>()

    /** Per-category visibility checkboxes (disabled for categories that cannot be hidden). */
    private val categoryBoxes = mutableMapOf<UserRights.Category, CheckBox>()

    /** One "tile shortcut" spinner per operator-hideable category. */
    private val shortcutSpinners = mutableMapOf<UserRights.Category, Spinner>()

    /** The selectable functions backing each shortcut spinner's items, index-aligned. */
    private val shortcutOptions = mutableMapOf<UserRights.Category, List<UserRights.Feature>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rights)

        // Gate the whole screen behind the admin password before any editing.
        promptAdminPassword(
            onConfirmed = { renderForm() },
            onCancelled = { finish() }
        )
    }

    /**
     * Verifies the admin password before granting access to the rights editor. A wrong
     * entry shows a Toast and calls [onCancelled], as does Cancel; the dialog cannot be
     * dismissed otherwise.
     */
    private fun promptAdminPassword(onConfirmed: () -> Unit, onCancelled: () -> Unit) {
        val input = EditText(this).apply {
            hint = "Enter admin password"
            setHintTextColor(Color.parseColor("#64748B"))
            setTextColor(Color.parseColor("#1B2438"))
            setBackgroundColor(Color.parseColor("#F1F5F9"))
            setPadding(24, 20, 24, 20)
            textSize = 15f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 16)
            setBackgroundColor(Color.parseColor("#FFFFFF"))
            addView(input)
        }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("User Rights — Admin Login")
            .setMessage("Enter the admin password to configure per-terminal feature visibility.")
            .setView(container)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> onAdminLoginOk(input, onConfirmed, onCancelled) }
            .setNegativeButton("Cancel") { _, _ -> onCancelled() }
            .show()
    }

    fun onAdminLoginOk(input: EditText, onConfirmed: () -> Unit, onCancelled: () -> Unit) {
        if (input.text.toString() == GlobalState.config.adminPassword) {
            onConfirmed()
        } else {
            Toast.makeText(this, "Incorrect admin password", Toast.LENGTH_SHORT).show()
            onCancelled()
        }
    }

    fun renderForm() {
        // --- Tile shortcuts: one pick-list per operator-hideable category ---
        val shortcutsContainer = findViewById<LinearLayout>(R.id.shortcutsContainer)
        shortcutsContainer.removeAllViews()
        for (cat in UserRights.Category.values().filter { it.canHide }) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(8, 6, 8, 6)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val label = TextView(this).apply {
                text = "${cat.displayName}:"
                textSize = 13f
                setTextColor(Color.parseColor("#1B2438"))
                setTypeface(typeface, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }
            val options = UserRights.Feature.values()
                .filter { it.category == cat && !it.alwaysOn }
            shortcutOptions[cat] = options
            val spinner = Spinner(this).apply {
                adapter = ArrayAdapter(
                    this@UserRightsActivity,
                    android.R.layout.simple_spinner_item,
                    options.map { it.displayName }
                ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                val idx = options.indexOf(TileFavourites.get(this@UserRightsActivity, cat))
                setSelection(if (idx >= 0) idx else 0)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f)
            }
            shortcutSpinners[cat] = spinner
            row.addView(label)
            row.addView(spinner)
            shortcutsContainer.addView(row)
        }

        val container = findViewById<LinearLayout>(R.id.rightsContainer)
        container.removeAllViews()

        for (cat in UserRights.Category.values()) {
            // Category header — operator-hideable categories get a working checkbox;
            // the others are shown disabled. Reflects the stored category visibility.
            val catBox = CheckBox(this).apply {
                text = cat.displayName
                textSize = 16f
                setTextColor(Color.parseColor("#1B2438"))
                setTypeface(typeface, Typeface.BOLD)
                isChecked = UserRights.isCategoryVisible(this@UserRightsActivity, cat)
                isEnabled = cat.canHide
                setPadding(8, 14, 8, 8)
            }
            categoryBoxes[cat] = catBox
            container.addView(catBox)

            // Function checkboxes, indented under their category.
            val catFeatures = UserRights.Feature.values().filter { it.category == cat }
            for (f in catFeatures) {
                val box = CheckBox(this).apply {
                    text = f.displayName + if (f.alwaysOn) "  (always on)" else ""
                    textSize = 14f
                    setTextColor(
                        if (f.alwaysOn) Color.parseColor("#94A3B8")
                        else Color.parseColor("#334155")
                    )
                    // alwaysOn features are shown ticked (and the box is disabled)
                    isChecked = if (f.alwaysOn) true else UserRights.isVisible(this@UserRightsActivity, f)
                    isEnabled = !f.alwaysOn
                    setPadding(56, 2, 8, 2)
                }
                featureBoxes[f] = box
                container.addView(box)
            }

            // Divider between categories
            val divider = View(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1)
                setBackgroundColor(Color.parseColor("#E2E8F0"))
            }
            container.addView(divider)
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener { saveRights() }
        findViewById<Button>(R.id.btnReset).setOnClickListener { confirmReset() }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /** Persists every checkbox to [UserRights], plus the selected tile shortcuts. */
    fun saveRights() {
        for ((cat, box) in categoryBoxes) UserRights.setCategoryVisible(this, cat, box.isChecked)
        for ((f, box) in featureBoxes) UserRights.setVisible(this, f, box.isChecked)
        // Tile shortcuts: each spinner index maps back to its backing function list.
        for ((cat, spinner) in shortcutSpinners) {
            val idx = spinner.selectedItemPosition
            val options = shortcutOptions[cat]
            if (options != null && idx in options.indices) {
                TileFavourites.set(this, cat, options[idx])
            }
        }
        Toast.makeText(this, "User rights and shortcuts saved", Toast.LENGTH_SHORT).show()
        finish()
    }

    /** Confirms, then restores the default rights and tile shortcuts. */
    fun confirmReset() {
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Reset to Defaults")
            .setMessage("This will make every tile and function visible to operators again, " +
                "and reset tile shortcuts to their defaults. Continue?")
            .setPositiveButton("Reset") { _, _ ->
                UserRights.resetAll(this)
                TileFavourites.resetAll(this)
                Toast.makeText(this, "Defaults restored", Toast.LENGTH_SHORT).show()
                featureBoxes.clear()
                categoryBoxes.clear()
                shortcutSpinners.clear()
                shortcutOptions.clear()
                renderForm()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
