/*
 * Opens GoogleInAppVipActivity directly and checks the plan list, buying, restoring, the links,
 * help, close and the offline state. setUp starts BackendServer and registers Events for every
 * test, and tearDown unregisters it. items waits until all four plan rows are bound. Results are
 * read from the pref_is_vip and gems prefs, the server balance, toasts, dialogs and started
 * intents.
 */
package com.prirara.ai.android

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.afollestad.materialdialogs.MaterialDialog
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.MY_UUID
import com.prirara.ai.android.dialog.HelpTipDialog
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.inapp.CoinsMarketActivity
import com.prirara.ai.android.func.inapp.GoogleInAppVipActivity
import com.prirara.ai.android.func.privacy.PrivacyActivity
import com.prirara.ai.android.views.DefaultView
import com.prirara.ai.hug.video.R
import com.revenuecat.purchases.Purchases
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** The VIP screen through the real GoogleInAppVipActivity with the billing and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VipScreenTest {
    /**
     * Records every MyEvent type. The tests wait on "sub_no" and "sub_yes".
     */
    class Events { val types = mutableListOf<String>(); @Subscribe fun on(e: MyEvent) { types += e.type } }
    private val events = Events()
    private lateinit var act: GoogleInAppVipActivity

    @Before fun setUp() { BackendServer.start(); EventBus.getDefault().register(events) }
    /**
     * Unregisters from the process-wide bus so one test's instance does not collect later tests'
     * events.
     */
    @After fun tearDown() = EventBus.getDefault().unregister(events)

    private fun open() { act = Robolectric.buildActivity(GoogleInAppVipActivity::class.java).setup().get() }
    private fun <V : View> v(id: Int) = act.findViewById<V>(id)
    private fun s(id: Int) = act.getString(id)
    private fun items(): List<View> {
        val rv = v<RecyclerView>(R.id.vip_list)
        // findViewHolderForAdapterPosition returns null until a row is laid out. Waiting for
        // position 3 ensures all four rows are bound.
        waitUntil { rv.childCount == 4 && rv.findViewHolderForAdapterPosition(3) != null }
        return (0..3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    /**
     * Reads the VIP flag, false when it is unset.
     */
    private fun vip() = App.prefs.pull("pref_is_vip", false)

    // List sorted by price, choosing sub02, Buy unpaid then paid.
    @Test
    fun listChooseAndBuy() {
        open()
        val list = items()
        assertEquals(listOf("VIP Weekly", "VIP Monthly", "VIP Quarterly", "VIP Yearly"),
            list.map { it.findViewById<TextView>(R.id.tv_pro_title).text.toString() })
        val buy = v<Button>(R.id.btn_buy)
        // Buy stays off and the extra-gems row stays hidden until a plan is chosen.
        assertFalse(buy.isEnabled)
        assertEquals(View.GONE, v<View>(R.id.ll_extra_coins).visibility)
        list[1].tap()
        assertTrue(buy.isEnabled && list[1].isSelected)
        assertEquals(s(R.string.str_buy), buy.text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.ll_extra_coins).visibility)
        // The monthly plan at index 1 offers 1000 gems, the amount credited after the paid
        // purchase below.
        assertEquals(s(R.string.str_get) + "1000" + s(R.string.str_gems), v<TextView>(R.id.tv_extra_coins).text.toString())

        // The flag is set first so that a failed purchase visibly clears it.
        App.prefs.push("pref_is_vip", true)
        buy.tap()
        waitUntil { "sub_no" in events.types }
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast())
        assertFalse(vip())
        // A failed purchase opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())

        // The balance is zeroed, so the 1000 gems afterwards can only come from the purchase.
        BackendServer.setBalance(MY_UUID, 0, 0)
        // This makes the next purchase report as paid.
        Purchases.sharedInstance.storePaid = true
        buy.tap()
        // The success dialog is the signal that the purchase has finished.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(vip() && "sub_yes" in events.types)
        assertEquals(1000, BackendServer.balance(MY_UUID)[1])
        assertEquals(1000, App.prefs.pull<Int>("gems", 0))
        assertEquals(s(R.string.str_subscription_success), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() is MaterialDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    // Restore unpaid, Terms/Privacy pages, More credits, Help dialog, close.
    @Test
    fun restoreLinksHelpClose() {
        open()
        items()
        // A restore with no paid purchase clears the flag as well.
        App.prefs.push("pref_is_vip", true)
        v<View>(R.id.tv_restore).tap()
        waitUntil { "sub_no" in events.types }
        assertFalse(vip())
        assertNull(ShadowDialog.getLatestDialog())

        // Each entry is a List<Any> destructured into four values, hence the Int casts on id,
        // title and body.
        for ((id, from, title, body) in listOf(
            listOf(R.id.tv_term_of_use, "term_of_use", R.string.str_term_of_use, R.string.str_terms_content),
            listOf(R.id.tv_privacy_policy, "privacy", R.string.str_privacy_policy, R.string.str_privacy_content))) {
            v<View>(id as Int).tap()
            val intent = shadowOf(act).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, intent.component!!.className)
            // source_from selects which title and body PrivacyActivity shows.
            assertEquals(from, intent.getStringExtra("source_from"))
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            assertEquals(s(title as Int), page.findViewById<TextView>(R.id.tv_privacy_title).text.toString())
            assertEquals(s(body as Int), page.findViewById<TextView>(R.id.tv_privacy_content).text.toString())
        }
        v<View>(R.id.tv_more_credits).tap()
        assertEquals(CoinsMarketActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        v<View>(R.id.tv_help).tap()
        assertTrue(ShadowDialog.getLatestDialog() is HelpTipDialog && ShadowDialog.getLatestDialog().isShowing)
        v<View>(R.id.pro_iv_close).tap()
        // The close icon finishes the activity.
        assertTrue(act.isFinishing)
    }

    // Offline: the offerings fail and the list shows DefaultView's no-network state.
    @Test
    fun offlineShowsNoNetwork() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network before open, so loading the offerings fails.
        shadowOf(cm).setActiveNetworkInfo(null)
        open()
        val rv = v<RecyclerView>(R.id.vip_list)
        waitUntil { rv.isShown && rv.childCount > 0 }
        // Reaches into the first row by position: its first child is the DefaultView, and child 1
        // of that holds the message.
        val empty = ((rv.getChildAt(0) as ViewGroup).getChildAt(0) as DefaultView)
        assertTrue(empty.isShown)
        assertEquals(s(R.string.str_no_network), (empty.getChildAt(1) as TextView).text.toString())
    }
}
