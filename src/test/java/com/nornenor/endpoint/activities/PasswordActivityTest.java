/*
 * Checks the password gate in front of the settings menu. A wrong entry shows a toast, clears the
 * field and starts nothing, while the configured password starts the settings menu and closes the
 * gate.
 */
package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.model.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password screen in front of the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
  /**
   * The same screen instance takes both attempts, so this also shows that a refusal leaves the
   * screen usable.
   */
  @Test
  public void aWrongPasswordIsRefusedAndTheRightOneOpensTheSettingsMenu() {
    // GlobalState is a process-wide singleton, so a fresh default AppSettings keeps another test's
    // password from leaking in.
    GlobalState.INSTANCE.setConfig(new AppSettings());
    PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
    EditText password = a.findViewById(R.id.etPassword);

    // This value is assumed to differ from the default password.
    password.setText("0000");
    a.findViewById(R.id.btnOK).performClick();
    assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
    assertEquals("", password.getText().toString());
    // A null result means the refused attempt queued no activity, so the intent read at the next
    // check can only come from the correct entry.
    assertNull(shadowOf(a).getNextStartedActivity());

    // The expected password is read from the config rather than typed in literally, so the test
    // follows whatever default AppSettings holds.
    password.setText(GlobalState.INSTANCE.getConfig().getPassword());
    a.findViewById(R.id.btnOK).performClick();
    assertEquals(SettingsMenuActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // Besides opening the menu, a correct password finishes this screen, so Back cannot return to
    // the gate.
    assertTrue(a.isFinishing());
  }
}
