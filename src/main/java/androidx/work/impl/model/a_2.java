/*
 * Packs one of ten deferred calls into an object: the constructor stores the selector b and two
 * captured values, c and d, and invoke casts them back to the types the chosen case needs. It then
 * adds the incoming value as the last argument. Kinds 0 to 7 treat that value as a
 * SQLiteConnection and pass it to a static method on a DAO implementation. The remaining kinds
 * take it as a Throwable, ignore it, and make one call on the captured objects.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.sqlite.SQLiteConnection;
import androidx.work.Data;
import androidx.work.WorkInfo;

import j3.l1_2;

public final class a_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    /**
     * c and d have no fixed type because each case casts them. If kind and the captured objects
     * don't match, the ClassCastException appears only when invoke runs, not at construction.
     */
    public final Object c;
    public final Object d;

    public a_2(int kind, Object target, Object argument) {
        this.b = kind;
        this.c = target;
        this.d = argument;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0:
                return DependencyDao_Impl.b((DependencyDao_Impl) c, (Dependency) d, (SQLiteConnection) input);
            case 1:
                return PreferenceDao_Impl.c((PreferenceDao_Impl) c, (Preference) d, (SQLiteConnection) input);
            case 2:
                return SystemIdInfoDao_Impl.e((SystemIdInfoDao_Impl) c, (SystemIdInfo) d, (SQLiteConnection) input);
            case 3:
                return WorkNameDao_Impl.c((WorkNameDao_Impl) c, (WorkName) d, (SQLiteConnection) input);
            case 4:
                return WorkProgressDao_Impl.d((WorkProgressDao_Impl) c, (WorkProgress) d, (SQLiteConnection) input);
            case 5:
                // Cases 5 and 6 differ from the others: c holds a plain argument value (Data or
                // WorkInfo.State) instead of a DAO instance, and d is a String.
                return WorkSpecDao_Impl.R((Data) c, (String) d, (SQLiteConnection) input);
            case 6:
                return WorkSpecDao_Impl.d((WorkInfo.State) c, (String) d, (SQLiteConnection) input);
            case 7:
                return WorkTagDao_Impl.a((WorkTagDao_Impl) c, (WorkTag) d, (SQLiteConnection) input);
            case 8: {
                k3.d_2 confirm = (k3.d_2) c;
                l1_2 updater = (l1_2) d;
                Throwable error = (Throwable) input;
                confirm.b.removeCallbacks(updater);
                return m2.l_2.a;
            }
            // Every kind outside 0 to 8, including negative values, lands here, so an unintended
            // kind silently takes this path.
            default: {
                s3.g_2 lock = (s3.g_2) c;
                s3.c_2 token = (s3.c_2) d;
                Throwable error = (Throwable) input;
                lock.unlock(token.c);
                return m2.l_2.a;
            }
        }
    }
}
