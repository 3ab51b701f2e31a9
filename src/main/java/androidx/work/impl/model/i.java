/*
 * Defers one of two static WorkSpecDao_Impl calls. Each receives the captured DAO and connection
 * plus an ArrayMap given to invoke; kind 0 runs q, and anything else runs n.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.collection.ArrayMap;
import androidx.sqlite.SQLiteConnection;

public final class i implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final WorkSpecDao_Impl c;
    /**
     * The connection is captured at construction, so invoke reuses it instead of receiving it as
     * its argument.
     */
    public final SQLiteConnection d;

    public i(WorkSpecDao_Impl impl, SQLiteConnection connection, int kind) {
        this.b = kind;
        this.c = impl;
        this.d = connection;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                SQLiteConnection conn = d;
                ArrayMap map = (ArrayMap) input;
                return WorkSpecDao_Impl.q(c, conn, map);
            }
            default: {
                SQLiteConnection conn = d;
                ArrayMap map = (ArrayMap) input;
                return WorkSpecDao_Impl.n(c, conn, map);
            }
        }
    }
}
