package com.nornenor.endpoint.activities;

import android.view.View;

import kotlin.jvm.functions.Function0;

// Click listeners for the tool-hub screens (MainActivity / InventoryTools / PrintTools /
// SpecialTools / SyncTools / UhfTools). Each passes its Supplier and the clicked view to
// the screen's handler chosen by the selector.
public final class ToolsClickListener implements View.OnClickListener {
    public final int selector;

    public final Function0 supplier;

    /**
     * The selector comes first and the supplier second, unlike the other listeners here, which
     * take their target first.
     */
    public ToolsClickListener(int selector, Function0 supplier) {
        this.selector = selector;
        this.supplier = supplier;
    }

    @Override
    public final void onClick(View view) {
        // The selector chooses the hub screen, not the action; the action is whatever the supplier
        // wraps.
        switch (this.selector) {
            case 0:
                InventoryToolsActivity.runWireAction(this.supplier, view);
                break;
            case 1:
                MainActivity.invokeOnClick(this.supplier, view);
                break;
            case 2:
                PrintToolsActivity.invokeOnClick(this.supplier, view);
                break;
            case 3:
                SpecialToolsActivity.invokeOnClick(this.supplier, view);
                break;
            case 4:
                SyncToolsActivity.invokeOnClick(this.supplier, view);
                break;
            // Any selector from 5 upward, or a negative one, goes to UhfToolsActivity.
            default:
                UhfToolsActivity.accessRunAction(this.supplier, view);
                break;
        }
    }
}
