/*
 * Wraps a context and a kind so that a later run() calls one of three static context routines.
 * Kinds 0 and 1 choose the profile installer entry points, and every other value sends a
 * heartbeat.
 */
package androidx.profileinstaller;

import android.content.Context;

import com.nornenor.endpoint.common.DmsScheduler;

// Runs one of several context callbacks, chosen by kind.
public final class c_2 implements Runnable {
    public final int b;
    public final Context c;

    public c_2(Context context, int kind) {
        this.b = kind;
        this.c = context;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                ProfileInstallerInitializer.b(this.c);
                break;
            case 1:
                ProfileInstallerInitializer.a(this.c);
                break;
            default:
                DmsScheduler.sendHeartbeat(this.c);
                break;
        }
    }
}
