/*
 * Adapts the framework's four-argument cursor factory callback. It casts each argument in the
 * order database, driver, string and query, then forwards them with the held query to a static
 * routine whose result it returns.
 */
package androidx.sqlite.db.framework;

import functions.BackClickAction;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

// Creates a cursor for the held query from the framework's cursor factory arguments.
public final class b_2 implements BackClickAction {
    /**
     * Set at construction and passed first on every call.
     */
    public final SupportSQLiteQuery b;

    public b_2(SupportSQLiteQuery query) {
        this.b = query;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        SQLiteDatabase database = (SQLiteDatabase) p1;
        SQLiteCursorDriver driver = (SQLiteCursorDriver) p2;
        String sql = (String) p3;
        SQLiteQuery query = (SQLiteQuery) p4;
        return FrameworkSQLiteDatabase.t(this.b, database, driver, sql, query);
    }
}
