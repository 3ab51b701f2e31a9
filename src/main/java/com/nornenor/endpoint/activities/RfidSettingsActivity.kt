/*
 * Lets the user view and change the RFID reader settings held in GlobalState.config, then store
 * them. onCreate fills each widget from the current config and wires listeners that show or hide
 * dependent rows. On Save it builds a copy of the config from the widget state, stores it in
 * GlobalState and through AppPreferences, and closes the screen. The chosen Bluetooth reader is
 * kept in one-element arrays captured by closures, so the picker callback can update it before
 * Save reads it. showBluetoothRfidPicker checks permission and paired-device status through
 * PrinterManager, then lists the devices in a dialog whose item tap reaches the callback via
 * onBluetoothDeviceSelected.
 */
package com.nornenor.endpoint.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.BluetoothPermissionHelper
import com.nornenor.endpoint.common.DeviceProfile
import com.nornenor.endpoint.common.DeviceProfileRegistry
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.PrinterManager

/**
 * RFID settings + a "select your reader" picker for the Bluetooth
 * reader path.
 */
class RfidSettingsActivity : AppCompatActivity() {

    /**
     * All edits live only in the widgets and local holders until Save is tapped, so Back discards
     * them without touching GlobalState.config or stored preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rfid_settings)
        // cfg is read once; Save builds its result with cfg.copy, so any field not set from a
        // widget keeps the value it had when the screen opened.
        val cfg = GlobalState.config

        // ── Device profile picker ───────────────────────────────────
        val spProfile = findViewById<Spinner>(R.id.spDeviceProfile)
        val tvDetected = findViewById<TextView>(R.id.tvDetectedDevice)
        val tvNotes = findViewById<TextView>(R.id.tvProfileNotes)
        // Holds (id, label) pairs in the same order as the spinner's labels, so a spinner position
        // indexes this list directly; position 0 is always the AUTO entry.
        val prof = ArrayList<Pair<String, String>>()
        prof.add(Pair("AUTO", "Auto-detect (recommended)"))
        for (d in DeviceProfileRegistry.PROFILES) {
            prof.add(Pair(d.id, d.displayName))
        }
        val profileAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, prof.map { it.second }.toTypedArray())
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spProfile.adapter = profileAdapter
        val wanted = cfg.rfidDeviceProfileId
        // A saved id that matches no entry (stale or empty) gives -1 here, which falls back to
        // position 0, Auto-detect.
        var wantedIdx = prof.indexOfFirst { it.first == wanted }
        if (wantedIdx < 0) wantedIdx = 0
        spProfile.setSelection(wantedIdx)

        // Always shows what auto-detection resolves to, whatever is selected. The notes come from
        // the resolved profile when AUTO is chosen, from the registry entry otherwise, or from
        // DeviceProfile.NONE when the id is not found.
        fun refreshProfileHints() {
            val idx = spProfile.selectedItemPosition
            // selectedItemPosition can be negative when nothing is selected, so it is clamped to
            // the AUTO entry.
            val selectedId = prof[if (idx < 0) 0 else idx].first
            val resolved = DeviceProfileRegistry.resolve("AUTO")
            tvDetected.text = if (resolved == DeviceProfile.NONE)
                "Auto-detect: no known reader on this device (${Build.MODEL})"
            else
                "Auto-detect: ${resolved.displayName}"
            val used = if (selectedId == "AUTO") resolved else (DeviceProfileRegistry.byId(selectedId) ?: DeviceProfile.NONE)
            tvNotes.text = used.notes
        }
        // Called directly so the hint texts are filled from the initial selection without waiting
        // for a listener callback.
        refreshProfileHints()
        spProfile.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) = refreshProfileHints()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // ── Session / power ─────────────────────────────────────────
        val etLevelRead = findViewById<EditText>(R.id.etLevelRead)
        val etLevelWrite = findViewById<EditText>(R.id.etLevelWrite)
        val etLevelSearch = findViewById<EditText>(R.id.etLevelSearch)
        val etChannelRead = findViewById<EditText>(R.id.etChannelRead)
        val etChannelWrite = findViewById<EditText>(R.id.etChannelWrite)
        val etQValue = findViewById<EditText>(R.id.etQValue)
        val spSession = findViewById<Spinner>(R.id.spSession)
        // Power level, channel and Q values are kept as free text; nothing here parses or
        // range-checks them, and Save writes back exactly what was typed.
        etLevelRead.setText(cfg.rfidLevelReadTag)
        etLevelWrite.setText(cfg.rfidLevelWriteTag)
        etLevelSearch.setText(cfg.rfidLevelSearchTag)
        etChannelRead.setText(cfg.rfidChannelReadTag)
        etChannelWrite.setText(cfg.rfidChannelWriteTag)
        etQValue.setText(cfg.rfidQValue)

        val sessions = arrayOf("S0", "S1", "S2", "S3")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, sessions)
        spSession.adapter = adapter
        // A saved session outside S0 to S3 gives -1 and falls back to S0.
        val sessionIdx = sessions.indexOf(cfg.rfidSession)
        spSession.setSelection(if (sessionIdx >= 0) sessionIdx else 0)

        // ── Scan mode ───────────────────────────────────────────────
        val rbScanAuto = findViewById<RadioButton>(R.id.rbScanAuto)
        val rbScanManual = findViewById<RadioButton>(R.id.rbScanManual)
        // Only the exact, case-sensitive value "MANUAL" selects manual; anything else, including
        // empty, selects auto.
        if ("MANUAL" == cfg.rfidScanMode) rbScanManual?.isChecked = true else rbScanAuto?.isChecked = true

        // ── Connection mode + Bluetooth picker ─────────────────────
        val rbSourceInternal = findViewById<RadioButton>(R.id.rbSourceInternal)
        val rbSourceBluetooth = findViewById<RadioButton>(R.id.rbSourceBluetooth)
        val btRowContainer = findViewById<View>(R.id.btRfidPickerRow)
        val btRfidStatus = findViewById<TextView>(R.id.tvBtRfidStatus)
        val btPickBtn = findViewById<Button>(R.id.btnSelectBtRfid)

        // One-element arrays serve as mutable holders shared by updateBtRow, the picker callback
        // and the Save handler; they start from the saved reader.
        val btAddressArr = arrayOf(cfg.rfidBluetoothAddress)
        val btNameArr = arrayOf(cfg.rfidBluetoothName)

        // Only the exact value "BLUETOOTH" selects the Bluetooth source; any other value selects
        // the built-in reader.
        if ("BLUETOOTH" == cfg.rfidConnectionType) rbSourceBluetooth?.isChecked = true
        else rbSourceInternal?.isChecked = true

        // The picker row is visible only while the Bluetooth radio is checked; the status text
        // needs both a non-blank name and a non-blank address, otherwise it says no reader is
        // selected.
        fun updateBtRow() {
            val show = rbSourceBluetooth != null && rbSourceBluetooth.isChecked
            btRowContainer?.visibility = if (show) View.VISIBLE else View.GONE
            if (btRfidStatus != null) {
                btRfidStatus.text = if (!btNameArr[0].isBlank() && !btAddressArr[0].isBlank())
                    "Current: ${btNameArr[0]}  (${btAddressArr[0]})"
                else
                    "No reader selected"
            }
        }

        // Both radios re-run updateBtRow on any change, while the visibility itself depends only
        // on the Bluetooth radio's state.
        rbSourceInternal?.setOnCheckedChangeListener { _, _ -> updateBtRow() }
        rbSourceBluetooth?.setOnCheckedChangeListener { _, _ -> updateBtRow() }
        updateBtRow()

        btPickBtn?.setOnClickListener {
            // The callback only updates the holders and the status row; nothing is saved until
            // Save is tapped.
            showBluetoothRfidPicker { selAddr, selName ->
                btAddressArr[0] = selAddr
                btNameArr[0] = selName
                updateBtRow()
            }
        }

        // ── Identifier mode ─────────────────────────────────────────
        val rbIdAuto = findViewById<RadioButton>(R.id.rbIdAuto)
        val rbIdGtin = findViewById<RadioButton>(R.id.rbIdGtin)
        val rbIdEpc = findViewById<RadioButton>(R.id.rbIdEpc)
        val rbIdSpecialD = findViewById<RadioButton>(R.id.rbIdSpecialD)
        // Matching is case-insensitive with Locale.ROOT, so a stored "gtin" still checks GTIN;
        // unknown or empty values check Auto.
        when (cfg.rfidIdentifierMode.uppercase(java.util.Locale.ROOT)) {
            "SPECIAL_D" -> rbIdSpecialD?.isChecked = true
            "GTIN" -> rbIdGtin?.isChecked = true
            "EPC" -> rbIdEpc?.isChecked = true
            else -> rbIdAuto?.isChecked = true
        }

        val layoutSpecialDPrefixes = findViewById<LinearLayout>(R.id.layoutSpecialDPrefixes)
        val etSpecialDPrefixList = findViewById<EditText>(R.id.etSpecialDPrefixList)
        val etSpecialDAddPrefix = findViewById<EditText>(R.id.etSpecialDAddPrefix)
        val btnSpecialDAddPrefix = findViewById<Button>(R.id.btnSpecialDAddPrefix)
        val cbSpecialDStrictCheck = findViewById<CheckBox>(R.id.cbSpecialDStrictCheck)

        if (etSpecialDPrefixList != null) {
            val raw = cfg.specialDAllowedPrefixes
            // A blank stored prefix list shows "99" in the editor.
            etSpecialDPrefixList.setText(if (raw.isBlank()) "99" else raw)
        }
        cbSpecialDStrictCheck?.isChecked = cfg.specialDValidateCheckDigit

        fun togglePrefixEditor() {
            val on = rbIdSpecialD != null && rbIdSpecialD.isChecked
            layoutSpecialDPrefixes?.visibility = if (on) View.VISIBLE else View.GONE
        }
        togglePrefixEditor()
        // Radios missing from the layout are dropped. Each listener clears the other checked
        // radios by hand, so at most one identifier radio stays checked. Those cleared radios fire
        // with isChecked false and only re-run togglePrefixEditor.
        val radios = listOf(rbIdAuto, rbIdGtin, rbIdEpc, rbIdSpecialD).filterNotNull()
        for (rb in radios) {
            rb.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked) {
                    for (other in radios) {
                        if (other !== compoundButton && other.isChecked) other.isChecked = false
                    }
                }
                togglePrefixEditor()
            }
        }
        btnSpecialDAddPrefix?.setOnClickListener { addSpecialDPrefix(etSpecialDAddPrefix, etSpecialDPrefixList) }

        // ── Save ────────────────────────────────────────────────────
        val btnSave = findViewById<Button>(R.id.btnSave)
        btnSave?.setOnClickListener {
            // A radio that is missing or unchecked falls back to AUTO scan mode and INTERNAL
            // connection.
            val scanMode = if (rbScanManual?.isChecked == true) "MANUAL" else "AUTO"
            val connectionType = if (rbSourceBluetooth?.isChecked == true) "BLUETOOTH" else "INTERNAL"

            val identifierMode = when {
                rbIdGtin?.isChecked == true -> "GTIN"
                rbIdEpc?.isChecked == true -> "EPC"
                rbIdSpecialD?.isChecked == true -> "SPECIAL_D"
                else -> "AUTO"
            }
            // A missing list editor is treated as "99".
            val rawSpecialDPrefixes = etSpecialDPrefixList?.text?.toString() ?: "99"
            // Entries are trimmed and kept only if they are exactly two digits, with duplicates
            // removed in first-seen order; for example " 99, 9a,123,98,99" yields 99 and 98.
            val parsedValid = rawSpecialDPrefixes.split(',')
                .map { it.trim() }
                .filter { it.length == 2 && it.all(Char::isDigit) }
                .distinct()
            // If no valid entry remains, for example with empty text, "99,98" is stored; this
            // differs from the "99" shown in the editor for a blank stored value.
            val specialDAllowedPrefixes = if (parsedValid.isEmpty()) "99,98"
                else parsedValid.joinToString(",")

            // This check runs before anything is written, so returning here leaves the config
            // untouched and the screen open.
            if ("BLUETOOTH" == connectionType &&
                btAddressArr[0].isBlank()) {
                Toast.makeText(this,
                    "Select a Bluetooth reader before saving, or switch back to Built-in.",
                    Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // The profile position gets the same negative-index clamp to AUTO used in
            // refreshProfileHints.
            val selectedIdx = spProfile.selectedItemPosition
            val saved = cfg.copy(
                rfidLevelReadTag = etLevelRead.text.toString(),
                rfidLevelWriteTag = etLevelWrite.text.toString(),
                rfidLevelSearchTag = etLevelSearch.text.toString(),
                rfidChannelReadTag = etChannelRead.text.toString(),
                rfidChannelWriteTag = etChannelWrite.text.toString(),
                rfidQValue = etQValue.text.toString(),
                rfidSession = spSession.selectedItem.toString(),
                rfidIdentifierMode = identifierMode,
                specialDAllowedPrefixes = specialDAllowedPrefixes,
                specialDValidateCheckDigit = cbSpecialDStrictCheck?.isChecked == true,
                rfidConnectionType = connectionType,
                rfidScanMode = scanMode,
                rfidBluetoothAddress = if ("BLUETOOTH" == connectionType) btAddressArr[0] else "",
                rfidBluetoothName = if ("BLUETOOTH" == connectionType) btNameArr[0] else "",
                rfidDeviceProfileId = prof[if (selectedIdx < 0) 0 else selectedIdx].first
            )

            // The in-memory config is replaced before the same object is persisted, so the rest of
            // the app sees the new settings at once.
            GlobalState.config = saved
            AppPreferences.save(this, saved)

            val msg: String = if ("BLUETOOTH" == connectionType)
                "RFID settings saved. Reader: ${btNameArr[0]}" else
                "RFID settings saved. Using built-in reader."
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            finish()
        }

        // ── Back ────────────────────────────────────────────────────
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    // ── Internals ──────────────────────────────────────────────────

    /** Special-D "Add prefix" button. */
    fun addSpecialDPrefix(etSpecialDAddPrefix: EditText?, etSpecialDPrefixList: EditText?) {
        // The input is trimmed and must be exactly two digits; " 97 " is accepted as "97", while
        // "7" or "9a" are rejected.
        val candidate = etSpecialDAddPrefix?.text?.toString()?.trim() ?: ""
        if (candidate.length != 2 || !candidate.all { it.isDigit() }) {
            Toast.makeText(this, "Prefix must be exactly 2 digits (e.g. 97)", Toast.LENGTH_SHORT).show()
            return
        }
        // Only empty entries are dropped here; invalid entries already in the list are kept and
        // are filtered only at Save. The duplicate check is an exact match after trimming.
        val current = etSpecialDPrefixList?.text?.toString()
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toMutableList() ?: mutableListOf()
        if (current.contains(candidate)) {
            Toast.makeText(this, "$candidate is already in the list", Toast.LENGTH_SHORT).show()
            return
        }
        current.add(candidate)
        // Rewriting the list also normalizes it, so "99, ,98" plus "97" becomes "99,98,97".
        etSpecialDPrefixList?.setText(current.joinToString(","))
        etSpecialDAddPrefix?.setText("")
        Toast.makeText(this, "$candidate added — remember to Save", Toast.LENGTH_SHORT).show()
    }

    private fun showBluetoothRfidPicker(onPicked: (addr: String, name: String) -> Unit) {
        // When the connect-permission check fails, no list is shown and the user must tap the
        // button again.
        if (!BluetoothPermissionHelper.ensureConnectPermission(this)) {
            Toast.makeText(this,
                "Granting Nearby devices permission — please tap SELECT BLUETOOTH READER again after the prompt.",
                Toast.LENGTH_LONG).show()
            return
        }
        val result = PrinterManager.pairedBluetoothDevices(this)
        // Each run block ends with a return from showBluetoothRfidPicker, so only the OK status
        // goes on to list the devices.
        when (result.first) {
            PrinterManager.PairedListStatus.NO_ADAPTER ->
                run { Toast.makeText(this, "Bluetooth not available on this device.", Toast.LENGTH_LONG).show(); return }
            PrinterManager.PairedListStatus.BT_DISABLED ->
                run { Toast.makeText(this, "Please enable Bluetooth in Android Settings first, then try again.", Toast.LENGTH_LONG).show(); return }
            PrinterManager.PairedListStatus.PERMISSION_DENIED ->
                run { Toast.makeText(this,
                    "Bluetooth permission denied. Open Android Settings → Apps → Example Warehouse App → Permissions, then grant Nearby devices.",
                    Toast.LENGTH_LONG).show(); return }
            PrinterManager.PairedListStatus.OK -> { /* proceed below */ }
        }
        // Each pair holds the device name in first and the address in second, as
        // onBluetoothDeviceSelected reads them.
        val list: List<Pair<String, String>> = result.second
        if (list.isEmpty()) {
            Toast.makeText(this,
                "No paired Bluetooth devices found. Pair the RFID reader in Android Settings → Bluetooth, then return to this screen.",
                Toast.LENGTH_LONG).show()
            return
        }

        // Each dialog item shows the name on one line and the address below it.
        val labels = list.map { p -> "${p.first}\n${p.second}" }.toTypedArray()

        // Cancel has no listener, so it only closes the dialog and onPicked is never called.
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Select Bluetooth RFID Reader")
            .setItems(labels) { _, idx -> onBluetoothDeviceSelected(list, onPicked, idx) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        /** Reader-picker item: hands the picked device's address and name to onPicked. */
        @JvmStatic
        fun onBluetoothDeviceSelected(list: List<Pair<String, String>>, onPicked: (addr: String, name: String) -> Unit, idx: Int) {
            // The tapped index points into list because labels were built from it in the same
            // order. The pair holds the name first and the address second, so they are swapped
            // into onPicked's (addr, name) order.
            val addr = list[idx].second
            val name = list[idx].first
            onPicked(addr, name)
        }
    }
}
