/*
 * Serves as the click handler for many dialogs across the activities, picking the action from a
 * mode code fixed at construction. The stored target and data objects are cast in onClick to
 * whatever the chosen mode needs, so a mismatched mode and argument pair fails only when the
 * button is pressed. The list constructor fixes mode 1, the backup-choice case.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nornenor.endpoint.common.BackupManager;
import com.nornenor.endpoint.common.LabelLayoutTemplate;
import com.nornenor.endpoint.model.ScanRecord;
import com.nornenor.endpoint.model.User;

import java.io.File;
import java.util.List;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final Object data;
    public final Object target;
    /**
     * The mode is final and set once, so a given listener instance always performs the same
     * action.
     */
    public final int mode;

    public DialogClickListener(int mode, Object target, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    /**
     * The argument order differs from the general constructor, which lets callers create mode 1
     * without passing the code.
     */
    public DialogClickListener(List data, AdvancedSettingsActivity target) {
        this.mode = 1;
        this.data = data;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // The int from the dialog is passed on where it picks a list entry (modes 1, 3, 8 and
                // the default).
                ((AdvancedSettingsActivity) this.target).shareBackupFile((File) this.data);
                return;
            case 1:
                ((AdvancedSettingsActivity) this.target).onBackupSelected((List) this.data, which);
                return;
            case 2:
                ((AdvancedSettingsActivity) this.target).onRestoreConfirmed((BackupManager.BackupData) this.data);
                return;
            case 3:
                ((DataEntryActivity) this.target).resumeFromFile((File) ((List) this.data).get(which));
                return;
            case 4:
                ((DataEntryActivity) this.target).onDeleteRecord((ScanRecord) this.data);
                return;
            case 5:
                ((DispatchActivity) this.target).onRemoveRecordClicked((ScanRecord) this.data);
                return;
            case 6:
                // This branch and the default are the only ones that also hand over the dialog
                // interface itself.
                LabelLayoutEditorActivity.onDeleteTemplateConfirmed((LabelLayoutEditorActivity) this.target, (LabelLayoutTemplate) this.data, dialog, which);
                return;
            case 7:
                // From here the roles flip for modes 7, 8, 9 and 11. target holds the EditText,
                // List or User, and data holds the activity or the Function2 value.
                ((LicenseActivity) this.data).onLicenseKeyEntered((EditText) this.target);
                return;
            case 8:
                // The static handler receives the list, the Function2 and the index, so the choice
                // is resolved there rather than here.
                RfidSettingsActivity.onBluetoothDeviceSelected((List) this.target, (Function2) this.data, which);
                return;
            case 9:
                ((SettingsMenuActivity) this.data).checkAdminPassword((EditText) this.target);
                return;
            case 10:
                ((SplashActivity) this.target).restoreBackup((BackupManager.BackupData) this.data);
                return;
            case 11:
                ((UserManagementActivity) this.data).onToggleUserEnabled((User) this.target);
                return;
            default:
                // Any code above 11 lands here, as does any negative code.
                VarianceReportActivity.onCountFileSelected((VarianceReportActivity) this.target, (List) this.data, dialog, which);
                return;
        }
    }
}
