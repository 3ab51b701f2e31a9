/*
 * Drives the data entry activity through Robolectric across its workflows: typed, broadcast,
 * camera and emulator-panel scans, slip tick-off, save and resume, label printing to a local
 * printer server, and RFID counting from tags in the reader's field. Each test starts from the
 * fixture's fresh config and loaded lookup file, with the preview scan counter reset and no RFID
 * device. Tests run without the LicensedDevice config get the limited-mode refusal dialogs, while
 * tests run with it save, print and resume. Every activity is opened through one helper that
 * records its controller so teardown can wind each one down.
 */
package com.nornenor.endpoint.dataentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.nornenor.endpoint.activities.DataEntryActivity;
import com.nornenor.endpoint.adapters.ScanRecordAdapter;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.EpcEncoder;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseGate;
import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.model.ScanRecord;
import com.nornenor.endpoint.stubs.PrinterServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The data entry screen, on a fresh (LIMITED) install and from behind the licence gates. */
@RunWith(RobolectricTestRunner.class)
public class DataEntryScreenTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * Filled by open, including the second activity some tests start, so tearDown can pause, stop
   * and destroy all of them.
   */
  private final List<ActivityController<?>> opened = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    DataEntryFixtures.freshStartWithLookup(ctx);
    // Resets the limited-mode preview counter so each test's count starts at its first scan, as
    // the fifth and sixth scan checks below need.
    LicenseGate.INSTANCE.resetLimitedScanCount();
    // Tests that need the RFID path turn it back on themselves before opening the screen.
    GlobalState.INSTANCE.setRfidDevice(false);
  }

  @After
  public void tearDown() {
    for (ActivityController<?> c : opened) c.pause().stop().destroy();
  }

  /**
   * Extras come as alternating key and value pairs, so an odd count overruns the array. A Boolean
   * value goes in as a boolean extra and any other value is cast to String. For example,
   * ("batch_mode", false, "slip_file", path) gives one boolean extra and one string extra.
   */
  private DataEntryActivity open(String workflow, Object... extras) {
    Intent i = new Intent(ctx, DataEntryActivity.class).putExtra("activity", workflow);
    for (int k = 0; k < extras.length; k += 2) {
      if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
      else i.putExtra((String) extras[k], (String) extras[k + 1]);
    }
    // setup() runs the activity through create, start and resume, so its views and dialogs exist
    // when this returns.
    ActivityController<DataEntryActivity> c = Robolectric.buildActivity(DataEntryActivity.class, i).setup();
    opened.add(c);
    return c.get();
  }

  private static void type(Activity a, String code) {
    EditText et = a.findViewById(R.id.etItemCode);
    et.setText(code);
    // Firing the Done action runs the field's editor action listener, the same submit path a
    // keyboard or wedge scanner would use, without pressing the Add button.
    et.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  private void broadcast(String code) {
    // The broadcast is limited to the app's own package. Idling the main looper afterwards lets
    // the screen's receiver handle it before the caller asserts.
    ctx.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code).setPackage(ctx.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<ScanRecord> rows(Activity a) {
    return ((ScanRecordAdapter) ((RecyclerView) a.findViewById(R.id.rvRecords)).getAdapter()).getAll();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static String message(Dialog d) {
    return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * A code with no lookup match has an empty description, so it shows as "ZZ-404||1".
   */
  private static String row(ScanRecord r) {
    return r.getItemCode() + "|" + r.getDescription() + "|" + r.getCount();
  }

  @Test
  public void stockTakeTakesTypedAndBroadcastCodesAndLimitedModeStopsAtTheSixth() {
    DataEntryActivity a = open("StockTake");
    assertEquals("Stock Take", text(a, R.id.tvTitle));
    // The barcode is found in the lookup's Barcode column and is recorded under its item code
    // 7135-752.
    type(a, "5050100317367");
    broadcast("8800-100");
    // The same code again adds to the existing row, giving count 2 rather than a new row.
    type(a, "7135-752");
    type(a, "ZZ-404");
    // The newest new row comes first. 7135-752 keeps its place at the bottom even though it was
    // updated last.
    assertEquals("[ZZ-404||1, 8800-100|Gadget, Red|1, 7135-752|Widget Blue|2]",
        rows(a).stream().map(DataEntryScreenTest::row).toList().toString());
    assertEquals("Items: 3", text(a, R.id.tvItemCount));
    // Three distinct items: 1 + 1 + 2 = 4 scans.
    assertEquals("Total: 4", text(a, R.id.tvScanCount));
    // Each row that reaches the batch file meets the save gate of limited mode.
    assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("In limited mode you can look up"));

    a.findViewById(R.id.btnAdd).performClick(); // empty item code
    assertEquals("Please scan or enter an item code", text(a, R.id.tvStatus));

    // The four scans above used four of the preview scans, so this one is the fifth.
    type(a, "8800-100"); // fifth preview scan
    type(a, "7135-752"); // sixth
    assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("You have used all 5 preview scans"));
    // The refused sixth scan adds nothing, so the total stays at 5.
    assertEquals("Total: 5", text(a, R.id.tvScanCount));
  }

  @Test
  public void limitedModeRefusesRfidSavingAndPrinting() {
    GlobalState.INSTANCE.getConfig().setRfidTagRecording(true);
    GlobalState.INSTANCE.getConfig().setPrinterType("ZEBRA_NET");
    GlobalState.INSTANCE.setRfidDevice(true);
    // Both the config flag and the rfid_device extra are set so the screen takes its RFID path,
    // which limited mode refuses as soon as the screen opens.
    DataEntryActivity a = open("StockTake", "rfid_device", true);
    assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("RFID scanning is not available in limited mode"));
    a.findViewById(R.id.btnSave).performClick();
    assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("In limited mode you can look up"));
    a.findViewById(R.id.btnPrint).performClick();
    assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Label printing is not available in limited mode"));
  }

  @Test
  public void labelModeSendsAScannedSerialToTheSerialField() {
    GlobalState.INSTANCE.getConfig().setSerialNoRecording(true);
    // In this label mode with serial recording on, the scan that follows an item code fills that
    // row's serial instead of starting a new row.
    GlobalState.INSTANCE.getConfig().setCurrModeST("LABEL_S_Q1");
    DataEntryActivity a = open("StockTake");
    type(a, "7135-752");
    broadcast("SN-0001");
    assertEquals("[7135-752|SN-0001]",
        rows(a).stream().map(r -> r.getItemCode() + "|" + r.getSerial()).toList().toString());
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void sessionSavesToCsvAndResumesFromIt() throws Exception {
    // Replaces the lookup with one that has an extra row. In it the doubled quote is the CSV
    // escape for one quote, so the save and read-back below check quoting of both commas and
    // quotes.
    DataEntryFixtures.write(FileHelper.INSTANCE.lookupFilePath(ctx), DataEntryFixtures.LOOKUP + "9900-034,\"Pipe 3/4\"\" brass\",,4,C-03,\n");
    CsvHelper.INSTANCE.loadLookup(ctx);
    DataEntryActivity a = open("StockTake");
    type(a, "7135-752");
    type(a, "7135-752");
    type(a, "8800-100");
    type(a, "9900-034");
    a.findViewById(R.id.btnSave).performClick();
    // Takes the first file in the workflow folder, since this save is the only batch file written
    // there.
    File saved = FileHelper.INSTANCE.folderForActivity(ctx, "StockTake").listFiles(File::isFile)[0];
    assertEquals("Saved: " + saved.getName(), ShadowToast.getTextOfLatestToast());
    assertEquals("[9900-034|Pipe 3/4\" brass|1, 8800-100|Gadget, Red|1, 7135-752|Widget Blue|2]",
        CsvHelper.INSTANCE.readRecords(saved).stream().map(DataEntryScreenTest::row).toList().toString());

    DataEntryActivity b = open("StockTake");
    b.findViewById(R.id.btnResume).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    assertEquals("Resumed from " + saved.getName() + " • 3 rows", text(b, R.id.tvStatus));
    // The three resumed rows carry counts 1, 1 and 2, giving a total of 4.
    assertEquals("Total: 4", text(b, R.id.tvScanCount));
  }

  /** A slip of two items, 2 and 1 expected, in the stock-take slip folder; its path. */
  private String writeSlip() throws Exception {
    // Two slip rows expect 2 and 1, for 3 units in all, and both start with a count of 0.
    File slip = new File(FileHelper.INSTANCE.slipFolder(ctx, "StockTake"), "slip1.csv");
    DataEntryFixtures.write(slip, "\"Item Code\",\"Description\",\"Qty\",\"Count\",\"Serial\",\"Bin Current\",\"Bin To/From\",\"RFID Tag\"\n"
        + "\"7135-752\",\"Widget Blue\",2,0,\"\",\"\",\"\",\"\"\n\"8800-100\",\"Gadget, Red\",1,0,\"\",\"\",\"\",\"\"\n");
    return slip.getAbsolutePath();
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void slipFileIsTickedOffWithTheOffSlipWarning() throws Exception {
    // batch_mode false with a slip_file path opens the screen against that slip, which announces
    // its expected total.
    DataEntryActivity a = open("StockTake", "batch_mode", false, "slip_file", writeSlip());
    assertTrue(message(ShadowDialog.getLatestDialog()).contains("Total expected units: 3"));
    type(a, "7135-752");
    // One of the two expected units has been scanned.
    assertEquals("✓ 7135-752: 1/2", text(a, R.id.tvStatus));
    type(a, "8800-100");
    type(a, "ZZ-1");
    assertEquals("⚠ 'ZZ-1' is not on the slip — recorded with a warning flag", ShadowToast.getTextOfLatestToast());
    a.findViewById(R.id.btnSave).performClick();
    String summary = message(ShadowDialog.getLatestDialog());
    // 8800-100 reaches its expected 1, but 7135-752 has 1 of 2, so one item matches and one is
    // short. ZZ-1 is the single off-slip scan.
    assertTrue(summary, summary.startsWith("Slip items matched: 1 of 2\nShort:  1\nExcess: 0\nOff-slip scans: 1"));
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void blindStocktakeHidesTheExpectedQuantitiesOfAStockTakeOnly() throws Exception {
    String slip = writeSlip();
    GlobalState.INSTANCE.getConfig().setBlindStocktake(true);
    DataEntryActivity a = open("StockTake", "batch_mode", false, "slip_file", slip);
    assertFalse(message(ShadowDialog.getLatestDialog()).contains("Total expected units"));
    type(a, "7135-752");
    // With blind stocktake on, the status shows the count without the expected quantity.
    assertEquals("✓ 7135-752: 1", text(a, R.id.tvStatus));
    RecyclerView rv = a.findViewById(R.id.rvRecords);
    rv.measure(0, 0);
    // The list must be measured and laid out before it creates view holders. Without this,
    // findViewHolderForAdapterPosition returns null.
    rv.layout(0, 0, 1000, 1000);
    assertEquals("", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvQty)).getText().toString());
    rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    assertTrue(message(ShadowDialog.getLatestDialog()).contains("Qty:  \n"));

    // The same slip in Receiving still shows the expected total, so blind mode covers only the
    // stock take.
    open("Receiving", "batch_mode", false, "slip_file", slip);
    assertTrue(message(ShadowDialog.getLatestDialog()).contains("Total expected units: 3"));
  }

  @Test
  public void readModeCyclesAndIsKeptPerWorkflow() {
    DataEntryActivity a = open("Receiving");
    a.findViewById(R.id.btnMode).performClick();
    // One press moves Receiving from its start mode to label read with quantity, and the quantity
    // panel appears.
    assertEquals("== LABEL READ === [Q]", text(a, R.id.tvMode));
    assertEquals(View.VISIBLE, a.findViewById(R.id.panelQty).getVisibility());
    a.findViewById(R.id.btnBack).performClick();
    // With no rows, Back finishes at once and asks nothing.
    assertTrue(a.isFinishing());
    // The mode is stored in the Receiving field of the config, so reopening Receiving starts in
    // it.
    assertEquals("LABEL_Q", GlobalState.INSTANCE.getConfig().getCurrModeRE());
    assertEquals("== LABEL READ === [Q]", text(open("Receiving"), R.id.tvMode));
  }

  @Test
  public void aRowIsViewedAndDeletedAndTheSessionCleared() {
    DataEntryActivity a = open("Pick");
    type(a, "7135-752");
    type(a, "8800-100");
    RecyclerView rv = a.findViewById(R.id.rvRecords);
    rv.measure(0, 0);
    rv.layout(0, 0, 1000, 1000);
    // Position 0 is the newest row, 8800-100.
    rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(message(detail).startsWith("Code: 8800-100\nDesc: Gadget, Red"));
    // The negative button of the detail dialog deletes the row. Idling lets the list and the
    // counters refresh before the item count is read.
    detail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Items: 1", text(a, R.id.tvItemCount));
    a.findViewById(R.id.btnClear).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Items: 0", text(a, R.id.tvItemCount));
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void rowsPrintAsLabelsOnTheNetworkPrinterByButtonAndOnSave() throws Exception {
    // Port 0 lets the system pick a free port, which the settings then read back through port().
    // The try block closes the server when the test ends.
    try (PrinterServer printer = new PrinterServer(0)) {
      AppSettings cfg = GlobalState.INSTANCE.getConfig();
      cfg.setPrinterType("ZEBRA_NET");
      cfg.setPrinterIpAddress("127.0.0.1");
      cfg.setPrinterPort(String.valueOf(printer.port()));
      DataEntryActivity a = open("StockTake");
      type(a, "7135-752");
      type(a, "8800-100");
      a.findViewById(R.id.btnPrint).performClick();
      // Printing runs on the app's own threads, so the test polls until the toast appears.
      DataEntryFixtures.waitFor(() -> "Printed 2 label(s)".equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(2, printer.jobs().size());
      assertTrue(printer.jobs().get(0).startsWith("^XA"));
      // Jobs follow the list order, newest first, so the second job is the 7135-752 label.
      assertTrue(printer.jobs().get(1).contains("Widget Blue"));
      // With "print on save" on, saving prints the rows too.
      cfg.setAutoPrintOnSave(true);
      a.findViewById(R.id.btnSave).performClick();
      // Saving prints the same two rows again, adding two jobs to the two already sent.
      DataEntryFixtures.waitFor(() -> printer.jobs().size() == 4);
      assertEquals(4, printer.jobs().size());
    }
  }

  @Test
  public void cameraScanFeedsItsResultIntoTheSession() {
    GlobalState.INSTANCE.getConfig().setScannerSource("CAMERA");
    DataEntryActivity a = open("StockTake");
    a.findViewById(R.id.btnCameraScan).performClick();
    // With the camera source chosen, the button starts a ZXing scan intent for a result.
    // receiveResult hands its SCAN_RESULT back as if the scan had happened.
    Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8800-100"));
    assertEquals("8800-100|Gadget, Red|1", row(rows(a).get(0)));
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void lookupModeShowsItemsAndWritesNoFile() {
    // batch_mode true opens the lookup workflow.
    DataEntryActivity a = open("LookUP", "batch_mode", true);
    assertEquals("Lookup", text(a, R.id.tvTitle));
    type(a, "5050100317367");
    assertEquals("7135-752|Widget Blue|1", row(rows(a).get(0)));
    // Lookup mode's folder is the lookup file's own; no batch file joins it.
    assertEquals("[Lookupfile.csv]", java.util.Arrays.toString(FileHelper.INSTANCE.folderForActivity(ctx, "LookUP").list()));
  }

  @Test
  public void emulatorPanelInjectsABarcode() {
    // An emulator-like build fingerprint is what makes the screen show its panel for injecting
    // codes.
    ShadowBuild.setFingerprint("generic/sdk_gphone/emu");
    DataEntryActivity a = open("StockTake");
    assertEquals(View.VISIBLE, a.findViewById(R.id.simPanel).getVisibility());
    ((EditText) a.findViewById(R.id.etSimInput)).setText("8800-100");
    a.findViewById(R.id.btnSimBarcode).performClick();
    assertEquals("8800-100|Gadget, Red|1", row(rows(a).get(0)));
  }

  @Test
  public void exitAsksAboutUnsavedRows() {
    DataEntryActivity a = open("Returns");
    type(a, "7135-752");
    a.findViewById(R.id.btnBack).performClick();
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Save data before exiting?", message(prompt));
    assertFalse(a.isFinishing());
    // Limited mode refuses the save, so the activity stays open.
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Save & Exit, refused in limited mode
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(a.isFinishing());
    a.findViewById(R.id.btnBack).performClick();
    prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    // Exit without saving finishes even though a row is unsaved.
    prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Exit Without Saving
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(a.isFinishing());
  }

  @Test
  @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)
  public void rfidByItemCountsTheTagsOfTheReaderStandIn() throws Exception {
    GlobalState.INSTANCE.getConfig().setRfidTagRecording(true);
    GlobalState.INSTANCE.getConfig().setCurrModeST("RFID_BY_ITEM");
    // Three tags are made from the GTIN in 8800-100's RFID column, serials 1 to 3. The fourth
    // comes from 7135-752's barcode, so it must not add to the count.
    DataEntryFixtures.startReader(ctx,
        EpcEncoder.INSTANCE.makeUii("4006381333931", 1, EpcEncoder.DEFAULT_FILTER_BITS),
        EpcEncoder.INSTANCE.makeUii("4006381333931", 2, EpcEncoder.DEFAULT_FILTER_BITS),
        EpcEncoder.INSTANCE.makeUii("4006381333931", 3, EpcEncoder.DEFAULT_FILTER_BITS),
        EpcEncoder.INSTANCE.makeUii("5050100317367", 9, EpcEncoder.DEFAULT_FILTER_BITS));

    DataEntryActivity a = open("StockTake", "rfid_device", true);
    type(a, "8800-100");
    // Reading runs on the app's threads, so the test waits until the single row reaches 3.
    DataEntryFixtures.waitFor(() -> rows(a).size() == 1 && rows(a).get(0).getCount() == 3);
    assertEquals("[8800-100|Gadget, Red|3]", rows(a).stream().map(DataEntryScreenTest::row).toList().toString());
    DataEntryFixtures.stopReader(ctx);
  }
}
