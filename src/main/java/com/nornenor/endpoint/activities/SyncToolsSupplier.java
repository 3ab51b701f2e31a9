package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

public final class SyncToolsSupplier implements Function0 {
    public final int id;
    public final SyncToolsActivity activity;

    public SyncToolsSupplier(SyncToolsActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Id 0 syncs files and 1 opens the sync settings; any other id gets the lookup file. The
        // helper's return value is passed back unchanged.
        switch (this.id) {
            default: {
                return this.activity.importData();
            }
            case 1: {
                return this.activity.openSyncSettings();
            }
            case 0: 
        }
        return this.activity.syncNow();
    }
}
