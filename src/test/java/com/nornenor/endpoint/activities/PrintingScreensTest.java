package com.nornenor.endpoint.activities;

import static com.nornenor.endpoint.activities.SettingsScreensTest.dialogField;
import static com.nornenor.endpoint.activities.SettingsScreensTest.idle;
import static com.nornenor.endpoint.activities.SettingsScreensTest.tapDialog;
import static com.nornenor.endpoint.activities.SettingsScreensTest.type;
import static com.nornenor.endpoint.common.DmsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AppPreferences;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LayoutStore;
import com.nornenor.endpoint.common.Sgtin96Decoder;
import com.nornenor.endpoint.common.UserRights;
import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.stubs.PrinterServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Print Tools, Printer Settings and Print & Encode: printing screens driven as a user would, printing to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintingScreensTest {
  private static final String ESC = "\u001B";
  private final Context ctx = RuntimeEnvironment.getApplication();
  private PrinterServer printer;

  @Before
  public void setUp() throws Exception {
    GlobalState.INSTANCE.setConfig(new AppSettings());
    printer = new PrinterServer(0);
  }

  @After
  public void tearDown() throws Exception {
    printer.close();
  }

  private PrinterSettingsActivity printerSettings(int typeButton) {
    PrinterSettingsActivity a = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
    ((RadioButton) a.findViewById(typeButton)).setChecked(true);
    type(a, R.id.etPrinterIp, "127.0.0.1");
    type(a, R.id.etPrinterPort, String.valueOf(printer.port()));
    return a;
  }

  private String testResultAfterClick(Activity a, int button) throws InterruptedException {
    TextView result = a.findViewById(R.id.tvPrinterTestResult);
    a.findViewById(button).performClick();
    waitFor(() -> !result.getText().toString().endsWith("..."));
    return result.getText().toString();
  }

  @Test
  public void printToolsOpensItsScreensPerRights() {
    Activity a = Robolectric.buildActivity(PrintToolsActivity.class).setup().get();
    a.findViewById(R.id.btnPrinterSettings).performClick();
    assertEquals(PrinterSettingsActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    UserRights.INSTANCE.setVisible(ctx, UserRights.Feature.PRINT_PRINT, false);
    a = Robolectric.buildActivity(PrintToolsActivity.class).setup().get();
    assertEquals(View.GONE, a.findViewById(R.id.btnPrint).getVisibility());
  }

  @Test
  public void printerSettingsAreSavedAndLoadedBack() {
    PrinterSettingsActivity a = printerSettings(R.id.rbSatoNet);
    assertEquals(View.VISIBLE, a.findViewById(R.id.panelPrinterNet).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.panelPrinterBt).getVisibility());
    type(a, R.id.etPrinterCopies, "2");
    a.findViewById(R.id.btnSavePrinter).performClick();
    assertTrue(a.isFinishing());
    AppSettings saved = AppPreferences.INSTANCE.load(ctx);
    assertEquals("SATO_NET", saved.getPrinterType());
    assertEquals("127.0.0.1", saved.getPrinterIpAddress());
    assertEquals(String.valueOf(printer.port()), saved.getPrinterPort());
    assertEquals(2, saved.getPrinterCopies());
  }

  @Test
  public void pickedBluetoothPrinterGetsTheTestLabel() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothAdapter adapter = ctx.getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice zebra = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    shadowOf(zebra).setName("ZQ520");
    shadowOf(adapter).setBondedDevices(Set.of(zebra));

    PrinterSettingsActivity a = printerSettings(R.id.rbZebraBt);
    a.findViewById(R.id.btnSelectPrinterBt).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    idle();
    assertEquals("00:11:22:33:44:55", AppPreferences.INSTANCE.load(ctx).getPrinterBtAddress());
    assertEquals("ZQ520  (00:11:22:33:44:55)", ((TextView) a.findViewById(R.id.tvPrinterBtDevice)).getText().toString());

    // Robolectric hands every RFCOMM socket out as one shared socket; what the app writes arrives here.
    InputStream sink = shadowOf(zebra.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    assertEquals("Printed successfully.", testResultAfterClick(a, R.id.btnPrintTestLabel));
    ByteArrayOutputStream job = new ByteArrayOutputStream();
    for (int b; (b = sink.read()) >= 0; ) job.write(b);
    String zpl = job.toString(StandardCharsets.UTF_8);
    assertTrue(zpl.startsWith("^XA") && zpl.contains("^FDTEST-001^FS") && zpl.endsWith("^XZ"));
  }

  @Test
  public void testConnectionReportsTheStandInAClosedPortAndAnEmptyAddress() throws Exception {
    PrinterSettingsActivity a = printerSettings(R.id.rbZebraNet);
    assertEquals("Connected to 127.0.0.1:" + printer.port() + ".", testResultAfterClick(a, R.id.btnTestPrinter));

    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    type(a, R.id.etPrinterPort, String.valueOf(closedPort));
    assertTrue(testResultAfterClick(a, R.id.btnTestPrinter).startsWith("Cannot connect to 127.0.0.1:" + closedPort + " — "));

    type(a, R.id.etPrinterIp, "");
    assertEquals("No IP address configured.", testResultAfterClick(a, R.id.btnTestPrinter));
    assertEquals("No printer IP address configured.", testResultAfterClick(a, R.id.btnPrintTestLabel));
    assertTrue(printer.jobs().isEmpty());
  }

  @Test
  public void testLabelPrintsAsZplForZebraAndSbplForSato() throws Exception {
    PrinterSettingsActivity a = printerSettings(R.id.rbZebraNet);
    assertEquals("Printed successfully.", testResultAfterClick(a, R.id.btnPrintTestLabel));
    String zpl = printer.takeJob(10000);
    assertTrue(zpl.startsWith("^XA") && zpl.endsWith("^XZ"));
    assertTrue(zpl.contains("^FDTEST-001^FS") && zpl.contains("^FDWMS Endpoint Advanced Test Label^FS"));

    ((RadioButton) a.findViewById(R.id.rbSatoNet)).setChecked(true);
    assertEquals("Printed successfully.", testResultAfterClick(a, R.id.btnPrintTestLabel));
    String sbpl = printer.takeJob(10000);
    assertTrue(sbpl.startsWith("\u0002" + ESC + "A") && sbpl.endsWith(ESC + "Z\u0003"));
    assertTrue(sbpl.contains(ESC + "XMTEST-001") && sbpl.contains(ESC + "BG02060>HTEST-001"));
  }

  private String printEncodeJob(String part, String gtin, String serial) throws InterruptedException {
    GlobalState.INSTANCE.getConfig().setPrinterType("ZEBRA_RFID_NET");
    GlobalState.INSTANCE.getConfig().setPrinterIpAddress("127.0.0.1");
    GlobalState.INSTANCE.getConfig().setPrinterPort(String.valueOf(printer.port()));
    PrintEncodeActivity a = Robolectric.buildActivity(PrintEncodeActivity.class).setup().get();
    ((Spinner) a.findViewById(R.id.spFormat)).setSelection(PrintEncodeActivity.Format.SGTIN_96.ordinal());
    type(a, R.id.etPart, part);
    type(a, R.id.etGtin, gtin);
    ((RadioButton) a.findViewById(R.id.rbModeManual)).setChecked(true);
    type(a, R.id.etSerialOne, serial);
    a.findViewById(R.id.btnPrint).performClick();
    String job = printer.takeJob(10000);
    TextView counter = a.findViewById(R.id.tvSessionCounter);
    waitFor(() -> counter.getText().toString().startsWith("Printed: 1"));
    return job;
  }

  @Test
  public void printEncodeWritesTheEpcOfTheGtinAndSerialTyped() throws Exception {
    GlobalState.INSTANCE.getConfig().setInlayModel("Impinj Monza M730"); // its EPC bank holds SGTIN-96
    String job = printEncodeJob("PART-7", "09506000134352", "1234");
    String epc = Sgtin96Decoder.INSTANCE.encode("09506000134352", 1234L, 1, 7);
    assertNotNull(epc);
    assertTrue(job.contains("^RS8\n^RFW,H^FD" + epc + "^FS"));
    assertTrue(job.contains("^FDPART-7^FS"));
  }

  @Test
  public void aNewLayoutFromTheEditorShapesTheNextJob() throws Exception {
    Activity settings = printerSettings(R.id.rbZebraRfidNet);
    settings.findViewById(R.id.btnEditLayout).performClick();
    assertEquals(LabelLayoutEditorActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

    LabelLayoutEditorActivity editor = Robolectric.buildActivity(LabelLayoutEditorActivity.class).setup().get();
    editor.findViewById(R.id.btnNewTemplate).performClick();
    dialogField(0).setText("60");
    dialogField(1).setText("40");
    tapDialog(AlertDialog.BUTTON_POSITIVE);
    type(editor, R.id.etLayoutName, "Bin 60x40");
    editor.findViewById(R.id.btnSaveLayout).performClick();
    editor.findViewById(R.id.btnSetActive).performClick();
    assertEquals("Bin 60x40", LayoutStore.INSTANCE.active(ctx).getDisplayName());
    assertEquals("Active: Bin 60x40", ((TextView) editor.findViewById(R.id.tvActiveLayout)).getText().toString());

    String job = printEncodeJob("PART-7", "09506000134352", "1");
    assertTrue(job.contains("^PW480\n^LL320\n"));
  }
}
