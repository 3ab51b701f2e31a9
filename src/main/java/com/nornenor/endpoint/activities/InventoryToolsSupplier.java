package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs an InventoryToolsActivity action; the selector picks the action.
public final class InventoryToolsSupplier implements Supplier {
    public final int selector;

    public final InventoryToolsActivity activity;

    /**
     * invoke() returns whatever the chosen launch method returns, so callers see that value
     * directly.
     */
    public InventoryToolsSupplier(InventoryToolsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 6 each launch one workflow. Any other value, not only 7, launches
        // transfer-in.
        switch (this.selector) {
            case 0:
                return InventoryToolsActivity.launchStockTake(this.activity);
            case 1:
                return InventoryToolsActivity.launchReceiving(this.activity);
            case 2:
                return InventoryToolsActivity.launchPutaway(this.activity);
            case 3:
                return InventoryToolsActivity.launchPick(this.activity);
            case 4:
                return InventoryToolsActivity.launchReturns(this.activity);
            case 5:
                return InventoryToolsActivity.launchDispatch(this.activity);
            case 6:
                return InventoryToolsActivity.launchTransferOut(this.activity);
            default:
                return InventoryToolsActivity.launchTransferIn(this.activity);
        }
    }
}
