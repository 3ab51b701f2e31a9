package com.nornenor.endpoint.activities;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.RfidManager;

/**
 * Base for menu screens that capture RFID tags. Supplies:
 *
 *   - Manual-trigger RFID support. When the user has set RFID Scan Mode=MANUAL
 *     in settings, holding the physical trigger / scan button fires inventory
 *     and releasing it stops it.
 *   - Trigger / scan keys are always consumed by the key handlers.
 *   - Subclasses override [startInventoryForScreen] to start their own inventory.
 */
public abstract class RfidScreenActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * True from a trigger press that started a manual inventory until its release. It stops
     * repeats or extra presses from starting inventory twice.
     */
    private volatile boolean manualScanActive = false;

    public final boolean getManualScanActive() {
        return manualScanActive;
    }

    public final void setManualScanActive(boolean manualScanActive) {
        this.manualScanActive = manualScanActive;
    }

    /** The current screen's "start inventory" handler. Called on trigger press. */
    public void startInventoryForScreen() { /* base no-op */ }

    /**
     * Errors from the RFID manager are swallowed, so a trigger release never throws out of the key
     * handler.
     */
    public void stopInventoryForScreen() {
        try { RfidManager.INSTANCE.stopListening(this); } catch (Throwable ignored) {}
    }

    public final boolean isManualScanMode() {
        return "MANUAL".equals(GlobalState.INSTANCE.getConfig().getRfidScanMode());
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Hardware trigger / scan key codes
        boolean isTriggerKey = keyCode == 27
                || keyCode == 80
                || keyCode == 134
                || keyCode == 135
                || keyCode == 136
                || keyCode == 137
                || keyCode == 138
                || keyCode == 139
                || keyCode == 140
                || keyCode == 183
                || keyCode == 189
                || keyCode == 190
                || keyCode == 191
                || keyCode == 243;

        // Trigger keys are consumed in every scan mode. Only in manual mode does the first press
        // (repeat count 0) start inventory.
        if (isTriggerKey) {
            // A null event counts as a repeat, so it can never start an inventory.
            int repeat = event != null ? event.getRepeatCount() : 1;
            if (repeat == 0 && isManualScanMode() && !manualScanActive) {
                manualScanActive = true;
                startInventoryForScreen();
            }
            return true; // swallow scanner-like events for manual-trigger screens
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Hardware trigger / scan key codes
        boolean isTriggerKey = keyCode == 27
                || keyCode == 80
                || keyCode == 134
                || keyCode == 135
                || keyCode == 136
                || keyCode == 137
                || keyCode == 138
                || keyCode == 139
                || keyCode == 140
                || keyCode == 183
                || keyCode == 189
                || keyCode == 190
                || keyCode == 191
                || keyCode == 243;

        // This key list has to match the one in onKeyDown, or a press and its release could be
        // handled unevenly.
        if (isTriggerKey) {
            // A release stops only an inventory that a manual press started. In other modes it
            // leaves scanning alone.
            if (isManualScanMode() && manualScanActive) {
                manualScanActive = false;
                stopInventoryForScreen();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
