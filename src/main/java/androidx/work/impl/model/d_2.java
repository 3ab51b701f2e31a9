/*
 * Holds a Serializable and an int for a deferred call chosen by b, with the incoming value passed
 * as the last argument. Kinds 0 to 3 expect a String plus a SQLiteConnection, while every other
 * kind expects an ArrayList plus a List for AmbiguousColumnResolver.
 */
package androidx.work.impl.model;

import a3.l_2;

import androidx.room.AmbiguousColumnResolver;
import androidx.sqlite.SQLiteConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class d_2 implements l_2 {
    // Selects which captured call invoke runs.
    public final int b;
    public final int d;
    public final Serializable c;

    /**
     * This constructor fixes the kind at 2, so objects built this way always reach
     * WorkSpecDao_Impl.f.
     */
    public d_2(int number, String value) {
        this.b = 2;
        this.d = number;
        this.c = value;
    }

    /**
     * The parameter order differs from the other constructor: value, number, then kind.
     */
    public d_2(Serializable value, int number, int kind) {
        this.b = kind;
        this.c = value;
        this.d = number;
    }

    @Override
    public final Object invoke(Object input) {
        switch (b) {
            case 0:
                return SystemIdInfoDao_Impl.a((String) c, d, (SQLiteConnection) input);
            case 1:
                return SystemIdInfoDao_Impl.d((String) c, d, (SQLiteConnection) input);
            case 2: {
                String text = (String) c;
                SQLiteConnection connection = (SQLiteConnection) input;
                return WorkSpecDao_Impl.f(text, d, connection);
            }
            case 3:
                return WorkSpecDao_Impl.A((String) c, d, (SQLiteConnection) input);
            default:
                return AmbiguousColumnResolver.a((ArrayList) c, d, (List) input);
        }
    }
}
