/*
 * Holds a single image_url string that defaults to empty.
 */
package com.prirara.ai.android.models

class UploadFileModel(var image_url: String = "") {
    override fun toString() = "UploadFileModel(image_url=$image_url)"
}
