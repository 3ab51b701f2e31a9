package com.nornenor.endpoint.common;

import kotlin.jvm.functions.Function0;

/** Passes a callback to a DmsManager or ExternalRfidManager handler, chosen by the selector. */
public final class DmsCallTask implements Runnable {
    public final int selector;
    public final Function0 callback;

    public DmsCallTask(int selector, Function0 callback) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only selector 0 runs the callback through DmsManager. Every other value goes to
        // ExternalRfidManager instead.
        switch (selector) {
            case 0: DmsManager.runOnMainThread(callback); break;
            default: ExternalRfidManager.runMainAction(callback); break;
        }
    }
}
