/*
 * Launches the app under Robolectric. It asserts that the manifest's Application is EndpointApp
 * and resolves the MAIN/LAUNCHER activity, or the class named by the launch.activity system
 * property. It then drives that activity through setup, drains the main looper and hands the
 * activity to Screens, which writes a PNG. The printed lines record which classes actually ran.
 */
package com.nornenor.endpoint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would: the Application class named in the manifest, then the
 * activity with the MAIN/LAUNCHER intent filter, and saves target/screens/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp   (optional -Dlaunch.activity=fully.qualified.Activity)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  @Test
  public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName() + " package " + app.getPackageName());
    assertTrue(app instanceof EndpointApp);
    // getLaunchIntentForPackage gives null when no activity carries the launcher filter; the
    // assertNotNull below turns that into a readable failure unless an override has already
    // replaced the intent.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    String override = System.getProperty("launch.activity");
    // An empty property counts as unset, so -Dlaunch.activity= with no value still launches the
    // manifest's launcher activity.
    if (override != null && !override.isEmpty()) {
      intent = new Intent(Intent.ACTION_MAIN).setClassName(app, override);
    }
    assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
    System.out.println("Launching: " + intent.getComponent().getClassName());
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start and resume; the controller is closed when
    // the block ends.
    try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
      // Idling runs work posted to the main thread during start, so the screenshot shows its
      // effects.
      shadowOf(Looper.getMainLooper()).idle();
      File png = Screens.save(c.get(), "launch");
      System.out.println("Activity " + c.get().getClass().getName() + " resumed; screenshot " + png);
    }
  }
}
