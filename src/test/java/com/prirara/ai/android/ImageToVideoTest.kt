/*
 * Drives the image-to-video tab. setUp routes RxJava computation to a TestScheduler, launches the
 * app and taps tv_tab_img2vid to reach the single VidImageFragment, so every test starts on that
 * tab. Pictures go through the real picker and UCrop round trip in crop. The scheduler's private
 * queue shows whether a poll is waiting for virtual time. Each test then checks the BackendServer
 * balance, the request form fields and the my_video.db rows against the screen.
 */
package com.prirara.ai.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.net.toFile
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.google.gson.Gson
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.MY_UUID
import com.prirara.ai.android.dialog.MyCostCoinDialog
import com.prirara.ai.android.dialog.PromptTipDialog
import com.prirara.ai.android.func.video.VidImageFragment
import com.prirara.ai.android.func.video.VideoResultActivity
import com.prirara.ai.android.models.ConfigModel
import com.prirara.ai.hug.video.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.*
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
import java.net.URL
import java.util.concurrent.TimeUnit.SECONDS

/** Image to video: VidImageFragment, the second tab of MainActivity, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImageToVideoTest {
    /**
     * The virtual clock for the fragment's computation work. The result polls run on it, 15
     * seconds apart as generate shows.
     */
    private val ts = TestScheduler()
    private lateinit var act: Activity
    private lateinit var frag: VidImageFragment

    private fun <T : View> v(id: Int): T = frag.requireView().findViewById(id)
    private fun gen() = v<View>(R.id.ll_bottom)
    /**
     * Reads TestScheduler's private queue field by reflection. A non-empty queue means an action,
     * such as the next poll, is waiting for advanceTimeBy. The read depends on the field keeping
     * the name "queue".
     */
    private fun pending() = (TestScheduler::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(ts) as Collection<*>)
    /**
     * Collects the text of every TextView under a view, depth first in child order. This finds a
     * dialog's title and message without knowing their ids.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Returns the first matching row as a map from column name to string, or null. runCatching
     * also turns a missing database or table into null, so waitUntil can poll before the row
     * exists.
     */
    private fun row(table: String, key: String, value: String): Map<String, String?>? = runCatching {
        SQLiteDatabase.openDatabase(act.getDatabasePath("my_video.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.query(table, null, "$key = ?", arrayOf(value), null, null, null).use { c ->
                if (c.moveToFirst()) c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } else null
            }
        }
    }.getOrNull()

    /** Picks a w x h PNG, runs the crop it starts and answers the fragment; big makes the crop output 11 MB. */
    private fun crop(w: Int, h: Int, big: Boolean = false): File {
        // Granted on every call, so each tap on ll_item opens the picker instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        v<View>(R.id.ll_item).tap()
        val sa = shadowOf(act)
        val pick = sa.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val src = File(act.cacheDir, "p.png")
        src.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        sa.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(src)))
        // The pick result makes the fragment start UCrop at once. The crop intent is the next one
        // started for a result.
        val cropIntent = sa.nextStartedActivityForResult.intent
        val c = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        val out = UCrop.getOutput(c.resultIntent)!!.toFile()
        // 11L shl 20 = 11×1048576 = 11534336 bytes. The output is lengthened after UCrop wrote it
        // but before the fragment sees the result. Zeros are appended, so the image header stays
        // readable.
        if (big) RandomAccessFile(out, "rw").use { it.setLength(11L shl 20) }
        sa.receiveResult(cropIntent, c.resultCode, c.resultIntent)
        // Lets the fragment handle the crop result before the caller asserts.
        idle()
        return out
    }

    /**
     * Sets coins on the server, with gems at 0, and in the prefs, so the label and the charge
     * start from the same count.
     */
    private fun coins(n: Int) {
        BackendServer.setBalance(MY_UUID, n, 0)
        App.prefs.push("coins", n)
    }

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { ts }
        act = launchApp().get()
        // The tab tap attaches the fragment. The lookup that follows needs it to be present
        // exactly once.
        act.findViewById<View>(R.id.tv_tab_img2vid).tap()
        frag = (act as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VidImageFragment>().single()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Generate follows the prompt; setContent, cap and counter; tips dialog; negative coins ignored. */
    @Test
    fun promptBox() {
        val et = v<EditText>(R.id.et_prompt)
        val num = v<TextView>(R.id.tv_edit_num)
        // With an empty prompt and no picture, Generate starts disabled.
        assertFalse(gen().isEnabled)
        frag.setContent("x")
        assertEquals("x" to "1/1000", et.text.toString() to num.text.toString())
        assertTrue(gen().isEnabled)
        // 1200 characters are cut to 1000.
        et.setText("a".repeat(1200))
        assertEquals(1000 to "1000/1000", et.text.length to num.text.toString())
        v<View>(R.id.iv_clear).tap()
        assertEquals("", et.text.toString())
        assertFalse(gen().isEnabled)
        v<View>(R.id.tv_t).tap()
        assertTrue(ShadowDialog.getLatestDialog() is PromptTipDialog)
        val coin = v<TextView>(R.id.tv_coin)
        val before = coin.text.toString()
        // A negative count is ignored, so the label keeps its previous text.
        frag.updateCoins(-1)
        assertEquals(before, coin.text.toString())
    }

    /** A crop over 10 MB is refused; a 16:9 crop fills the slot and enables Generate; close empties it. */
    @Test
    fun pictureSlot() {
        val close = v<View>(R.id.iv_input_close)
        // big pads the crop to 11 MB, so the crop is refused and the slot stays empty.
        crop(400, 400, big = true)
        assertEquals(act.getString(R.string.str_upload_video_desc), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, close.visibility)
        assertFalse(gen().isEnabled)
        val out = crop(400, 400)
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.path, o)
        // A 400×400 source crops to 400×225, since 400 × 9 / 16 = 225, which shows the crop is
        // fixed at 16:9.
        assertEquals(400 to 225, o.outWidth to o.outHeight)
        assertEquals(View.VISIBLE, close.visibility)
        assertTrue(gen().isEnabled)
        close.tap()
        assertEquals(View.GONE, close.visibility)
        assertFalse(gen().isEnabled)
    }

    /** Prompt only: cost dialog with "don't show again", coins charged, 15 s polls, saved, result opened; then a picture is uploaded without the dialog. */
    @Test
    fun generate() {
        // 500 coins go down to 380, so a run costs 120. The second run takes another 120, leaving
        // 260.
        coins(500)
        v<EditText>(R.id.et_prompt).setText("a red fox")
        gen().tap()
        val d = ShadowDialog.getLatestDialog() as MyCostCoinDialog
        // cb_not_show is ticked before confirming, so the second run below opens no cost dialog.
        d.findViewById<CheckBox>(R.id.cb_not_show).isChecked = true
        d.findViewById<View>(R.id.btn_confirm).tap()
        // Once a poll is queued, the charge and the task request have already happened.
        waitUntil { pending().isNotEmpty() }
        assertEquals(380, BackendServer.balance(MY_UUID)[0])
        assertEquals("380", v<TextView>(R.id.tv_coin).text.toString())
        val form = BackendServer.lastForm("/ri_task_id_new")
        // With no picture, input_img_url is sent empty.
        assertEquals("a red fox" to "", form["prompt"] to form["input_img_url"])
        // After 14 seconds the poll is still queued; the 15th second runs it, so a poll waits 15
        // seconds. Here it succeeds and the queue empties.
        ts.advanceTimeBy(14, SECONDS)
        assertTrue(pending().isNotEmpty())
        ts.advanceTimeBy(1, SECONDS)
        assertTrue(pending().isEmpty())
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val started = shadowOf(act).nextStartedActivity
        assertEquals(VideoResultActivity::class.java.name, started.component?.className)
        val url = started.getStringExtra("key_url")!!
        assertTrue(url.endsWith(".mp4"))
        val saved = row("my_video_finish", "video_url", url)!!
        // The finished row keeps the prompt and the type m_img2vid.
        assertEquals("a red fox" to "m_img2vid", saved["prompt"] to saved["type"])

        val pic = crop(320, 240)
        gen().tap()
        assertFalse(ShadowDialog.getLatestDialog() is MyCostCoinDialog)
        // Waits for a task request that carries a non-empty picture URL, that is, one made after
        // the upload.
        waitUntil { BackendServer.lastForm("/ri_task_id_new")["input_img_url"] != "" }
        assertEquals(260, BackendServer.balance(MY_UUID)[0])
        val img = BackendServer.lastForm("/ri_task_id_new")["input_img_url"]!!
        assertTrue(img.startsWith(BackendServer.start() + "/files/"))
        // The bytes fetched from the uploaded URL equal the cropped file.
        assertArrayEquals(pic.readBytes(), URL(img).readBytes())
    }

    /** Generates, checks the charge, then the stand-in forgets the task so the next poll answers FAILURE. */
    private fun fail(prompt: String, charged: List<Int>) {
        v<EditText>(R.id.et_prompt).setText(prompt)
        gen().tap()
        waitUntil { pending().isNotEmpty() }
        // charged is [coins, gems] as the server holds them after the charge.
        assertEquals(charged, BackendServer.balance(MY_UUID).toList())
        BackendServer.forgetTasks()
        // 15 seconds is exactly one poll interval, so one poll runs.
        ts.advanceTimeBy(15, SECONDS)
    }

    /** A FAILURE refunds what it charged (coins, or gems); the notice button saves the running task. */
    @Test
    fun failureAndNotice() {
        coins(500)
        // With this pref set, no cost dialog opens, so fail can tap Generate and go straight to
        // the charge.
        App.prefs.push("is_video_not_show", true)
        fail("lost task", listOf(380, 0))
        // The refund must reach both the server and the prefs before the toast is checked.
        waitUntil { BackendServer.balance(MY_UUID)[0] == 500 && App.prefs.pull("coins", 0) == 500 }
        assertEquals(act.getString(R.string.str_create_video_fail), ShadowToast.getTextOfLatestToast())
        // With 0 coins and 500 gems, the same run charges 120 gems instead of coins.
        BackendServer.setBalance(MY_UUID, 0, 500)
        App.prefs.push("coins", 0)
        App.prefs.push("gems", 500)
        fail("lost gems", listOf(0, 380))
        waitUntil { App.prefs.pull("gems", 0) == 500 }
        assertEquals(listOf(0, 500), BackendServer.balance(MY_UUID).toList())

        val et = v<EditText>(R.id.et_prompt)
        et.setText("later task")
        gen().tap()
        waitUntil { pending().isNotEmpty() }
        // The task id as sent in the latest result request, which is then used to find the saved
        // row.
        val task = BackendServer.lastForm("/ri_task_result_new")["task_id"]!!
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_notice).tap()
        // The row is written asynchronously. row returns null until it exists.
        waitUntil { row("my_video_text_dealing", "task_id", task) != null }
        assertEquals("later task", row("my_video_text_dealing", "task_id", task)!!["prompt"])
    }

    /** The config notice (is_notice 1002) shows and opens its dialog; another is_notice hides it; ConfigModel parcels its fields. */
    @Test
    fun noticeAndConfig() {
        // The config is read straight from the server, so the screen can be compared with the same
        // values.
        val cfg = Gson().fromJson(URL(BackendServer.start() + "/config").readText(), ConfigModel::class.java)
        val n = v<TextView>(R.id.tv_m_notice)
        // The notice shows once the fragment has loaded its config.
        waitUntil { n.visibility == View.VISIBLE }
        assertEquals(cfg.msg, n.text.toString())
        n.tap()
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(cfg.title in shown && cfg.msg in shown)
        frag.showNotice(ConfigModel())
        assertEquals(View.GONE, n.visibility)

        val p = Parcel.obtain()
        ConfigModel().apply { is_notice = 1002; msg = "m"; title = "t"; discount_style_video_coin_count = 1 }.writeToParcel(p, 0)
        // Rewinds the parcel before reading it back.
        p.setDataPosition(0)
        val back = ConfigModel.CREATOR.createFromParcel(p)
        // Reading stops exactly at the end of the data, so createFromParcel consumes what
        // writeToParcel wrote. Both must keep the same field order.
        assertEquals(p.dataSize(), p.dataPosition())
        assertEquals(listOf(1002, "m", "t", 1), listOf(back.is_notice, back.msg, back.title, back.discount_style_video_coin_count))
        p.recycle()
    }
}
