/*
 * Checks that InventoryToolsActivity in slip mode and SpecialToolsActivity start the right
 * screens, both from their buttons and through FeatureLauncher, and then drives those screens. The
 * slip test expects FileSelectionActivity to list a slip file and pass its path on to
 * DataEntryActivity. The two QA tests turn on the RFID device flag and feed TAGS to the simulated
 * reader through DataEntryFixtures.startReader. VerifyTagActivity is then checked against a master
 * file written beforehand, or against one built from the scan itself. The reader is stopped in a
 * finally block and the flag is cleared after each test.
 */
package com.nornenor.endpoint.dataentry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.nornenor.endpoint.activities.DataEntryActivity;
import com.nornenor.endpoint.activities.FileSelectionActivity;
import com.nornenor.endpoint.activities.InventoryToolsActivity;
import com.nornenor.endpoint.activities.SpecialToolsActivity;
import com.nornenor.endpoint.activities.VerifyTagActivity;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.FeatureLauncher;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.UserRights;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The slip-file chooser (reached in slip mode) and the QA check (reached from its tile). */
@RunWith(RobolectricTestRunner.class)
public class SlipAndQaScreensTest {
  /**
   * Three EPCs. The master in the first QA test holds the first two, so the third is the unmatched
   * one.
   */
  private static final String[] TAGS = {"E20000000000000000000A01", "E20000000000000000000A02", "E20000000000000000000A03"};
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    DataEntryFixtures.freshStartWithLookup(ctx);
  }

  @After
  public void tearDown() {
    // GlobalState is a singleton, so the RFID flag set by the QA tests would otherwise carry into
    // later tests.
    GlobalState.INSTANCE.setRfidDevice(false);
  }

  private static String text(android.app.Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void slipModeOpensTheChooserWhichPassesThePickedSlipOn() throws Exception {
    File slip = new File(FileHelper.INSTANCE.slipFolder(ctx, "Pick"), "P-77.csv");
    // A header line is all the file holds; the chooser only has to list it.
    DataEntryFixtures.write(slip, "\"Item Code\"\n");
    GlobalState.INSTANCE.getConfig().setSlipMode(true);
    InventoryToolsActivity tools = Robolectric.buildActivity(InventoryToolsActivity.class).setup().get();
    tools.findViewById(R.id.btnPick).performClick();
    // getNextStartedActivity takes the intent off the queue, so the next call sees only the intent
    // from the favourite launch.
    Intent chooser = shadowOf(tools).getNextStartedActivity();
    assertEquals(FileSelectionActivity.class.getName(), chooser.getComponent().getClassName());
    // A tile's favourite shortcut launches the same way.
    FeatureLauncher.INSTANCE.launch(tools, UserRights.Feature.INV_PICK);
    assertEquals(FileSelectionActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

    // The chooser is built from the captured intent, so it gets the extras the tools screen sent.
    FileSelectionActivity fs = Robolectric.buildActivity(FileSelectionActivity.class, chooser).setup().get();
    assertEquals("Picking  -  Slip File", text(fs, R.id.tvSlipHeader));
    ListView lv = fs.findViewById(R.id.lvFiles);
    // The slip is expected at position 1, not 0.
    assertEquals("P-77.csv", lv.getAdapter().getItem(1));
    lv.performItemClick(null, 1, 1);
    Intent entry = shadowOf(fs).getNextStartedActivity();
    assertEquals(DataEntryActivity.class.getName(), entry.getComponent().getClassName());
    assertEquals("Pick", entry.getStringExtra("activity"));
    // The default passed is true, so reading false proves the extra was set to false.
    assertEquals(false, entry.getBooleanExtra("batch_mode", true));
    assertEquals(slip.getAbsolutePath(), entry.getStringExtra("slip_file"));
  }

  @Test
  public void qaCheckMarksScannedTagsAgainstTheMaster() throws Exception {
    SpecialToolsActivity special = Robolectric.buildActivity(SpecialToolsActivity.class).setup().get();
    special.findViewById(R.id.btnQaCheck).performClick();
    Intent qa = shadowOf(special).getNextStartedActivity();
    assertEquals(VerifyTagActivity.class.getName(), qa.getComponent().getClassName());
    FeatureLauncher.INSTANCE.launch(special, UserRights.Feature.SPECIAL_QA);
    assertEquals(VerifyTagActivity.class.getName(), shadowOf(special).getNextStartedActivity().getComponent().getClassName());

    // The second tag is written in lower case, so matching must ignore case. The file is written
    // before the screen opens, since the status is checked right after setup.
    DataEntryFixtures.write(FileHelper.INSTANCE.verifyMasterFilePath(ctx), TAGS[0] + "\n" + TAGS[1].toLowerCase() + "\n");
    GlobalState.INSTANCE.setRfidDevice(true);
    DataEntryFixtures.startReader(ctx, TAGS);
    try (ActivityController<VerifyTagActivity> c = Robolectric.buildActivity(VerifyTagActivity.class, qa).setup()) {
      VerifyTagActivity a = c.get();
      assertEquals("Master loaded: 2 tags", text(a, R.id.tvStatus));
      // Tags arrive from a background read, so the test polls until all three are counted.
      DataEntryFixtures.waitFor(() -> text(a, R.id.tvTotal).equals("Total: 3"));
      assertEquals("Matched: 2", text(a, R.id.tvMatched));
      // The third tag is not in the master and is expected last in the list, marked ✗.
      assertEquals("✗ " + TAGS[2], ((ListView) a.findViewById(R.id.lvTags)).getAdapter().getItem(2));
    } finally {
      // Stops the simulated reader even when an assertion fails, so its thread doesn't outlive the
      // test.
      DataEntryFixtures.stopReader(ctx);
    }
  }

  @Test
  public void qaCheckBuildsTheMasterFromTheScanAndSavesTheResults() throws Exception {
    GlobalState.INSTANCE.setRfidDevice(true);
    DataEntryFixtures.startReader(ctx, TAGS);
    try (ActivityController<VerifyTagActivity> c = Robolectric.buildActivity(VerifyTagActivity.class).setup()) {
      VerifyTagActivity a = c.get();
      // No master file exists at this point, so the screen prompts for a scan.
      assertEquals("No master file – scan tags then tap Build Master", text(a, R.id.tvStatus));
      DataEntryFixtures.waitFor(() -> text(a, R.id.tvTotal).equals("Total: 3"));
      // The master is built from the three scanned tags, one line per tag, which gives the 3
      // checked below.
      a.findViewById(R.id.btnBuildMaster).performClick();
      assertEquals(3, Files.readAllLines(FileHelper.INSTANCE.verifyMasterFilePath(ctx).toPath()).size());
      // All three tags are in the new master, so each receipt line ends in MATCH. The lines are
      // sorted because their order in the file is not asserted.
      a.findViewById(R.id.btnSave).performClick();
      File[] receipts = FileHelper.INSTANCE.receiptsFolder(ctx, "QACheck").listFiles();
      assertEquals(Arrays.asList(TAGS[0] + ",MATCH", TAGS[1] + ",MATCH", TAGS[2] + ",MATCH"),
          Files.readAllLines(receipts[0].toPath()).stream().sorted().toList());
    } finally {
      DataEntryFixtures.stopReader(ctx);
    }
  }
}
