/*
 * Runs the dispatch activity against a one-line slip that expects 2 of 7135-752, and checks scan
 * status messages, the save written on exit, and a save after clearing. Each test opens the
 * activity in try-with-resources so its controller is closed at the end. The scan helper fills the
 * code field, presses Add and returns the resulting status line.
 */
package com.nornenor.endpoint.dataentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.activities.DispatchActivity;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.model.ScanRecord;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Dispatch scanning against a slip, save and the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class DispatchScreenTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private File slip;

  @Before
  public void setUp() throws Exception {
    DataEntryFixtures.freshStartWithLookup(ctx);
    // setUp writes the slip into the Dispatch slip folder. Only the first test passes its path to
    // the activity.
    slip = new File(FileHelper.INSTANCE.slipFolder(ctx, "Dispatch"), "D1.csv");
    DataEntryFixtures.write(slip, "\"Item Code\",\"Description\",\"Qty\",\"Count\",\"Serial\",\"Bin Current\",\"Bin To/From\",\"RFID Tag\"\n"
        + "\"7135-752\",\"Widget Blue\",2,0,\"\",\"\",\"\",\"\"\n");
  }

  private static String scan(DispatchActivity a, String code) {
    ((EditText) a.findViewById(R.id.etItemCode)).setText(code);
    a.findViewById(R.id.btnAdd).performClick();
    return ((TextView) a.findViewById(R.id.tvStatus)).getText().toString();
  }

  @Test
  public void scansTickOffTheSlipAndFlagOffSlipAndOverDispatch() {
    Intent i = new Intent(ctx, DispatchActivity.class).putExtra("slip_file", slip.getAbsolutePath());
    try (ActivityController<DispatchActivity> c = Robolectric.buildActivity(DispatchActivity.class, i).setup()) {
      DispatchActivity a = c.get();
      assertEquals("Ref File loaded: 1 items expected", ((TextView) a.findViewById(R.id.tvStatus)).getText().toString());
      // The barcode is resolved through the lookup and shown as its item code.
      assertEquals("Scanned: 7135-752", scan(a, "5050100317367"));
      assertEquals("NOT IN SLIP: X-9", scan(a, "X-9"));
      // Scanning the same off-slip code again gives the same flag.
      assertEquals("NOT IN SLIP: X-9", scan(a, "X-9"));
      assertEquals("Updated: 7135-752 count=2", scan(a, "7135-752"));
      // A third scan goes past the expected 2, so it is flagged but still counted, shown as 3 of
      // 2.
      assertEquals("OVER-DISPATCH: 7135-752 (3/2)", scan(a, "7135-752"));
      assertEquals("Scanned: 2  Matched: 1 / 2", ((TextView) a.findViewById(R.id.tvCounts)).getText().toString());
    }
  }

  @Test
  public void saveWritesTheRowsAndBackAsksAboutUnsavedScans() {
    // Opened without a slip, so the scan is recorded only against the lookup.
    try (ActivityController<DispatchActivity> c = Robolectric.buildActivity(DispatchActivity.class).setup()) {
      DispatchActivity a = c.get();
      scan(a, "7135-752");
      a.findViewById(R.id.btnBack).performClick();
      AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
      prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Save & Exit
      shadowOf(Looper.getMainLooper()).idle();
      // Save & Exit both writes the file and finishes the activity.
      assertTrue(a.isFinishing());
      File[] saved = FileHelper.INSTANCE.folderForActivity(ctx, "Dispatch").listFiles(f -> f.isFile());
      List<ScanRecord> rows = CsvHelper.INSTANCE.readRecords(saved[0]);
      assertEquals(1, rows.size());
      // The saved row carries the description taken from the lookup.
      assertEquals("Widget Blue", rows.get(0).getDescription());
      assertEquals("01-01-01-01-02", rows.get(0).getBinTo());
    }
  }

  @Test
  public void saveAfterAClearEmptiesTheFileTheScansWereAppendedTo() {
    try (ActivityController<DispatchActivity> c = Robolectric.buildActivity(DispatchActivity.class).setup()) {
      DispatchActivity a = c.get();
      scan(a, "7135-752");
      a.findViewById(R.id.btnClear).performClick();
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      a.findViewById(R.id.btnSave).performClick();
      File[] saved = FileHelper.INSTANCE.folderForActivity(ctx, "Dispatch").listFiles(f -> f.isFile());
      // After a clear, a save leaves the first file in the folder holding no rows.
      assertEquals(0, CsvHelper.INSTANCE.readRecords(saved[0]).size());
    }
  }
}
