package com.nornenor.endpoint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** EPC encode and decode (SGTIN-96), through the app's own encoder and decoder. */
public class EpcCodecTest {
  // GS1 EPC Tag Data Standard example: urn:epc:tag:sgtin-96:3.0614141.812345.6789
  private static final String GS1_EXAMPLE = "3074257BF7194E4000001A85";

  @Test
  public void sgtin96EncodesTheGs1ExampleAndDecodesItBack() throws Exception {
    assertEquals(GS1_EXAMPLE, Sgtin96Decoder.INSTANCE.encode("80614141123458", 6789L, 3, 7));
    Sgtin96 d = Sgtin96Decoder.INSTANCE.decode(GS1_EXAMPLE.toLowerCase());
    assertEquals("80614141123458", d.getGtin());
    assertEquals("6789", d.getSerial());
    assertEquals(3, d.getFilter());
    assertEquals("0614141", d.getCompanyPrefix());
  }

  @Test
  public void sgtin96RefusesBadInput() throws Exception {
    assertNull(Sgtin96Decoder.INSTANCE.encode("1234", 1L, 1, 7));
    assertNull(Sgtin96Decoder.INSTANCE.encode("80614141123458", 1L << 38, 1, 7));
    assertNull(Sgtin96Decoder.INSTANCE.decode("3174257BF7194E4000001A85")); // not header 0x30
  }
}
