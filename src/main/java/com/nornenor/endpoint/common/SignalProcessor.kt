/*
 * Keeps two rolling readings for one signal source: the mean of the last windowSize RSSI samples
 * and the count of hits in the past second. Callers push samples and hits, then poll readouts that
 * scale both to 0..100. Both pushes refresh lastSeen for isStale, and reset restores every field.
 */
package com.nornenor.endpoint.common

class SignalProcessor(
    private val windowSize: Int = 5,
    private val minRssi: Int = -80,
    private val maxRssi: Int = -30,
    private val staleAfterMs: Long = 1000L,
    private val initialMaxHitsPerSec: Int = 12,
) {
    private val rssiHistory = ArrayDeque<Int>()
    private val hitTimestamps = ArrayDeque<Long>()
    /**
     * Only currentReadRatePercent raises this, and only reset lowers it.
     */
    private var observedPeakHitsPerSec: Int = initialMaxHitsPerSec
    private var lastSeen: Long = 0

    fun pushRssi(rssi: Int): Int {
        lastSeen = System.currentTimeMillis()
        rssiHistory.addLast(rssi)
        if (rssiHistory.size > windowSize) {
            rssiHistory.removeFirst()
        }
        return lastSmoothedRssiPercent()
    }

    fun pushHit() {
        val now = System.currentTimeMillis()
        lastSeen = now
        hitTimestamps.addLast(now)

        // Drop hits outside the 1-second window
        while (hitTimestamps.isNotEmpty() && now - hitTimestamps.first() > 1000) {
            hitTimestamps.removeFirst()
        }
    }

    // ---------------------------------------------------------------
    // Panel readouts
    // ---------------------------------------------------------------

    /** Mean RSSI over the rolling window, normalized to 0..100. */
    fun lastSmoothedRssiPercent(): Int {
        if (rssiHistory.isEmpty()) return 0
        // With the defaults, an average of -55 dBm gives (25 / 50) * 100 = 50; a minRssi above
        // maxRssi would make coerceIn throw.
        val avgDbm = rssiHistory.average().toInt().coerceIn(minRssi, maxRssi)
        val range = (maxRssi - minRssi).coerceAtLeast(1)
        return (((avgDbm - minRssi).toDouble() / range) * 100)
            .toInt()
            .coerceIn(0, 100)
    }

    /** Hits in the last second. */
    fun currentHitsPerSec(): Int {
        val now = System.currentTimeMillis()
        // Pruning here too lets the count fall when no new hits arrive; a hit exactly 1000 ms old
        // still counts.
        while (hitTimestamps.isNotEmpty() && now - hitTimestamps.first() > 1000) {
            hitTimestamps.removeFirst()
        }
        return hitTimestamps.size
    }

    /** Peak hits per second: starts at initialMaxHitsPerSec and increases as the read rate increases;
     *  reset() restores the initial value. */
    fun peakHitsPerSec(): Int = observedPeakHitsPerSec

    /** 0..100 read rate relative to the observed peak. Grows toward peak dynamically. */
    fun currentReadRatePercent(): Int {
        val current = currentHitsPerSec()

        if (current > observedPeakHitsPerSec) {
            observedPeakHitsPerSec = current
        }

        // The peak is zero only when initialMaxHitsPerSec is zero or less and no hits remain.
        // Otherwise, for example, 6 hits against a peak of 12 give 50.
        if (observedPeakHitsPerSec == 0) return 0

        return ((current.toDouble() / observedPeakHitsPerSec) * 100)
            .toInt()
            .coerceIn(0, 100)
    }

    fun hasRssiData(): Boolean = rssiHistory.isNotEmpty()

    /**
     * A lastSeen of 0 means no push since construction or reset, and that counts as stale.
     */
    fun isStale(now: Long = System.currentTimeMillis()): Boolean =
        lastSeen == 0L || (now - lastSeen) > staleAfterMs

    fun reset() {
        rssiHistory.clear()
        hitTimestamps.clear()
        observedPeakHitsPerSec = initialMaxHitsPerSec
        lastSeen = 0L
    }
}
