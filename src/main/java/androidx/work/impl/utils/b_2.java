/*
 * Wraps one of two CancelWorkRunnable static calls as a Supplier, binding a WorkManagerImpl and a
 * name now and passing both only when invoke runs.
 */
package androidx.work.impl.utils;

import function.Supplier;

import androidx.work.impl.WorkManagerImpl;

public final class b_2 implements Supplier {
    public final int b;
    public final WorkManagerImpl d;
    public final String c;

    public b_2(WorkManagerImpl workManagerImpl, String name) {
        this.b = 0;
        this.d = workManagerImpl;
        this.c = name;
    }

    public b_2(String name, WorkManagerImpl workManagerImpl) {
        this.b = 1;
        this.c = name;
        this.d = workManagerImpl;
    }

    @Override // function.Supplier
    public final Object invoke() {
        // b is fixed by which constructor ran: 0 selects h, and any other value selects a.
        switch (this.b) {
            case 0:
                return CancelWorkRunnable.h(this.d, this.c);
            default:
                String name = this.c;
                return CancelWorkRunnable.a(this.d, name);
        }
    }
}
