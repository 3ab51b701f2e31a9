/*
 * Adapts DataEntryActivity input callbacks to a Kotlin one-argument function: invoke casts its
 * argument to String and returns whatever the handler chosen by id returns. Ids 0 to 6 select
 * barcode, scan success, scan failed, scan retry, manual entry, location and printer mapping
 * input, and any other id, for example 7, is treated as quantity input.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function1;

public final class DataEntryStringMapper implements Function1 {
    public final int id;
    public final DataEntryActivity activity;

    public DataEntryStringMapper(DataEntryActivity dataEntryActivity, int n) {
        this.id = n;
        this.activity = dataEntryActivity;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            default: {
                // A non-String argument fails the cast with ClassCastException before any handler
                // runs, while null passes the cast and reaches the handler.
                return DataEntryActivity.onQuantityInput(this.activity, (String)object);
            }
            case 6: {
                return DataEntryActivity.onPrinterMappingInput(this.activity, (String)object);
            }
            case 5: {
                return DataEntryActivity.onLocationInput(this.activity, (String)object);
            }
            case 4: {
                return DataEntryActivity.onManualEntryInput(this.activity, (String)object);
            }
            case 3: {
                return DataEntryActivity.onScanRetryInput(this.activity, (String)object);
            }
            case 2: {
                return DataEntryActivity.onScanFailedInput(this.activity, (String)object);
            }
            case 1: {
                return DataEntryActivity.onScanSuccessInput(this.activity, (String)object);
            }
            case 0: 
        }
        return DataEntryActivity.onBarcodeInput(this.activity, (String)object);
    }
}
