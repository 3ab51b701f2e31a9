/*
 * Captures a SQL string and two more values so that a later invoke can run one of four calls.
 * Kinds 0 to 2 hand the string, a RoomRawQuery and a RawWorkInfoDao_Impl, together with the
 * incoming SQLiteConnection, to one of three static RawWorkInfoDao_Impl methods. Any other kind
 * passes the string, a second String, an Object array and the incoming SupportSQLiteDatabase to
 * AutoClosingRoomOpenHelper.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.room.RoomRawQuery;
import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class c_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final String c;
    public final Object d;
    public final Object e;

    /**
     * The query and extra parameters are typed Object because their meaning depends on kind, so
     * callers must pair them with kind exactly as invoke casts them.
     */
    public c_2(int kind, String sql, Object query, Object extra) {
        this.b = kind;
        this.c = sql;
        this.d = query;
        this.e = extra;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                RoomRawQuery roomQuery = (RoomRawQuery) d;
                RawWorkInfoDao_Impl impl = (RawWorkInfoDao_Impl) e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return RawWorkInfoDao_Impl.d(c, roomQuery, impl, connection);
            }
            case 1: {
                RoomRawQuery roomQuery = (RoomRawQuery) d;
                RawWorkInfoDao_Impl impl = (RawWorkInfoDao_Impl) e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return RawWorkInfoDao_Impl.b(c, roomQuery, impl, connection);
            }
            case 2: {
                RoomRawQuery roomQuery = (RoomRawQuery) d;
                RawWorkInfoDao_Impl impl = (RawWorkInfoDao_Impl) e;
                SQLiteConnection connection = (SQLiteConnection) input;
                return RawWorkInfoDao_Impl.c(c, roomQuery, impl, connection);
            }
            // Here d is read as a String rather than a RoomRawQuery, and the input as a
            // SupportSQLiteDatabase instead of a SQLiteConnection.
            default: {
                String sqlQuery = (String) d;
                Object[] args = (Object[]) e;
                SupportSQLiteDatabase database = (SupportSQLiteDatabase) input;
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.t(c, sqlQuery, args, database);
            }
        }
    }
}
