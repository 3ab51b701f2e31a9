/*
 * Wraps five no-argument calls as one Runnable type, and the selector fixed at construction picks
 * which call runs.
 */
package com.nornenor.endpoint.activities;

import com.nornenor.endpoint.common.AuditLogger;
import com.nornenor.endpoint.common.AutoSyncManager;
import com.nornenor.endpoint.common.RfidManager;

/** Runs one of several no-argument tasks, chosen by the selector. */
public final class StartupTask implements Runnable {
    public final int selector;

    public StartupTask(int selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        // Selectors 0 and 1 power up RFID on MainActivity's create and resume paths, 2 runs the
        // audit writer loop and 3 the reconnect sync. Any other value runs the RFID read loop.
        switch (selector) {
            case 0: MainActivity.powerUpRfidOnCreate(); break;
            case 1: MainActivity.powerUpRfidOnResume(); break;
            case 2: AuditLogger.INSTANCE.runWriterLoop(); break;
            case 3: AutoSyncManager.INSTANCE.runReconnectSync(); break;
            default: RfidManager.INSTANCE.runReadLoop(); break;
        }
    }
}
