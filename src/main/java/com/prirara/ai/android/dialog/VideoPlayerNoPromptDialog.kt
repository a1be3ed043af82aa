/*
 * Dialog that shows a cover image while the video loads, then loops the video and hides the cover.
 */
package com.prirara.ai.android.dialog

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.prirara.ai.hug.video.R

class VideoPlayerNoPromptDialog(context: Context, vidUrl: String, imgUrl: String) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_video_player)
        val videoView = findViewById<VideoView>(R.id.video_view)
        val ivCover = findViewById<ImageView>(R.id.iv_cover)
        ivCover?.let { Glide.with(context).load(imgUrl).into(it) }
        // Playback starts only once the video is prepared, and the cover is removed at that point;
        // looping is set on the prepared MediaPlayer.
        videoView?.setOnPreparedListener {
            it.isLooping = true
            videoView.start()
            ivCover?.visibility = View.GONE
        }
        videoView?.setVideoURI(Uri.parse(vidUrl))
        findViewById<View>(R.id.iv_close)?.setOnClickListener { dismiss() }
        // Stops playback however the dialog is dismissed.
        setOnDismissListener { videoView?.stopPlayback() }
    }
}
