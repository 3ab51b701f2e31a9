/*
 * Runs one DmsManager remote call with a context, a name, a second string, signed headers and a
 * result callback. Selector 0 validates a licence, 1 registers, and any other value sends a
 * heartbeat. All three take the same five arguments in the same order, so one set of fields covers
 * them.
 */
package com.nornenor.endpoint.common;

import kotlin.jvm.functions.Function1;

import android.content.Context;

/** Runs a DmsManager request handler, chosen by the selector. */
public final class DmsRequestTask implements Runnable {
    public final int selector;
    public final Context context;
    public final String name;
    public final String secondValue;
    public final DmsAuth.SignedHeaders headers;
    public final Function1 callback;

    public DmsRequestTask(Context context, String name, String secondValue, DmsAuth.SignedHeaders headers, Function1 callback, int selector) {
        this.selector = selector;
        this.context = context;
        this.name = name;
        this.secondValue = secondValue;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0: DmsManager.INSTANCE.validateLicenceRemote(context, name, secondValue, headers, callback); break;
            case 1: DmsManager.INSTANCE.registerRemote(context, name, secondValue, headers, callback); break;
            default: DmsManager.INSTANCE.heartbeatRemote(context, name, secondValue, headers, callback); break;
        }
    }
}
