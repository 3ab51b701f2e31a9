/*
 * A Function0 that calls one of seven static MainActivity methods with the held activity. It
 * returns that method's result unchanged, so what invoke yields depends on the target. The holder,
 * footer, header, menu, panel and state suppliers in this package keep an instance of this class
 * as their owner and pass it to MainActivity.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a MainActivity action; the selector picks the action.
public final class MainActivityHolder implements Function0 {
    public final int selector;

    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 5 are matched explicitly. Selector 6 and any value outside 0 to 5 call
        // openInventoryTools.
        switch (this.selector) {
            case 0:
                return MainActivity.openSettings(this.activity);
            case 1:
                return MainActivity.openSpecialTools(this.activity);
            case 2:
                return MainActivity.confirmExitFromTile(this.activity);
            case 3:
                return MainActivity.openSyncTools(this.activity);
            case 4:
                return MainActivity.openUhfTools(this.activity);
            case 5:
                return MainActivity.openPrintTools(this.activity);
            default:
                return MainActivity.openInventoryTools(this.activity);
        }
    }
}
