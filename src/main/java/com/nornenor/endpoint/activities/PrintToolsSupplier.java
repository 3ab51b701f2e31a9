/*
 * Wraps two PrintToolsActivity actions as a Kotlin no-argument function and returns the helper's
 * result unchanged: id 0 prints a test label and any other id calibrates the printer.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

public final class PrintToolsSupplier implements Function0 {
    public final int id;
    public final PrintToolsActivity activity;

    public PrintToolsSupplier(PrintToolsActivity printToolsActivity, int n) {
        this.id = n;
        this.activity = printToolsActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            default: {
                return PrintToolsActivity.calibratePrinter(this.activity);
            }
            case 0: 
        }
        return PrintToolsActivity.printTestLabel(this.activity);
    }
}
