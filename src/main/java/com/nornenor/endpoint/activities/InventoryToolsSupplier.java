/*
 * A Kotlin Function0 that runs one of eight InventoryToolsActivity launch methods picked by the
 * selector. It always returns Unit.INSTANCE, the value Kotlin expects from a function with no
 * result, so Kotlin code can hold it as a plain no-argument action.
 */
package com.nornenor.endpoint.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Supplier that runs an InventoryToolsActivity action; the selector picks the action.
public final class InventoryToolsSupplier implements Function0 {
    public final int selector;

    public final InventoryToolsActivity activity;

    public InventoryToolsSupplier(InventoryToolsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Each branch returns Unit.INSTANCE rather than anything from the launch call, so any
        // result those methods produce is discarded. Selector 7 and every unmatched value run
        // launchTransferIn.
        switch (this.selector) {
            case 0:
                this.activity.launchStockTake(); return Unit.INSTANCE;
            case 1:
                this.activity.launchReceiving(); return Unit.INSTANCE;
            case 2:
                this.activity.launchPutaway(); return Unit.INSTANCE;
            case 3:
                this.activity.launchPick(); return Unit.INSTANCE;
            case 4:
                this.activity.launchReturns(); return Unit.INSTANCE;
            case 5:
                this.activity.launchDispatch(); return Unit.INSTANCE;
            case 6:
                this.activity.launchTransferOut(); return Unit.INSTANCE;
            default:
                this.activity.launchTransferIn(); return Unit.INSTANCE;
        }
    }
}
