/*
 * Holds a kind code and two untyped values, and when invoke runs it casts them and forwards them
 * to the static method the kind selects. The targets are a CancelWorkRunnable call, a
 * StatusRunnable query on a WorkDatabase, six DmsManager callback helpers and two
 * ExternalRfidManager report helpers. The caller must pair each kind with objects of the types its
 * branch casts to.
 */
package androidx.work.impl.utils;

import function.ResultCallback;
import function.Supplier;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import com.nornenor.endpoint.common.DmsManager;
import com.nornenor.endpoint.common.ExternalRfidManager;

import java.io.IOException;
import java.util.UUID;

public final class c_2 implements Supplier {
    public final int b;
    public final Object c;
    public final Object d;

    /**
     * c is a WorkManagerImpl for kind 0 and a ResultCallback for every other kind; d carries the
     * matching argument.
     */
    public c_2(int kind, Object target, Object argument) {
        this.b = kind;
        this.c = target;
        this.d = argument;
    }

    @Override // function.Supplier
    public final Object invoke() {
        switch (this.b) {
            case 0:
                return CancelWorkRunnable.c((WorkManagerImpl) this.c, (UUID) this.d);
            case 1:
                return StatusRunnable.e((ResultCallback) this.c, (WorkDatabase) this.d);
            case 2:
                return DmsManager.invokeTrialCallback((ResultCallback) this.c, (DmsManager.TrialResult) this.d);
            case 3:
                return DmsManager.invokeHealthCallback((ResultCallback) this.c, (DmsManager.HealthResult) this.d);
            case 4:
                return DmsManager.invokeRegisterCallback((ResultCallback) this.c, (DmsManager.RegisterResult) this.d);
            case 5:
                return DmsManager.invokeValidateCallback((ResultCallback) this.c, (DmsManager.ValidateResult) this.d);
            case 6:
                return DmsManager.invokeLicenceRequestCallback((ResultCallback) this.c, (DmsManager.LicenceRequestResult) this.d);
            case 7:
                return DmsManager.invokeHeartbeatCallback((ResultCallback) this.c, (DmsManager.HeartbeatResult) this.d);
            case 8:
                return ExternalRfidManager.reportConnectFailure((ResultCallback) this.c, (Exception) this.d);
            // Every kind outside 0 to 8, not only 9, ends here. An argument of the wrong type
            // throws ClassCastException at the cast.
            default:
                return ExternalRfidManager.reportDisconnect((ResultCallback) this.c, (IOException) this.d);
        }
    }
}
