/*
 * Drives the hug tab of the launched app under Robolectric. Each test first calls start, which
 * seeds the BackendServer balance and the prefs, launches the app and finds the single
 * VidHugFragment. The test then taps the fragment's views and answers the picker and crop
 * activities itself. setUp routes RxJava computation work to the TestScheduler ts, so polling
 * delays pass only when a test advances ts, while waitUntil pumps the main looper until background
 * results arrive. The helpers read the gem balance, the my_video.db rows and the next started
 * activity, so each test can check the screen against the server and the database.
 */
package com.prirara.ai.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.MY_UUID
import com.prirara.ai.android.dialog.MyCostCoinDialog
import com.prirara.ai.android.dialog.VideoPlayerNoPromptDialog
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.inapp.CoinsMarketActivity
import com.prirara.ai.android.func.inapp.GoogleInAppVipActivity
import com.prirara.ai.android.func.video.VidHugFragment
import com.prirara.ai.android.func.video.VideoResultActivity
import com.prirara.ai.android.utils.DataUtils
import com.prirara.ai.hug.video.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

/** The hug video tab (VidHugFragment), driven from the launched MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HugVideoTest {
    /**
     * Records the type of every MyEvent posted while it is registered. The notice test registers
     * it only around its own body.
     */
    class EventLog {
        val types = mutableListOf<String>()
        @Subscribe fun on(e: MyEvent) { types += e.type }
    }

    /**
     * A virtual clock that setUp installs as the computation scheduler. It moves only on
     * advanceTimeBy, so the 40-second wait in generateWithGems costs no real time.
     */
    private val ts = TestScheduler()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start. Touching a or hug before start throws UninitializedPropertyAccessException.
     */
    private lateinit var a: FragmentActivity
    private lateinit var hug: VidHugFragment

    @Before
    fun setUp() {
        // Installed before any launch, so every computation scheduler the fragment asks for
        // resolves to ts.
        RxJavaPlugins.setComputationSchedulerHandler { ts }
        // With READ_MEDIA_IMAGES granted, a slot tap opens the document picker. RulesTest covers
        // the branch where the permission is missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Seeds the server as 0 coins and the given gems, and mirrors the gems into the prefs. This
     * happens before launchApp, so the screen is created with these values already in place.
     */
    private fun start(gems: Int = 0) {
        BackendServer.start()
        BackendServer.setBalance(MY_UUID, 0, gems)
        App.prefs.push("gems", gems)
        a = launchApp().get() as FragmentActivity
        // single() fails the test if the tab is missing or present twice.
        hug = a.supportFragmentManager.fragments.filterIsInstance<VidHugFragment>().single()
    }

    /**
     * Looks inside the fragment's own view, so ids that other tabs share resolve to this tab's
     * widget.
     */
    private fun <T : View> v(id: Int): T = hug.requireView().findViewById(id)
    private fun str(id: Int) = app.getString(id)
    /**
     * balance returns [coins, gems], in the same order setBalance takes them, so index 1 is the
     * gem count.
     */
    private fun gems() = BackendServer.balance(MY_UUID)[1]

    /**
     * Writes a blank w×h ARGB bitmap as a PNG. The size is in the file name, so png(64, 64) and
     * png(400, 400) write different files and do not overwrite each other.
     */
    private fun png(w: Int, h: Int) = File(app.cacheDir, "p${w}x$h.png").apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Taps the slot and takes the started-for-result intent, which must be ACTION_OPEN_DOCUMENT.
     * It answers with RESULT_OK and the file's URI, then idles so the fragment handles the result
     * before the caller asserts.
     */
    private fun answerPicker(slot: Int, file: File) {
        v<View>(slot).tap()
        val picker = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * After the pick, the fragment starts a UCrop intent. The real UCropActivity is built from
     * that intent and its result is handed back to the fragment.
     */
    private fun pickCropped(slot: Int) {
        answerPicker(slot, png(400, 400))
        val crop = shadowOf(a).nextStartedActivityForResult.intent
        val s = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        // With inJustDecodeBounds, only the header is read: outWidth and outHeight are filled
        // without decoding any pixels.
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(UCrop.getOutput(s.resultIntent)!!.path, o)
        // Checks a 3:4 shape without division. For example, a 300×400 output gives 300×4 = 1200
        // and 400×3 = 1200.
        assertEquals(o.outWidth * 4, o.outHeight * 3)
        shadowOf(a).receiveResult(crop, s.resultCode, s.resultIntent)
        idle()
    }

    /**
     * Taps Generate, requires MyCostCoinDialog as the confirmation and confirms it. What follows
     * depends on the balance: with none, pagesAndDialogs gets a MaterialDialog instead.
     */
    private fun generate() {
        v<View>(R.id.ll_bottom).tap()
        val cost = ShadowDialog.getLatestDialog()
        assertTrue(cost is MyCostCoinDialog)
        cost.findViewById<View>(R.id.btn_confirm).tap()
    }

    /**
     * Returns the type column of each row where col equals value, in cursor order, and an empty
     * list when nothing matches. Only value is bound; table and col are spliced into the SQL.
     */
    private fun rows(table: String, col: String, value: String) =
        SQLiteDatabase.openDatabase(app.getDatabasePath("my_video.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT type FROM $table WHERE $col = ?", arrayOf(value)).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }

    /**
     * Peeks at a started activity's class name without consuming it, and returns null when none
     * was started.
     */
    private fun top() = shadowOf(a).peekNextStartedActivity()?.component?.className
    private fun visible(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Whether Generate is enabled is how these tests tell that the inputs are complete.
     */
    private fun generateOn() = v<View>(R.id.ll_bottom).isEnabled

    /** Prompt box: default text and counter, the 1000-character cap, copy of an empty prompt, the tip icon. */
    @Test
    fun promptBox() {
        start()
        val et = v<TextView>(R.id.et_prompt)
        val num = v<TextView>(R.id.tv_edit_num)
        // The default prompt is 31 characters, hence "31/1000".
        assertEquals("Make two people hug each other.", et.text.toString())
        assertEquals("31/1000", num.text.toString())
        // Setting 1200 characters leaves 1000, so the field itself enforces the cap.
        et.text = "x".repeat(1200)
        assertEquals(1000, et.text.length)
        assertEquals("1000/1000", num.text.toString())
        v<View>(R.id.iv_clear).tap()
        // iv_clear has just emptied the prompt, so copying it gives the not-empty toast.
        v<View>(R.id.iv_copy).tap()
        assertEquals(str(R.string.str_prompt_not_empty), ShadowToast.getTextOfLatestToast())
        v<View>(R.id.inspiration_tip).tap()
        // getRandomTip is random, so 300 draws are collected and the inserted tip must be among
        // them. A tip that none of the 300 draws returned would fail the test even though it is
        // valid.
        val tips = generateSequence { DataUtils.getRandomTip() }.take(300).toSet()
        assertTrue(et.text.toString() in tips)
        // The counter follows whatever length the inserted tip has.
        assertEquals("${et.text.length}/1000", num.text.toString())
    }

    /** Picture slots: the 10 MB limit, the single slot, the two 3:4 crops, each close icon. */
    @Test
    fun pictureSlots() {
        start()
        // setLength makes a file of 10×1024×1024+1 = 10485761 bytes without writing any image
        // data. That one byte over 10485760 is what the test expects to be refused.
        val big = File(app.cacheDir, "big.png").apply { RandomAccessFile(this, "rw").use { it.setLength(10L * 1024 * 1024 + 1) } }
        answerPicker(R.id.ll_item, big)
        assertEquals(str(R.string.str_upload_video_desc), ShadowToast.getTextOfLatestToast())
        // A refused pick leaves the slot empty: Generate stays off and the close icon stays
        // hidden.
        assertTrue(!generateOn() && !visible(R.id.iv_input_close))
        answerPicker(R.id.ll_item, png(64, 64))
        assertTrue(generateOn() && visible(R.id.iv_input_close))
        v<View>(R.id.iv_input_close).tap()
        assertTrue(!generateOn() && !visible(R.id.iv_input_close))

        // Switching sc_model on replaces the single slot with the two-picture layout. Both crops
        // must be present before Generate enables, as the checks after each pick show.
        v<SwitchCompat>(R.id.sc_model).isChecked = true
        assertTrue(visible(R.id.ll_item_two) && !visible(R.id.ll_item))
        pickCropped(R.id.iv_item_style_left)
        assertTrue(!generateOn() && visible(R.id.iv_input_close_left))
        pickCropped(R.id.iv_item_style_end)
        assertTrue(generateOn() && visible(R.id.iv_input_close_end))
        // Removing either picture turns Generate off again.
        v<View>(R.id.iv_input_close_left).tap()
        assertTrue(!generateOn() && !visible(R.id.iv_input_close_left))
        v<View>(R.id.iv_input_close_end).tap()
        assertTrue(!visible(R.id.iv_input_close_end))
    }

    /** No balance offers the VIP page; a showcase item previews; the coins and gems labels open their pages. */
    @Test
    fun pagesAndDialogs() {
        start()
        // start() seeds 0 gems, so confirming the cost leads to a MaterialDialog instead of a
        // charge.
        answerPicker(R.id.ll_item, png(64, 64))
        generate()
        val need = ShadowDialog.getLatestDialog() as MaterialDialog
        need.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(GoogleInAppVipActivity::class.java.name, top())

        val rv = v<RecyclerView>(R.id.rv_show_vid)
        // The showcase list fills asynchronously, so the test pumps the looper until the first
        // item is laid out.
        waitUntil { rv.childCount > 0 }
        rv.getChildAt(0).tap()
        assertTrue(ShadowDialog.getLatestDialog() is VideoPlayerNoPromptDialog)

        // ll_coins opens the coins market, while ll_gems opens the VIP page.
        v<View>(R.id.ll_coins).tap()
        assertEquals(CoinsMarketActivity::class.java.name, top())
        v<View>(R.id.ll_gems).tap()
        assertEquals(GoogleInAppVipActivity::class.java.name, top())
    }

    /** Gems: NSFW refused before any charge; charge, upload, task, 40 s polls, saved, result screen; FAILURE refunds. */
    @Test
    fun generateWithGems() {
        start(500)
        // Called again only for the origin string it returns, which later checks the upload and
        // result URLs.
        val origin = BackendServer.start()
        answerPicker(R.id.ll_item, png(64, 64))
        val et = v<TextView>(R.id.et_prompt)
        // The NSFW check runs before the cost dialog: the toast appears and no MyCostCoinDialog
        // opens.
        et.text = "a nude hug"
        v<View>(R.id.ll_bottom).tap()
        assertEquals(str(R.string.str_nsfw_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() !is MyCostCoinDialog)

        et.text = "Two friends hug at the gate."
        generate()
        // 500 − 40 = 460, so one hug costs 40 gems, taken before the video is ready.
        waitUntil { gems() == 460 }
        // Each pass advances ts by one second and pumps the looper until the result screen starts.
        // Together with the next check, this proves at least 40 virtual seconds pass before the
        // poll that succeeds.
        waitUntil { ts.advanceTimeBy(1, TimeUnit.SECONDS); top() == VideoResultActivity::class.java.name }
        assertTrue(ts.now(TimeUnit.SECONDS) >= 40)
        // This consumes the result intent. As a result, the later top() check sees only activities
        // started afterwards.
        val url = shadowOf(a).nextStartedActivity.getStringExtra("key_url")!!
        val form = BackendServer.lastForm("/kl_task_id_new")
        // The form sent to /kl_task_id_new carries the URL of the uploaded picture and the prompt
        // as typed.
        assertTrue(form["input_path"]!!.startsWith("$origin/files/"))
        assertEquals("Two friends hug at the gate.", form["prompt"])
        // The video URL is built from the task id, so curTaskId must still name the finished task.
        assertEquals("$origin/videos/${hug.curTaskId}.mp4", url)
        // Exactly one finished row, of type m_vid_hug, is stored for that URL.
        assertEquals(listOf("m_vid_hug"), rows("my_video_finish", "video_url", url))
        assertEquals("460", v<TextView>(R.id.tv_gem).text.toString())

        val firstTask = hug.curTaskId
        generate()
        // Waits until the second run has a task of its own before its tasks are dropped.
        waitUntil { hug.curTaskId != firstTask }
        BackendServer.forgetTasks()
        // Each pass advances 40 virtual seconds. The second charge has to come back, so the
        // balance returns to 460 together with the failure toast.
        waitUntil { ts.advanceTimeBy(40, TimeUnit.SECONDS); gems() == 460 && ShadowToast.getTextOfLatestToast() == str(R.string.str_create_video_fail) }
        // A failed task starts no result screen.
        assertTrue(top() != VideoResultActivity::class.java.name)
    }

    /** The notice button hands the running task over: a my_video_dealing row with its task id and the event. */
    @Test
    fun noticeSavesRunningTask() {
        start(500)
        // Registered before generating, so the event posted on the notice tap is not missed. The
        // finally block unregisters it from the process-wide default bus even if an assertion
        // fails.
        val log = EventLog().also { EventBus.getDefault().register(it) }
        try {
            answerPicker(R.id.ll_item, png(64, 64))
            generate()
            lateinit var notice: View
            waitUntil {
                // The latest dialog may not have btn_notice yet, for example while the cost dialog
                // is still showing. A null result keeps the loop waiting, and the found view is
                // kept for after the loop.
                notice = ShadowDialog.getLatestDialog().findViewById(R.id.btn_notice) ?: return@waitUntil false
                // Waits for both a task id and a visible notice button.
                hug.curTaskId.isNotBlank() && notice.visibility == View.VISIBLE
            }
            notice.tap()
            waitUntil { "add_mine_video_dealing_db" in log.types }
            // The task is stored as one my_video_dealing row with type "3".
            assertEquals(listOf("3"), rows("my_video_dealing", "task_id", hug.curTaskId))
            // Handing the task over refunds nothing: the 40-gem charge stays.
            assertEquals(460, gems())
        } finally {
            EventBus.getDefault().unregister(log)
        }
    }
}
