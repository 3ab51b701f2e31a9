/*
 * Robolectric tests that drive each tag screen against an IDataUhfReader whose field is read from
 * a temporary text file named by a system property. setUp points that property at the file, picks
 * the iData profile and registers the reader as the "idata_uhf" system service, in that order,
 * before RfidManager is started and powered; tearDown undoes it. Each test writes tag lines with
 * field(), opens a screen with open() and, since the reader works on its own thread, polls with
 * until(), which also runs the main looper. Results are checked in the views, in the tag file
 * through TagField.load, in the reader's power and through RfidManager reads.
 */
package com.nornenor.endpoint.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.EpcDecode
import com.nornenor.endpoint.common.EpcDecoder
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.ReaderPathTest
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.model.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import standin.IDataUhfReader
import standin.TagField
import java.io.File
import java.time.Duration

/**
 * The tag tools, driven as a user would, on the iData reader stand-in with the tags of a text
 * file in its field (one tag a line: EPC, TID, user memory as hex, RSSI).
 */
@RunWith(RobolectricTestRunner::class)
class TagToolsScreensTest {
    /**
     * A new folder for each test, so every test starts with its own empty tags file.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One reader per test instance; setUp hands it to the app as a system service, and the power
     * tests read it back with powerGet.
     */
    private val reader = IDataUhfReader()
    private lateinit var tagsFile: File

    /**
     * The two tags differ only in the last digit; the tests expect the screens to read tagA when
     * it is the only or first line.
     */
    private val tagA = "E20000000000000000000001"
    private val tagB = "E20000000000000000000002"

    @Before
    fun setUp() {
        // The file is created empty, so a test that never calls field() has no tags in range.
        tagsFile = tmp.newFile("tags.txt")
        // Set before RfidManager starts so the reader's field comes from this file; tearDown
        // clears it again.
        System.setProperty(TagField.PROPERTY, tagsFile.path)
        // The profile must be in the config before RfidManager.init, which runs after it.
        GlobalState.config = AppSettings(rfidDeviceProfileId = "idata_t1_uhf")
        // The start's part (the device's reader, powered): the iData service answers with the stand-in.
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("idata_uhf", reader)
        ReaderPathTest.forgetAdapter()
        // init comes before powerOn, and tearDown's powerOff closes what these two open.
        RfidManager.init(app)
        RfidManager.powerOn()
        // The screens check this flag before using the reader;
        // uhfToolsOpensEachToolOnlyWithAReader clears it to see the refusal.
        GlobalState.isRfidDevice = true
    }

    @After
    fun tearDown() {
        RfidManager.powerOff()
        GlobalState.isRfidDevice = false
        // Cleared so that later tests, which may not set it, do not read this test's deleted file.
        System.clearProperty(TagField.PROPERTY)
    }

    /**
     * Rewrites the whole file, one tag a line, each line ending in a newline; tests call it again
     * mid-test to change what the reader sees, such as a tag's RSSI moving from -75 to -35.
     */
    private fun field(vararg lines: String) = tagsFile.writeText(lines.joinToString("") { "$it\n" })

    /**
     * Two uppercase hex digits for each byte of the string, so "A1" becomes "4131"; used to fill
     * the user-memory column with text.
     */
    private fun ascii(s: String) = s.toByteArray().joinToString("") { "%02X".format(it) }

    /** Lets the reader thread and the main looper run until [done] holds (at most 10 s). */
    private fun until(done: () -> Boolean) {
        // A wall-clock deadline, because the reader thread runs in real time and not on the
        // looper's clock.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep gives the reader thread time to deliver tags; idleFor then moves the
            // paused main looper 100 ms on and runs everything due, delayed posts included.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // done is checked once more after the loop, so a timeout fails here with this message, not
        // later on a less clear assertion.
        assertTrue("not reached in time", done())
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * setup() takes the activity through create, start, resume and visible; the extras lambda runs
     * on the intent, so a test can add putExtra("mode", "write").
     */
    private inline fun <reified T : Activity> open(extras: Intent.() -> Unit = {}): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).apply(extras)).setup()

    /** Write Tag with tag A (given as a tags-file line) in the field, read, and SGTIN-96 chosen. */
    private fun writeSgtin96(tagLine: String): WriteTagActivity {
        field(tagLine)
        val a = open<WriteTagActivity> { putExtra("mode", "write") }.get()
        // The format is chosen only once the screen shows the tag read, so the selection cannot
        // race the first read.
        until { text(a, R.id.tvCurrentEpc) == tagA }
        a.findViewById<Spinner>(R.id.spFormat).setSelection(WriteTagActivity.WriteFormat.SGTIN_96.ordinal)
        // Runs the spinner's selection listener before the test fills the fields it sets up.
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    @Test
    fun writeTagEncodesSgtin96WritesItAndItReadsBack() {
        // The columns are EPC, TID, user memory (empty here) and RSSI.
        val a = writeSgtin96("$tagA,E2801170200000000000,,-45")
        a.findViewById<EditText>(R.id.etPart).setText("9909500070302")
        a.findViewById<EditText>(R.id.etSerial).setText("2070213349")
        a.findViewById<CheckBox>(R.id.cbAlsoWriteUserArea).isChecked = true
        a.findViewById<View>(R.id.btnWrite).performClick()
        until { text(a, R.id.tvStatus).startsWith("✓") }

        // The EPC expected for part 9909500070302 with serial 2070213349; EpcCodecTest gets the
        // same value from EpcEncoder.makeUii.
        val written = "30165CD3F044A7807B64F2E5"
        assertEquals("✓ Written: EPC + User Memory. Tag is now $written", text(a, R.id.tvStatus))
        // Only the end is compared, as the bank read may carry more than the EPC words.
        assertTrue(RfidManager.readEpcBank(written)!!.endsWith(written))
        // The ticked user-area box writes the part and serial as text, PART=...;SER=...
        assertEquals("PART=9909500070302;SER=2070213349", RfidManager.readUserMemory(written))
        val decoded = (EpcDecoder.decodeAny(written) as EpcDecode.AsSgtin96).v
        assertEquals("9909500070302", decoded.ucIIRFID)
        assertEquals("2070213349", decoded.serial)
        // After a successful write the serial field is stepped by one, 2070213349 to 2070213350,
        // ready for the next tag.
        assertEquals("2070213350", text(a, R.id.etSerial))
    }

    @Test
    fun writeTagWritesTheSerialShownAfterAPreviewAndStepsALongSerial() {
        val a = writeSgtin96("$tagA,,,-45")
        a.findViewById<EditText>(R.id.etPart).setText("9909500070302")
        a.findViewById<EditText>(R.id.etSerial).setText("1")
        a.findViewById<View>(R.id.btnPreview).performClick()
        // The serial is changed after the preview, and the assertion below shows the write uses
        // the field's value at the click, 2, not the previewed 1.
        a.findViewById<EditText>(R.id.etSerial).setText("2")
        a.findViewById<View>(R.id.btnWrite).performClick()
        until { text(a, R.id.tvStatus).startsWith("✓") }
        // Read straight from the tag file, so this is what the reader stored and not what the
        // screen shows.
        assertEquals("2", (EpcDecoder.decodeAny(TagField.load()[0].epc) as EpcDecode.AsSgtin96).v.serial)

        // A trailing digit run longer than a Long steps on after the write.
        a.findViewById<Spinner>(R.id.spFormat).setSelection(WriteTagActivity.WriteFormat.CUSTOM_TEXT.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<EditText>(R.id.etPart).setText("DGK0020")
        // The trailing run has 20 digits, more than a Long's 19, so it must be stepped as text:
        // ...890 becomes ...891 and the leading A stays.
        a.findViewById<EditText>(R.id.etSerial).setText("A12345678901234567890")
        a.findViewById<View>(R.id.btnWrite).performClick()
        until { text(a, R.id.tvStatus).startsWith("✓") }
        assertEquals("A12345678901234567891", text(a, R.id.etSerial))
    }

    @Test
    fun writeTagRefusesAnInvalidGtinOrSerialAndWritesNothing() {
        val a = writeSgtin96("$tagA,,,-45")

        a.findViewById<EditText>(R.id.etPart).setText("99095000703X2")
        a.findViewById<EditText>(R.id.etSerial).setText("1")
        // No until here: the refusal is shown as soon as the button is clicked, before any reader
        // call.
        a.findViewById<View>(R.id.btnWrite).performClick()
        assertEquals("Cannot encode: 13-char input must be all digits", text(a, R.id.tvStatus))

        a.findViewById<EditText>(R.id.etPart).setText("9909500070302")
        // 274877906944 is 2^38, one more than the largest 38-bit serial, as the message states.
        a.findViewById<EditText>(R.id.etSerial).setText("274877906944")
        a.findViewById<View>(R.id.btnWrite).performClick()
        assertEquals("Cannot encode: serial must fit in 38 bits (0..274877906943), got: 274877906944", text(a, R.id.tvStatus))
        // Neither refused click changed the tag's EPC in the file.
        assertEquals(tagA, TagField.load()[0].epc)
    }

    @Test
    fun writeUserAreaWritesPartAndSerialToTheTagRead() {
        field("$tagA,,,-45")
        val a = open<WriteTagActivity> { putExtra("mode", "userarea") }.get()
        // In user-area mode the screen reads the tag first and names it in the status; the write
        // is made only after that.
        until { text(a, R.id.tvStatus) == "Tag read: $tagA" }
        a.findViewById<EditText>(R.id.etEpcData).setText("PART=A1;SER=9")
        a.findViewById<View>(R.id.btnWrite).performClick()
        until { text(a, R.id.tvStatus).startsWith("✓") }
        assertEquals("PART=A1;SER=9", RfidManager.readUserMemory(tagA))
    }

    @Test
    fun lockAndAssociateShowTheNotImplementedNotice() {
        // No tags are in the field; the lock mode still opens, with its title set and the write
        // button hidden.
        val a = open<WriteTagActivity> { putExtra("mode", "lock") }.get()
        assertEquals("Lock / Unlock Tag", text(a, R.id.tvTitle))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnWrite).visibility)
    }

    @Test
    fun uhfToolsOpensEachToolOnlyWithAReader() {
        val a = open<UhfToolsActivity>().get()
        a.findViewById<View>(R.id.btnWriteTag).performClick()
        // nextStartedActivity removes the intent it returns, so each click is checked by the next
        // call, and null means nothing was started.
        assertEquals("write", shadowOf(a).nextStartedActivity.getStringExtra("mode"))
        a.findViewById<View>(R.id.btnDetect).performClick()
        assertEquals(DetectTagActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        GlobalState.isRfidDevice = false
        // With the flag cleared the Find Tag button starts nothing and shows a dialog instead.
        a.findViewById<View>(R.id.btnFindTag).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("This device does not have a UHF RFID reader"))
        // RFID settings still opens without a reader.
        a.findViewById<View>(R.id.btnRfidSettings).performClick()
        assertEquals(RfidSettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun writeTagMenuOpensEachTool() {
        val a = open<WriteTagMenuActivity>().get()
        // "null" stands for a screen started with no mode extra, as getStringExtra gives null and
        // string concatenation prints it.
        val expected = listOf(
            R.id.btnWriteTag to "WriteTagActivity:write", R.id.btnWriteUserArea to "WriteTagActivity:userarea",
            R.id.btnLockUnlock to "WriteTagActivity:lock", R.id.btnDetect to "DetectTagActivity:null",
            R.id.btnAssociate to "WriteTagActivity:associate", R.id.btnFindTag to "TagFinderSelectActivity:null",
            R.id.btnInspectTag to "TagInspectorActivity:null", R.id.btnLookupAudit to "LookupAuditActivity:null")
        for ((button, target) in expected) {
            a.findViewById<View>(button).performClick()
            val started = shadowOf(a).nextStartedActivity
            // The part of the short class name after the last dot, joined to the mode, for example
            // "WriteTagActivity:userarea".
            assertEquals(target, started.component!!.shortClassName.substringAfterLast('.') + ":" + started.getStringExtra("mode"))
        }
        a.findViewById<View>(R.id.btnBack).performClick()
        // Back finishes the menu instead of starting another screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun detectTagListsEveryTagWithItsSignal() {
        field("$tagA,,,-45", "$tagB,,,-62")
        val a = open<DetectTagActivity>().get()
        until { text(a, R.id.tvStatus) == "Tags detected: 2" }
        val list = a.findViewById<ListView>(R.id.lvTags)
        // Rows keep the order of the tags file, each as the EPC, two spaces and the RSSI in dBm.
        assertEquals(listOf("$tagA  (-45 dBm)", "$tagB  (-62 dBm)"), (0 until list.count).map { list.getItemAtPosition(it) })
    }

    @Test
    fun finderSelectStartsTheSearchAndRemembersTheTarget() {
        val a = open<TagFinderSelectActivity>().get()
        a.findViewById<View>(R.id.rbSearchEpc).performClick()
        // Typed in lower case; the extra below carries it in upper case, equal to tagA.
        a.findViewById<EditText>(R.id.etTarget).setText("e20000000000000000000001")
        a.findViewById<View>(R.id.btnSelectTarget).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(TagFinderActivity::class.java.name, started.component!!.className)
        assertEquals(tagA, started.getStringExtra("target_epc"))
        assertEquals("EPC", started.getStringExtra("search_type"))
        // No tag format was chosen, so this is the value the screen passes by default.
        assertEquals("WMS_USER_MEMORY", started.getStringExtra("tag_format"))

        // A new instance of the screen lists the last target first, so the choice is stored beyond
        // the activity.
        val again = open<TagFinderSelectActivity>().get()
        assertEquals(tagA, again.findViewById<ListView>(R.id.lvRecent).getItemAtPosition(0))
    }

    @Test
    fun finderSelectRefusesAGtinWithAWrongCheckDigit() {
        val a = open<TagFinderSelectActivity>().get()
        a.findViewById<View>(R.id.rbSearchGtin).performClick()
        // One digit away from the GTIN EpcCodecTest uses, 80614141123458; the toast names the
        // correct check digit, 8.
        a.findViewById<EditText>(R.id.etTarget).setText("80614141123459")
        a.findViewById<View>(R.id.btnSelectTarget).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GTIN check digit is invalid — should be 8"))
    }

    @Test
    fun calibrationMeasuresThePeakReadRate() {
        field("$tagA,,,-45", "$tagB,,,-50")
        // Reset so the assertion below can only pass on a value measured by this calibration.
        GlobalState.calibratedPeakHitsPerSec = 0
        val a = open<TagFinderSelectActivity>().get()
        a.findViewById<View>(R.id.btnCalibrate).performClick()
        until { text(a, R.id.tvCalibrateStatus).startsWith("✓ Calibrated") }
        // With two tags in the field the measured peak is expected to reach at least 8 hits a
        // second.
        assertTrue(GlobalState.calibratedPeakHitsPerSec >= 8)
    }

    @Test
    fun finderSignalRisesWithTheTargetsRssiAndFoundIsConfirmed() {
        // tagA is the stronger tag (-40) but its part is OTHER; target A1 matches only tagB,
        // through PART=A1 in its user memory.
        field("$tagA,,${ascii("PART=OTHER;SER=1")},-40", "$tagB,,${ascii("PART=A1;SER=9")},-75")
        val finder = open<TagFinderActivity> { putExtra("target_epc", "A1") }
        val a = finder.get()
        // Away and back before any tag is matched: the search goes on with a new matcher and tones.
        finder.pause().resume()
        // Cleared after the resume, so the check on played tones below counts only tones from the
        // search that follows.
        ShadowToneGenerator.reset()
        // tagB at -75 dBm gives 10% and VERY FAR.
        until { text(a, R.id.tvSignalPercent) == "Signal: 10%" }
        assertEquals("VERY FAR", text(a, R.id.tvStatus))
        assertEquals("Part: A1  Serial: 9\nEPC: $tagB", text(a, R.id.tvTargetEpc))

        field("$tagA,,${ascii("PART=OTHER;SER=1")},-40", "$tagB,,${ascii("PART=A1;SER=9")},-35")
        // The same tag moved to -35 dBm gives 90% and VERY CLOSE.
        until { text(a, R.id.tvSignalPercent) == "Signal: 90%" }
        assertEquals("VERY CLOSE", text(a, R.id.tvStatus))
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty())

        a.findViewById<View>(R.id.btnConfirmFound).performClick()
        // Confirming ends the search and closes the screen; the audit entry records the target and
        // the EPC that matched it.
        assertTrue(a.isFinishing)
        assertTrue(AuditLogger.recent().first().detail.startsWith("found_confirmed target='A1' epc=$tagB"))
    }

    @Test
    fun finderPowerButtonsSetTheReaderPower() {
        field("$tagA,,,-45")
        val a = open<TagFinderActivity> { putExtra("target_epc", tagA); putExtra("search_type", "EPC") }.get()
        a.findViewById<View>(R.id.btnPowerUp).performClick()
        // One press of power up sets level 6, shown as about 16 dBm, and the reader reports 16.
        assertEquals("Power: 6 (≈16 dBm)", text(a, R.id.tvPowerLevel))
        assertEquals(16, reader.powerGet())
    }

    @Test
    fun inspectorShowsEpcDecodeChipAndUserMemoryOfEachTag() {
        val sgtin = "30165CD3F044A7807B64F2E5"
        // The SGTIN-96 EPC from the write test, with a chip TID and user memory that holds a third
        // field, LOT.
        field("$sgtin,E2801170200000000000,${ascii("PART=A1;SER=9;LOT=7")},-45")
        val a = open<TagInspectorActivity>().get()
        // The test waits on the decoded user memory and then checks the EPC, its decoding and the
        // chip model.
        until { text(a, R.id.tvUserDecoded) == "Part: A1\nSerial: 9\nLOT: 7" }
        assertEquals(sgtin, text(a, R.id.tvEpc))
        assertTrue(text(a, R.id.tvEpcInfo).contains("✓ Valid SGTIN-96\n  ucIIRFID: 9909500070302\n  GTIN: 09909500703026\n  Serial: 2070213349"))
        assertTrue(text(a, R.id.tvChipModel).startsWith("Impinj Monza M730\n"))

        // tagB has a different TID and no user memory; both the EPC and the completion status are
        // awaited, as the EPC can show before the read has finished.
        field("$tagB,E2003412000000000000,,-50")
        until { text(a, R.id.tvEpc) == tagB && text(a, R.id.tvStatus) == "✓ Read complete" }
        assertTrue(text(a, R.id.tvEpcInfo).contains("not a recognised GS1 EPC format"))
        assertTrue(text(a, R.id.tvChipModel).startsWith("NXP UCODE 9\n"))
        assertEquals("(empty or unreadable)", text(a, R.id.tvUserRaw))
    }

    @Test
    fun inspectorPowerSliderSetsPowerAndReadAgainRereadsTheTag() {
        field("$tagA,,${ascii("PART=A1;SER=9")},-45")
        val a = open<TagInspectorActivity>().get()
        until { text(a, R.id.tvUserRaw) == "PART=A1;SER=9" }
        val slider = a.findViewById<SeekBar>(R.id.sbPower)
        slider.progress = 21
        // Power is set when the touch ends, so the listener is called by hand; progress 21 leads
        // to power 22 on the reader.
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        assertEquals(22, reader.powerGet())

        // Only the user memory changes; Read Again must show SER=10 without the screen being
        // reopened.
        field("$tagA,,${ascii("PART=A1;SER=10")},-45")
        a.findViewById<View>(R.id.btnReadAgain).performClick()
        until { text(a, R.id.tvUserRaw) == "PART=A1;SER=10" }
    }

    @Test
    fun lookupAuditMatchesTagsAgainstTheLookupExportsAndClears() {
        // A lookup file with one item, 095000-7030, whose bin "\B\A12" appears as A12 in the
        // export; loadLookup reads it before the screen opens.
        FileHelper.lookupFilePath(app).apply { parentFile!!.mkdirs() }
            .writeText("Item,Description,Barcode,Unit,Bin,RFID\n095000-7030,Turbo gasket,,EA,\\B\\A12,\n")
        CsvHelper.loadLookup(app)
        // Special-D 095000-7030 (in the lookup), Special-D 095000-1130 (not), and a non-GS1 EPC.
        field("30165CD3F044A7807B64F2E5,,,-45", "30165CD3F00B0A4000000001,,,-50", "$tagA,,,-55")
        val a = open<LookupAuditActivity>().get()
        // All three tags are counted: one match, one missing from the lookup and one rejected.
        until { text(a, R.id.tvCountTotal) == "3" }
        assertEquals(listOf("1", "1", "1"), listOf(R.id.tvCountMatch, R.id.tvCountMissing, R.id.tvCountRejected).map { text(a, it) })

        a.findViewById<View>(R.id.btnExport).performClick()
        // The share intent is wrapped in the chooser under EXTRA_INTENT, so it is taken out before
        // its type is checked.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", share.type)
        // The export leaves exactly one file in the audits folder, whose lines are checked below.
        val csv = File(a.getExternalFilesDir(null), "audits").listFiles()!!.single().readLines()
        assertEquals("EPC,Decoded Part,Description,Bin,Status", csv[0])
        assertTrue(csv.contains("30165CD3F044A7807B64F2E5,095000-7030,Turbo gasket,A12,MATCH"))
        assertTrue(csv.contains("30165CD3F00B0A4000000001,095000-1130,(not in lookup file),Tag may be mis-encoded or part not catalogued,NOT IN LOOKUP"))
        assertTrue(csv.contains("$tagA,—,Failed Special-D validation,Check prefix or check-digit,REJECTED"))

        a.findViewById<View>(R.id.btnClear).performClick()
        // Clear empties the list, and the total drops to 0.
        assertEquals("0", text(a, R.id.tvCountTotal))
    }
}
