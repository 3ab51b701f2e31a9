package com.elmeno.uhf.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.analysis.TLVsSplitRuleT1L1;
import com.elmeno.uhf.lib.adapters.newland.analysis.Tag;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagFactory;
import com.elmeno.uhf.lib.adapters.newland.analysis.ValueOfTLVAnalyticRules;
import com.elmeno.uhf.lib.data.ConfigDataDelegate;
import com.elmeno.uhf.lib.serialport.bean.message.settings.ChannelListSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.NLSCustomGetSettingMessage;

import android.content.Context;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the Newland SDK layers compute without a reader: hex, frames, tag data, settings. */
@RunWith(RobolectricTestRunner.class)
public class NewlandSdkTest {

  @Test
  public void managerInventoriesReadsAndWritesThroughTheDeviceReader() throws Exception {
    File field = File.createTempFile("uhf-tags", ".txt");
    Files.write(field.toPath(), ("# EPC,TID,USER,RSSI\n"
        + "E2801160600002054C3A1B2C,E2801160200074CF085A0C11,00000000,-40\n"
        + "300833B2DDD9014000000001,,,-70\n").getBytes(StandardCharsets.UTF_8));
    System.setProperty(com.elmeno.android.uhf.UHFManager.TAGS_FILE_PROPERTY, field.getPath());
    UHFManager manager = UHFManager.getInstance(RuntimeEnvironment.getApplication());
    assertEquals(UHFReader.READER_STATE.OK_ERR, manager.powerOn());

    Set<String> seen = ConcurrentHashMap.newKeySet();
    CountDownLatch both = new CountDownLatch(1);
    manager.registerTagInventoryListener(new UHFManager.UHFTagInventoryListener() {
      @Override
      public void onReadingResult(TagInfo[] tags) {
        for (TagInfo tag : tags) {
          seen.add(HexUtil.bytesToHexString(Arrays.copyOf(tag.EpcId, tag.Epclen)) + "/" + tag.RSSI);
        }
        if (seen.size() == 2) {
          both.countDown();
        }
      }
    });
    assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
    assertTrue(both.await(5, TimeUnit.SECONDS));
    assertEquals(UHFReader.READER_STATE.OK_ERR, manager.stopTagInventory());
    assertTrue(seen.contains("E2801160600002054C3A1B2C/-40"));

    // tag operations act on the nearest tag
    assertEquals("E2801160200074CF085A0C11", HexUtil.bytesToHexString(manager.GetTagData(2, 0, 6, "00000000")));
    assertEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagEpcEx(HexUtil.hex2byte("AABB"), "00000000"));
    assertEquals("0800AABB", HexUtil.bytesToHexString(manager.GetTagData(1, 1, 2, "00000000")));
    assertTrue(new String(Files.readAllBytes(field.toPath()), StandardCharsets.UTF_8).startsWith("AABB,"));
    assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "[]"));
    assertEquals("[]", manager.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null));
  }

  @Test
  public void hexConversions() {
    assertEquals("0AFF", HexUtil.bytesToHexString(new byte[] {0x0A, (byte) 0xFF}));
    assertEquals("0aff", HexUtil.bytes2HexString(new byte[] {0x0A, (byte) 0xFF}));
    assertArrayEquals(new byte[] {(byte) 0xE2, 0x00}, HexUtil.hex2byte("E200"));
    assertEquals(-1, HexUtil.parseSignedHex("FF", 0xFF));
    assertEquals(127, HexUtil.parseSignedHex("7F", 0xFF));
    assertEquals(-32768, HexUtil.parseSignedHex("8000", 0xFFFF));
    assertEquals("3141", HexUtil.stringToHex("1A"));
    assertEquals("0000010110000000", HexUtil.bytes2BinaryStr(new byte[] {5, (byte) 0x80}));
  }

  @Test
  public void settingMessagesReadAndWrite() {
    // 55AA, flow (two bytes summing to FF), status, command type, payload length, TLV payload
    String read = new ChannelListSettingMessage().get();
    assertEquals("55AA", read.substring(0, 4));
    int flow = Integer.parseInt(read.substring(4, 6), 16) + Integer.parseInt(read.substring(6, 8), 16);
    assertEquals(0xFF, flow);
    assertEquals("0000" + "0100" + "0003" + "220100", read.substring(8));
    String write = new NLSCustomGetSettingMessage().bean2Msg();
    assertEquals("0000" + "0101" + "0002" + "4000", write.substring(8));
  }

  @Test
  public void inventoryTlvDataBecomesATag() {
    // URF520 inventory data: type, length, value records (04 EPC, 09 RSSI)
    byte[] data = HexUtil.hex2byte("040CE2801160600002054C3A1B2C" + "0901D3");
    Tag tag = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urf520).toTag(data);
    assertEquals("e2801160600002054c3a1b2c", tag.getEPC());
    assertEquals("d3", tag.getRSSI());
    // a record running past the data ends the split
    assertEquals(1, new TLVsSplitRuleT1L1().splitTLVs(HexUtil.hex2byte("0901D3" + "0405E280")).size());
  }

  @Test
  public void settingsMapping() {
    Map<Integer, UHFParams.AntBean> ants =
        UHFParams.AntBean.parseFromJson("[{\"antid\":1,\"readPower\":3000,\"writePower\":2500}]");
    UHFParams.AntBean ant = ants.get(1);
    assertEquals(3000, ant.read_power);
    assertEquals(2500, ant.write_power);
    assertTrue(ant.enable);
    assertEquals(2500, UHFParams.AntBean.parseFromJson(UHFParams.AntBean.toJsonStrFromMap(ants)).get(1).write_power);
    assertNull(UHFParams.AntBean.parseFromJson("not json"));
    assertEquals('\n', UHFParams.getSpecialKeyChar(KeyEvent.KEYCODE_ENTER));

    assertEquals(7, Mapper.Region.map(UHFReader.Region_Conf.RG_EU3.value()));
    assertEquals(UHFReader.Region_Conf.RG_EU3.value(), Mapper.Region.mapInvert((byte) 7));
  }

  @Test
  public void savedSettingsOutliveTheStore() {
    Context context = RuntimeEnvironment.getApplication();
    String dir = context.getFilesDir().getAbsolutePath();
    ConfigDataDelegate store = new ConfigDataDelegate(context, dir, "URF520.xml", null, "URF520.xml");
    assertTrue(store.putSetting("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "[]").commit());

    ConfigDataDelegate reloaded = new ConfigDataDelegate(context, dir, "URF520.xml", null, "URF520.xml");
    assertEquals("[]", reloaded.loadModuleSavedSettings().get("RF_ANTPOWER").get("PARAM_RF_ANTPOWER"));
    assertEquals("[]", reloaded.getSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null));
    assertEquals("dflt", reloaded.getDefSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "dflt"));
    assertTrue(reloaded.removeSetting("RF_ANTPOWER", null).commit());
    assertNull(new ConfigDataDelegate(context, dir, "URF520.xml", null, "URF520.xml")
        .loadModuleSavedSettings().get("RF_ANTPOWER"));
  }
}
