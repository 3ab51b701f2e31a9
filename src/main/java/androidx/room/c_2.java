/*
 * Holds three arguments and a kind. invoke() casts the arguments to the types its chosen static
 * routine expects and returns that routine's result, and the casts succeed only when the
 * constructor's arguments match the kind.
 */
package androidx.room;

import functions.Supplier;

import androidx.work.Data;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import java.util.UUID;

// Supplies one of several three-argument results, chosen by kind.
public final class c_2 implements Supplier {
    public final int b;
    public final Object d;
    public final Object c;
    public final Object e;

    public c_2(Object guard, Object delegate, Object consumer, int kind) {
        this.b = kind;
        this.d = guard;
        this.e = delegate;
        this.c = consumer;
    }

    /**
     * Fixes the kind at 1 and stores the manager in d and the request in e, so that case 1 casts
     * them back in that order.
     */
    public c_2(WorkRequest workRequest, WorkManagerImpl workManagerImpl, String str) {
        this.b = 1;
        this.d = workManagerImpl;
        this.c = str;
        this.e = workRequest;
    }

    @Override
    public final Object invoke() {
        switch (this.b) {
            case 0:
                return BaseRoomConnectionManager.DriverWrapper.a((BaseRoomConnectionManager) this.d, (BaseRoomConnectionManager.DriverWrapper) this.e, (String) this.c);
            case 1:
                return WorkerUpdater.a((WorkRequest) this.e, (WorkManagerImpl) this.d, (String) this.c);
            // Any kind other than 0 or 1 lands here and reads d, e and c as updater, id and data.
            default:
                return WorkProgressUpdater.a((WorkProgressUpdater) this.d, (UUID) this.e, (Data) this.c);
        }
    }
}
