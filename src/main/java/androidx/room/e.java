/*
 * Binds a database and a kind. invoke() casts its single argument to a configuration for kind 1,
 * or to a database handle for any other kind, and returns the chosen routine's result.
 */
package androidx.room;

import functions.ResultCallback;

import androidx.sqlite.db.SupportSQLiteDatabase;

// Applies one of several database callbacks, chosen by kind.
public final class e implements ResultCallback {
    public final int b;
    public final RoomDatabase c;

    public e(RoomDatabase owner, int kind) {
        this.b = kind;
        this.c = owner;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.b) {
            case 0:
                return RoomDatabase.b(this.c, (SupportSQLiteDatabase) arg0);
            case 1:
                return RoomDatabase.c(this.c, (DatabaseConfiguration) arg0);
            default:
                return RoomDatabase.a(this.c, (SupportSQLiteDatabase) arg0);
        }
    }
}
