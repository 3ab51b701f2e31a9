package com.daltavel.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltavel.api.cls.Reader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rfid.RfidSerialReader;
import serial.SerialHelper;
import transport.UpgradePacketSender;
import util.YmodemProtocol;
import util.YmodemSendThread;

/** The iData V1 SDK layers: the SLR module on the reader stand-in, the RM frames, the YMODEM upgrade. */
@RunWith(RobolectricTestRunner.class)
public class IDataV1SdkTest {
    private static final String EPC1 = "E20000001111222233334444";
    private static final String EPC2 = "E20000005555666677778888";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> replies = new ArrayList<>();

    @After
    public void tearDown() {
        UHFManager.clearConfigInfo();
        System.clearProperty(Reader.TAGS_FILE_PROPERTY);
    }

    @Test
    public void slrModuleInventoriesReadsWritesAndSetsPower() throws Exception {
        File tags = tmp.newFile("tags.txt");
        Files.write(tags.toPath(), Arrays.asList("# EPC,TID,user,RSSI",
                EPC1 + ",E2801100200000000000AAAA,0000000000000000,-52", EPC2 + ",E2801100200000000000BBBB,,-61"));
        System.setProperty(Reader.TAGS_FILE_PROPERTY, tags.getPath());
        ShadowSystemProperties.override("ro.idata.product.hardware", "M118");

        UHFManager slr = UHFManager.getUHFImplSigleInstance(UHFModuleType.SLR_MODULE);
        assertTrue(slr.powerOn());
        assertTrue(slr.powerSet(30));
        assertEquals(30, slr.powerGet());
        assertEquals("SLR5100", slr.getUHFModuleType());

        assertTrue(slr.slrInventoryModeSet(0));
        assertTrue(slr.startInventoryTag());
        assertEquals(Arrays.asList("", EPC1, "-52", "", EPC2, "-61"), Arrays.asList(pollTags(slr)));
        assertTrue(slr.stopInventory());

        // EPC filter: bank 1 from bit 32 (after CRC and PC), 96 bits
        assertEquals("E2801100200000000000BBBB", slr.readTag("00000000", 1, 32, 96, EPC2, 2, 0, 6));
        assertTrue(slr.writeTag("00000000", 1, 32, 96, EPC1, 3, 0, 4, "11223344AABBCCDD"));
        assertEquals("11223344AABBCCDD", slr.readTag("00000000", 1, 32, 96, EPC1, 3, 0, 4));
        assertNull(slr.readTag("00000000", 1, 32, 96, EPC2, 3, 0, 1));

        assertTrue(slr.writeDataToEpc("00000000", 1, 6, "300833B2DDD9014000000000"));
        assertTrue(slr.startInventoryTag());
        assertEquals("300833B2DDD9014000000000", pollTags(slr)[1]);
        slr.stopInventory();

        // mode 4 hands out the oldest buffered record alone, as one triple
        assertTrue(slr.slrInventoryModeSet(4));
        assertTrue(slr.startInventoryTag());
        assertEquals(3, pollTags(slr).length);
        slr.stopInventory();
        assertTrue(slr.powerOff());
    }

    @Test
    public void rmFramesCarryTheirXorAndRepliesReachTheCallbacks() throws Exception {
        ShadowSystemProperties.override("ro.idata.product.hardware", "M118");
        UHFManager rm = UHFManager.getUHFImplSigleInstance(UHFModuleType.RM_MODULE);
        File port = tmp.newFile("ttyS1");
        rm.getDeviceInfo().setSerialPortName(port.getPath());
        assertTrue(rm.powerOn());
        rm.powerSet(30);
        assertTrue(rm.powerOff());
        assertEquals("BD0004021E00A5", hex(Files.readAllBytes(port.toPath())));

        SerialHelper helper = new SerialHelper();
        File sent = tmp.newFile();
        helper.reader.outputStream = new FileOutputStream(sent);

        helper.writeData("00000000", 3, 0, 2, "11223344", (ok, text) -> replies.add(ok + text));
        assertEquals("BD005F0D00000000000300000211223344AA", hex(Files.readAllBytes(sent.toPath())));
        feed(helper.reader, "BD005F0200FF1F");
        assertEquals(Arrays.asList("true写入成功"), replies);

        // inventory: noise before the frame is skipped, a frame with a wrong XOR byte is dropped
        helper.reader.mode = 1;
        RfidSerialReader.rfidListener = (ok, text) -> replies.add(ok + text);
        String tag = "BD005C180000C830000000000000000C" + EPC1;
        feed(helper.reader, "0055" + tag + "EF" + tag + "00");
        assertEquals("truetid = null," + EPC1 + ",3000,200", replies.get(1));
        assertEquals(2, replies.size());

        // module info: padded ASCII fields
        helper.reader.reset();
        RfidSerialReader.listener = (ok, text) -> replies.add(ok + text);
        feed(helper.reader, withXor("BD00015500" + ascii("1.0", 32) + ascii("2.3", 32) + ascii("SN1", 20)));
        assertEquals("trueHardVer:1.0,FirmVer:2.3,SN_code:SN1,MAC:00 00 00 00 00 00", replies.get(2));

        // tag read: the data after the EPC and its word count, as hex without spaces
        helper.reader.mode = 4;
        RfidSerialReader.readListener = (ok, text) -> replies.add(ok + text);
        feed(helper.reader, withXor("BD005E1900FF00000000000C" + EPC1 + "0211223344"));
        assertEquals("true11223344", replies.get(3));
    }

    @Test
    public void rmTagWriteAndUpgradeEndAsFailuresWhenTheModuleStopsAnswering() throws Exception {
        ShadowSystemProperties.override("ro.idata.product.hardware", "M118");
        UHFManager rm = UHFManager.getUHFImplSigleInstance(UHFModuleType.RM_MODULE);
        Field helper = rm.getClass().getDeclaredField("serialHelper");
        helper.setAccessible(true);
        RfidSerialReader reader = ((SerialHelper) helper.get(rm)).reader;
        // the module accepts the tag selection, then never answers
        reader.outputStream = new FileOutputStream(tmp.newFile()) {
            @Override
            public void write(byte[] frame) throws IOException {
                super.write(frame);
                if (frame[2] == 0x6B) {
                    feed(reader, withXor("BD006B0100"));
                }
            }
        };
        ExecutorService caller = Executors.newSingleThreadExecutor();
        assertFalse(caller.submit(() -> rm.writeTag("00000000", 1, 0, 0, EPC1, 3, 0, 2, "11223344")).get(20, TimeUnit.SECONDS));
        File firmware = tmp.newFile("fw.bin");
        assertFalse(caller.submit(() -> rm.updateFirmwareRm(firmware.getPath(), "fw.bin")).get(20, TimeUnit.SECONDS));
        caller.shutdown();
    }

    @Test
    public void ymodemUpgradeSendsNameDataAndEndPackets() throws Exception {
        SerialHelper helper = new SerialHelper();
        File sent = tmp.newFile();
        helper.reader.outputStream = new FileOutputStream(sent);
        helper.reader.active = true;
        File firmware = tmp.newFile("fw.bin");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        RfidSerialReader.listener = (ok, text) -> replies.add(ok + text);

        YmodemProtocol session = new YmodemProtocol();
        session.fileName = "fw.bin";
        session.writer = new UpgradePacketSender(helper.reader);
        YmodemSendThread sender = new YmodemSendThread();
        sender.filePath = firmware.getPath();
        sender.running = new AtomicBoolean(false);
        sender.session = session;
        session.sendThread = sender;
        YmodemProtocol.stage = 0;

        session.onReceive(new byte[]{'C'});
        session.onReceive(new byte[]{21}); // NAK: the name packet again
        byte[] name = Files.readAllBytes(sent.toPath());
        assertEquals(2 * 133, name.length);
        assertEquals("0100FF 66772E62696E0033", hex(Arrays.copyOf(name, 3)) + " " + hex(Arrays.copyOfRange(name, 3, 11)));
        assertEquals("5D8C", hex(Arrays.copyOfRange(name, 131, 133)));

        session.onReceive(new byte[]{6, 'C'});
        waitFor(() -> sent.length() == 2 * 133 + 1029);
        byte[] data = Arrays.copyOfRange(Files.readAllBytes(sent.toPath()), 2 * 133, 2 * 133 + 1029);
        assertEquals("0201FE 010203 1A", hex(Arrays.copyOf(data, 3)) + " " + hex(Arrays.copyOfRange(data, 3, 6)) + " " + hex(new byte[]{data[1026]}));
        assertEquals("FE24", hex(Arrays.copyOfRange(data, 1027, 1029)));

        session.onReceive(new byte[]{6});
        waitFor(() -> YmodemProtocol.stage == 3); // EOT sent
        session.onReceive(new byte[]{6});
        assertEquals(4, YmodemProtocol.stage);
        session.onReceive(new byte[]{6});
        assertEquals(Arrays.asList("true升级成功"), replies);
        assertFalse(helper.reader.active);
        assertEquals(2 * 133 + 1029 + 1 + 1029, sent.length());
    }

    private static String[] pollTags(UHFManager slr) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            String[] tags = slr.readTagFromBuffer();
            if (tags != null) {
                return tags;
            }
            Thread.sleep(20);
        }
        return new String[3];
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void feed(RfidSerialReader reader, String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        RfidSerialReader.RecieveInputStreamData(reader, bytes);
    }

    private static String withXor(String hex) {
        int xor = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            xor ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex + String.format("%02X", xor);
    }

    private static String ascii(String text, int size) {
        return hex(Arrays.copyOf(text.getBytes(), size));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
