/*
 * Starts the launcher screen on a clean install and checks what it does with saved state. It loads
 * the stored config and offers to restore the newest backup when the config is still at defaults.
 * It shows the limited licence status with the device ID, and it routes to the licence screen: at
 * once when the splash is off, on the Get Key tap, or once the progress bar has run.
 */
package com.nornenor.endpoint.activities;

import static com.nornenor.endpoint.activities.SettingsScreensTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.BackupManager;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseManager;
import com.nornenor.endpoint.model.AppSettings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen on a fresh install: config, restore offer, licence status, routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Reads and removes the next queued started activity, so each test reads it once after the
   * action that should start it.
   */
  private static Intent nextStarted(SplashActivity splash) {
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void loadsTheSavedConfigAndSkipsTheSplashWhenItIsOff() {
    // commit writes synchronously, so the values are stored before the splash screen is built and
    // loads them.
    app.getSharedPreferences("endpoint_config", 0).edit()
        .putString("terminalNumber", "T042").putBoolean("showSplashScreen", false).commit();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertEquals("T042", GlobalState.INSTANCE.getConfig().getTerminalNumber());
    // With the splash turned off, the screen routes straight on during setup, without waiting for
    // the progress bar.
    assertEquals(LicenseActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
  }

  @Test
  public void offersTheLatestBackupOnADefaultConfigAndRestoresIt() {
    AppSettings saved = new AppSettings();
    saved.setTerminalNumber("T077");
    // A backup now exists while the stored config is still at defaults, which is the case where
    // the restore dialog appears during setup.
    BackupManager.INSTANCE.backup(app, saved);
    Robolectric.buildActivity(SplashActivity.class).setup();
    // Tapping the positive button of the restore offer loads the backed-up values into the shared
    // config.
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals("T077", GlobalState.INSTANCE.getConfig().getTerminalNumber());
  }

  @Test
  public void freshInstallShowsLimitedModeWithTheDeviceIdAndAGetKeyButton() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertEquals("Limited Mode \u2014 No Licence Key",
        ((TextView) splash.findViewById(R.id.tvSplashStatus)).getText().toString());
    TextView deviceId = splash.findViewById(R.id.tvSplashDeviceId);
    assertEquals(View.VISIBLE, deviceId.getVisibility());
    // Two spaces follow the label, and the ID shown comes from LicenseManager's device ID.
    assertEquals("Device ID:  " + LicenseManager.INSTANCE.getDeviceId(app), deviceId.getText().toString());

    splash.findViewById(R.id.btnSplashGetKey).performClick();
    assertEquals(LicenseActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void afterTheProgressBarALimitedInstallIsRoutedToTheLicenceScreen() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Moves the main looper's clock 3 seconds ahead, so the delayed routing after the progress bar
    // runs without a real wait.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(LicenseActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }
}
