/*
 * Robolectric tests of DmsManager against a DmsServer on a local port, which keeps each request it
 * gets in received. The first test stores the server URL and a terminal number in the
 * endpoint_config preferences, runs EndpointApp.onCreate with no screen, and then reports a
 * validated network, so that WorkManager runs registration and the heartbeat; it waits for the
 * dms_state preferences to record the answer. The second test calls health, licence validation and
 * the key request directly, keeping each callback's result in an AtomicReference. Results arrive
 * on the main looper, which waitFor idles, and each test closes its server and resets the config
 * afterwards.
 */
package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.nornenor.endpoint.EndpointApp;
import com.nornenor.endpoint.model.AppSettings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.DmsServer;
import standin.StandInServer;

/** DMS: registration and heartbeat through WorkManager, and the calls with no caller. */
@RunWith(RobolectricTestRunner.class)
public class DmsTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * A fresh server for each test, so received holds only that test's requests.
   */
  private DmsServer dms;

  @Before
  public void startStandIn() throws Exception {
    dms = new DmsServer("YOUR_DMS_SHARED_SECRET");
  }

  @After
  public void stop() throws Exception {
    // The config is reset as well, so a later test does not inherit this server's URL.
    dms.close();
    GlobalState.INSTANCE.setConfig(new AppSettings());
  }

  /** The setting dmsServerUrl pointed at the stand-in, loaded as the splash screen loads it. */
  private void pointDmsServerUrlAtStandIn() {
    // commit() writes at once, so AppPreferences.load on the next line reads the new URL.
    app.getSharedPreferences("endpoint_config", Context.MODE_PRIVATE).edit()
        .putString("dmsServerUrl", dms.url()).commit();
    GlobalState.INSTANCE.setConfig(AppPreferences.INSTANCE.load(app));
  }

  /** Idles the main looper (where DmsManager posts its results) until done. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 600 passes of 50 ms, so about 30 s of sleep, idling the main looper before each
    // check.
    for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue("not seen in time", done.getAsBoolean());
  }

  private StandInServer.Request last(String path) {
    StandInServer.Request found = null;
    // The loop runs to the end, so the latest request to the path wins; null if none came.
    for (StandInServer.Request r : dms.received) if (r.target.equals(path)) found = r;
    return found;
  }

  @Test
  public void workerRegistersThenSendsSignedHeartbeat() throws Exception {
    // WorkManager starts the process for the heartbeat: no screen runs, the app loads the saved
    // settings and schedules the heartbeat with its own WorkManager configuration; WorkManager
    // waits for a validated network
    app.getSharedPreferences("endpoint_config", Context.MODE_PRIVATE).edit()
        .putString("dmsServerUrl", dms.url()).putString("terminalNumber", "T042").commit();
    // Defaults only: the URL and terminal number must come from what onCreate loads from the
    // preferences.
    GlobalState.INSTANCE.setConfig(new AppSettings());
    ((EndpointApp) app).onCreate();
    // the device's network comes up validated: the worker's CONNECTED constraint is met
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    Network network = cm.getActiveNetwork();
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(network, caps);
    // The registered callbacks are told of the new capabilities directly, which is what lets the
    // connected constraint be met.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
      callback.onCapabilitiesChanged(network, caps);
    }

    SharedPreferences state = app.getSharedPreferences("dms_state", Context.MODE_PRIVATE);
    // The test waits until device_disabled is stored, as the heartbeat's answer is recorded there.
    waitFor(() -> state.contains("device_disabled"));

    // "robolectric" is the device model Robolectric reports, sent in the registration body.
    assertEquals("robolectric", new JSONObject(last("/api/devices/register").body).getString("model"));
    assertTrue(DmsManager.INSTANCE.isRegistered(app));
    JSONObject heartbeat = new JSONObject(last("/api/devices/heartbeat").body);
    assertEquals(LicenseManager.INSTANCE.getDeviceId(app), heartbeat.getString("device_id"));
    assertEquals("limited", heartbeat.getString("licence_status"));
    // No licence key is stored, so the heartbeat sends an empty key with status limited.
    assertEquals("", heartbeat.getString("licence_key"));
    assertEquals("T042", heartbeat.getString("terminal_number"));
    // The default of true means false can only come from a stored value.
    assertFalse(state.getBoolean("device_disabled", true));
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
  }

  @Test
  public void healthAnswersAndTheLicenceCallsAreRefused() throws Exception {
    pointDmsServerUrlAtStandIn();
    AtomicReference<DmsManager.HealthResult> health = new AtomicReference<>();
    AtomicReference<DmsManager.ValidateResult> validate = new AtomicReference<>();
    AtomicReference<DmsManager.LicenceRequestResult> request = new AtomicReference<>();
    DmsManager.INSTANCE.checkHealth(app, r -> { health.set(r); return null; });
    // Given with spaces and in lower case; the request body below shows it trimmed and
    // upper-cased.
    DmsManager.INSTANCE.validateLicence(app, " ab12-cd34-ef56-7890 ", r -> { validate.set(r); return null; });
    DmsManager.INSTANCE.requestLicenceKey(app, r -> { request.set(r); return null; });
    waitFor(() -> health.get() != null && validate.get() != null && request.get() != null);

    assertTrue(health.get().getReachable());
    assertEquals("DMS stand-in", health.get().getMessage());
    assertFalse(validate.get().getValid());
    assertEquals("{\"licence_key\":\"AB12-CD34-EF56-7890\"}", last("/api/devices/validate-licence").body);
    assertFalse(request.get().getSuccess());
    // The server refuses the key request with 403, and the result carries that as its error.
    assertEquals("HTTP 403", request.get().getError());
    // Neither refusal changes the licence status, which stays LIMITED.
    assertEquals(LicenseManager.Status.LIMITED, LicenseManager.INSTANCE.checkStatus(app));
  }
}
