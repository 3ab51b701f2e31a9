/*
 * Drives a tag-writing screen whose layout and behaviour are chosen once in onCreate from the
 * "mode" intent extra. In write mode the user picks an encoding, types a part and serial, and
 * previews the EPC hex that EpcEncoder builds. The user then writes that EPC through RfidManager,
 * optionally followed by a PART/SER payload written to User Memory. Preview results are cached in
 * two fields that every input or format change clears, so a write always encodes the current
 * inputs. The userarea mode validates a typed payload with UserMemoryParser and writes only User
 * Memory, while other modes show a message with the write controls hidden.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.EpcEncoder
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.common.TagAttributes
import com.nornenor.endpoint.common.UserMemoryParser

/**
 * Write EPC / User-Memory screen.
 *
 * Modes, selected by the "mode" intent extra:
 *
 *   write      — EPC write with a format selector and preview; optionally
 *                also writes a "PART=...;SER=..." payload to User Memory.
 *   userarea   — Writes the user-entered data string to User Memory of the
 *                last read tag.
 *   lock       — Placeholder screen (not implemented).
 *   associate  — Placeholder screen (not implemented).
 */
class WriteTagActivity : AppCompatActivity() {

    /**
     * Each constant carries the spinner label and the help text shown under the spinner, and
     * toString returns the label. Declaration order sets the spinner positions, because
     * setupEpcWriteScreen maps the selected position straight back into values().
     */
    enum class WriteFormat(val label: String, val help: String) {
        SPECIAL_D(
            "Special-D (Denso 6+4)",
            "For DENSO part numbers like 095000-1130. App encodes to ucIIRFID with 99 prefix and a Mod-10 check digit, then packs into an SGTIN-96 EPC."),
        SGTIN_96(
            "GS1 SGTIN-96 (numeric serial)",
            "Standard GS1 SGTIN-96. Type the 13-digit ucIIRFID (or any GTIN form). Serial must be numeric and fit in 38 bits (max 274,877,906,943)."),
        SGTIN_198(
            "GS1 SGTIN-198 (alphanumeric serial)",
            "GS1 SGTIN-198 — serial can be up to 20 alphanumeric chars. REQUIRES 198-bit-capable chips (M780, Higgs-9 etc). Will fail on M730."),
        CUSTOM_TEXT(
            "Custom / vendor format",
            "For non-GS1 identifiers like Garrett 716269-5016S, Siemens A2C3335190080, or short codes like DGK0020. Up to 11 chars. The text is packed verbatim into the EPC and shows back as the original on read."),
        RAW_HEX(
            "Raw EPC hex (24 chars)",
            "Paste a complete 24-character hex EPC. The app writes it verbatim with no encoding. For migrating tags from another system.");

        override fun toString(): String = label
    }

    /**
     * Set from the intent in onCreate before any setup runs. After that, only
     * setupPlaceholderScreen reads it, to choose a title.
     */
    private var writeMode = "write"

    // shared
    private lateinit var tvStatus: TextView
    /**
     * Empty until a tag is reported, and both write handlers refuse to write while it is blank. In
     * write mode it only gates the write and fills oldEpc in the audit entry. In userarea mode it
     * is the EPC that the User Memory write is addressed to. After a successful EPC write it
     * becomes the new EPC.
     */
    private var lastScannedEpc: String = ""

    // EPC-write mode controls (only set in epcWriteScreen)
    private lateinit var spFormat: Spinner
    /**
     * Only setupPlaceholderScreen and setupUserAreaScreen leave these lateinit views unbound, so
     * every method that touches them must run in write mode. applyPartHintForFormat guards
     * etSerial with isInitialized.
     */
    private lateinit var tvFormatHelp: TextView
    private lateinit var etPart: EditText
    private lateinit var tvLookupHint: TextView
    private lateinit var etSerial: EditText
    private lateinit var tvCurrentEpc: TextView
    private lateinit var tvPreview: TextView
    private lateinit var cbAlsoWriteUserArea: CheckBox

    /**
     * Mirrors the spinner selection. It decides the encoder branch in buildEpcAndPayload and the
     * activity name written to the audit log.
     */
    private var currentFormat: WriteFormat = WriteFormat.SPECIAL_D
    /**
     * Cached result of the last successful preview. Both fields are null whenever no valid preview
     * matches the current inputs and format, and onWriteClicked treats a null EPC as "preview
     * first".
     */
    private var lastPreviewedEpc: String? = null
    private var lastPreviewedPayload: String? = null

    // ─────────────────────────────────────────────────────────────────────
    //  Lookup hint — informational only
    // ─────────────────────────────────────────────────────────────────────
    private fun refreshLookupHint() {
        // Runs on every edit of the part field and on format change. An empty field clears the
        // hint instead of reporting a miss. The lookup result only changes the hint text and
        // colour; it never blocks a write.
        val partNumber = etPart.text.toString().trim()
        if (partNumber.isEmpty()) {
            tvLookupHint.text = ""
            return
        }
        val found = CsvHelper.findItemLenient(partNumber)
        if (found != null) {
            tvLookupHint.text = "✓ Found in lookup: ${found.name}"
            tvLookupHint.setTextColor(resources.getColor(R.color.status_ok, theme))
        } else {
            tvLookupHint.text = "⚠ Not in lookup — write will proceed but Tag Finder may not match by part number"
            tvLookupHint.setTextColor(resources.getColor(R.color.status_warn, theme))
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Format-specific UI tweaks — fires on spinner change AND on first paint
    // ─────────────────────────────────────────────────────────────────────
    private fun applyPartHintForFormat() {
        // The when is exhaustive over WriteFormat, so adding a constant without a hint here will
        // not compile.
        etPart.hint = when (currentFormat) {
            WriteFormat.SPECIAL_D   -> "e.g. 095000-1130"
            WriteFormat.SGTIN_96,
            WriteFormat.SGTIN_198   -> "13-digit GTIN, e.g. 9909500011308"
            WriteFormat.CUSTOM_TEXT -> "Identifier (1-11 chars), e.g. 716269-5016S"
            WriteFormat.RAW_HEX     -> "24 hex chars, e.g. 30365CD3F044A7807B64F2E5"
        }
        // Serial is irrelevant for raw-hex (the EPC is the whole identifier)
        if (::etSerial.isInitialized) {
            // Disabling the serial for RAW_HEX matches buildEpcAndPayload, whose RAW_HEX branch
            // ignores the serial, although the payload string still includes it.
            etSerial.isEnabled = currentFormat != WriteFormat.RAW_HEX
            etSerial.alpha = if (currentFormat == WriteFormat.RAW_HEX) 0.4f else 1.0f
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Serial auto-increment — runs after a successful write
    // ─────────────────────────────────────────────────────────────────────
    private fun autoIncrementSerial() {
        // Called on the UI thread only after a fully successful write. A value that parses as a
        // Long is incremented numerically, which drops leading zeros: "007" becomes "8".
        val raw = etSerial.text.toString()
        // Try pure-numeric first
        val asLong = raw.toLongOrNull()
        if (asLong != null) {
            etSerial.setText((asLong + 1).toString())
            return
        }
        // Alphanumeric: increment the trailing digits, leaving prefix intact.
        // "ABC001" → "ABC002". "SN99" → "SN100". If no trailing digits, the serial stays as is.
        val suffix = raw.takeLastWhile { it.isDigit() }
        if (suffix.isEmpty()) {
            etSerial.setText(raw)
            return
        }
        // BigInteger lets a digit run of any length increase, and padStart restores the original
        // width when there are leading zeros. "ABC0099" gives suffix "0099", 99+1 = 100, padded to
        // "0100", so the result is "ABC0100". When the digits carry past their width, as "99" to
        // "100", the serial grows by one character.
        val prefix = raw.dropLast(suffix.length)
        val nextNumeric = suffix.toBigInteger().add(java.math.BigInteger.ONE).toString().padStart(suffix.length, '0')
        etSerial.setText(prefix + nextNumeric)
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Encoder dispatch — run when Preview is tapped
    //  Returns (epcHex, payloadString) or throws IllegalArgumentException
    //  with a human-readable message if the user's input doesn't fit.
    // ─────────────────────────────────────────────────────────────────────
    private fun buildEpcAndPayload(partNumber: String, serial: String): Pair<String, String> {
        // Standard User Area payload — same string format regardless of which
        // EPC encoding the user picked.
        val payload = "PART=$partNumber;SER=$serial"

        // Each branch either returns EPC hex or throws. The conversion itself lives in EpcEncoder,
        // so this method only chooses the encoder and checks the serial. The payload is built
        // before the branch and is the same for every format: part "095000-1130" with serial "42"
        // gives "PART=095000-1130;SER=42".
        val epc = when (currentFormat) {
            WriteFormat.SPECIAL_D -> {
                // The serial is parsed after makeEan13, so a part the encoder rejects is reported
                // before a non-numeric serial.
                val u = EpcEncoder.makeEan13(partNumber, true)
                val ser = serial.toLongOrNull()
                    ?: throw IllegalArgumentException("Serial must be numeric for Special-D")
                EpcEncoder.makeUii(u, ser)
            }
            WriteFormat.SGTIN_96 -> {
                // If 13 digits already, use as-is; else encode via makeEan13.
                val u = if (partNumber.length == 13 && partNumber.all { it.isDigit() })
                          partNumber
                        else EpcEncoder.makeEan13(partNumber)
                val ser = serial.toLongOrNull()
                    ?: throw IllegalArgumentException("Serial must be numeric for SGTIN-96")
                EpcEncoder.makeUii(u, ser)
            }
            WriteFormat.SGTIN_198 -> {
                val u = if (partNumber.length == 13 && partNumber.all { it.isDigit() })
                          partNumber
                        else EpcEncoder.makeEan13(partNumber)
                // SGTIN-198 keeps the serial as a string, so only emptiness is checked here; any
                // other limits are left to makeSgtin198.
                if (serial.isEmpty())
                    throw IllegalArgumentException("Serial cannot be empty for SGTIN-198")
                EpcEncoder.makeSgtin198(u, serial)
            }
            // The two remaining formats use only the part field; the serial still appears in the
            // payload.
            WriteFormat.CUSTOM_TEXT ->
                EpcEncoder.makeRawEpcFromText(partNumber)
            WriteFormat.RAW_HEX ->
                EpcEncoder.validateRawEpcHex(partNumber)
        }
        return epc to payload
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Preview button handler
    // ─────────────────────────────────────────────────────────────────────
    private fun onPreviewClicked() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty. An empty serial
        // is not rejected here; the numeric formats reject it when toLongOrNull returns null.
        val partNumber = etPart.text.toString().trim()
        val serial = etSerial.text.toString().trim()
        if (partNumber.isEmpty()) {
            setStatusError("Enter the part / identifier first")
            return
        }
        try {
            // Success and both failure paths keep tvPreview and the two cached fields in step:
            // either all show the new encoding or all show the pending state.
            val (epc, payload) = buildEpcAndPayload(partNumber, serial)
            tvPreview.text = epc
            lastPreviewedEpc = epc
            lastPreviewedPayload = payload
            setStatusOk("Preview ready (${epc.length} hex chars). Press Write to commit.")
        } catch (e: IllegalArgumentException) {
            tvPreview.text = getString(R.string.write_tag_preview_pending)
            lastPreviewedEpc = null
            lastPreviewedPayload = null
            setStatusError("Cannot encode: ${e.message}")
        } catch (e: Throwable) {
            tvPreview.text = getString(R.string.write_tag_preview_pending)
            lastPreviewedEpc = null
            lastPreviewedPayload = null
            setStatusError("Unexpected error: ${e.message}")
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Write button handler
    // ─────────────────────────────────────────────────────────────────────
    private fun onWriteClicked() {
        // If the user pressed Write without previewing, run preview first.
        if (lastPreviewedEpc == null) {
            // onPreviewClicked shows its own error message, so a second null check is enough to
            // stop here without another message.
            onPreviewClicked()
            if (lastPreviewedEpc == null) return
        }
        // Values are copied into locals before the thread starts, because the text watchers and
        // the success path may clear the cached fields while the write runs.
        val newEpc = lastPreviewedEpc!!
        val payload = lastPreviewedPayload
        if (lastScannedEpc.isBlank()) {
            setStatusError("Read the tag first (hold trigger near the tag you want to overwrite)")
            SoundManager.playNg()
            return
        }
        // The checkbox state and part text are read now, on the UI thread; the worker thread
        // touches no views until runOnUiThread.
        val doUserArea = cbAlsoWriteUserArea.isChecked
        val oldEpc = lastScannedEpc
        val partNumber = etPart.text.toString().trim()
        setStatusOk("Writing...")
        // Step order matters: the User Memory write is addressed by newEpc, so it can only find
        // the tag after the EPC write has changed it.
        Thread {
            // Step 1: EPC write.
            val epcOk = try {
                RfidManager.writeEpc(newEpc = newEpc)
            } catch (t: Throwable) {
                Log.e("WriteTag", "writeEpc threw: ${t.message}", t)
                false
            }
            // Step 2: optional User Memory write, addressed by the new EPC —
            // only attempted if the EPC write succeeded.
            var uaOk: Boolean? = null
            // uaOk stays null when the User Memory write is skipped (box unchecked or EPC write
            // failed). That is why the outcome branches test doUserArea together with uaOk.
            if (epcOk && doUserArea && payload != null) {
                // Short pause before the User Memory write.
                SystemClock.sleep(150L)
                uaOk = try {
                    RfidManager.writeUserMemory(newEpc, payload)
                } catch (t: Throwable) {
                    Log.e("WriteTag", "writeUserMemory threw: ${t.message}", t)
                    false
                }
            }
            // Branches are checked in order. An EPC failure wins, then a partial write, and
            // everything else, including a skipped User Memory step, counts as success.
            runOnUiThread {
                when {
                    !epcOk -> {
                        setStatusError("✗ EPC write failed (move tag closer, ensure only one tag in field)")
                        SoundManager.playNg()
                    }
                    doUserArea && uaOk == false -> {
                        // EPC write succeeded but UMA write failed — half-encoded
                        // tag. Tell the user clearly.
                        setStatusError(
                            "⚠ EPC written ($newEpc) but User Memory write FAILED. " +
                            "Tag is partially encoded — retry by reading the NEW EPC and writing User Area only.")
                        SoundManager.playNg()
                        // A partial write is audited with its own event type and with both EPCs,
                        // so the tag can be traced from its old identity to its new one.
                        AuditLogger.log(
                            ctx       = this,
                            eventType = "RFID_WRITE_PARTIAL",
                            activity  = "WriteTag/${currentFormat.name}",
                            itemCode  = partNumber,
                            detail    = "EPC ok, UserArea fail. oldEpc=$oldEpc newEpc=$newEpc")
                    }
                    else -> {
                        // Full success.
                        val ua = if (doUserArea && uaOk == true)
                                    "✓ Written: EPC + User Memory. Tag is now $newEpc"
                                 else
                                    "✓ EPC written. Tag is now $newEpc"
                        setStatusOk(ua)
                        SoundManager.playOk()
                        AuditLogger.log(
                            ctx       = this,
                            eventType = "RFID_WRITE",
                            activity  = "WriteTag/${currentFormat.name}",
                            itemCode  = partNumber,
                            detail    = "oldEpc=$oldEpc newEpc=$newEpc userArea=${if (doUserArea) uaOk.toString() else "skipped"}")
                        // Success convenience: update current EPC display, increment serial,
                        // and clear preview so the next write needs a fresh Preview.
                        lastScannedEpc = newEpc
                        tvCurrentEpc.text = newEpc
                        autoIncrementSerial()
                        lastPreviewedEpc = null
                        lastPreviewedPayload = null
                        tvPreview.text = getString(R.string.write_tag_preview_pending)
                    }
                }
            }
        }.start()
    }

    /**
     * Both status helpers write to the tvStatus field, which only setupEpcWriteScreen binds; the
     * other modes use their own local status views.
     */
    private fun setStatusError(msg: String) {
        tvStatus.text = msg
        tvStatus.setTextColor(resources.getColor(R.color.status_err, theme))
    }

    private fun setStatusOk(msg: String) {
        tvStatus.text = msg
        tvStatus.setTextColor(resources.getColor(R.color.status_ok, theme))
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Layout — uses existing activity_write_tag.xml for Write mode
    // ─────────────────────────────────────────────────────────────────────
    private fun setupEpcWriteScreen() {
        // Only this setup binds the lateinit view fields, so the handlers wired below are the only
        // ones that may use them.
        setContentView(R.layout.activity_write_tag)

        // Bind views
        spFormat              = findViewById(R.id.spFormat)
        tvFormatHelp          = findViewById(R.id.tvFormatHelp)
        etPart                = findViewById(R.id.etPart)
        tvLookupHint          = findViewById(R.id.tvLookupHint)
        etSerial              = findViewById(R.id.etSerial)
        tvCurrentEpc          = findViewById(R.id.tvCurrentEpc)
        tvPreview             = findViewById(R.id.tvPreview)
        cbAlsoWriteUserArea   = findViewById(R.id.cbAlsoWriteUserArea)
        tvStatus              = findViewById(R.id.tvStatus)

        // Populate format spinner
        val formats = WriteFormat.values()
        spFormat.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            formats.map { it.label })
        // Changing the format drops any cached preview, because the same inputs encode differently
        // per format. It then rechecks the lookup hint.
        spFormat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                currentFormat = formats[position]
                tvFormatHelp.text = currentFormat.help
                applyPartHintForFormat()
                // Invalidate any previous preview
                tvPreview.text = getString(R.string.write_tag_preview_pending)
                lastPreviewedEpc = null
                lastPreviewedPayload = null
                refreshLookupHint()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Live lookup hint as the user types the part
        etPart.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit of the part field repeats the lookup and clears the cached preview, so
            // Write re-runs preview rather than committing an EPC built from older text.
            override fun afterTextChanged(s: Editable?) {
                refreshLookupHint()
                // Stale-out the preview as soon as inputs change
                tvPreview.text = getString(R.string.write_tag_preview_pending)
                lastPreviewedEpc = null
                lastPreviewedPayload = null
            }
        })

        // The serial watcher only clears the preview, since the lookup hint depends on the part
        // alone. It also fires when autoIncrementSerial sets new text.
        etSerial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Stale-out the preview as soon as inputs change
                tvPreview.text = getString(R.string.write_tag_preview_pending)
                lastPreviewedEpc = null
                lastPreviewedPayload = null
            }
        })

        // Track the last tag read from the live tag stream
        if (GlobalState.isRfidDevice) {
            // Listening starts only when GlobalState.isRfidDevice is true; otherwise
            // lastScannedEpc stays blank and Write always stops at the read-first check. A failure
            // to start is logged and the screen still opens.
            try {
                RfidManager.startListening(this) { epc ->
                    runOnUiThread { onEpcScanned(epc) }
                }
            } catch (t: Throwable) {
                Log.w("WriteTag", "startListening failed: ${t.message}")
            }
        }

        // Wire buttons
        findViewById<Button>(R.id.btnPreview).setOnClickListener { onPreviewClicked() }
        findViewById<Button>(R.id.btnWrite).setOnClickListener   { onWriteClicked() }
        findViewById<Button>(R.id.btnBack).setOnClickListener    { finish() }

        // Initial state
        currentFormat = WriteFormat.SPECIAL_D
        // The initial state repeats what the spinner listener does for the first format, so help
        // text and hints show before any selection event arrives.
        tvFormatHelp.text = currentFormat.help
        applyPartHintForFormat()
    }

    /**
     * Must run on the UI thread because it writes tvCurrentEpc; the write-mode listener wraps the
     * call in runOnUiThread. Each report replaces the previous one, so the last tag read is the
     * one checked before writing.
     */
    fun onEpcScanned(epc: String) {
        lastScannedEpc = epc
        tvCurrentEpc.text = epc
        SoundManager.playOk()
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Other modes — reuse existing activity_write_user_area layout
    // ─────────────────────────────────────────────────────────────────────
    private fun setupPlaceholderScreen() {
        // Reuses the user-area layout but hides the data field and write button, leaving only the
        // title, the message and Back.
        setContentView(R.layout.activity_write_user_area)
        // For lock/associate, show a "not yet implemented" message in the
        // user-area layout and hide its input and write button.
        val etEpcData = findViewById<EditText>(R.id.etEpcData)
        val tvStatus  = findViewById<TextView>(R.id.tvStatus)
        val tvTitle   = findViewById<TextView>(R.id.tvTitle)
        // Any mode that lands here other than lock or associate, including an unknown extra, gets
        // the generic title.
        tvTitle.text = when (writeMode) {
            "lock"      -> "Lock / Unlock Tag"
            "associate" -> "Associate RFID + Barcode"
            else        -> "Write Tag"
        }
        etEpcData.visibility = android.view.View.GONE
        tvStatus.text = "This function is not yet implemented in this build. Contact Acme Support if you need it prioritised."
        tvStatus.setTextColor(resources.getColor(R.color.status_warn, theme))
        findViewById<Button>(R.id.btnWrite).visibility = android.view.View.GONE
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun setupUserAreaScreen() {
        setContentView(R.layout.activity_write_user_area)
        val etEpcData = findViewById<EditText>(R.id.etEpcData)
        val tvStatus  = findViewById<TextView>(R.id.tvStatus)
        // The field starts as the empty template, and setSelection(5) puts the cursor just after
        // "PART=", where the part number goes.
        etEpcData.setText("PART=;SER=")
        etEpcData.setSelection(5)
        etEpcData.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                              android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        if (GlobalState.isRfidDevice) {
            try {
                // Unlike write mode, the callback calls onUserAreaTagRead directly, which switches
                // to the UI thread itself.
                RfidManager.startListening(this) { epc -> onUserAreaTagRead(tvStatus, epc) }
            } catch (t: Throwable) {
                Log.w("WriteTag", "userarea startListening failed: ${t.message}")
            }
        }
        findViewById<Button>(R.id.btnWrite).setOnClickListener { onWriteClick(etEpcData, tvStatus) }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * Only stores the EPC and reports it; onWriteClick later addresses the User Memory write by
     * this EPC.
     */
    fun onUserAreaTagRead(tvStatus: TextView, epc: String) {
        runOnUiThread {
            lastScannedEpc = epc
            tvStatus.text = "Tag read: $epc"
            SoundManager.playOk()
        }
    }

    /**
     * Checks run in a fixed order: blank text, then a null or empty parse, then a missing tag, and
     * each stops with the error sound. What gets written is parsed.encode(), not the raw text, so
     * the stored payload is the parser's re-encoding of the input.
     */
    fun onWriteClick(etEpcData: EditText, tvStatus: TextView) {
        val data = etEpcData.text.toString().trim()
        if (data.isBlank()) { tvStatus.text = "Enter data first"; SoundManager.playNg(); return }
        val parsed = UserMemoryParser.parse(data)
        if (parsed == null || !parsed.hasContent) {
            tvStatus.text = "Format invalid — expected PART=...;SER=..."
            SoundManager.playNg(); return
        }
        if (lastScannedEpc.isBlank()) {
            tvStatus.text = "Read the tag first (hold trigger)"
            SoundManager.playNg(); return
        }
        tvStatus.text = "Writing..."
        // The EPC is captured now, so a tag read during the write does not change the address. It
        // is also passed on for the audit entry.
        val targetEpc = lastScannedEpc
        Thread {
            // Any exception from the write becomes a false result, which writeTagAttributes
            // reports as a failure.
            val ok = try { RfidManager.writeUserMemory(targetEpc, parsed.encode()) }
                     catch (t: Throwable) { false }
            runOnUiThread { writeTagAttributes(ok, tvStatus, parsed, targetEpc) }
        }.start()
    }

    @JvmOverloads
    fun writeTagAttributes(ok: Boolean, tvStatus: TextView, parsed: TagAttributes, epc: String = lastScannedEpc) {
        // A successful write is audited with the part number and the encoded payload; a failure
        // only updates the status and plays the error sound.
        if (ok) {
            tvStatus.text = "✓ Written — ${parsed.encode()}"
            SoundManager.playOk()
            AuditLogger.log(this, "RFID_WRITE", "WriteUserArea",
                parsed.partNumber, detail = "epc=$epc payload='${parsed.encode()}'")
        } else {
            tvStatus.text = "✗ Write failed (move tag closer, try again)"
            SoundManager.playNg()
        }
    }

    /**
     * A missing extra means write mode. Any unrecognised mode falls through to the placeholder
     * screen, the same as lock and associate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        writeMode = intent.getStringExtra("mode") ?: "write"
        when (writeMode) {
            "write"     -> setupEpcWriteScreen()
            "userarea"  -> setupUserAreaScreen()
            "lock",
            "associate" -> setupPlaceholderScreen()
            else        -> setupPlaceholderScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopListening is called for every mode, including ones that never started listening. Any
        // exception from it is ignored, so teardown always completes.
        try { RfidManager.stopListening(this) } catch (t: Throwable) {}
    }
}
