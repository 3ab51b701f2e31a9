/*
 * Stores a long and a Serializable for one of four deferred calls. Kinds 0 to 2 read the
 * Serializable as a String and pass it, the long and an incoming SQLiteConnection to a
 * WorkSpecDao_Impl method. Any other kind reads it as a ConcurrentHashMap and passes the long, the
 * map and an incoming String to TagFinderSelectActivity.recordHit.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.sqlite.SQLiteConnection;

import com.nornenor.endpoint.activities.TagFinderSelectActivity;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public final class h_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final long c;
    public final Serializable d;

    public h_2(long time, Serializable key, int kind) {
        this.b = kind;
        this.c = time;
        this.d = key;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0: {
                String text = (String) d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.s(text, c, connection);
            }
            case 1: {
                String text = (String) d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.y(text, c, connection);
            }
            case 2: {
                String text = (String) d;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.w(text, c, connection);
            }
            // The argument order changes here: the long comes before the map, whereas the DAO
            // cases put the String before the long.
            default: {
                ConcurrentHashMap map = (ConcurrentHashMap) d;
                String s = (String) input;
                return TagFinderSelectActivity.recordHit(c, map, s);
            }
        }
    }
}
