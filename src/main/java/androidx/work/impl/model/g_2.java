/*
 * Binds a WorkSpecDao_Impl and a WorkSpec so that a later invoke with a SQLiteConnection runs
 * WorkSpecDao_Impl.b for kind 0 and WorkSpecDao_Impl.t for every other kind.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.sqlite.SQLiteConnection;

public final class g_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final WorkSpecDao_Impl c;
    /**
     * The WorkSpec is held as given and handed to the call at invoke time, not at construction.
     */
    public final WorkSpec d;

    public g_2(WorkSpecDao_Impl impl, WorkSpec spec, int kind) {
        this.b = kind;
        this.c = impl;
        this.d = spec;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                WorkSpec spec = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.b(c, spec, connection);
            }
            default: {
                WorkSpec spec = d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.t(c, spec, connection);
            }
        }
    }
}
