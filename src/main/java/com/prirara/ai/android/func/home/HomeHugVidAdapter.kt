/*
 * List adapter that loads each style's image with Glide and passes debounced item clicks, with the
 * position, item and image view, to a callback set by the caller.
 */
package com.prirara.ai.android.func.home

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.ai.android.models.StyleModel
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.hug.video.R

open class HomeHugVidAdapter(data: MutableList<StyleModel>?) :
    BaseQuickAdapter<StyleModel, BaseViewHolder>(R.layout.item_home_vid, data) {

    interface ItemClickCallBack {
        fun onItemClick(pos: Int, item: StyleModel, imageView: View)
    }

    /**
     * Clicks are dropped while this is null.
     */
    private var itemClickCallBack: ItemClickCallBack? = null

    fun setItemClickCallBack(cb: ItemClickCallBack) {
        itemClickCallBack = cb
    }

    override fun convert(holder: BaseViewHolder, item: StyleModel) {
        val ivItem = holder.getView<ImageView>(R.id.iv_item)
        Glide.with(ivItem).load(item.imgUrl).into(ivItem)
        holder.itemView.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                // The position is looked up with indexOf when the click happens, so it is the
                // first equal entry, or -1 if the item is gone.
                itemClickCallBack?.onItemClick(data.indexOf(item), item, ivItem)
            }
        }
    }
}
