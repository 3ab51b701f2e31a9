/*
 * Lists the terminal's local users and adds or edits them through a dialog built in code.
 * refreshList loads every user from UserManager, shows each one as its username, role display name
 * and a disabled marker, and sends row clicks to showUserDialog with the matching User. The Add
 * button opens the same dialog with null. A dialog save or an enable/disable toggle writes through
 * UserManager.save and then calls refreshList, so the list is rebuilt from storage. Roles are
 * stored as the plain strings in the dialog's roles array, and UserRole.displayName gives the text
 * shown for them.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.UserManager
import com.nornenor.endpoint.model.User
import com.nornenor.endpoint.model.UserRole

/**
 * User Management — manages the terminal's local users: list, add, edit, disable.
 */
class UserManagementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_management)

        refreshList()

        findViewById<Button>(R.id.btnAddUser).setOnClickListener { showUserDialog(null) }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /** Reloads the user list from [UserManager] and rebinds the ListView. */
    private fun refreshList() {
        // The row strings come from this same list in the same order, so a click position indexes
        // it directly: the third row opens users[2]. Each refresh installs a new adapter and
        // listener over the freshly loaded list.
        val users = UserManager.loadAll(this)
        val list = findViewById<ListView>(R.id.lvUsers)
        val items = users.map { u ->
            val role = UserRole.displayName(u.role)
            // Active users get no suffix. An inactive user "op1" shows as "op1  [<role display
            // name>]  (Disabled)".
            val state = if (u.active) "" else "  (Disabled)"
            "${u.username}  [$role]$state"
        }.toTypedArray()
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        list.setOnItemClickListener { _, _, pos, _ -> showUserDialog(users[pos]) }
    }

    /**
     * Add ([existing] == null) or edit ([existing] != null) a user in an AlertDialog
     * holding username, full name, PIN and role. A PIN is required for a new user;
     * a blank PIN on an existing user keeps the current hash.
     */
    fun showUserDialog(existing: User?) {
        val isNew = (existing == null)
        // The spinner is built from this array in this order, and on save selectedItemPosition
        // indexes back into it. Reordering one without the other would store the wrong role.
        val roles = arrayOf("ADMIN", "MANAGER", "OPERATOR", "READONLY")

        layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 8)
        }
        val etUsername = EditText(this).apply {
            hint = "Username"
            setText(existing?.username ?: "")
            isEnabled = isNew   // the account name is fixed once created
        }
        val etName = EditText(this).apply {
            hint = "Full Name"
            setText(existing?.fullName ?: "")
        }
        val etPin = EditText(this).apply {
            hint = if (isNew) "PIN (4 digits)" else "New PIN (leave blank to keep)"
            // This input type gives a numeric keyboard and masks the entered digits.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        val spRole = Spinner(this)
        val roleAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            roles.map { UserRole.displayName(it) }
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        spRole.adapter = roleAdapter
        // A new user defaults to OPERATOR, which is index 2. A stored role missing from the array
        // gives indexOf -1, which coerceAtLeast turns into 0, so ADMIN is preselected.
        spRole.setSelection(roles.indexOf(existing?.role ?: "OPERATOR").coerceAtLeast(0))

        container.addView(etUsername); container.addView(etName); container.addView(etPin)
        container.addView(TextView(this).apply { text = "Role:"; setPadding(0, 16, 0, 4) })
        container.addView(spRole)

        val title = if (isNew) "Add User" else "Edit User: ${existing?.username}"
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle(title)
            .setView(container)
            .setPositiveButton("Save") { _, _ ->
                val username = etUsername.text.toString().trim()
                val fullName = etName.text.toString().trim()
                val pin = etPin.text.toString().trim()
                // The position maps straight back to a role string, for example position 3 gives
                // "READONLY".
                val role = roles[spRole.selectedItemPosition]

                if (username.isBlank()) {
                    Toast.makeText(this, "Username cannot be blank", Toast.LENGTH_SHORT).show()
                    // The dialog has already closed when this button fires, so the entered values
                    // are lost and the user must reopen the dialog.
                    return@setPositiveButton
                }
                if (isNew && pin.isBlank()) {
                    Toast.makeText(this, "PIN is required for new users", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Blank PIN on an existing user keeps the stored hash; otherwise hash the new PIN.
                val pinHash = if (pin.isBlank()) existing?.pinHash.orEmpty() else UserManager.hashPin(pin)
                // An edited user keeps its active flag and a new user starts active. A blank full
                // name is accepted.
                UserManager.save(this, User(username, pinHash, role, fullName, existing?.active ?: true))
                Toast.makeText(this, "User saved", Toast.LENGTH_SHORT).show()
                refreshList()
            }
            .setNeutralButton(if (isNew) null else "Disable") { _, _ -> onToggleUserEnabled(existing) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The dialog offers this only for existing users, because the neutral button text is null for
     * a new one. Although that button is labelled "Disable", the method flips the flag, so on a
     * disabled user it re-enables them. The message reads the old flag: active true saves false
     * and shows "User disabled".
     */
    fun onToggleUserEnabled(existing: User?) {
        if (existing != null) {
            // Toggles the user's active state.
            UserManager.save(this, existing.copy(active = !existing.active))
            Toast.makeText(this,
                if (existing.active) "User disabled" else "User enabled",
                Toast.LENGTH_SHORT).show()
            refreshList()
        }
    }
}
