/*
 * Opens each tool hub activity, clicks its tiles and reads the intent each click started from the
 * activity's shadow, checking the target class and the extras. The inventory test pairs tiles with
 * workflow names by array index. The last test hides a feature in UserRights before building a hub
 * and checks that its tile is gone while another stays.
 */
package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.UserRights;
import com.nornenor.endpoint.model.AppSettings;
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
    // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
    // return successive starts; a click that starts nothing yields null and the test fails at
    // getComponent.
    hub.findViewById(viewId).performClick();
    return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void inventoryTilesOpenDataEntryWithTheirWorkflow() {
    // Batch mode is turned off in the shared global config, so only put-away, which forces batch
    // mode, reports true below.
    AppSettings config = new AppSettings();
    config.setBatchMode(false);
    GlobalState.INSTANCE.setConfig(config);
    InventoryToolsActivity hub = Robolectric.buildActivity(InventoryToolsActivity.class).setup().get();
    // The two arrays run in parallel: tiles[i] must start the workflow named workflows[i], so both
    // must keep the same length and order.
    int[] tiles = {R.id.btnStockTake, R.id.btnReceiving, R.id.btnPutAway, R.id.btnPick,
        R.id.btnReturns, R.id.btnDispatch, R.id.btnTransferOut, R.id.btnTransferIn};
    String[] workflows = {"StockTake", "Receiving", "Putaway", "Pick", "Returns", "Dispatch",
        "TransferOUT", "TransferIN"};
    for (int i = 0; i < tiles.length; i++) {
      hub.findViewById(tiles[i]).performClick();
      Intent started = shadowOf(hub).getNextStartedActivity();
      // The batch flag is read with a default of true, so for every tile but Putaway the extra
      // must actually be present and false.
      assertEquals(DataEntryActivity.class.getName(), started.getComponent().getClassName());
      assertEquals(workflows[i], started.getStringExtra("activity"));
      // Put-away always runs in batch mode; the others follow the setting.
      assertEquals(workflows[i].equals("Putaway"), started.getBooleanExtra("batch_mode", true));
      // An empty slip file name is expected, not a missing one, since getStringExtra returns null
      // when the extra is absent.
      assertEquals("", started.getStringExtra("slip_file"));
    }
  }

  @Test
  public void specialToolsOpenLookupVarianceAndAuditLog() {
    SpecialToolsActivity hub = Robolectric.buildActivity(SpecialToolsActivity.class).setup().get();
    hub.findViewById(R.id.btnLookup).performClick();
    Intent lookup = shadowOf(hub).getNextStartedActivity();
    assertEquals(DataEntryActivity.class.getName(), lookup.getComponent().getClassName());
    assertEquals("LookUP", lookup.getStringExtra("activity"));
    // The default here is false, so the lookup intent must carry batch_mode true explicitly.
    assertTrue(lookup.getBooleanExtra("batch_mode", false));
    assertEquals(VarianceReportActivity.class.getName(), opens(hub, R.id.btnVariance));
    assertEquals(AuditLogActivity.class.getName(), opens(hub, R.id.btnAuditLog));
  }

  @Test
  public void syncToolsOpenSyncAndItsSettings() {
    SyncToolsActivity hub = Robolectric.buildActivity(SyncToolsActivity.class).setup().get();
    assertEquals(SyncActivity.class.getName(), opens(hub, R.id.btnSyncFiles));
    // Both sync tiles start the same activity; only the class is checked, not what distinguishes
    // the two starts.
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
    // The feature is hidden before the hub is built, so the hub's setup already sees it.
    UserRights.INSTANCE.setVisible(RuntimeEnvironment.getApplication(), UserRights.Feature.SYNC_SETTINGS, false);
    SyncToolsActivity hub = Robolectric.buildActivity(SyncToolsActivity.class).setup().get();
    assertEquals(View.GONE, hub.findViewById(R.id.btnSyncSettings).getVisibility());
    assertEquals(View.VISIBLE, hub.findViewById(R.id.btnSyncFiles).getVisibility());
  }
}
