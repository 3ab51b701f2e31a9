package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.LicenseManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The licence screen's offline part on a fresh (LIMITED) install. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private LicenseActivity open() {
    return Robolectric.buildActivity(LicenseActivity.class).setup().get();
  }

  private static String text(LicenseActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void showsTheDeviceIdAndCopiesIt() {
    LicenseActivity a = open();
    String deviceId = LicenseManager.INSTANCE.getDeviceId(app);
    assertEquals(deviceId, text(a, R.id.tvDeviceId));
    a.findViewById(R.id.btnCopy).performClick();
    ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(deviceId, cm.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void limitedStatusOffersTheTrial() {
    LicenseActivity a = open();
    assertEquals("ACTIVATE YOUR LICENCE", text(a, R.id.tvStatusTitle));
    assertEquals("Start Free 30-Day Trial", text(a, R.id.btnContinueTrial));
  }

  @Test
  public void anEmptyKeyIsRefusedWithoutAsking() {
    LicenseActivity a = open();
    a.findViewById(R.id.btnActivate).performClick();
    assertEquals("Please enter a complete license key", text(a, R.id.tvKeyError));
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void aWrongKeyIsFormattedThenRefusedAfterTheConfirmation() {
    LicenseActivity a = open();
    EditText key = a.findViewById(R.id.etLicenseKey);
    key.setText("abcd1234abcd1234");
    assertEquals("ABCD-1234-ABCD-1234", key.getText().toString());
    a.findViewById(R.id.btnActivate).performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Invalid key for this device. Check the key and try again.", text(a, R.id.tvKeyError));
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(a));
  }

  /**
   * What the app finds after a reinstall on a device that was activated before. The status
   * check of the DMS heartbeat that the app fires at start is waited for first, so that it can't
   * take this state before the screen does.
   */
  private void reinstallAfterAnActivation() throws Exception {
    for (int i = 0; i < 100 && !app.getSharedPreferences("ep_license_sec_plain", 0).contains("install_ts"); i++) {
      Thread.sleep(100);
    }
    app.getSharedPreferences("ep_license_sec_plain", 0).edit().clear().commit();
    Properties record = new Properties();
    record.setProperty("install_ts", "1");
    record.setProperty("key_hash", "0");
    record.setProperty("activated_at", "1");
    try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), ".ep_lic"))) {
      record.store(out, "ep");
    }
  }

  @Test
  public void backIsRefusedWhileTheTrialHasExpired() throws Exception {
    reinstallAfterAnActivation();
    LicenseActivity a = open();
    assertEquals("TRIAL EXPIRED", text(a, R.id.tvStatusTitle));
    assertEquals(View.GONE, a.findViewById(R.id.btnContinueTrial).getVisibility());

    reinstallAfterAnActivation();
    a.onBackPressed();
    assertFalse(a.isFinishing());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A licence key is required"));
  }

  @Test
  public void backLeavesInLimitedMode() {
    LicenseActivity a = open();
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }
}
