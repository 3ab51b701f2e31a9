/*
 * Runs a DmsManager remote call that takes a result callback and then one string. Selector 0
 * activates a trial, and any other value checks health. The constructor takes the callback before
 * the text.
 */
package com.nornenor.endpoint.common;

import kotlin.jvm.functions.Function1;

/** Passes a callback and text to a DmsManager handler, chosen by the selector. */
public final class DmsStringTask implements Runnable {
    public final int selector;
    public final String text;
    public final Function1 callback;

    public DmsStringTask(int selector, Function1 callback, String text) {
        this.selector = selector;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0: DmsManager.INSTANCE.activateTrialRemote(callback, text); break;
            default: DmsManager.INSTANCE.checkHealthRemote(callback, text); break;
        }
    }
}
