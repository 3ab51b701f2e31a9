/*
 * Defers one of seven static WorkSpecDao_Impl calls that all share one shape: a captured String,
 * the captured WorkSpecDao_Impl and the SQLiteConnection given to invoke. Because the seven cases
 * have identical argument lists, the kind value alone decides which method runs. Kinds from 6
 * upward, and any negative kind, all fall through to the last method.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.sqlite.SQLiteConnection;

public final class e implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final String c;
    public final WorkSpecDao_Impl d;

    /**
     * Kind comes last and is stored unchecked; only 0 through 5 select distinct methods, and every
     * other value shares the default.
     */
    public e(String name, WorkSpecDao_Impl impl, int kind) {
        this.b = kind;
        this.c = name;
        this.d = impl;
    }

    /**
     * Each case copies d into a local first. The local is only a pass-through and does not change
     * which object the call receives.
     */
    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.N(c, impl, connection);
            }
            case 1: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.G(c, impl, connection);
            }
            case 2: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.Q(c, impl, connection);
            }
            case 3: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.P(c, impl, connection);
            }
            case 4: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.J(c, impl, connection);
            }
            case 5: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.m(c, impl, connection);
            }
            // Reached for kind 6 and for any value not matched above, for example 7 or -1, all of
            // which run S.
            default: {
                WorkSpecDao_Impl impl = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.S(c, impl, connection);
            }
        }
    }
}
