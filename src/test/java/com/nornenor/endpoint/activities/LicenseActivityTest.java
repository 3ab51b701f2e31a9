/*
 * Builds LicenseActivity on a fresh install, where the status is LIMITED, and checks the parts
 * that need no network. These are the device id display and its copy to the clipboard, the trial
 * offer texts, key formatting and local refusal, and the back-button rule. One test uses
 * LicenceRulesTest to recreate a reinstall over an earlier activation, where the trial has
 * expired.
 */
package com.nornenor.endpoint.activities;

import static com.nornenor.endpoint.activities.SettingsScreensTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.LicenceRulesTest;
import com.nornenor.endpoint.common.LicenseManager;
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
    // Works for any TextView subclass, buttons included, returning its text as a String.
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void showsTheDeviceIdAndCopiesIt() {
    LicenseActivity a = open();
    String deviceId = LicenseManager.INSTANCE.getDeviceId(app);
    assertEquals(deviceId, text(a, R.id.tvDeviceId));
    a.findViewById(R.id.btnCopy).performClick();
    ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copy button must place the device id as the first item of the primary clip.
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
    // No dialog means an empty key is rejected before the confirmation step.
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void aWrongKeyIsFormattedThenRefusedAfterTheConfirmation() {
    LicenseActivity a = open();
    EditText key = a.findViewById(R.id.etLicenseKey);
    key.setText("abcd1234abcd1234");
    // Typing triggers formatting: the 16 characters abcd1234abcd1234 are uppercased and grouped in
    // fours with dashes, giving ABCD-1234-ABCD-1234.
    assertEquals("ABCD-1234-ABCD-1234", key.getText().toString());
    a.findViewById(R.id.btnActivate).performClick();
    // Activation asks for confirmation first; the key is checked and refused only after the
    // positive button is tapped.
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals("Invalid key for this device. Check the key and try again.", text(a, R.id.tvKeyError));
    // A refused key leaves the status LIMITED.
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(a));
  }

  @Test
  public void backIsRefusedWhileTheTrialHasExpired() throws Exception {
    // What the app finds after a reinstall on a device that was activated before.
    LicenceRulesTest.reinstallLeavingRecord(1, true);
    LicenseActivity a = open();
    assertEquals("TRIAL EXPIRED", text(a, R.id.tvStatusTitle));
    assertEquals(View.GONE, a.findViewById(R.id.btnContinueTrial).getVisibility());

    // The reinstall state is laid down again right before back is pressed, so the check on back
    // finds the expired trial.
    LicenceRulesTest.reinstallLeavingRecord(1, true);
    a.onBackPressed();
    assertFalse(a.isFinishing());
    // Only the start of the toast text is fixed here.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A licence key is required"));
  }

  @Test
  public void backLeavesInLimitedMode() {
    LicenseActivity a = open();
    // In plain LIMITED mode, back closes the screen.
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }
}
