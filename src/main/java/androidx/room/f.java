/*
 * Binds a kind and another callback. invoke() passes that callback and its own argument to a
 * static routine and returns the result, casting the argument to a statement for kind 0 or to a
 * string for any other kind.
 */
package androidx.room;

import functions.ResultCallback;

import androidx.sqlite.SQLiteStatement;

import com.nornenor.endpoint.common.RfidManager;

// Applies one of several callbacks that wrap another callback, chosen by kind.
public final class f implements ResultCallback {
    public final int b;
    public final ResultCallback c;

    public f(int kind, ResultCallback action) {
        this.b = kind;
        this.c = action;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.b) {
            case 0:
                return RoomRawQuery.b(this.c, (SQLiteStatement) arg0);
            default:
                return RfidManager.forwardEpc(this.c, (String) arg0);
        }
    }
}
