/*
 * Keeps only a kind, and on each invoke() calls one of eight no-argument static routines and
 * returns the result. Kinds 0 to 4 reach the invalidation tracker, and kinds 5 and 6 reach the
 * framework database.
 */
package androidx.room;

import functions.Supplier;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import com.nornenor.endpoint.common.SyncManager;

// Supplies one of several stateless results, chosen by kind.
public final class i implements Supplier {
    public final int b;

    public i(int kind) {
        this.b = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.b) {
            case 0:
                return TriggerBasedInvalidationTracker.e();
            case 1:
                return TriggerBasedInvalidationTracker.b();
            case 2:
                return TriggerBasedInvalidationTracker.a();
            case 3:
                return TriggerBasedInvalidationTracker.f();
            case 4:
                return TriggerBasedInvalidationTracker.d();
            case 5:
                return FrameworkSQLiteDatabase.f();
            case 6:
                return FrameworkSQLiteDatabase.b();
            // Any kind outside 0 to 6 calls the client factory on every invoke, and nothing here
            // caches the result.
            default:
                return SyncManager.createRestClient();
        }
    }
}
