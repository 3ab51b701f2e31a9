/*
 * Exercises AppPreferences, BackupManager, SaveDiagnostics, UserManager, UserRights and
 * TileFavourites against Robolectric's real storage. setUp installs fresh AppSettings in
 * GlobalState, and changedSettings builds settings whose String, boolean and int fields all differ
 * from the defaults, so a round trip through save and load, or backup and restore, shows any field
 * that gets lost. The remaining tests cover backup quarantine, the log written on each save, PIN
 * login with the active flag, and which features and categories can be hidden.
 */
package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.model.User;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the settings screens: preferences, backups, save log, users, rights. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
  private Context ctx;

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    GlobalState.INSTANCE.setConfig(new AppSettings());
  }

  /** Every setting away from its default (session flags excepted). */
  private static AppSettings changedSettings() throws Exception {
    AppSettings s = new AppSettings();
    // getDeclaredFields includes private fields, so settings fields added later are covered
    // without editing the test; fields of other types stay at their defaults.
    for (Field f : AppSettings.class.getDeclaredFields()) {
      f.setAccessible(true);
      if (f.getName().equals("passwordOK") || f.getName().equals("licenseOK")) continue;
      // ftpPassword becomes x-ftpPassword, the value the first test looks up; booleans flip and
      // ints gain 7.
      if (f.getType() == String.class) f.set(s, "x-" + f.getName());
      else if (f.getType() == boolean.class) f.setBoolean(s, !f.getBoolean(s));
      else if (f.getType() == int.class) f.setInt(s, f.getInt(s) + 7);
    }
    return s;
  }

  @Test
  public void preferencesKeepEverySettingWithPasswordsInTheFallbackStore() throws Exception {
    AppSettings s = changedSettings();
    AppPreferences.INSTANCE.save(ctx, s);
    // load must give back settings equal to those saved, passwords included.
    assertEquals(s, AppPreferences.INSTANCE.load(ctx));
    // Reads the FTP password straight from endpoint_secure_plain, where it must sit as a plain
    // string.
    assertEquals("x-ftpPassword",
        ctx.getSharedPreferences("endpoint_secure_plain", 0).getString("ftpPassword", null));
  }

  @Test
  public void backupIsWrittenListedAndRestored() throws Exception {
    AppSettings s = changedSettings();
    // bob is saved inactive, so restore is checked to bring the user back with that flag.
    UserManager.INSTANCE.save(ctx, new User("bob", UserManager.INSTANCE.hashPin("1357"), "MANAGER", "Bob", false));
    File written = BackupManager.INSTANCE.backup(ctx, s);
    // The one backup written is first in listBackups and is also the latest file.
    assertEquals(written, BackupManager.INSTANCE.listBackups(ctx).get(0));
    assertEquals(written, BackupManager.INSTANCE.latestBackupFile(ctx));

    BackupManager.BackupData data = BackupManager.INSTANCE.readBackup(written);
    // Clearing endpoint_config and the user list first means anything loaded after restore came
    // from the backup.
    ctx.getSharedPreferences("endpoint_config", 0).edit().clear().commit();
    UserManager.INSTANCE.replaceAll(ctx, Arrays.asList());
    BackupManager.INSTANCE.restore(ctx, data);

    s.setFtpPassword(""); // sync passwords stay out of backups
    s.setSmbPassword("");
    assertEquals(s, AppPreferences.INSTANCE.load(ctx));
    // Restore must update both the stored preferences and GlobalState's config.
    assertEquals(s, GlobalState.INSTANCE.getConfig());
    List<User> users = UserManager.INSTANCE.loadAll(ctx);
    assertEquals(1, users.size());
    assertFalse(users.get(0).getActive());
  }

  @Test
  public void backupThatLosesTheSyncServerIsQuarantined() {
    AppSettings s = new AppSettings();
    s.setTerminalNumber("T007");
    s.setServer("fileserver");
    // The first backup keeps server fileserver; the second, with the server emptied, lands in the
    // quarantine directory.
    BackupManager.INSTANCE.backup(ctx, s);
    s.setServer("");
    File second = BackupManager.INSTANCE.backup(ctx, s);
    assertEquals("quarantine", second.getParentFile().getName());
    assertEquals(List.of(second), BackupManager.INSTANCE.listQuarantinedBackups(ctx));
    // Only the first backup is counted by listBackups.
    assertEquals(1, BackupManager.INSTANCE.listBackups(ctx).size());
  }

  @Test
  public void saveLogRecordsLengthsNotValues() throws Exception {
    AppSettings s = new AppSettings();
    s.setServer("secret-host");
    AppPreferences.INSTANCE.save(ctx, s);
    String log = new String(Files.readAllBytes(SaveDiagnostics.INSTANCE.latestLogFile(ctx).toPath()));
    // The server appears as P(11), 11 being the length of secret-host, and the default terminal as
    // T001.
    assertTrue(log, log.contains("terminal=T001  server=P(11)  syncPath=E"));
    assertFalse(log.contains("secret-host"));
    // The log also names the calling class, here this test.
    assertTrue(log, log.contains("caller=com.nornenor.endpoint.common.SettingsRulesTest"));
  }

  @Test
  public void usersLogInWithTheirPinOnlyWhileActive() {
    // hashPin must return this fixed 64-hex-digit value for 0000; the admin login below uses that
    // PIN.
    assertEquals("9af15b336e6a9619928537df30b2e6a2376569fcf9d7e773eccede65606529a0",
        UserManager.INSTANCE.hashPin("0000"));
    UserManager.INSTANCE.init(ctx);
    // Spaces around the name are ignored.
    assertEquals("ADMIN", UserManager.INSTANCE.login(ctx, " admin ", "0000").getRole());
    assertEquals("ADMIN", UserManager.INSTANCE.currentRole());
    assertNull(UserManager.INSTANCE.login(ctx, "admin", "1111"));
    // Admin with a capital fails, so names match case-sensitively after trimming.
    assertNull(UserManager.INSTANCE.login(ctx, "Admin", "0000"));
    UserManager.INSTANCE.save(ctx, new User("amy", UserManager.INSTANCE.hashPin("2468"), "OPERATOR", "Amy", false));
    // amy is saved inactive, so even her correct PIN is refused.
    assertNull(UserManager.INSTANCE.login(ctx, "amy", "2468"));
    UserManager.INSTANCE.logout();
    // After logout the role falls back to READONLY.
    assertEquals("READONLY", UserManager.INSTANCE.currentRole());
  }

  @Test
  public void rightsStartVisibleAndSystemCannotBeHidden() {
    // With nothing stored, every feature starts visible.
    for (UserRights.Feature f : UserRights.Feature.values()) assertTrue(UserRights.INSTANCE.isVisible(ctx, f));
    UserRights.INSTANCE.setVisible(ctx, UserRights.Feature.SYS_TERMINAL, false);
    UserRights.INSTANCE.setCategoryVisible(ctx, UserRights.Category.SYSTEM, false);
    UserRights.INSTANCE.setCategoryVisible(ctx, UserRights.Category.UHF, false);
    // Hiding SYS_TERMINAL and the SYSTEM category has no effect, while UHF can be hidden.
    assertTrue(UserRights.INSTANCE.isVisible(ctx, UserRights.Feature.SYS_TERMINAL));
    assertTrue(UserRights.INSTANCE.isCategoryVisible(ctx, UserRights.Category.SYSTEM));
    assertFalse(UserRights.INSTANCE.isCategoryVisible(ctx, UserRights.Category.UHF));

    // UHF's default favourite is UHF_FIND_TAG and SYSTEM has none; setting PRINT_PRINT for UHF is
    // not kept.
    assertEquals(UserRights.Feature.UHF_FIND_TAG, TileFavourites.INSTANCE.get(ctx, UserRights.Category.UHF));
    assertNull(TileFavourites.INSTANCE.get(ctx, UserRights.Category.SYSTEM));
    TileFavourites.INSTANCE.set(ctx, UserRights.Category.UHF, UserRights.Feature.PRINT_PRINT);
    assertEquals(UserRights.Feature.UHF_FIND_TAG, TileFavourites.INSTANCE.get(ctx, UserRights.Category.UHF));
  }
}
