/*
 * Holds one object and a kind, so each instance is a deferred call on a single target. invoke()
 * casts that object to the type the chosen routine needs and returns the routine's result.
 */
package androidx.room;

import functions.ResultCallback;
import functions.Supplier;

import androidx.room.coroutines.AndroidSQLiteDriverConnectionPool;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.PreferenceUtils;
import androidx.work.impl.utils.PruneWorkRunnableKt;

import com.nornenor.endpoint.common.ExternalRfidManager;

// Supplies one of several results derived from a single held object, chosen by kind.
public final class h_2 implements Supplier {
    public final int b;
    public final Object c;

    /**
     * The target's type must match the kind, because the cast in invoke() is checked only when it
     * runs.
     */
    public h_2(Object target, int kind) {
        this.b = kind;
        this.c = target;
    }

    @Override
    public final Object invoke() {
        switch (this.b) {
            case 0:
                return SharedSQLiteStatement.a((SharedSQLiteStatement) this.c);
            case 1:
                return AndroidSQLiteDriverConnectionPool.b((AndroidSQLiteDriverConnectionPool) this.c);
            case 2:
                return FrameworkSQLiteOpenHelper.b((FrameworkSQLiteOpenHelper) this.c);
            case 3:
                return WorkContinuationImpl.a((WorkContinuationImpl) this.c);
            case 4:
                // The getter's long result is boxed into a Long because the supplier must return
                // an object.
                return Long.valueOf(((PreferenceUtils) this.c).getLastCancelAllTimeMillis());
            case 5:
                return PruneWorkRunnableKt.a((WorkDatabase) this.c);
            case 6:
                return ExternalRfidManager.reportBluetoothDisabled((ResultCallback) this.c);
            // For kinds above 6, or negative kinds, the held object comes back as it is, which
            // makes the instance a constant supplier.
            default:
                return this.c;
        }
    }
}
