package com.prirara.ai.android

import android.Manifest
import android.content.Intent
import android.view.View
import backend.BackendServer
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.MY_UUID
import com.prirara.ai.android.cons.giveBackGems
import com.prirara.ai.android.cons.willCostCoins
import com.prirara.ai.android.utils.DataUtils
import com.prirara.ai.hug.video.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the screens rest on: the cost count, refused charges, the NSFW check, the permission branch. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    // Flag 1002 charges the discounted count, another flag the full one; a charge past the balance is refused.
    @Test
    fun chargesFollowTheDiscountFlag() {
        BackendServer.start()
        BackendServer.setBalance(MY_UUID, 100, 0)
        val results = mutableListOf<Boolean>()
        willCostCoins(app, 40, 60, 1002) { results += it }
        waitUntil { results.size == 1 }
        assertEquals(60, App.prefs.pull<Int>("coins", 0))
        willCostCoins(app, 40, 60, 0) { results += it }
        waitUntil { results.size == 2 }
        willCostCoins(app, 40, 60, 1002) { results += it }
        waitUntil { results.size == 3 }
        assertEquals(listOf(true, true, false), results)
        assertArrayEquals(intArrayOf(0, 0), BackendServer.balance(MY_UUID))
        giveBackGems(app, 40, 60, 1002)
        waitUntil { App.prefs.pull<Int>("gems", 0) == 40 }
        assertArrayEquals(intArrayOf(0, 40), BackendServer.balance(MY_UUID))
    }

    // Whole words, any case: a banned word is found, a word that only contains one is not.
    @Test
    fun nsfwMatchesWholeWords() {
        assertTrue(DataUtils.isContainNSFW("Two NUDE people hug"))
        assertFalse(DataUtils.isContainNSFW("Two friends hug in Sussex"))
    }

    // Without the picture permission the picker does not open: it is asked for and explained.
    @Test
    fun pickingWithoutPermissionAsksForIt() {
        val activity = launchApp().get()
        activity.findViewById<View>(R.id.ll_item).tap()
        assertEquals(app.getString(R.string.str_permission_desc), ShadowToast.getTextOfLatestToast())
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in asked.requestedPermissions)
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_OPEN_DOCUMENT })
    }
}
