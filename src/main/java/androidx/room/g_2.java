/*
 * Maps a fixed kind to one of twenty-nine static routines spread over storage, work scheduling and
 * app code. invoke() casts its single argument to the type that routine takes and returns the
 * routine's result unchanged. The kind is the only state held, so one instance can be reused.
 */
package androidx.room;

import functions.ResultCallback;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Data;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.SystemIdInfoDao_Impl;
import androidx.work.impl.model.WorkProgressDao_Impl;
import androidx.work.impl.model.WorkSpecDao_Impl;
import androidx.work.impl.utils.PreferenceUtils;

import com.nornenor.endpoint.activities.VarianceReportActivity;
import com.nornenor.endpoint.common.AutoSyncManager;
import com.nornenor.endpoint.common.DmsManager;
import com.nornenor.endpoint.common.DmsScheduler;
import com.nornenor.endpoint.common.RfidManager;
import com.nornenor.endpoint.common.SyncManager;
import com.nornenor.endpoint.common.TargetMatcher;
import com.nornenor.endpoint.model.VarianceLine;

import java.io.File;
import java.util.Map;

// Applies one of many stateless callbacks, chosen by kind.
public final class g_2 implements ResultCallback {
    /**
     * Set once at construction. An argument of the wrong type for the selected kind fails with
     * ClassCastException before the routine runs.
     */
    public final int b;

    public g_2(int kind) {
        this.b = kind;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.b) {
            case 0:
                return RoomRawQuery.a((SQLiteStatement) arg0);
            case 1:
                return TransactorKt.a((SQLiteStatement) arg0);
            case 2:
                return TriggerBasedInvalidationTracker.c((SQLiteStatement) arg0);
            case 3:
                return Data.a((Map.Entry) arg0);
            case 4:
                return WorkConstraintsTracker.a((ConstraintController) arg0);
            // Kinds 5 through 16 all take a connection, so callers must pass one for this whole
            // block. Several of these kinds call the same spec DAO through different static entry
            // points.
            case 5:
                return SystemIdInfoDao_Impl.c((SQLiteConnection) arg0);
            case 6:
                return WorkProgressDao_Impl.c((SQLiteConnection) arg0);
            case 7:
                return WorkSpecDao_Impl.x((SQLiteConnection) arg0);
            case 8:
                return WorkSpecDao_Impl.c((SQLiteConnection) arg0);
            case 9:
                return WorkSpecDao_Impl.H((SQLiteConnection) arg0);
            case 10:
                return WorkSpecDao_Impl.E((SQLiteConnection) arg0);
            case 11:
                return WorkSpecDao_Impl.a((SQLiteConnection) arg0);
            case 12:
                return WorkSpecDao_Impl.z((SQLiteConnection) arg0);
            case 13:
                return WorkSpecDao_Impl.l((SQLiteConnection) arg0);
            case 14:
                return WorkSpecDao_Impl.B((SQLiteConnection) arg0);
            case 15:
                return WorkSpecDao_Impl.i((SQLiteConnection) arg0);
            case 16:
                return WorkSpecDao_Impl.v((SQLiteConnection) arg0);
            case 17:
                return PreferenceUtils.a((Long) arg0);
            // Kinds 18 and 19 are two different key functions over the same variance line type, so
            // the kind picks which key is produced.
            case 18:
                return VarianceReportActivity.noVarianceSortKey((VarianceLine) arg0);
            case 19:
                return VarianceReportActivity.itemCodeSortKey((VarianceLine) arg0);
            // Kinds 20 to 23 take a string or a register result from the app's managers rather
            // than a database object.
            case 20:
                return AutoSyncManager.ignoreMessage((String) arg0);
            case 21:
                return DmsScheduler.handleRegisterResult((DmsManager.RegisterResult) arg0);
            case 22:
                return RfidManager.logBtReaderError((String) arg0);
            case 23:
                return RfidManager.logPairedBtReaderError((String) arg0);
            // Kinds 24 to 27 are four separate file predicates, one for each sync route named by
            // the call, so a caller that filters files picks the route through the kind.
            case 24:
                return SyncManager.isShareSyncCandidate((File) arg0);
            case 25:
                return SyncManager.isRestSyncCandidate((File) arg0);
            case 26:
                return SyncManager.isFtpSyncCandidate((File) arg0);
            case 27:
                return SyncManager.isBluetoothSyncCandidate((File) arg0);
            // Every kind above 27 or below 0 reaches this branch and treats the argument as a
            // string.
            default:
                return TargetMatcher.readEpcUserMemory((String) arg0);
        }
    }
}
