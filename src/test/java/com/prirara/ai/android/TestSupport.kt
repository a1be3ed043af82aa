package com.prirara.ai.android

import android.app.Activity
import android.os.Looper
import android.view.View
import backend.BackendServer
import com.prirara.ai.android.utils.BtnUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitUntil(timeoutMs: Long = 20000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        idle()
        Thread.sleep(10)
    }
    idle()
}

/** Clicks as a person would, past BtnUtils' 500 ms guard (its last click may be another test's, on another clock). */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    BtnUtils::class.java.getDeclaredField("last").apply { isAccessible = true }.setLong(null, -500L)
    performClick()
    idle()
}

/** Starts the backend stand-in and the launcher activity that the manifest names. */
@Suppress("UNCHECKED_CAST")
fun launchApp(): ActivityController<out Activity> {
    BackendServer.start()
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup()
}
