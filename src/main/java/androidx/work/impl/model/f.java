/*
 * Defers one of three static WorkSpecDao_Impl calls. Each is given the captured String and List,
 * the captured DAO and the SQLiteConnection passed to invoke. Kind 0 picks K, 1 picks L, and
 * anything else picks M.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.sqlite.SQLiteConnection;

import java.util.List;

public final class f implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final String c;
    /**
     * The List reference is stored as given, so any change made to that list between construction
     * and invoke is seen by the call.
     */
    public final List d;
    public final WorkSpecDao_Impl e;

    public f(String name, List list, WorkSpecDao_Impl impl, int kind) {
        this.b = kind;
        this.c = name;
        this.d = list;
        this.e = impl;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                WorkSpecDao_Impl impl = e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.K(c, d, impl, connection);
            }
            case 1: {
                WorkSpecDao_Impl impl = e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.L(c, d, impl, connection);
            }
            default: {
                WorkSpecDao_Impl impl = e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.M(c, d, impl, connection);
            }
        }
    }
}
