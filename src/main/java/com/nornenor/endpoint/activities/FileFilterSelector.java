/*
 * Selects one of twelve file-type predicates by id and serves it as a java.io.FileFilter, for
 * example for File.listFiles. accept delegates entirely to static checks on DataEntryActivity,
 * VarianceReportActivity, AuditLogger, BackupManager, FileHelper and SaveDiagnostics, so those
 * checks decide what matches.
 */
package com.nornenor.endpoint.activities;

import com.nornenor.endpoint.common.AuditLogger;
import com.nornenor.endpoint.common.BackupManager;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.SaveDiagnostics;

import java.io.File;
import java.io.FileFilter;

public final class FileFilterSelector implements FileFilter {
    /**
     * Fixed for the filter's lifetime: 0 selects data files, 1 report files, 2 audit logs, 3 to 8
     * backup kinds, 9 database files and 10 diagnostics.
     */
    public final int id;

    public FileFilterSelector(int n) {
        this.id = n;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.id) {
            default: {
                // Any id outside 0 to 10, such as 11 or -1, falls here and keeps scan files.
                return SaveDiagnostics.isScanFile(file);
            }
            case 10: {
                return SaveDiagnostics.isDiagnosticFile(file);
            }
            case 9: {
                return FileHelper.isDatabaseFile(file);
            }
            case 8: {
                return BackupManager.isLogBackupFile(file);
            }
            case 7: {
                return BackupManager.isSettingsBackupFile(file);
            }
            case 6: {
                return BackupManager.isDatabaseBackupFile(file);
            }
            case 5: {
                return BackupManager.isAuditBackupFile(file);
            }
            case 4: {
                return BackupManager.isSyncBackupFile(file);
            }
            case 3: {
                return BackupManager.isBackupFile(file);
            }
            case 2: {
                return AuditLogger.isAuditLogFile(file);
            }
            case 1: {
                return VarianceReportActivity.isReportFile(file);
            }
            case 0: 
        }
        return DataEntryActivity.isDataFile(file);
    }
}
