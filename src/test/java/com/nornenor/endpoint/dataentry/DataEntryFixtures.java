package com.nornenor.endpoint.dataentry;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.ReaderPathTest;
import com.nornenor.endpoint.common.RfidManager;
import com.nornenor.endpoint.model.AppSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import standin.IDataUhfReader;
import standin.TagField;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the data entry tests: a fresh config and a lookup file as a sync would leave it. */
final class DataEntryFixtures {
  static final String LOOKUP =
      "\"Item Code\",\"Description\",\"Barcode\",\"Stock\",\"Bin\",\"RFID\"\n"
          + "7135-752,Widget Blue,5050100317367,10,\\B\\A-01,\n"
          + "8800-100,\"Gadget, Red\",,3,B-02,04006381333931\n";

  private DataEntryFixtures() {}

  /** Writes the lookup file where the app looks for it and loads it as the start-up does. */
  static void freshStartWithLookup(Context ctx) throws Exception {
    GlobalState.INSTANCE.setConfig(new AppSettings());
    write(FileHelper.INSTANCE.lookupFilePath(ctx), LOOKUP);
    CsvHelper.INSTANCE.loadLookup(ctx);
  }

  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
  }

  /**
   * The built-in reader as the start leaves it (RfidManager.init and powerOn), here the iData
   * stand-in with these tags in its field.
   */
  static void startReader(Context ctx, String... epcs) throws Exception {
    File tags = new File(ctx.getCacheDir(), "tags.txt");
    StringBuilder field = new StringBuilder();
    for (String epc : epcs) field.append(epc).append(",,,-40\n");
    write(tags, field.toString());
    System.setProperty(TagField.PROPERTY, tags.getPath());
    Shadow.<ShadowContextImpl>extract(((Application) ctx).getBaseContext()).setSystemService("idata_uhf", new IDataUhfReader());
    GlobalState.INSTANCE.getConfig().setRfidDeviceProfileId("idata_t1_uhf");
    ReaderPathTest.forgetAdapter();
    RfidManager.INSTANCE.init(ctx);
    RfidManager.INSTANCE.powerOn();
  }

  static void stopReader(Context ctx) {
    RfidManager.INSTANCE.stopListening(ctx);
    RfidManager.INSTANCE.powerOff();
  }

  /**
   * Runs the main looper until the condition holds (work done on the app's own threads), for up to
   * 20 s of real time on a loaded machine.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
