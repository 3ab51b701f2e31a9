/*
 * Drives each settings screen the way a user would, then reads back what was stored through
 * AppPreferences, UserManager, UserRights or TileFavourites. It also holds static helpers that
 * other test classes import: a recursive view search, a main-looper flush, and ways to type into a
 * field, fill a field of the newest dialog and tap that dialog's buttons. The dialog helpers act
 * on whichever dialog Robolectric saw last, so each test opens a dialog just before filling or
 * tapping it.
 */
package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AppPreferences;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.TileFavourites;
import com.nornenor.endpoint.common.UserManager;
import com.nornenor.endpoint.common.UserRights;
import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.model.User;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, driven as a user would: type, tick, tap, then read what was stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
  private Context ctx;

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    GlobalState.INSTANCE.setConfig(new AppSettings());
  }

  /**
   * Collects every view of the given type in depth-first, pre-order order, including the root
   * itself. That order is what gives dialogField its indexes.
   */
  static <T extends View> List<T> views(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) found.add(type.cast(root));
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) found.addAll(views(g.getChildAt(i), type));
    }
    return found;
  }

  static void idle() {
    // Runs every task queued on the main looper, so clicks that post their work have finished
    // before the test checks state.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps a button of the newest dialog (platform or AppCompat). */
  static void tapDialog(int which) {
    // Only the newest dialog is used. If no dialog has been shown, or the dialog is neither
    // AlertDialog type, this fails instead of tapping.
    Dialog d = ShadowDialog.getLatestDialog();
    View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
        : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    b.performClick();
    idle();
  }

  /**
   * The index counts the dialog's EditTexts in layout order, so 0 is the first field shown. An
   * index past the last field throws.
   */
  static EditText dialogField(int index) {
    return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(index);
  }

  static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  @Test
  public void workConfigKeepsTerminalNumberAndSwitches() {
    WorkConfigActivity a = Robolectric.buildActivity(WorkConfigActivity.class).setup().get();
    type(a, R.id.etTerminalNo, "T042");
    ((Switch) a.findViewById(R.id.swBlindStocktake)).setChecked(true);
    ((Switch) a.findViewById(R.id.swBatchMode)).setChecked(false);
    // Save both stores the settings and finishes the screen, as the next two checks show.
    a.findViewById(R.id.btnSave).performClick();
    assertTrue(a.isFinishing());
    // Loading from preferences shows the values were written to storage, not only to the shared
    // config.
    AppSettings reopened = AppPreferences.INSTANCE.load(ctx);
    assertEquals("T042", reopened.getTerminalNumber());
    assertTrue(reopened.getBlindStocktake());
    assertFalse(reopened.getBatchMode());
  }

  @Test
  public void terminalSettingsChangeTheUserPasswordOnlyWhenConfirmed() {
    TerminalSettingsActivity a = Robolectric.buildActivity(TerminalSettingsActivity.class).setup().get();
    type(a, R.id.etNewPassword, "4321");
    type(a, R.id.etConfirmPassword, "4322");
    a.findViewById(R.id.btnSave).performClick();
    assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
    // The refused change leaves the default user password untouched.
    assertEquals("1234", AppPreferences.INSTANCE.load(ctx).getPassword());

    type(a, R.id.etConfirmPassword, "4321");
    a.findViewById(R.id.btnSave).performClick();
    assertEquals("4321", AppPreferences.INSTANCE.load(ctx).getPassword());
  }

  @Test
  public void terminalSettingsRefuseAShortMismatchedOrUserAdminPassword() {
    TerminalSettingsActivity a = Robolectric.buildActivity(TerminalSettingsActivity.class).setup().get();
    // Each row gives the new admin password, its confirmation and the toast expected. The third
    // row reuses the default user password, which the screen refuses as an admin password.
    String[][] refused = {
        {"12", "12", "Admin password must be at least 4 characters"},
        {"5555", "5556", "Admin passwords do not match"},
        {"1234", "1234", "Admin password must differ from user password"}};
    for (String[] r : refused) {
      type(a, R.id.etNewAdminPassword, r[0]);
      type(a, R.id.etConfirmAdminPassword, r[1]);
      a.findViewById(R.id.btnSaveAdmin).performClick();
      assertEquals(r[2], ShadowToast.getTextOfLatestToast());
    }
    // After all three refusals, the stored admin password is still the default.
    assertEquals("9999", AppPreferences.INSTANCE.load(ctx).getAdminPassword());
    type(a, R.id.etNewAdminPassword, "5555");
    type(a, R.id.etConfirmAdminPassword, "5555");
    a.findViewById(R.id.btnSaveAdmin).performClick();
    assertEquals("5555", AppPreferences.INSTANCE.load(ctx).getAdminPassword());
  }

  @Test
  public void userManagementAddsAUserWithAPin() {
    UserManagementActivity a = Robolectric.buildActivity(UserManagementActivity.class).setup().get();
    a.findViewById(R.id.btnAddUser).performClick();
    dialogField(0).setText("bob");
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    // A user without a PIN is refused, and nothing is stored.
    assertEquals("PIN is required for new users", ShadowToast.getTextOfLatestToast());
    assertTrue(UserManager.INSTANCE.loadAll(ctx).isEmpty());

    a.findViewById(R.id.btnAddUser).performClick();
    dialogField(0).setText("bob");
    dialogField(1).setText("Bob Stock");
    // In the add dialog, fields 0, 1 and 2 are the user id, the full name and the PIN.
    dialogField(2).setText("1357");
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    // The new user is stored with a hashed PIN, the OPERATOR role and the active flag on. The list
    // shows the role as "Operator".
    assertEquals(List.of(new User("bob", UserManager.INSTANCE.hashPin("1357"), "OPERATOR", "Bob Stock", true)),
        UserManager.INSTANCE.loadAll(ctx));
    ListView list = a.findViewById(R.id.lvUsers);
    assertEquals("bob  [Operator]", list.getAdapter().getItem(0));
  }

  @Test
  public void userManagementDisablesAUserAndEditingKeepsItDisabled() {
    UserManager.INSTANCE.save(ctx, new User("bob", UserManager.INSTANCE.hashPin("1357"), "OPERATOR", "Bob", true));
    UserManagementActivity a = Robolectric.buildActivity(UserManagementActivity.class).setup().get();
    ListView list = a.findViewById(R.id.lvUsers);
    list.performItemClick(null, 0, 0);
    // In the user's dialog, the neutral button disables the user, and the list row gains a
    // "(Disabled)" tag.
    tapDialog(AlertDialog.BUTTON_NEUTRAL);
    assertEquals("bob  [Operator]  (Disabled)", list.getAdapter().getItem(0));

    list.performItemClick(null, 0, 0);
    dialogField(1).setText("Robert");
    // Saving the edit with the PIN field left blank keeps the old PIN hash and the disabled state,
    // as the checks below show.
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    User bob = UserManager.INSTANCE.loadAll(ctx).get(0);
    assertEquals("Robert", bob.getFullName());
    assertEquals(UserManager.INSTANCE.hashPin("1357"), bob.getPinHash());
    assertFalse(bob.getActive());
  }

  /** Opens User Rights and answers its admin-password prompt. */
  private UserRightsActivity openRights(String password) {
    // The admin-password prompt is already showing once setup returns, so dialogField targets it
    // at once.
    UserRightsActivity a = Robolectric.buildActivity(UserRightsActivity.class).setup().get();
    dialogField(0).setText(password);
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    return a;
  }

  /**
   * Finds a rights checkbox by its label. If no box has that label, it fails with AssertionError
   * instead of returning null.
   */
  private static CheckBox box(Activity a, String text) {
    for (CheckBox b : views(a.findViewById(R.id.rightsContainer), CheckBox.class)) {
      if (b.getText().toString().equals(text)) return b;
    }
    throw new AssertionError("no box " + text);
  }

  /** Whether the Sync Tools hub shows its Sync Settings button. */
  private static boolean hubShowsSyncSettings() {
    // Builds a new hub each time, so visibility reflects the rights stored at that moment.
    SyncToolsActivity hub = Robolectric.buildActivity(SyncToolsActivity.class).setup().get();
    return hub.findViewById(R.id.btnSyncSettings).getVisibility() == View.VISIBLE;
  }

  @Test
  public void userRightsNeedTheAdminPasswordAndHideWhatIsUnticked() {
    // The default user password is not accepted here. The screen finishes instead of showing the
    // rights.
    UserRightsActivity refused = openRights("1234");
    assertTrue(refused.isFinishing());
    assertEquals("Incorrect admin password", ShadowToast.getTextOfLatestToast());

    UserRightsActivity a = openRights("9999");
    assertFalse(a.isFinishing());
    // The System box is disabled, so that category cannot be hidden.
    assertFalse(box(a, "System").isEnabled());
    box(a, "Sync Settings").setChecked(false);
    box(a, "Print Tools").setChecked(false);
    a.findViewById(R.id.btnSave).performClick();
    assertTrue(a.isFinishing());
    assertFalse(hubShowsSyncSettings());
    // Unticking Print Tools hides the whole PRINT category.
    assertFalse(UserRights.INSTANCE.isCategoryVisible(ctx, UserRights.Category.PRINT));

    UserRightsActivity again = openRights("9999");
    assertFalse(box(again, "Sync Settings").isChecked());
    // Only the unticked feature is hidden, and its sibling Sync Files stays ticked.
    assertTrue(box(again, "Sync Files").isChecked());
  }

  @Test
  public void userRightsChooseEachTileShortcut() {
    UserRightsActivity a = openRights("9999");
    LinearLayout shortcuts = a.findViewById(R.id.shortcutsContainer);
    // The first row of the shortcut list belongs to the inventory category and holds one spinner.
    Spinner inventory = views(shortcuts.getChildAt(0), Spinner.class).get(0);
    assertEquals("Stock Take", inventory.getSelectedItem());
    inventory.setSelection(3); // Pick
    a.findViewById(R.id.btnSave).performClick();
    assertEquals(UserRights.Feature.INV_PICK, TileFavourites.INSTANCE.get(ctx, UserRights.Category.INVENTORY));
  }

  @Test
  public void userRightsResetShowsEverythingAndDefaultShortcuts() {
    UserRights.INSTANCE.setVisible(ctx, UserRights.Feature.SYNC_SETTINGS, false);
    TileFavourites.INSTANCE.set(ctx, UserRights.Category.INVENTORY, UserRights.Feature.INV_PICK);
    UserRightsActivity a = openRights("9999");
    a.findViewById(R.id.btnReset).performClick();
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    assertTrue(hubShowsSyncSettings());
    // Reset restores visibility and also puts the inventory shortcut back to Stock Take.
    assertEquals(UserRights.Feature.INV_STOCK_TAKE, TileFavourites.INSTANCE.get(ctx, UserRights.Category.INVENTORY));
    assertTrue(box(a, "Sync Settings").isChecked());
  }
}
