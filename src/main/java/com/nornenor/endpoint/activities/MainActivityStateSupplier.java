package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a MainActivity action for the given holder; the selector picks the action.
public final class MainActivityStateSupplier implements Function0 {
    public final int selector;

    public final MainActivityHolder owner;

    /**
     * Holds a MainActivityHolder, not the activity, and passes it through. Any selector other than
     * 0 runs the secondary action.
     */
    public MainActivityStateSupplier(MainActivityHolder holder, int selector) {
        this.selector = selector;
        this.owner = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return MainActivity.runPrimaryStateAction(this.owner);
            default:
                return MainActivity.runSecondaryStateAction(this.owner);
        }
    }
}
