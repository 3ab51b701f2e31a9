/*
 * Drives LicenseManager through activation, status checks, trial days and reset under Robolectric,
 * so the application context, its shared preferences and its files directories are real. The
 * helper reinstallLeavingRecord wipes the ep_license_sec_plain preferences and rewrites the
 * install record file by hand, leaving a test where a reinstalled app would be: preferences empty,
 * only the record left. Each test then reads the outcome back through checkStatus and
 * trialDaysRemaining, and the last one also checks what resetLicence leaves in the record.
 */
package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence status rules, from behind the gates: no valid key is made. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {
  /**
   * Milliseconds in one day; the install timestamps below are set as offsets of it from the
   * current clock.
   */
  private static final long DAY = 86_400_000L;
  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Falls back to the internal files directory when getExternalFilesDir returns null, as it can
   * when no external storage is mounted.
   */
  private static File record() {
    Context app = RuntimeEnvironment.getApplication();
    File dir = app.getExternalFilesDir(null);
    return new File(dir != null ? dir : app.getFilesDir(), ".ep_lic");
  }

  private Properties readRecord() throws Exception {
    Properties p = new Properties();
    // Properties.load parses the key=value lines that p.store writes in reinstallLeavingRecord.
    try (FileInputStream in = new FileInputStream(record())) { p.load(in); }
    return p;
  }

  /**
   * A reinstall: the app's preferences are gone, the install record in the external files stays.
   * The status check of the heartbeat the app fires at start is waited for first.
   */
  public static void reinstallLeavingRecord(long installTs, boolean activated) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Polls up to 100 times at 100 ms, about 10 s, for install_ts to show up in the preferences,
    // taken as the sign that the first status check has run; after that it carries on without
    // failing.
    for (int i = 0; i < 100 && !app.getSharedPreferences("ep_license_sec_plain", 0).contains("install_ts"); i++) {
      Thread.sleep(100);
    }
    // the start-up heartbeat may check the status again meanwhile: redo until the preferences stay empty
    for (int round = 0; round < 50; round++) {
      // With the preferences file gone, the external record is the only place the install date
      // remains.
      app.deleteSharedPreferences("ep_license_sec_plain");
      Properties p = new Properties();
      p.setProperty("install_ts", Long.toString(installTs));
      if (activated) {
        p.setProperty("key_hash", "5e884898da28047151d0e56f8dc6292773603d0d6aabbdd62a11ef721d1542d8");
        // activated_at lies one DAY after the install time.
        p.setProperty("activated_at", Long.toString(installTs + DAY));
      }
      record().getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(record())) { p.store(out, "ep"); }
      // The 200 ms pause lets a pending status check write install_ts again; if it did, the loop
      // deletes and rewrites once more, for at most 50 rounds.
      Thread.sleep(200);
      if (!app.getSharedPreferences("ep_license_sec_plain", 0).contains("install_ts")) break;
    }
  }

  @Test
  public void keysNotMadeForThisDeviceAreRefused() throws Exception {
    // Covers the empty key, a short one, all-zero and non-hex groups, and a key with a fifth
    // group; activateLicense must return false for each.
    for (String key : new String[] {"", "ABCD", "0000-0000-0000-0000", "zzzz-zzzz-zzzz-zzzz", "ABCD-1234-EF56-7890-0000"}) {
      assertFalse(key, LicenseManager.INSTANCE.activateLicense(app, key));
    }
    // After only refused keys, status stays LIMITED and no key is stored.
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
    assertNull(LicenseManager.INSTANCE.getStoredKey(app));
  }

  @Test
  public void trialWindowRunsFromTheRecordedInstallDate() throws Exception {
    // Install ten days and one second ago; 20 days are expected to remain, so the count comes from
    // the record's install_ts and not from the freshly emptied preferences.
    reinstallLeavingRecord(System.currentTimeMillis() - 10 * DAY - 1000, false);
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
    assertEquals(20, LicenseManager.INSTANCE.trialDaysRemaining(app));
  }

  @Test
  public void reinstallAfterActivationReadsTrialExpiredOnceThenLimited() throws Exception {
    long installed = System.currentTimeMillis() - 40 * DAY;
    reinstallLeavingRecord(installed, true);
    // A 40-day-old install with a key hash: the first check reports TRIAL_EXPIRED and the next one
    // LIMITED, so the expired state is reported only once.
    assertEquals(LicenseManager.Status.TRIAL_EXPIRED, LicenseManager.INSTANCE.checkStatus(app));
    assertEquals(0, LicenseManager.INSTANCE.trialDaysRemaining(app));
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));

    // resetLicence must keep install_ts unchanged and drop key_hash, so a reset cannot restart the
    // trial.
    LicenseManager.INSTANCE.resetLicence(app);
    Properties after = readRecord();
    assertEquals(Long.toString(installed), after.getProperty("install_ts"));
    assertFalse(after.containsKey("key_hash"));
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
  }
}
