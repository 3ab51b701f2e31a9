package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornenor.endpoint.model.AppSettings;
import com.nornenor.endpoint.model.ScanRecord;
import org.junit.Test;

/** The ZPL and SBPL rendering rules, and which language and content a printer type gets. */
public class LabelRenderingTest {
  private static final String ESC = "\u001B";
  private static final String STX = "\u0002";
  private static final String ETX = "\u0003";
  private static final LabelGeometry GEOMETRY = new LabelGeometry(600, 200, 203);

  private static LabelContent.Product product(String item, String desc, String epc, boolean encode) {
    return new LabelContent.Product(item, desc, "B-01", "T9", "3", epc, encode);
  }

  @Test
  public void zplFramesTheLabelAndCleansFieldData() {
    String desc = "Bolt \"M8\" " + "x".repeat(50);
    String zpl = ZplLanguage.INSTANCE.render(product("AB^12", desc, "", false), GEOMETRY);
    assertTrue(zpl.startsWith("^XA\n^PW600\n^LL200\n^CI28\n"));
    assertTrue(zpl.endsWith("^XZ"));
    assertTrue(zpl.contains("^FDAB 12^FS"));                                  // caret would start a command
    assertTrue(zpl.contains("^FD" + ("Bolt 'M8' " + "x".repeat(50)).substring(0, 40) + "^FS"));
    assertTrue(zpl.contains("^FDQTY: 3^FS"));
    assertTrue(zpl.contains("^FDTerminal: T9  "));
  }

  @Test
  public void zplWritesTheRfidBlockOnlyForAnEncodedHexEpc() {
    String zpl = ZplLanguage.INSTANCE.render(product("A1", "d", "30 34-ab", true), GEOMETRY);
    assertTrue(zpl.contains("^CI28\n^RS8\n^RFW,H^FD3034AB^FS\n^FO20,20"));
    assertFalse(ZplLanguage.INSTANCE.render(product("A1", "d", "3034AB", false), GEOMETRY).contains("^RFW"));
    assertFalse(ZplLanguage.INSTANCE.render(product("A1", "d", " - ", true), GEOMETRY).contains("^RFW"));
    String rfid = ZplLanguage.INSTANCE.render(new LabelContent.Rfid("3034ab", "A1", "d", "T9", true), GEOMETRY);
    assertTrue(rfid.contains("^RFW,H^FD3034AB^FS") && rfid.contains("^FDEPC: 3034ab^FS"));
  }

  @Test
  public void sbplIsOneFramedJobOfCommands() {
    String sbpl = SbplLanguage.INSTANCE.render(product("A1", "Bolt|M8", "", false), GEOMETRY);
    assertTrue(sbpl.startsWith(STX + ESC + "A" + ESC + "A102000600"));       // height then width, 4 digits each
    assertTrue(sbpl.endsWith(ESC + "Q1" + ESC + "Z" + ETX));
    assertTrue(sbpl.contains(ESC + "V20" + ESC + "H20" + ESC + "L0404" + ESC + "XMA1"));
    assertTrue(sbpl.contains(ESC + "V70" + ESC + "H20" + ESC + "L0202" + ESC + "XMBolt/M8"));
    assertTrue(sbpl.contains(ESC + "V105" + ESC + "H20" + ESC + "BG02060>HA1"));
    assertTrue(sbpl.contains(ESC + "V185" + ESC + "H400" + ESC + "L0202" + ESC + "XMQTY: 3"));
    assertFalse(sbpl.contains("IP0"));
  }

  @Test
  public void sbplWritesTheEpcInWholeWords() {
    String sbpl = SbplLanguage.INSTANCE.render(new LabelContent.Rfid("30 34-ab", "A1", "d", "T9", true), GEOMETRY);
    assertTrue(sbpl.startsWith(STX + ESC + "A" + ESC + "A102000600" + ESC + "IP0e:h,epc:3034AB00;" + ESC + "V15"));
    assertTrue(sbpl.contains(ESC + "V40" + ESC + "H550" + ESC + "BQ2004,30 34-ab"));
    assertFalse(SbplLanguage.INSTANCE.render(new LabelContent.Rfid("3034", "A1", "d", "T9", false), GEOMETRY).contains("IP0"));
  }

  @Test
  public void printerTypePicksLanguageAndRfidMode() {
    assertSame(SbplLanguage.INSTANCE, PrinterManager.INSTANCE.languageFor("SATO_RFID_BT"));
    assertSame(ZplLanguage.INSTANCE, PrinterManager.INSTANCE.languageFor("BROTHER_BT"));
    ScanRecord row = new ScanRecord();
    row.setItemCode("A1");
    row.setRfidTag("3034AB");
    AppSettings config = new AppSettings();
    GlobalState.INSTANCE.setConfig(config);
    config.setPrinterType("ZEBRA_RFID_NET");
    assertTrue(LabelTemplates.INSTANCE.fromContentForCurrentPrinter(row, "RFID", "T9").contains("^RFW,H^FD3034AB^FS"));
    config.setPrinterType("ZEBRA_NET");
    assertFalse(LabelTemplates.INSTANCE.fromContentForCurrentPrinter(row, "RFID", "T9").contains("^RFW"));
    config.setPrinterType("SATO_NET");
    String receiving = LabelTemplates.INSTANCE.fromContentForCurrentPrinter(row, "Receiving", "T9");
    assertTrue(receiving.startsWith(STX) && receiving.contains(ESC + "XMRECEIVING"));
  }
}
