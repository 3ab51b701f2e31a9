package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a MainActivity action for the given holder; the selector picks the action.
public final class MainActivityPanelSupplier implements Function0 {
    public final int selector;

    public final MainActivityHolder owner;

    /**
     * Passes the holder, not the activity, to MainActivity. Any selector other than 0 runs the
     * secondary panel action.
     */
    public MainActivityPanelSupplier(MainActivityHolder holder, int selector) {
        this.selector = selector;
        this.owner = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return MainActivity.runPrimaryPanelAction(this.owner);
            default:
                return MainActivity.runSecondaryPanelAction(this.owner);
        }
    }
}
