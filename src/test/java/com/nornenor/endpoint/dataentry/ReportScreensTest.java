/*
 * Drives VarianceReportActivity and AuditLogActivity through Robolectric from the state
 * freshStartWithLookup sets up. The variance test writes a count file into the StockTake folder,
 * picks it through the screen's file dialog, runs the comparison, then exports it and checks the
 * summary, the first list row and the exported CSV line by line. The audit test logs one entry,
 * waits until it can be read back, then opens the log screen and checks its summary and first row.
 */
package com.nornenor.endpoint.dataentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.activities.AuditLogActivity;
import com.nornenor.endpoint.activities.VarianceReportActivity;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AuditLogger;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.model.ScanRecord;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The variance report and the audit log screens. */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    DataEntryFixtures.freshStartWithLookup(ctx);
  }

  @Test
  public void varianceReportComparesACountFileWithTheLookupAndExportsIt() throws Exception {
    ScanRecord counted = new ScanRecord();
    counted.setItemCode("7135-752"); counted.setCount(7);
    ScanRecord unknown = new ScanRecord();
    unknown.setItemCode("X-1"); unknown.setCount(2);
    File countFile = new File(FileHelper.INSTANCE.folderForActivity(ctx, "StockTake"), "T001@count.csv");
    // Written whole, not appended, in the layout without slip columns.
    CsvHelper.INSTANCE.writeRecords(countFile, Arrays.asList(counted, unknown), false, false);

    try (ActivityController<VarianceReportActivity> c =
        Robolectric.buildActivity(VarianceReportActivity.class).setup()) {
      VarianceReportActivity a = c.get();
      a.findViewById(R.id.btnPickCountFile).performClick();
      // The picker is taken as the latest dialog shown, so no other dialog may open between the
      // click and this line.
      AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
      // Position 0 picks the count file written above.
      picker.getListView().performItemClick(null, 0, 0);
      a.findViewById(R.id.btnRunVariance).performClick();
      TextView summary = a.findViewById(R.id.tvVarianceSummary);
      // The comparison finishes in the background, so the test polls until the summary text
      // appears.
      DataEntryFixtures.waitFor(() -> summary.getText().toString().startsWith("Items"));
      // Three items: the two lookup items plus the unknown X-1. All three differ: 7135-752 expects
      // 10 and counts 7 (-3), 8800-100 expects 3 and isn't counted (-3), X-1 expects 0 and counts
      // 2 (+2).
      assertEquals("Items: 3  With variance: 3", summary.getText().toString());
      ListView list = a.findViewById(R.id.lvVariance);
      assertTrue(list.getAdapter().getItem(0).toString().contains("Expected 10  Counted 7  Variance -3"));

      a.findViewById(R.id.btnExport).performClick();
      // Reading reports[0] assumes the export leaves a single file in Reports.
      File[] reports = new File(FileHelper.INSTANCE.dataDir(ctx), "Reports").listFiles();
      // Text columns are quoted and numbers aren't; the unknown item has an empty description and
      // comes last.
      assertEquals(Arrays.asList(
              "\"ItemCode\",\"Description\",\"Expected\",\"Counted\",\"Variance\"",
              "\"7135-752\",\"Widget Blue\",10,7,-3",
              "\"8800-100\",\"Gadget, Red\",3,0,-3",
              "\"X-1\",\"\",0,2,2"),
          Files.readAllLines(reports[0].toPath()));
    }
  }

  @Test
  public void auditLogListsTodaysEntries() throws Exception {
    AuditLogger.INSTANCE.init(ctx);
    AuditLogger.INSTANCE.log(ctx, "SCAN_SAVED", "StockTake", "7135-752", 2, "");
    // The summary is checked right after setup, so the entry must be readable before the screen
    // opens.
    DataEntryFixtures.waitFor(() -> !AuditLogger.INSTANCE.todayEntries(ctx, 1000).isEmpty());
    try (ActivityController<AuditLogActivity> c = Robolectric.buildActivity(AuditLogActivity.class).setup()) {
      AuditLogActivity a = c.get();
      assertEquals("Today: 1 entries", ((TextView) a.findViewById(R.id.tvAuditSummary)).getText().toString());
      ListView list = a.findViewById(R.id.lvAuditLog);
      // A row is the action and the activity with two spaces between them, then a new line holding
      // the item and its quantity.
      assertTrue(list.getAdapter().getItem(0).toString().contains("SCAN_SAVED  StockTake\n   7135-752 × 2"));
    }
  }
}
