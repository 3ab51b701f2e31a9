package com.nornenor.endpoint.dataentry;

import android.content.Context;
import android.os.Looper;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.model.AppSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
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

  /** Runs the main looper until the condition holds (work done on the app's own threads). */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
