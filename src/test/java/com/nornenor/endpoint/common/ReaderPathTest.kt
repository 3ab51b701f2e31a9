/*
 * Runs RfidManager through each reader path under Robolectric: an iData reader registered as a
 * system service, a Newland device, an iData device found by system property, and a Bluetooth
 * serial reader. setUp writes one tag file that both TagField and
 * com.elmeno.android.uhf.UHFManager find through system properties, and resets configuration and
 * the adapter. Each test picks its path by profile id, device model, system property or connection
 * settings, powers on and collects EPCs with RSSI through scan. tearDown stops listening and
 * clears the adapter again so the next test resolves its own path.
 */
package com.nornenor.endpoint.common

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import com.nornenor.endpoint.model.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowSystemProperties
import standin.IDataUhfReader
import standin.SppReader
import standin.TagField
import java.time.Duration
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Each reader path end to end through RfidManager, on the stand-in of its device. */
@RunWith(RobolectricTestRunner::class)
class ReaderPathTest {
    /**
     * Each test gets tags.txt in a fresh directory that the rule deletes afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var tagsFile: java.io.File

    /**
     * Three 24-hex-digit EPCs differing only in the last digit; their list index sets each tag's
     * TID suffix and RSSI in setUp.
     */
    private val epcs = listOf("E20000000000000000000001", "E20000000000000000000002", "E20000000000000000000003")

    @Before
    fun setUp() {
        // Each line is EPC, TID, user memory as 128 hex zeros, then RSSI; for index i the TID ends
        // in i and RSSI is -40 - 5i, so the tags read -40, -45 and -50.
        tagsFile = tmp.newFile("tags.txt")
        // 512 bits of blank user memory each.
        tagsFile.writeText(epcs.mapIndexed { i, epc -> "$epc,E2801160200000000000000$i,${"0".repeat(128)},${-40 - 5 * i}\n" }.joinToString(""))
        // Both properties name the same file, so either reader library sees the same three tags.
        System.setProperty(TagField.PROPERTY, tagsFile.path)
        System.setProperty(com.elmeno.android.uhf.UHFManager.TAGS_FILE_PROPERTY, tagsFile.path)
        // A fresh AppSettings drops any profile id, connection type or Bluetooth address a
        // previous test set.
        GlobalState.config = AppSettings()
        forgetAdapter()
    }

    @After
    fun tearDown() {
        // Undoes the test's state in turn: listener, adapter, configuration, then the tag file
        // properties.
        RfidManager.stopListening(app)
        forgetAdapter()
        GlobalState.config = AppSettings()
        System.clearProperty(TagField.PROPERTY)
        System.clearProperty(com.elmeno.android.uhf.UHFManager.TAGS_FILE_PROPERTY)
    }

    companion object {
        /** RfidManager commits to one adapter per process; each test starts as a fresh app would. */
        @JvmStatic
        fun forgetAdapter() {
            RfidManager.powerOff()
            // The field is not public, hence setAccessible; a Kotlin object keeps its fields
            // static, so the receiver passed to set is ignored and null forces the next init to
            // choose an adapter again.
            RfidManager::class.java.getDeclaredField("adapter").apply { isAccessible = true }.set(RfidManager, null)
        }
    }

    /** Listens until every tag of the field was seen (or 5 s passed); EPC to RSSI. */
    private fun scan(): Map<String, Int> {
        // A concurrent map because the callback may run off the test thread; a repeated EPC just
        // overwrites its RSSI with the latest value.
        val seen = ConcurrentHashMap<String, Int>()
        RfidManager.startListening(app) { epc, rssi -> seen[epc] = rssi }
        val end = System.currentTimeMillis() + 5000
        // Stops once three distinct EPCs are in the map or 5000 ms pass; on timeout the partial
        // map is returned and the assertion shows which tags are missing.
        while (seen.size < epcs.size && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Idling the main looper by 300 ms runs work posted or delayed onto it, which the
            // callback may depend on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        RfidManager.stopListening(app)
        return seen
    }

    @Test
    fun iDataV2ReaderReadsWritesAndTakesPower() {
        val reader = IDataUhfReader()
        // Registers reader under the idata_uhf service name; the test keeps the object to check
        // its power directly.
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("idata_uhf", reader)
        GlobalState.config.rfidDeviceProfileId = "idata_t1_uhf"
        RfidManager.init(app)
        RfidManager.powerOn()

        // RSSI per EPC matches the last column written in setUp.
        assertEquals(mapOf(epcs[0] to -40, epcs[1] to -45, epcs[2] to -50), scan())
        assertTrue(RfidManager.setPower(17))
        // powerGet must return the same 17 that setPower was given.
        assertEquals(17, reader.powerGet())
        assertTrue(RfidManager.writeUserMemory(epcs[1], "LOT42"))
        assertEquals("LOT42", RfidManager.readUserMemory(epcs[1]))
        // The second tag has index 1, so its TID ends in 1.
        assertEquals("E28011602000000000000001", RfidManager.readTid(epcs[1]))
        // writeEpc is given no target EPC; readEpcBank then finds the tag by its new EPC, whose
        // bank ends in 3000 followed by that EPC.
        assertTrue(RfidManager.writeEpc(newEpc = "30165CD3F044A7807B64F2E5"))
        assertTrue(RfidManager.readEpcBank("30165CD3F044A7807B64F2E5")!!.endsWith("300030165CD3F044A7807B64F2E5"))
    }

    @Test
    fun newlandReaderReadsWritesAndTakesPower() {
        // Only the model NLS-MT93 selects this path; no profile id is set.
        ShadowBuild.setModel("NLS-MT93")
        RfidManager.init(app)
        RfidManager.powerOn()

        assertEquals(mapOf(epcs[0] to -40, epcs[1] to -45, epcs[2] to -50), scan())
        assertTrue(RfidManager.setPower(17))
        // Power 17 appears in the library's RF_ANTPOWER parameter as readPower 1700, a factor of
        // 100.
        assertTrue(com.elmeno.uhf.lib.UHFManager.getInstance(app).getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "").contains("\"readPower\":1700"))
        // Without a select filter the nearest tag answers.
        assertTrue(RfidManager.writeUserMemory(epcs[0], "LOT42"))
        assertEquals("LOT42", RfidManager.readUserMemory(epcs[0]))
        assertTrue(RfidManager.writeEpc(newEpc = "30165CD3F044A7807B64F2E5"))
        assertTrue(RfidManager.readEpcBank("30165CD3F044A7807B64F2E5")!!.endsWith("300030165CD3F044A7807B64F2E5"))
    }

    @Test
    fun iDataV1ReaderReadsWritesAndTakesPower() {
        // The hardware property M118 together with profile idata_t2_uhf selects this path.
        ShadowSystemProperties.override("ro.idata.product.hardware", "M118")
        GlobalState.config.rfidDeviceProfileId = "idata_t2_uhf"
        RfidManager.init(app)
        RfidManager.powerOn()

        assertEquals(mapOf(epcs[0] to -40, epcs[1] to -45, epcs[2] to -50), scan())
        assertTrue(RfidManager.setPower(17))
        assertTrue(RfidManager.writeUserMemory(epcs[2], "LOT42"))
        assertEquals("LOT42", RfidManager.readUserMemory(epcs[2]))
        // The third tag has index 2, so its TID ends in 2.
        assertEquals("E28011602000000000000002", RfidManager.readTid(epcs[2]))
        assertTrue(RfidManager.writeEpc(newEpc = "30165CD3F044A7807B64F2E5"))
        assertTrue(RfidManager.readEpcBank("30165CD3F044A7807B64F2E5")!!.endsWith("300030165CD3F044A7807B64F2E5"))
    }

    @Test
    fun bluetoothReaderStreamsEpcs() {
        val address = "00:11:22:33:44:55"
        // The permission is granted and the adapter enabled so RfidManager can open the socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // The UUID is the standard Serial Port Profile one; the shadow of this socket supplies the
        // output sink and input feeder that SppReader is attached to.
        val socket = adapter.getRemoteDevice(address)
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val shadowSocket = Shadow.extract<ShadowBluetoothSocket>(socket)
        SppReader.attach(shadowSocket.outputStreamSink, shadowSocket.inputStreamFeeder)
        // No init or powerOn here: scan alone must reach the reader from these connection
        // settings.
        GlobalState.config.rfidConnectionType = "BLUETOOTH"
        GlobalState.config.rfidBluetoothAddress = address

        // Only the set of EPCs is compared; RSSI is not checked on this path.
        assertEquals(epcs.toSet(), scan().keys)
    }
}
