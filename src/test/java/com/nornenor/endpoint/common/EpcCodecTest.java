/*
 * Unit tests of the EPC encoders and decoders, each scheme checked against a known hex frame:
 * SGTIN-96 both ways, including refused input, the write screen's 13-digit SGTIN-96 and SGTIN-198
 * frames, then decoding of SSCC, GRAI and GIAI. Results are read back through EpcDecoder.decodeAny
 * and the typed result for each scheme.
 */
package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * EPC encode and decode of each scheme, through the app's own encoders and decoders. The GS1
 * vectors are the EPC Tag Data Standard layouts for company prefix 0614141 (partition 5).
 */
public class EpcCodecTest {
  // GS1 EPC Tag Data Standard example: urn:epc:tag:sgtin-96:3.0614141.812345.6789
  private static final String GS1_EXAMPLE = "3074257BF7194E4000001A85";

  @Test
  public void sgtin96EncodesTheGs1ExampleAndDecodesItBack() throws Exception {
    // Encoding the GTIN with serial 6789 must give the example frame exactly.
    assertEquals(GS1_EXAMPLE, Sgtin96Decoder.INSTANCE.encode("80614141123458", 6789L, 3, 7));
    // Lower-case hex is accepted and decodes to the same fields.
    Sgtin96 d = Sgtin96Decoder.INSTANCE.decode(GS1_EXAMPLE.toLowerCase());
    assertEquals("80614141123458", d.getGtin());
    assertEquals("6789", d.getSerial());
    assertEquals(3, d.getFilter());
    assertEquals("0614141", d.getCompanyPrefix());
  }

  @Test
  public void sgtin96RefusesBadInput() throws Exception {
    // A 4-digit GTIN cannot be encoded, so null.
    assertNull(Sgtin96Decoder.INSTANCE.encode("1234", 1L, 1, 7));
    // 1L << 38 is 274877906944, the first serial that does not fit 38 bits, the same limit the
    // write screen reports.
    assertNull(Sgtin96Decoder.INSTANCE.encode("80614141123458", 1L << 38, 1, 7));
    assertNull(Sgtin96Decoder.INSTANCE.decode("3174257BF7194E4000001A85")); // not header 0x30
  }

  /** The write screen's SGTIN-96: the 13 digits go into prefix + item reference, read back as ucIIRFID. */
  @Test
  public void writeScreenSgtin96KeepsTheThirteenDigitsAsUcIIRFID() {
    // The part number used in LookupAuditActivity's test becomes the 13 digits the write screen
    // test types.
    assertEquals("9909500070302", EpcEncoder.INSTANCE.makeEan13("095000-7030", true));
    assertEquals("9800000000121", EpcEncoder.INSTANCE.makeEan13("12", false));
    // The same part and serial as the write screen test, giving the EPC that test expects.
    String epc = EpcEncoder.INSTANCE.makeUii("9909500070302", 2070213349L, "000");
    assertEquals("30165CD3F044A7807B64F2E5", epc);
    Sgtin96 d = ((EpcDecode.AsSgtin96) EpcDecoder.INSTANCE.decodeAny(epc)).getV();
    assertEquals("9909500070302", d.getUcIIRFID());
    assertEquals("2070213349", d.getSerial());
    // The decoded result gives both the 13-digit ucIIRFID and a 14-digit GTIN.
    assertEquals("09909500703026", d.getGtin());
  }

  @Test
  public void sgtin198EncodesToThe208BitFrameAndDecodesBack() throws Exception {
    String gs1 = "3674257BF7194E5B3770E60C2000000000000000000000000000";
    // 52 hex digits are 208 bits, room for the 198-bit scheme; the serial may contain letters.
    assertEquals(gs1, Sgtin198Decoder.INSTANCE.encode("80614141123458", "6789AB", 3, 7));
    Sgtin198 d = ((EpcDecode.AsSgtin198) EpcDecoder.INSTANCE.decodeAny(gs1)).getV();
    assertEquals("80614141123458", d.getGtin());
    assertEquals("6789AB", d.getSerial());

    // The write screen's encoder gives the same 52-hex frame, which the decoder takes.
    String written = EpcEncoder.INSTANCE.makeSgtin198("9909500070302", "A1", "000");
    assertEquals("36165CD3F044A7A0B10000000000000000000000000000000000", written);
    Sgtin198 w = ((EpcDecode.AsSgtin198) EpcDecoder.INSTANCE.decodeAny(written)).getV();
    assertEquals("A1", w.getSerial());
    assertEquals("9909500", w.getCompanyPrefix());
  }

  @Test
  public void ssccDecodesToTheEighteenDigitCode() {
    // The SSCC comes back as its serial reference and as the full 18-digit code.
    Sscc s = ((EpcDecode.AsSscc) EpcDecoder.INSTANCE.decodeAny("3174257BF4499602D2000000")).getV();
    assertEquals("0614141", s.getCompanyPrefix());
    assertEquals("1234567890", s.getSerialReference());
    assertEquals("106141412345678908", s.getSscc18());
  }

  @Test
  public void graiDecodesAssetTypeWithItsOwnDigitCount() {
    Grai g96 = ((EpcDecode.AsGrai) EpcDecoder.INSTANCE.decodeAny("3374257BF40C0E400000162E")).getV();
    assertEquals("0614141", g96.getCompanyPrefix());
    assertEquals("12345", g96.getAssetType());
    assertEquals("5678", g96.getSerial());
    // The longer GRAI frame takes an alphanumeric serial with a slash, and its variant is reported
    // as GRAI_170.
    Grai g170 = ((EpcDecode.AsGrai) EpcDecoder.INSTANCE.decodeAny("3774257BF40C0E59B2C2BF1000000000000000000000")).getV();
    assertEquals("12345", g170.getAssetType());
    assertEquals("32a/b", g170.getSerial());
    assertEquals(GraiVariant.GRAI_170, g170.getVariant());
  }

  @Test
  public void giaiDecodesNumericAndAlphanumericAssetReferences() {
    Giai g96 = ((EpcDecode.AsGiai) EpcDecoder.INSTANCE.decodeAny("3474257BF40000000000162E")).getV();
    assertEquals("0614141", g96.getCompanyPrefix());
    assertEquals("5678", g96.getAssetReference());
    // The 202-bit GIAI gives the same company prefix as the 96-bit one.
    Giai g202 = ((EpcDecode.AsGiai) EpcDecoder.INSTANCE.decodeAny("3874257BF58B266D1AB460C00000000000000000000000000000")).getV();
    assertEquals("0614141", g202.getCompanyPrefix());
    assertEquals("12345400", g202.getAssetReference());
  }
}
