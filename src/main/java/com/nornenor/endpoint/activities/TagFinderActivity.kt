/*
 * Guides the user to one RFID tag chosen by an intent extra. Each resume builds a TargetMatcher,
 * and every reader callback is fed into it. Once the matcher reports a matched EPC, reads of that
 * EPC go into SignalProcessor as RSSI samples or bare hits. A main-thread tick every 250 ms reads
 * both objects to drive the radar, the text, beeps, vibration and the found card. Power levels
 * 1–10 are mapped to dBm and pushed to RfidManager. onResume must create the matcher before the
 * tick or the callbacks use it, and onPause stops both and releases the matcher and tone player.
 */
package com.nornenor.endpoint.activities

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SignalProcessor
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.common.TargetMatcher
import com.nornenor.endpoint.common.SignalProcessorKt.beepIntervalMs
import com.nornenor.endpoint.common.SignalProcessorKt.proximityLabel
import com.nornenor.endpoint.ui.RadarView

class TagFinderActivity : RfidScreenActivity() {

    private lateinit var radar: RadarView
    private lateinit var tvSignal: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvHits: TextView
    private lateinit var tvLastSeen: TextView

    private lateinit var tvTargetEpc: TextView
    private lateinit var tvPowerLevel: TextView
    private lateinit var cbBeep: CheckBox
    private lateinit var cbVibrate: CheckBox

    private lateinit var cardFound: View

    private lateinit var matcher: TargetMatcher

    /**
     * Stays empty only until onCreate; a blank value ends the activity there.
     */
    private var searchTarget: String = ""
    private var searchType = TargetMatcher.SearchType.PART
    private var tagFormat = TargetMatcher.TagFormat.WMS_USER_MEMORY
    /**
     * Local copy of the matcher's result, used to spot the first match of a session so the
     * processor is reset exactly once per session.
     */
    private var matchedEpc: String? = null

    private var tonePlayer: ToneGenerator? = null
    /**
     * Wall-clock time of the last beep or vibration, used to throttle feedback to beepIntervalMs.
     */
    private var lastBeepAt: Long = 0L

    /**
     * Kept in 1..10; levelToDbm turns it into the dBm sent to the reader.
     */
    private var currentPowerLevel: Int = 5
    /**
     * Once set, the found card stays hidden and confirmFound does nothing more, so the event is
     * logged at most once.
     */
    private var foundConfirmed: Boolean = false

    /**
     * The calibrated peak is used only when positive, otherwise 12 hits per second is the starting
     * ceiling for rate-based percentages.
     */
    private val processor = SignalProcessor(
        initialMaxHitsPerSec = GlobalState.calibratedPeakHitsPerSec.takeIf { it > 0 } ?: 12
    )

    private val ui = Handler(Looper.getMainLooper())
    /**
     * Checked inside the runnable so a run already queued when stopUiTick clears it exits without
     * rescheduling.
     */
    private var ticking = false
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!ticking) return

            val target = matcher.matchedEpc

            // No tag matches the target yet, so the screen shows scan progress instead of signal
            // strength and polls again in 250 ms.
            if (target == null) {
                radar.setSignalPercent(0)

                val unique = matcher.uniqueTagCount
                val reads = matcher.readTagCount
                tvSignal.text = "Searching..."
                tvStatus.text = if (unique == 0) "WAITING FOR TAGS" else "$unique tag(s) scanned · $reads read"
                tvHits.text = "${processor.currentHitsPerSec()} / sec"
                tvLastSeen.text = "--"

                cardFound.visibility = View.GONE

                ui.postDelayed(this, 250)
                return
            }

            // Stale data shows 0%. RSSI-based strength is preferred whenever any RSSI was pushed,
            // and read rate is used otherwise.
            val pct = if (processor.isStale()) 0 else {
                if (processor.hasRssiData()) processor.lastSmoothedRssiPercent()
                else processor.currentReadRatePercent()
            }

            radar.setSignalPercent(pct)
            tvSignal.text = "Signal: $pct%"
            tvStatus.text = proximityLabel(pct)

            tvHits.text = "${processor.currentHitsPerSec()} / sec"
            // Shows the tick's own clock time while data is fresh, not the exact time of the last
            // read.
            tvLastSeen.text = if (processor.isStale()) "--" else DateFormat.format("HH:mm:ss", java.util.Date()).toString()

            // The initial "Searching for:" text is replaced by the tag's details on the first tick
            // after a match, and not again after that.
            if (tvTargetEpc.text.contains("Searching")) {
                val match = matcher.snapshot().firstOrNull { it.epc == target }
                val info = match?.attrs
                // Null or blank attributes are dropped: part "A1" with a blank serial gives "Part:
                // A1  \nEPC: <epc>".
                val partLine = info?.partNumber.takeIf { !it.isNullOrBlank() }?.let { "Part: $it  " } ?: ""
                val serialLine = info?.serialNumber.takeIf { !it.isNullOrBlank() }?.let { "Serial: $it" } ?: ""
                tvTargetEpc.text = partLine + serialLine + "\nEPC: $target"
            }

            handleAudioFeedback(pct)
            updateFoundCard(pct)

            ui.postDelayed(this, 250)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_finder)

        // A missing or whitespace-only extra becomes blank, which shows a toast and finishes
        // before any view is looked up.
        searchTarget = intent.getStringExtra("target_epc")?.trim().orEmpty()

        if (searchTarget.isBlank()) {
            Toast.makeText(this, "No target selected", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // ── Read search config from intent ──
        searchType = when (intent.getStringExtra("search_type")) {
            "SERIAL" -> TargetMatcher.SearchType.SERIAL
            "EPC"    -> TargetMatcher.SearchType.EPC
            "GTIN"   -> TargetMatcher.SearchType.GTIN
            else     -> TargetMatcher.SearchType.PART
        }
        // Unknown or missing values fall back to WMS_USER_MEMORY here, just as the search type
        // above falls back to PART.
        tagFormat = when (intent.getStringExtra("tag_format")) {
            "GS1_AUTO"       -> TargetMatcher.TagFormat.GS1_AUTO
            "GS1_SGTIN_96"   -> TargetMatcher.TagFormat.GS1_SGTIN_96
            "GS1_SGTIN_198"  -> TargetMatcher.TagFormat.GS1_SGTIN_198
            "GS1_SSCC_96"    -> TargetMatcher.TagFormat.GS1_SSCC_96
            "GS1_GIAI_96"    -> TargetMatcher.TagFormat.GS1_GIAI_96
            "GS1_GIAI_202"   -> TargetMatcher.TagFormat.GS1_GIAI_202
            "GS1_GRAI_96"    -> TargetMatcher.TagFormat.GS1_GRAI_96
            "GS1_GRAI_170"   -> TargetMatcher.TagFormat.GS1_GRAI_170
            "RAW_EPC"        -> TargetMatcher.TagFormat.RAW_EPC
            else             -> TargetMatcher.TagFormat.WMS_USER_MEMORY
        }

        radar = findViewById(R.id.radarView)
        tvSignal = findViewById(R.id.tvSignalPercent)
        tvStatus = findViewById(R.id.tvStatus)
        tvHits = findViewById(R.id.tvHits)
        tvLastSeen = findViewById(R.id.tvLastSeen)

        tvTargetEpc = findViewById(R.id.tvTargetEpc)
        tvPowerLevel = findViewById(R.id.tvPowerLevel)
        cbBeep = findViewById(R.id.cbBeep)
        cbVibrate = findViewById(R.id.cbVibrate)

        cardFound = findViewById(R.id.cardFound)

        tvTargetEpc.text = "Searching for: $searchTarget"

        findViewById<Button>(R.id.btnStop).setOnClickListener {
            // Logs how many tags were seen and read before the user gave up; finish then triggers
            // onPause cleanup.
            AuditLogger.log(
                this,
                eventType = "TAG_FINDER",
                activity = "TagFinder",
                itemCode = searchTarget,
                detail = "search_stopped tags_seen=${matcher.uniqueTagCount} read=${matcher.readTagCount}"
            )
            finish()
        }

        findViewById<Button>(R.id.btnConfirmFound).setOnClickListener {
            confirmFound()
        }

        // Non-numeric config gives 5, and out-of-range values are clamped, so "15" becomes 10.
        currentPowerLevel = GlobalState.config.rfidLevelSearchTag.toIntOrNull()?.coerceIn(1, 10) ?: 5

        // Each press moves one level; the limits 1 and 10 match the clamp in levelToDbm.
        findViewById<Button>(R.id.btnPowerDown).setOnClickListener {
            if (currentPowerLevel > 1) {
                currentPowerLevel--
                applySessionPower(notifyUser = true)
                AuditLogger.log(this, eventType = "TAG_FINDER", activity = "TagFinder", itemCode = searchTarget,
                    detail = "power_down level=$currentPowerLevel")
            } else {
                Toast.makeText(this, "Minimum power (level 1)", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<Button>(R.id.btnPowerUp).setOnClickListener {
            if (currentPowerLevel < 10) {
                currentPowerLevel++
                applySessionPower(notifyUser = true)
                AuditLogger.log(this, eventType = "TAG_FINDER", activity = "TagFinder", itemCode = searchTarget,
                    detail = "power_up level=$currentPowerLevel")
            } else {
                Toast.makeText(this, "Maximum power (level 10)", Toast.LENGTH_SHORT).show()
            }
        }

        // Shown before the reader starts; applySessionPower rewrites it with the same format once
        // power is actually set.
        tvPowerLevel.text = "Power: $currentPowerLevel (≈${levelToDbm(currentPowerLevel)} dBm)"
    }

    override fun onResume() {
        super.onResume()

        // ── Instantiate matcher with strategy from intent ──────────────
        // Made on every resume: onPause shuts the matcher down and releases the tone player.
        matcher = TargetMatcher(searchTarget, searchType, tagFormat)
        // Cleared with the new matcher so the first match of this session resets the processor.
        matchedEpc = null

        // A null player means startTone is skipped through the safe call, so beeps are silent
        // without an error.
        tonePlayer = try { ToneGenerator(AudioManager.STREAM_ALARM, 80) } catch (_: Throwable) { null }

        // On devices without the reader no listener and no tick start, and the screen stays
        // static. The matcher and tone player exist anyway so onPause can clean them up.
        if (!GlobalState.isRfidDevice) {
            Toast.makeText(this,
                "This device does not have a UHF RFID reader. Tag Finder requires UHF hardware.",
                Toast.LENGTH_LONG).show()
            return
        }

        AuditLogger.log(this, eventType = "TAG_FINDER", activity = "TagFinder", itemCode = searchTarget,
            detail = "search_started")

        // In manual scan mode the listener is not started here, but the tick still runs.
        if (!isManualScanMode()) {
            startInventoryForScreen()
        }

        startUiTick()
    }

    override fun onPause() {
        super.onPause()
        stopUiTick()

        // Errors from stopping are swallowed so the matcher shutdown and tone release below still
        // happen.
        try { RfidManager.stopListening(this) } catch (_: Throwable) {}
        // Guards the lateinit, which is set only once onResume has run.
        if (::matcher.isInitialized) {
            matcher.shutdown()
        }

        tonePlayer?.release()
        tonePlayer = null
    }

    override fun startInventoryForScreen() {
        try {
            // Every EPC goes to the matcher so it can count all tags. Only reads of the matched
            // EPC, compared without regard to case, feed the processor.
            RfidManager.startListening(this) { epc, rssi ->
                matcher.observe(epc)

                val target = matcher.matchedEpc
                if (target != null) {
                    // The processor lives across resumes, so the first match in a session clears
                    // samples left over from an earlier one.
                    if (matchedEpc == null) {
                        matchedEpc = target
                        processor.reset()
                    }

                    if (epc.equals(target, ignoreCase = true)) {
                        // Int.MIN_VALUE means the reader supplied no RSSI for this read
                        if (rssi != Int.MIN_VALUE) processor.pushRssi(rssi)
                        else processor.pushHit()
                    }
                }
            }

            // Power is set after the listener is registered, without a toast.
            applySessionPower(notifyUser = false)

        } catch (t: Throwable) {
            // Any failure to register or set power is reported, and the screen keeps ticking
            // without data.
            Toast.makeText(this, "Failed to start UHF reader: ${t.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun applySessionPower(notifyUser: Boolean = false) {
        val dbm = levelToDbm(currentPowerLevel)
        // Reader errors are ignored, so the label shows the requested level even if the reader did
        // not accept it.
        try { RfidManager.setPower(dbm) } catch (_: Throwable) {}
        tvPowerLevel.text = "Power: $currentPowerLevel (≈${dbm} dBm)"
        if (notifyUser) {
            Toast.makeText(this, "Power: level $currentPowerLevel (≈${dbm} dBm)", Toast.LENGTH_SHORT).show()
        }
    }

    private fun levelToDbm(level: Int): Int {
        val lvl = level.coerceIn(1, 10)
        // Spreads levels 1..10 over roughly 5..25 dBm with integer division: level 1 gives
        // 5+4/9=5, level 2 gives 5+24/9=7, level 5 gives 5+84/9=14, and level 10 gives 5+184/9=25.
        return (5 + ((lvl - 1) * 20 + 4) / 9)
    }

    private fun startUiTick() {
        // Stops a second post, which would double the tick rate.
        if (ticking) return
        ticking = true
        ui.post(tickRunnable)
    }

    private fun stopUiTick() {
        ticking = false
        ui.removeCallbacks(tickRunnable)
    }

    private fun updateFoundCard(percent: Int) {
        // The card appears at 81% or above, the same band that plays the strongest tone, until the
        // user confirms.
        val showFound = percent >= 81
        if (!showFound || foundConfirmed) {
            cardFound.visibility = View.GONE
        } else {
            cardFound.visibility = View.VISIBLE
        }
    }

    private fun confirmFound() {
        if (foundConfirmed) return
        foundConfirmed = true

        // Falls back to the typed target when no tag has matched yet, in which case the attributes
        // are usually empty.
        val epc = matcher.matchedEpc ?: searchTarget

        val match = matcher.snapshot().firstOrNull { it.epc == epc }
        val info = match?.attrs
        val attrs = info?.let {
            "part=${it.partNumber} serial=${it.serialNumber}"
        } ?: ""

        // The signal logged is the read-rate percentage, which can differ from the RSSI-based
        // value shown on screen.
        AuditLogger.log(
            this,
            eventType = "TAG_FINDER",
            activity = "TagFinder",
            itemCode = info?.partNumber ?: searchTarget,
            detail = "found_confirmed target='$searchTarget' epc=$epc $attrs signal=${processor.currentReadRatePercent()}%"
        )

        Toast.makeText(this, "Found ✓ logged for $searchTarget", Toast.LENGTH_LONG).show()
        // Finishing runs onPause, which stops the reader and releases the matcher.
        finish()
    }

    private fun handleAudioFeedback(percent: Int) {
        val intervalMs = beepIntervalMs(percent)
        // A zero interval means this percentage gets no beep or vibration at all.
        if (intervalMs == 0L) return

        val now = System.currentTimeMillis()
        // With an interval of 500 ms, a last beep at 1000 and now at 1300, the call returns.
        // Because ticks come every 250 ms, real gaps round up to a multiple of 250.
        if (now - lastBeepAt < intervalMs) return
        lastBeepAt = now

        if (cbBeep.isChecked) {
            // Three bands: 81 and up, 41 to 80, and below 41. Higher bands get a different tone
            // and a longer duration.
            val tone = when {
                percent >= 81 -> ToneGenerator.TONE_PROP_BEEP2
                percent >= 41 -> ToneGenerator.TONE_PROP_BEEP
                else -> ToneGenerator.TONE_PROP_PROMPT
            }
            val duration = when {
                percent >= 81 -> 120
                percent >= 41 -> 80
                else -> 60
            }
            // If the tone generator throws, SoundManager.playOk is tried as a fallback, with its
            // own errors ignored.
            try {
                tonePlayer?.startTone(tone, duration)
            } catch (_: Throwable) {
                try { SoundManager.playOk() } catch (_: Throwable) {}
            }
        }

        // Vibration only starts at 41%, at 80 ms for 81% and up and 40 ms below that.
        if (cbVibrate.isChecked && percent >= 41) {
            try {
                // Returning here is harmless because vibration is the last step of the method.
                val vib = getSystemService(VIBRATOR_SERVICE) as? Vibrator ?: return
                val dur = if (percent >= 81) 80L else 40L
                vib.vibrate(VibrationEffect.createOneShot(dur, VibrationEffect.DEFAULT_AMPLITUDE))
            } catch (_: Throwable) {}
        }
    }
}
