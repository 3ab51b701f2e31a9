package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

public final class SyncToolsSupplier implements Function0 {
    public final int id;
    public final SyncToolsActivity activity;

    public SyncToolsSupplier(SyncToolsActivity syncToolsActivity, int n) {
        this.id = n;
        this.activity = syncToolsActivity;
    }

    @Override
    public final Object invoke() {
        // Id 0 syncs and 1 exports; any other id imports. The helper's return value is passed back
        // unchanged.
        switch (this.id) {
            default: {
                return SyncToolsActivity.importData(this.activity);
            }
            case 1: {
                return SyncToolsActivity.exportData(this.activity);
            }
            case 0: 
        }
        return SyncToolsActivity.syncNow(this.activity);
    }
}
