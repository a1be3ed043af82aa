/*
 * Robolectric test that starts the app, waits until the notice view is visible, then records each
 * shown view's id name and text on both tabs, prints them and checks them. It expects the prompt
 * text on the hug tab with a count of 31/1000, which is that text's length. It also expects coin
 * and gem labels, and exactly one welcome notice on the image tab.
 */
package com.prirara.ai.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirara.ai.hug.video.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: runs App and the launcher activity with the backend stand-in and prints both tabs. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Walks the view tree depth first and stops at hidden views, because isShown is false under a
     * hidden parent. TextViews add "name: text"; other views with an id add only their name.
     */
    private fun shown(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view.id != View.NO_ID) {
            val name = view.resources.getResourceEntryName(view.id)
            out.add(if (view is TextView) "$name: ${view.text}" else name)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), out)
    }

    private fun screen(activity: android.app.Activity): List<String> =
        mutableListOf<String>().also { shown(activity.window.decorView, it) }

    @Test
    fun startShowsBothTabs() {
        val activity = launchApp().get()
        waitUntil { activity.findViewById<View>(R.id.tv_m_notice).visibility == View.VISIBLE }
        val hug = screen(activity)
        println("== Hug video tab ==\n" + hug.joinToString("\n"))
        // Clicking the image tab swaps which fragment is hidden, so the second walk sees only the
        // image tab's views.
        activity.findViewById<View>(R.id.tv_tab_img2vid).performClick()
        idle()
        val img = screen(activity)
        println("== Image to video tab ==\n" + img.joinToString("\n"))

        assert("et_prompt: Make two people hug each other." in hug)
        assert("tv_edit_num: 31/1000" in hug)
        assert(hug.any { it.startsWith("tv_coin: ") } && hug.any { it.startsWith("tv_gem: ") })
        assertEquals(1, img.count { it.startsWith("tv_m_notice: Welcome") })
    }
}
