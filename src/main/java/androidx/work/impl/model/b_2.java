/*
 * Defers one of two static RawWorkInfoDao_Impl calls. Each takes the DAO and connection captured
 * at construction plus an ArrayMap supplied later through invoke.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.collection.ArrayMap;
import androidx.sqlite.SQLiteConnection;

public final class b_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final RawWorkInfoDao_Impl c;
    public final SQLiteConnection d;

    public b_2(RawWorkInfoDao_Impl impl, SQLiteConnection connection, int kind) {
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
                return RawWorkInfoDao_Impl.e(c, conn, map);
            }
            // Every kind other than 0 selects method a, so the last constructor argument only
            // matters as zero versus nonzero.
            default: {
                SQLiteConnection conn = d;
                ArrayMap map = (ArrayMap) input;
                return RawWorkInfoDao_Impl.a(c, conn, map);
            }
        }
    }
}
