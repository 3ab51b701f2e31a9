/*
 * Plays short OK and NG feedback sounds and one-shot vibrations. init loads two clips into a
 * SoundPool that plays at most two streams at once. If building the pool or loading a clip throws,
 * playOk and playNg play ToneGenerator beeps instead. SoundPool playback stays silent until the
 * load listener sets loaded. release resets both flags, so init can be called again.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.nornenor.endpoint.advanced.R

object SoundManager {
    private var soundPool: SoundPool? = null
    private var soundOkId = 0
    private var soundNgId = 0
    /**
     * Set by the first load completion of either clip, whatever its status.
     */
    var loaded = false
    private var useFallback = false

    fun init(ctx: Context) {
        try {
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val pool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(attrs)
                .build()
            pool.setOnLoadCompleteListener { _, _, _ -> loaded = true }
            soundOkId = pool.load(ctx, R.raw.sound_ok, 1)
            soundNgId = pool.load(ctx, R.raw.sound_ng, 1)
            soundPool = pool
        } catch (_: Exception) {
            useFallback = true
        }
    }

    fun playOk() {
        if (useFallback) { playTone(ToneGenerator.TONE_PROP_BEEP, 120); return }
        if (loaded) soundPool?.play(soundOkId, 1f, 1f, 1, 0, 1f)
    }

    fun playNg() {
        if (useFallback) { playTone(ToneGenerator.TONE_PROP_NACK, 300); return }
        if (loaded) soundPool?.play(soundNgId, 1f, 1f, 1, 0, 1f)
    }

    private fun playTone(tone: Int, durationMs: Int) {
        try {
            val tg = ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 80)
            tg.startTone(tone, durationMs)
            // The generator is released 50 ms after the tone ends, so the 120 ms OK beep frees it
            // at 170 ms and the tone is not cut off.
            Handler(Looper.getMainLooper()).postDelayed({
                tg.release()
            }, (durationMs + 50).toLong())
        } catch (_: Exception) {}
    }

    fun release() {
        soundPool?.release()
        soundPool = null
        loaded = false
        // Clearing the fallback flag lets a later init try SoundPool again.
        useFallback = false
    }

    /** One-shot haptic; no-op if hardware/OS does not support it. */
    @Suppress("DEPRECATION")
    fun vibrate(ctx: Context, durationMs: Long = 80) {
        try {
            // VibratorManager exists only from Android 12 (S); older versions use the Vibrator
            // service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                val vib = ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                vib?.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (_: Exception) {}
    }
}
