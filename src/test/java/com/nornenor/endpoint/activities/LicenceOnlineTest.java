/*
 * Exercises the licence screen's online requests against a local LicenceServer whose answers the
 * tests expect to be refusals. Before each test, licenceApiUrl in the saved config points at that
 * server, and the JVM https proxy points at its port, so both the configured API and the fixed
 * trial URL reach it. After each test the properties are cleared, the server is closed, the config
 * is reset and the status is asserted to be LIMITED. Tests open dialogs, fill fields found by
 * hint, submit, wait for the visible outcome, then inspect the recorded requests.
 */
package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AppPreferences;
import com.nornenor.endpoint.common.DmsTest;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseManager;
import com.nornenor.endpoint.model.AppSettings;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LicenceServer;
import standin.StandInServer;

/** The licence screen's online paths against the licence server stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceOnlineTest {
  /**
   * The exact toast text the tests wait for after a refusal; waitFor compares whole strings, so
   * any change in wording must be made here too.
   */
  private static final String REFUSED = "Error: Refused by the licence server stand-in: no licence is issued.";
  private final Context app = RuntimeEnvironment.getApplication();
  private LicenceServer licence;
  private LicenseActivity screen;

  @Before
  public void pointLicenceServersAtStandIn() throws Exception {
    licence = new LicenceServer();
    // commit() writes synchronously, so AppPreferences.load on the next line already reads the new
    // URL.
    app.getSharedPreferences("endpoint_config", Context.MODE_PRIVATE).edit()
        .putString("licenceApiUrl", licence.url() + "/api/license").commit();
    GlobalState.INSTANCE.setConfig(AppPreferences.INSTANCE.load(app));
    // the trial URL is fixed in the app: the JVM's proxy setting leads it to the stand-in
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", Integer.toString(licence.port()));
    // The activity is built only after the config and proxy settings are in place.
    screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
  }

  @After
  public void statusStaysLimited() throws Exception {
    System.clearProperty("https.proxyHost");
    System.clearProperty("https.proxyPort");
    licence.close();
    GlobalState.INSTANCE.setConfig(new AppSettings());
    // Checked after cleanup, so every test also proves that a refused online path leaves the
    // licence status LIMITED.
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
  }

  private AlertDialog clickForDialog(int buttonId) {
    screen.findViewById(buttonId).performClick();
    // The dialog a click opened is taken as the most recently shown one and cast to the AppCompat
    // type so its buttons can be fetched.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static EditText field(View view, String hint) {
    // Returns the first EditText under the view whose hint matches exactly, or null, so a changed
    // hint fails the test at setText.
    return SettingsScreensTest.views(view, EditText.class).stream()
        .filter(e -> hint.contentEquals(e.getHint())).findFirst().orElse(null);
  }

  private static void submit(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling runs work the positive button posted to the main thread before the test goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** What reached the stand-in, less the heartbeat the app fires at start to the default DMS URL (https, so through the same proxy setting). */
  private List<StandInServer.Request> licenceCalls() {
    return licence.received.stream().filter(r -> !r.target.startsWith("dms-server.example")).collect(Collectors.toList());
  }

  private JSONObject onlySent(String path) throws Exception {
    // Requires exactly one licence call, a POST whose target equals the given path, and returns
    // its JSON body.
    assertEquals(1, licenceCalls().size());
    StandInServer.Request request = licenceCalls().get(0);
    assertEquals("POST " + path, request.method + " " + request.target);
    return new JSONObject(request.body);
  }

  @Test
  public void freeTrialIsRefusedByTheLicencePortal() throws Exception {
    // Submitting the trial dialog with no email gives the validation toast and sends nothing.
    submit(clickForDialog(R.id.btnContinueTrial));
    assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
    assertTrue(licenceCalls().isEmpty());

    AlertDialog dialog = clickForDialog(R.id.btnContinueTrial);
    field(dialog.getWindow().getDecorView(), "your@email.com").setText("Jo@Example.com");
    submit(dialog);
    TextView status = screen.findViewById(R.id.tvKeyError);
    // The request completes asynchronously, so the test waits until the status text mentions 403.
    DmsTest.waitFor(() -> status.getText().toString().contains("403"));
    // Through the proxy, the trial request shows only as an HTTPS CONNECT tunnel to the host on
    // port 443, so only its destination is checked, not its body.
    assertEquals("CONNECT api.licence-portal.example:443", licenceCalls().get(0).method + " " + licenceCalls().get(0).target);
  }

  @Test
  public void newLicenceRequestIsRefused() throws Exception {
    AlertDialog dialog = clickForDialog(R.id.btnRequestOnline);
    View form = dialog.getWindow().getDecorView();
    field(form, "Contact name *").setText("Jo Bloggs");
    field(form, "Company name *").setText("Acme");
    field(form, "Email address *").setText("Jo@Example.com");
    submit(dialog);
    DmsTest.waitFor(() -> REFUSED.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

    JSONObject sent = onlySent("/api/license/request");
    assertEquals("jo@example.com", sent.getString("email"));
    assertEquals("1year", sent.getString("plan"));
    assertEquals(LicenseManager.INSTANCE.getDeviceId(app), sent.getString("device_id"));
    // A refused request must leave no pending request id, which is what the poll button looks for.
    assertFalse(app.getSharedPreferences("ep_online_req", Context.MODE_PRIVATE).contains("pending_request_id"));
  }

  @Test
  public void pollOfAPendingRequestIsRefused() throws Exception {
    Button poll = screen.findViewById(R.id.btnPollActivation);
    poll.performClick();
    assertEquals("No pending request found. Submit a new licence request first.", ShadowToast.getTextOfLatestToast());
    assertTrue(licenceCalls().isEmpty());

    // the id an accepted request leaves behind
    app.getSharedPreferences("ep_online_req", Context.MODE_PRIVATE).edit().putString("pending_request_id", "REQ-7").commit();
    poll.performClick();
    // The button is disabled while the poll is under way and enabled again once the refusal has
    // arrived.
    assertFalse(poll.isEnabled());
    DmsTest.waitFor(() -> REFUSED.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertTrue(poll.isEnabled());
    assertEquals("REQ-7", onlySent("/api/license/poll").getString("request_id"));
  }

  @Test
  public void retrieveByEmailIsRefused() throws Exception {
    AlertDialog dialog = clickForDialog(R.id.btnRetrieveOnline);
    // A value without an @ fails validation and no request is sent.
    field(dialog.getWindow().getDecorView(), "your@email.com").setText("jo.example.com");
    submit(dialog);
    assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
    assertTrue(licenceCalls().isEmpty());

    dialog = clickForDialog(R.id.btnRetrieveOnline);
    field(dialog.getWindow().getDecorView(), "your@email.com").setText(" Jo@Example.com ");
    submit(dialog);
    DmsTest.waitFor(() -> REFUSED.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertEquals("jo@example.com", onlySent("/api/license/retrieve").getString("email"));
  }
}
