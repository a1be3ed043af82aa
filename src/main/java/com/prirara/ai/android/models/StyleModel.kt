/*
 * One style entry: a video URL and the image URL the home adapters load.
 */
package com.prirara.ai.android.models

class StyleModel(var vidUrl: String = "", var imgUrl: String = "") {
    override fun toString() = "StyleModel(vidUrl=$vidUrl, imgUrl=$imgUrl)"
}
