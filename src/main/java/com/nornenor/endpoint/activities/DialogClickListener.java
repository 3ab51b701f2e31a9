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

/**
 * One dialog listener shared by many screens. The mode picks the handler and fixes what target and
 * data must hold; a mismatch throws ClassCastException when the button is pressed.
 */
public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final Object data;
    public final Object target;
    public final int mode;

    public DialogClickListener(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.data = obj2;
    }

    /**
     * Shortcut for mode 1: a list of backups together with the settings activity.
     */
    public DialogClickListener(List data, AdvancedSettingsActivity target) {
        this.mode = 1;
        this.data = data;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // The int from the dialog is passed to each handler unchanged.
                AdvancedSettingsActivity.onShareBackupClicked((AdvancedSettingsActivity) this.target, (File) this.data, dialogInterface, i);
                return;
            case 1:
                AdvancedSettingsActivity.onBackupSelected((List) this.data, (AdvancedSettingsActivity) this.target, dialogInterface, i);
                return;
            case 2:
                AdvancedSettingsActivity.onRestoreConfirmed((AdvancedSettingsActivity) this.target, (BackupManager.BackupData) this.data, dialogInterface, i);
                return;
            case 3:
                DataEntryActivity.onResumeFileSelected((DataEntryActivity) this.target, (List) this.data, dialogInterface, i);
                return;
            case 4:
                DataEntryActivity.onDeleteRecord((DataEntryActivity) this.target, (ScanRecord) this.data, dialogInterface, i);
                return;
            case 5:
                DispatchActivity.onRemoveRecordClicked((DispatchActivity) this.target, (ScanRecord) this.data, dialogInterface, i);
                return;
            case 6:
                LabelLayoutEditorActivity.onDeleteTemplateConfirmed((LabelLayoutEditorActivity) this.target, (LabelLayoutTemplate) this.data, dialogInterface, i);
                return;
            case 7:
                // From here the roles flip for modes 7, 8, 9 and 11. target holds the EditText,
                // List or User, and data holds the activity or the Function2 value.
                LicenseActivity.onLicenseKeyEntered((EditText) this.target, (LicenseActivity) this.data, dialogInterface, i);
                return;
            case 8:
                RfidSettingsActivity.onBluetoothDeviceSelected((List) this.target, (Function2) this.data, dialogInterface, i);
                return;
            case 9:
                SettingsMenuActivity.checkAdminPassword((EditText) this.target, (SettingsMenuActivity) this.data, dialogInterface, i);
                return;
            case 10:
                SplashActivity.restoreBackup((SplashActivity) this.target, (BackupManager.BackupData) this.data, dialogInterface, i);
                return;
            case 11:
                UserManagementActivity.onToggleUserEnabled((User) this.target, (UserManagementActivity) this.data, dialogInterface, i);
                return;
            // Every mode above 11, not only 12, ends here.
            default:
                VarianceReportActivity.onCountFileSelected((VarianceReportActivity) this.target, (List) this.data, dialogInterface, i);
                return;
        }
    }
}
