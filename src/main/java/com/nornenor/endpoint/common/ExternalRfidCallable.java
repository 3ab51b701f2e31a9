package com.nornenor.endpoint.common;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

/** Passes a callback and text to an ExternalRfidManager handler, chosen by the selector. */
public final class ExternalRfidCallable implements Function0 {
    public final int selector;
    public final Function1 callback;
    public final String text;

    public ExternalRfidCallable(int selector, Function1 callback, String text) {
        this.selector = selector;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public Object invoke() {
        // Selector 0 reports an invalid address using the text, and any other value invokes the
        // callback with it. Both return Unit.
        switch (selector) {
            case 0: ExternalRfidManager.INSTANCE.reportInvalidAddress(callback, text); return kotlin.Unit.INSTANCE;
            default: ExternalRfidManager.INSTANCE.invokeCallback(callback, text); return kotlin.Unit.INSTANCE;
        }
    }
}
