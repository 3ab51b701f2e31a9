/*
 * Builds MainActivity on a fresh LIMITED install and checks the home screen. The tests cover
 * licence banners, loading the lookup file at start and powering on the reader for a given device
 * model. They also cover tile navigation through hubs and the settings password, multi-user login,
 * exit, tiles hidden by rights and favourite shortcuts. Shared singletons (GlobalState,
 * UserManager, RfidManager) carry state between tests, so tests that change them reset it in
 * finally blocks.
 */
package com.nornenor.endpoint.activities;

import static com.nornenor.endpoint.activities.SettingsScreensTest.dialogField;
import static com.nornenor.endpoint.activities.SettingsScreensTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.ReaderPathTest;
import com.nornenor.endpoint.common.RfidManager;
import com.nornenor.endpoint.common.TileFavourites;
import com.nornenor.endpoint.common.UserManager;
import com.nornenor.endpoint.common.UserRights;
import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.model.User;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen on a fresh (LIMITED) install. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** RfidManager commits to one adapter per process; each test starts as a fresh app would. */
  @Before
  public void forgetReader() {
    ReaderPathTest.forgetAdapter();
  }

  private MainActivity open() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void limitedModeShowsItsBannerWhichOpensTheLicenceScreen() {
    MainActivity main = open();
    // Only the limited banner may show; the trial and expired banners must be gone.
    View limited = main.findViewById(R.id.tvBannerLimited);
    assertEquals(View.VISIBLE, limited.getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.tvBannerTrial).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.tvBannerTrialExpired).getVisibility());
    limited.performClick();
    assertEquals(LicenseActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void startUpLoadsTheLookupFile() throws Exception {
    File lookup = FileHelper.INSTANCE.lookupFilePath(RuntimeEnvironment.getApplication());
    lookup.getParentFile().mkdirs();
    // A CSV with a header and one row whose Item column is AB12; after start the lookup map must
    // be keyed by that column.
    Files.write(lookup.toPath(), "Item,Name,Barcode,Stock,Bin\nAB12,Widget,9300000000012,5,A1\n".getBytes());
    // Clearing the in-memory lookup first means the entry can only come from the file read during
    // start.
    GlobalState.INSTANCE.clearLookup();
    open();
    assertTrue(GlobalState.INSTANCE.getLookupByItem().containsKey("AB12"));
  }

  @Test
  public void startUpPowersTheReaderOfThisDeviceOn() throws Exception {
    // The model and a fresh config are set before the activity is built, so start-up sees this
    // device model.
    ShadowBuild.setModel("NLS-MT93");
    GlobalState.INSTANCE.setConfig(new AppSettings());
    try {
      open();
      assertTrue(GlobalState.INSTANCE.isRfidDevice());
      // Powering on completes asynchronously, so the test polls up to 50 times at 100 ms, about 5
      // seconds, before asserting.
      for (int i = 0; i < 50 && !RfidManager.INSTANCE.isPoweredOn(); i++) Thread.sleep(100);
      assertTrue(RfidManager.INSTANCE.isPoweredOn());
    } finally {
      // Forgets the adapter even on failure, so later tests do not inherit this reader.
      forgetReader();
    }
  }

  @Test
  public void tilesOpenTheirHubsAndSettingsGoThroughThePassword() {
    MainActivity main = open();
    assertEquals(InventoryToolsActivity.class.getName(), HubsTest.opens(main, R.id.btnInventoryTools));
    assertEquals(SpecialToolsActivity.class.getName(), HubsTest.opens(main, R.id.btnSpecialTools));
    assertEquals(SyncToolsActivity.class.getName(), HubsTest.opens(main, R.id.btnSyncTools));
    assertEquals(UhfToolsActivity.class.getName(), HubsTest.opens(main, R.id.btnUhfTools));
    assertEquals(PrintToolsActivity.class.getName(), HubsTest.opens(main, R.id.btnPrintTools));
    main.findViewById(R.id.btnSettings).performClick();
    // Settings first asks for confirmation; with no password accepted yet, the positive button
    // leads to the password screen.
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals(PasswordActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // Once the password is accepted (passwordOK), the menu opens without asking again.
    PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
    ((EditText) password.findViewById(R.id.etPassword)).setText(GlobalState.INSTANCE.getConfig().getPassword());
    password.findViewById(R.id.btnOK).performClick();
    // The same confirmation is tapped again, now leading to the settings menu.
    main.findViewById(R.id.btnSettings).performClick();
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals(SettingsMenuActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void multiUserModeAsksForALoginUntilAnActiveUserGivesThePin() {
    Context ctx = RuntimeEnvironment.getApplication();
    // Two operators are saved with hashed PINs; only the first, built with true as the last
    // argument, can log in later, and the second is refused even with its own PIN.
    UserManager.INSTANCE.save(ctx, new User("ann", UserManager.INSTANCE.hashPin("2468"), "OPERATOR", "Ann", true));
    UserManager.INSTANCE.save(ctx, new User("bob", UserManager.INSTANCE.hashPin("1357"), "OPERATOR", "Bob", false));
    // Multi-user mode is set in the live config before start, so the login dialog is already
    // showing when setup returns.
    GlobalState.INSTANCE.getConfig().setMultiUserMode(true);
    try {
      open();
      // Both refusals, a wrong PIN for the first user and the right PIN for the second, give the
      // same toast, no login, and the dialog stays open.
      for (String[] refused : new String[][] {{"ann", "1111"}, {"bob", "1357"}}) {
        // dialogField indexes the login dialog's edit fields in order: 0 is the user name, 1 the
        // PIN.
        dialogField(0).setText(refused[0]);
        dialogField(1).setText(refused[1]);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong user name or PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
      }
      dialogField(0).setText("ann");
      dialogField(1).setText("2468");
      tapDialog(AlertDialog.BUTTON_POSITIVE);
      assertEquals("ann", GlobalState.INSTANCE.getCurrentUser().getUsername());
      // A successful login sets the current user and dismisses the dialog.
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    } finally {
      // Logging out and resetting the config let later tests start logged out in single-user mode.
      UserManager.INSTANCE.logout();
      GlobalState.INSTANCE.setConfig(new AppSettings());
    }
  }

  @Test
  public void exitAsksThenCloses() {
    MainActivity main = open();
    main.findViewById(R.id.btnExit).performClick();
    // Exit also asks for confirmation; the activity finishes only after the positive button.
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertTrue(main.isFinishing());
  }

  @Test
  public void aCategoryHiddenByTheRightsHasNoTile() {
    // Hiding the PRINT category must remove both its hub tile and its home shortcut while other
    // categories keep their tiles.
    UserRights.INSTANCE.setCategoryVisible(RuntimeEnvironment.getApplication(), UserRights.Category.PRINT, false);
    MainActivity main = open();
    assertEquals(View.GONE, main.findViewById(R.id.btnPrintTools).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.btnPrintShortcut).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.btnSyncTools).getVisibility());
  }

  @Test
  public void aShortcutOpensTheFavouriteFunctionOfItsHub() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    Button shortcut = main.findViewById(R.id.btnInventoryShortcut);
    // With no favourite set, the inventory shortcut shows Stock Take after a star.
    assertEquals("\u2605 Stock Take", shortcut.getText().toString());
    shortcut.performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(DataEntryActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("StockTake", started.getStringExtra("activity"));

    // A favourite picked in the user rights screen shows on return.
    TileFavourites.INSTANCE.set(main, UserRights.Category.INVENTORY, UserRights.Feature.INV_PICK);
    // Pausing and resuming makes the activity read the favourite again, as on returning from
    // another screen; the same button then shows the new label.
    controller.pause().resume();
    assertEquals("\u2605 Pick", shortcut.getText().toString());
    shortcut.performClick();
    assertEquals("Pick", shadowOf(main).getNextStartedActivity().getStringExtra("activity"));
  }
}
