/*
 * Looping player for the video whose address arrives in the key_url extra; a missing extra gives
 * an empty URI.
 */
package com.prirara.ai.android.func.video

import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.prirara.ai.android.app.BaseActivity
import com.prirara.ai.hug.video.R

class VideoResultActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_video_result

    override fun initView() {
        val videoView = findViewById<VideoView>(R.id.video_view)
        // Looping can only be set on the player once it is prepared.
        videoView?.setOnPreparedListener { it.isLooping = true }
        videoView?.setVideoURI(Uri.parse(intent.getStringExtra("key_url") ?: ""))
        videoView?.start()
        findViewById<View>(R.id.iv_close)?.setOnClickListener { finish() }
    }
}
