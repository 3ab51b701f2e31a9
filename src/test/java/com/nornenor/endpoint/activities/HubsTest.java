package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.UserRights;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tool hubs: each tile opens its screen; a function the user's rights hide has no tile. */
@RunWith(RobolectricTestRunner.class)
public class HubsTest {
  /** Clicks the view and returns the class name of the activity it started. */
  static String opens(Activity hub, int viewId) {
    hub.findViewById(viewId).performClick();
    return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void syncToolsOpenSyncAndItsSettings() {
    SyncToolsActivity hub = Robolectric.buildActivity(SyncToolsActivity.class).setup().get();
    assertEquals(SyncActivity.class.getName(), opens(hub, R.id.btnSyncFiles));
    assertEquals(SyncActivity.class.getName(), opens(hub, R.id.btnGetLookup));
    assertEquals(SyncSettingsActivity.class.getName(), opens(hub, R.id.btnSyncSettings));
  }

  @Test
  public void printToolsOpenPrintingAndPrinterSettings() {
    PrintToolsActivity hub = Robolectric.buildActivity(PrintToolsActivity.class).setup().get();
    assertEquals(PrintEncodeActivity.class.getName(), opens(hub, R.id.btnPrint));
    assertEquals(PrinterSettingsActivity.class.getName(), opens(hub, R.id.btnPrinterSettings));
  }

  @Test
  public void aFunctionHiddenByTheRightsHasNoTile() {
    UserRights.INSTANCE.setVisible(RuntimeEnvironment.getApplication(), UserRights.Feature.SYNC_SETTINGS, false);
    SyncToolsActivity hub = Robolectric.buildActivity(SyncToolsActivity.class).setup().get();
    assertEquals(View.GONE, hub.findViewById(R.id.btnSyncSettings).getVisibility());
    assertEquals(View.VISIBLE, hub.findViewById(R.id.btnSyncFiles).getVisibility());
  }
}
