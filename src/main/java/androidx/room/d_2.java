/*
 * Binds a tracker and a kind so that invoke() can later call one of three static tracker routines
 * on it and return the result.
 */
package androidx.room;

import functions.Supplier;

// Supplies one of several invalidation tracker results, chosen by kind.
public final class d_2 implements Supplier {
    public final int b;
    public final InvalidationTracker c;

    public d_2(InvalidationTracker owner, int kind) {
        this.b = kind;
        this.c = owner;
    }

    @Override
    public final Object invoke() {
        int i = this.b;
        InvalidationTracker invalidationTracker = this.c;
        switch (i) {
            case 0:
                return InvalidationTracker.c(invalidationTracker);
            case 1:
                return InvalidationTracker.a(invalidationTracker);
            // Every kind other than 0 and 1, including negative ones, selects this routine.
            default:
                return InvalidationTracker.b(invalidationTracker);
        }
    }
}
