/*
 * Edits the work settings held in GlobalState.config. onCreate binds the text field and six
 * switches, and loadCurrent fills them from the current config. saveAndClose builds an updated
 * copy, installs it in GlobalState, persists it through AppPreferences and then closes. Back
 * closes without writing anything, so unsaved edits are dropped.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.model.AppSettings

/** Work Configuration: terminal, serial, bin, RFID, barcode, blind stocktake, batch mode. */
class WorkConfigActivity : AppCompatActivity() {
    private lateinit var etTerminalNo: EditText
    private lateinit var swSerial: Switch
    private lateinit var swBinLocation: Switch
    private lateinit var swRfidTag: Switch
    private lateinit var swBarcode: Switch
    private lateinit var swBlind: Switch
    private lateinit var swBatchMode: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_config)
        etTerminalNo = findViewById(R.id.etTerminalNo)
        swSerial = findViewById(R.id.swSerialNo)
        swBinLocation = findViewById(R.id.swBinLocation)
        swRfidTag = findViewById(R.id.swRfidTag)
        swBarcode = findViewById(R.id.swBarcode)
        swBlind = findViewById(R.id.swBlindStocktake)
        swBatchMode = findViewById(R.id.swBatchMode)
        loadCurrent()
        // Save is optional in the layout, but Back is required; a missing Back button throws
        // during onCreate.
        findViewById<Button?>(R.id.btnSave)?.setOnClickListener { saveAndClose() }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun loadCurrent() {
        val c: AppSettings = GlobalState.config
        // The fields are filled once at creation, so config changes made elsewhere while this
        // screen is open are not shown.
        etTerminalNo.setText(c.terminalNumber)
        swSerial.isChecked = c.serialNoRecording
        swBinLocation.isChecked = c.binLocationRecording
        swRfidTag.isChecked = c.rfidTagRecording
        swBarcode.isChecked = c.useBarcode
        swBlind.isChecked = c.blindStocktake
        swBatchMode.isChecked = c.batchMode
    }

    fun saveAndClose() {
        // copy leaves every setting that is not on this screen unchanged. A blank or
        // whitespace-only terminal number becomes "T001"; other input is kept untrimmed, so " T5 "
        // is saved with its spaces.
        val updated: AppSettings = GlobalState.config.copy(
            terminalNumber = etTerminalNo.text.toString().let { if (it.isBlank()) "T001" else it },
            serialNoRecording = swSerial.isChecked,
            binLocationRecording = swBinLocation.isChecked,
            rfidTagRecording = swRfidTag.isChecked,
            useBarcode = swBarcode.isChecked,
            blindStocktake = swBlind.isChecked,
            batchMode = swBatchMode.isChecked
        )
        // Updates the in-memory config first, then persists the same object, so the running app
        // and the stored preferences hold identical values.
        GlobalState.config = updated
        AppPreferences.save(this, updated)
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show()
        // Closes only after both the in-memory and stored settings are updated.
        finish()
    }

}
