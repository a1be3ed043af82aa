/*
 * Same as HomeHugVidAdapter, with a callback interface that only extends the parent's.
 */
package com.prirara.ai.android.func.home

import com.prirara.ai.android.models.StyleModel

class HomeVidAdapter(data: MutableList<StyleModel>?) : HomeHugVidAdapter(data) {
    interface ItemClickCallBack : HomeHugVidAdapter.ItemClickCallBack
}
