/*
 * Checks CsvHelper's item lookup from the fixture lookup file, its lenient matching, the round
 * trip of one scan record through both CSV layouts, and the realtime lookup against a local
 * RestApiServer. Every test starts from DataEntryFixtures.freshStartWithLookup, and the expected
 * names, stock and bins come from the rows that fixture provides. The tests share state through
 * the CsvHelper and GlobalState singletons.
 */
package com.nornenor.endpoint.dataentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.RealtimeLookupManager;
import com.nornenor.endpoint.model.ProductInfo;
import com.nornenor.endpoint.model.ScanRecord;
import com.nornenor.endpoint.stubs.RestApiServer;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lookup file, lenient lookup, the REST lookup and the session/slip CSV layouts. */
@RunWith(RobolectricTestRunner.class)
public class LookupRulesTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final CsvHelper csv = CsvHelper.INSTANCE;

  @Before
  public void setUp() throws Exception {
    // Runs before every test; the lookup assertions below depend on the rows this fixture writes
    // and loads.
    DataEntryFixtures.freshStartWithLookup(ctx);
  }

  @Test
  public void lookupFileLoadsItsColumnsAndLenientLookupFindsVariants() {
    ProductInfo p = csv.lookupByItem("7135-752");
    assertEquals("Widget Blue", p.getName());
    assertEquals("10", p.getStock());
    assertEquals("A-01", p.getBin());
    // A name holding a comma must come back whole, not cut at the comma.
    assertEquals("Gadget, Red", csv.lookupByItem("8800-100").getName());
    assertEquals("7135-752", csv.findItemLenient("5050100317367").getItemCode()); // barcode
    assertEquals("7135-752", csv.findItemLenient(" 7135-752z ").getItemCode()); // trailing letter
    assertEquals("8800-100", csv.findItemLenient("4006381333931").getItemCode()); // 13 of a 14-digit GTIN
    // A code that matches no item in any lenient form must give null rather than a nearest match.
    assertNull(csv.findItemLenient("9999"));
  }

  @Test
  public void sessionAndSlipFilesReadBackIntoTheirFields() throws Exception {
    ScanRecord r = new ScanRecord();
    r.setItemCode("7135-752"); r.setDescription("Widget Blue"); r.setQuantity(5); r.setCount(3);
    r.setSerial("S1"); r.setBinCurrent("A-01"); r.setBinTo("B-02"); r.setRfidTag("3000E2");
    r.setExpectedQty(5);
    // The same reader, readSlipFile, must recover every field from both layouts, so a change to
    // either layout in writeRecords has to be matched in readSlipFile.
    for (boolean withSlip : new boolean[] {false, true}) {
      // The flag is part of the file name, so each layout gets its own file.
      File f = new File(ctx.getFilesDir(), "s" + withSlip + ".csv");
      csv.writeRecords(f, Arrays.asList(r), false, withSlip);
      List<ScanRecord> back = csv.readSlipFile(f);
      ScanRecord b = back.get(0);
      assertEquals(Arrays.asList("7135-752", "Widget Blue", 5, 3, "S1", "A-01", "B-02", "3000E2"),
          Arrays.asList(b.getItemCode(), b.getDescription(), b.getQuantity(), b.getCount(),
              b.getSerial(), b.getBinCurrent(), b.getBinTo(), b.getRfidTag()));
    }
  }

  @Test
  public void realtimeLookupAsksTheRestServerAndKeepsTheAnswer() throws Exception {
    File serverDir = new File(ctx.getCacheDir(), "api");
    DataEntryFixtures.write(new File(serverDir, RestApiServer.LOOKUP_FILENAME),
        "Item Code,Description,Barcode,Stock,Bin\n9900-001,Server Part,777,4,C-03\n");
    // The server serves the lookup file written above and accepts the key "key1"; its URL is read
    // back from the server rather than built from the port.
    RestApiServer server = new RestApiServer(serverDir, 0, "key1");
    try {
      // Realtime lookup, URL and key all have to be set before the first lookup call.
      GlobalState.INSTANCE.getConfig().setRealtimeLookup(true);
      GlobalState.INSTANCE.getConfig().setApiBaseUrl(server.baseUrl());
      GlobalState.INSTANCE.getConfig().setApiKey("key1");
      ProductInfo p = RealtimeLookupManager.INSTANCE.lookup(ctx, "9900-001");
      assertEquals("Server Part", p.getName());
      assertEquals("C-03", p.getBin());
      // The server's row (barcode 777) is then found through CsvHelper as well, which shows the
      // answer was kept locally.
      assertEquals("Server Part", csv.lookupByBarcode("777").getName());
      assertNull(RealtimeLookupManager.INSTANCE.lookup(ctx, "NOPE"));
      // With a wrong key the lookup must give null rather than throw; a new code is used so the
      // answer can't come from the row kept earlier.
      GlobalState.INSTANCE.getConfig().setApiKey("wrong");
      assertNull(RealtimeLookupManager.INSTANCE.lookup(ctx, "9900-002"));
    } finally {
      // Stops the server even when an assertion fails, so it doesn't outlive the test.
      server.stop();
    }
  }
}
