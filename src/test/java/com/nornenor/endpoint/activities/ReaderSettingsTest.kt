/*
 * Drives the RFID settings screen through one full edit and checks what it writes into the shared
 * config: device profile, read level, Bluetooth source and the reader picked from the paired list,
 * and the identifier mode with its prefix list. Before the screen opens, the Bluetooth permission
 * is granted and one bonded device is planted in Robolectric's adapter, so the picker dialog has
 * an entry to tap at position 0.
 */
package com.nornenor.endpoint.activities

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/** RFID settings: profile, levels, Bluetooth reader from the paired list, identifier mode, save. */
@RunWith(RobolectricTestRunner::class)
class ReaderSettingsTest {
    @Test
    fun savesProfileLevelsBluetoothReaderAndIdentifierMode() {
        // A fresh config keeps earlier tests from changing the values this test saves and then
        // reads back.
        GlobalState.config = AppSettings()
        val app = RuntimeEnvironment.getApplication()
        // Without this grant the screen could not read the bonded devices, and the picker would
        // have nothing to show.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(reader).setName("UHF Sled")
        shadowOf(adapter).setBondedDevices(setOf(reader))

        val activity = Robolectric.buildActivity(RfidSettingsActivity::class.java).setup().get()
        // Under Robolectric, auto-detection finds no known reader, and the status text reports
        // that.
        assertEquals("Auto-detect: no known reader on this device (robolectric)",
            activity.findViewById<TextView>(R.id.tvDetectedDevice).text.toString())
        // Position 5 in the profile list is the one saved as the profile id checked below.
        activity.findViewById<Spinner>(R.id.spDeviceProfile).setSelection(5)
        activity.findViewById<EditText>(R.id.etLevelRead).setText("7")
        activity.findViewById<RadioButton>(R.id.rbSourceBluetooth).isChecked = true
        activity.findViewById<Button>(R.id.btnSelectBtRfid).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Runs the work the dialog click posted, so the chosen device is applied before the screen
        // is saved.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RadioButton>(R.id.rbIdSpecialD).isChecked = true
        // The input mixes spaces, a non-numeric entry and a duplicate. The saved value "97" shows
        // that entries are trimmed, the "x1" entry is dropped and duplicates are merged.
        activity.findViewById<EditText>(R.id.etSpecialDPrefixList).setText("97, x1,97")
        activity.findViewById<Button>(R.id.btnSave).performClick()

        // Values are read from the shared in-memory config, which the Save button updates.
        val saved = GlobalState.config
        assertEquals("newland_mt93", saved.rfidDeviceProfileId)
        assertEquals("7", saved.rfidLevelReadTag)
        assertEquals("BLUETOOTH", saved.rfidConnectionType)
        assertEquals("00:11:22:33:44:55", saved.rfidBluetoothAddress)
        assertEquals("UHF Sled", saved.rfidBluetoothName)
        assertEquals("SPECIAL_D", saved.rfidIdentifierMode)
        assertEquals("97", saved.specialDAllowedPrefixes)
    }
}
