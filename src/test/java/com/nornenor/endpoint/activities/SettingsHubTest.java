/*
 * Taps through the settings menu and the advanced settings screen under Robolectric and checks
 * where each tap leads and what ends up stored. Navigation is read from the queue of started
 * activities. Dialog buttons and fields are reached through the helpers in SettingsScreensTest.
 * Saved values are checked by reloading them through AppPreferences, GlobalState, LicenseManager
 * or BackupManager. Each test starts from a fresh default AppSettings.
 */
package com.nornenor.endpoint.activities;

import static com.nornenor.endpoint.activities.HubsTest.opens;
import static com.nornenor.endpoint.activities.SettingsScreensTest.dialogField;
import static com.nornenor.endpoint.activities.SettingsScreensTest.idle;
import static com.nornenor.endpoint.activities.SettingsScreensTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AppPreferences;
import com.nornenor.endpoint.common.AutoSyncManager;
import com.nornenor.endpoint.common.BackupManager;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseManager;
import com.nornenor.endpoint.model.AppSettings;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu and the advanced settings screen, driven by taps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
  /**
   * This is the Robolectric application context, set anew before each test.
   */
  private Context ctx;

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    // Resets the shared config so no earlier test's changes reach these screens.
    GlobalState.INSTANCE.setConfig(new AppSettings());
  }

  @Test
  public void settingsMenuOpensEachSettingsScreen() {
    SettingsMenuActivity m = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
    // Here opens returns the class name of the activity a tap starts, which is compared with the
    // expected screen.
    assertEquals(WorkConfigActivity.class.getName(), opens(m, R.id.btnWorkConfig));
    assertEquals(AdvancedSettingsActivity.class.getName(), opens(m, R.id.btnAdvancedSettings));
    assertEquals(TerminalSettingsActivity.class.getName(), opens(m, R.id.btnTerminal));
    assertEquals(UserRightsActivity.class.getName(), opens(m, R.id.btnUserRights));
  }

  @Test
  public void settingsMenuShowsTheLicenceAndOpensItFromSettings() {
    SettingsMenuActivity m = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
    Button top = m.findViewById(R.id.btnLicenseTop);
    // On a fresh install the licence button shows a 30-day trial. The actual text is passed as the
    // assertion message, so a failure prints it.
    assertTrue(top.getText().toString(), top.getText().toString().contains("Licence Key / Activate  |  30 days trial remaining"));
    top.performClick();
    Intent i = shadowOf(m).getNextStartedActivity();
    assertEquals(LicenseActivity.class.getName(), i.getComponent().getClassName());
    // The extra marks that the licence screen was reached from settings rather than from the
    // launch flow.
    assertTrue(i.getBooleanExtra("from_settings", false));
  }

  @Test
  public void licenceResetNeedsTheAdminPasswordThenRestartsAtSplash() {
    SettingsMenuActivity m = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
    m.findViewById(R.id.btnResetLicence).performClick();
    // Nothing has been typed, so the submitted admin password is empty and the reset is refused
    // before any confirmation appears.
    tapDialog(AlertDialog.BUTTON_POSITIVE); // empty password
    assertEquals("Incorrect admin password", ShadowToast.getTextOfLatestToast());
    assertEquals(null, shadowOf(m).getNextStartedActivity());

    m.findViewById(R.id.btnResetLicence).performClick();
    // In this dialog, field 0 is the admin password. The value matches the default admin password
    // asserted in SettingsScreensTest.
    dialogField(0).setText("9999");
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    // The first tap submits the password, and this second tap answers the confirmation dialog that
    // follows.
    tapDialog(AlertDialog.BUTTON_POSITIVE); // "Yes, Reset Licence"
    Intent i = shadowOf(m).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
    // These two flags make the splash screen the only entry in a new task, so Back cannot return
    // to the settings.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
    // After the reset, the licence check falls back to limited mode.
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(ctx));
  }

  @Test
  public void advancedSettingsKeepTheirSwitchesAndInterval() {
    AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    ((Switch) a.findViewById(R.id.swMultiUser)).setChecked(true);
    ((Switch) a.findViewById(R.id.swAutoSync)).setChecked(true);
    ((Switch) a.findViewById(R.id.swRealtimeLookup)).setChecked(true);
    ((EditText) a.findViewById(R.id.etSyncInterval)).setText("15");
    a.findViewById(R.id.btnSaveAdvanced).performClick();
    // Saving with auto-sync switched on may leave its timer running. Stopping it here keeps the
    // timer out of later tests.
    AutoSyncManager.INSTANCE.stop(); // the timer itself is SyncTest's
    // Reloading from preferences shows the values were persisted, not just held by the screen.
    AppSettings reopened = AppPreferences.INSTANCE.load(ctx);
    assertTrue(reopened.getMultiUserMode() && reopened.getAutoSyncEnabled() && reopened.getRealtimeLookup());
    assertEquals(15, reopened.getAutoSyncIntervalMin());
    assertTrue(a.isFinishing());
  }

  @Test
  public void advancedSettingsOpenUserManagement() {
    AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    assertEquals(UserManagementActivity.class.getName(), opens(a, R.id.btnManageUsers));
  }

  @Test
  public void backupNowWritesTheFileAndSharesIt() {
    AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    // The backup is written on the tap itself. The dialog that follows only offers to share it.
    a.findViewById(R.id.btnBackupNow).performClick();
    File written = BackupManager.INSTANCE.latestBackupFile(ctx);
    assertNotNull(written);
    tapDialog(AlertDialog.BUTTON_NEUTRAL); // Share Backup
    // The started intent is a chooser that wraps the actual ACTION_SEND intent in its EXTRA_INTENT
    // extra.
    Intent chooser = shadowOf(a).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The file travels as a content URI from the app's FileProvider authority, not as a raw file
    // path.
    assertEquals("com.nornenor.endpoint.advanced.fileprovider", uri.getAuthority());
    assertTrue(uri.getPath().endsWith(written.getName()));
  }

  @Test
  public void restoreFromAChosenBackup() {
    AppSettings old = new AppSettings();
    old.setTerminalNumber("T055");
    // Writes a backup before the screen opens, so the restore list has an entry at position 0.
    BackupManager.INSTANCE.backup(ctx, old);
    AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    a.findViewById(R.id.btnRestoreBackup).performClick();
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    // Runs the work posted by the list click, so the confirmation dialog exists before its button
    // is tapped.
    idle();
    tapDialog(AlertDialog.BUTTON_POSITIVE); // Restore
    // The restored value must reach both the stored preferences and the in-memory config, so both
    // are checked.
    assertEquals("T055", AppPreferences.INSTANCE.load(ctx).getTerminalNumber());
    assertEquals("T055", GlobalState.INSTANCE.getConfig().getTerminalNumber());
    assertTrue(a.isFinishing());
  }

  @Test
  public void advancedSettingsShowTheLatestBackup() {
    File written = BackupManager.INSTANCE.backup(ctx, new AppSettings());
    AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    String shown = ((TextView) a.findViewById(R.id.tvBackupPath)).getText().toString();
    // The backup label shows the file name, a line break, then the folder that holds the file.
    assertEquals("Latest backup: " + written.getName() + "\n" + written.getParent(), shown);
  }
}
