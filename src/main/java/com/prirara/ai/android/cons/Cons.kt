/*
 * Shared app-wide values and helpers: the config object, a per-install id, debug logging, a bundle
 * filler, a storage permission check and saving a finished video record. MY_UUID creates and
 * persists a random id on first read and returns the stored one afterwards.
 */
package com.prirara.ai.android.cons

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.prirara.ai.android.app.App
import com.prirara.ai.android.db.MyVideoFinishModel
import com.prirara.ai.android.models.ConfigModel
import com.prirara.ai.android.utils.DaoUtils
import com.prirara.ai.android.utils.DataUtils
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Starts with ConfigModel defaults and is replaced when MainActivity's config request succeeds;
 * the CoinsCons readers look it up at call time.
 */
var configModel = ConfigModel()

val MY_UUID: String
    get() = App.prefs.pull("my_uuid", "").ifEmpty {
        UUID.randomUUID().toString().also { App.prefs.push("my_uuid", it) }
    }

fun logd(msg: String) {
    Log.d("app", msg)
}

fun commonInfo(bundle: Bundle, context: Context) {
    bundle.putString("app_version", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
    bundle.putString("device", Build.MODEL)
    bundle.putString("uuid", MY_UUID)
}

fun dealSDPermission(activity: Activity, callback: (Boolean) -> Unit, denied: () -> Unit) {
    // API 33 and later ask for the media images permission instead of the external storage read
    // one.
    val perm = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    if (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
        callback(true)
    } else {
        ActivityCompat.requestPermissions(activity, arrayOf(perm), 1001)
        denied()
    }
}

fun post2My(context: Context, prompt: String, negative: String, videoUrl: String, imageUrl: String, type: String, callback: (MyVideoFinishModel?) -> Unit) {
    val model = MyVideoFinishModel(DataUtils.getMyId(), prompt, negative, videoUrl, imageUrl, type, MY_UUID, System.currentTimeMillis())
    // The insert runs on a worker thread; the callback is posted to the main thread with the
    // model, or null when the insert failed.
    thread {
        val ok = DaoUtils.insertMyVideoFinishData(model)
        Handler(Looper.getMainLooper()).post { callback(if (ok) model else null) }
    }
}
