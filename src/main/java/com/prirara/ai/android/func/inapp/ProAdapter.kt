/*
 * List adapter for RevenueCat purchase packages that shows each product's title and formatted
 * price and highlights one chosen row.
 */
package com.prirara.ai.android.func.inapp

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.hug.video.R
import com.revenuecat.purchases.Package

class ProAdapter(data: MutableList<Package>?) :
    BaseQuickAdapter<Package, BaseViewHolder>(R.layout.item_pro, data) {

    interface VipItemClickCallBack {
        fun onItemClick(position: Int, vipCoins: String, vipInfo: Package)
    }

    private var vipItemClickCallBack: VipItemClickCallBack? = null
    /**
     * -1 means no row is chosen; a tap stores the row, rebinds every row so only that row is
     * selected, then reports the position, price text and package.
     */
    private var chosenPos = -1

    fun setVipItemClickCallBack(cb: VipItemClickCallBack) {
        vipItemClickCallBack = cb
    }

    override fun convert(holder: BaseViewHolder, item: Package) {
        val pos = data.indexOf(item)
        val price = item.product.price.formatted
        holder.setText(R.id.tv_pro_title, item.product.title)
        holder.setText(R.id.tv_pro_price, price)
        holder.itemView.isSelected = pos == chosenPos
        holder.itemView.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                chosenPos = pos
                notifyDataSetChanged()
                vipItemClickCallBack?.onItemClick(pos, price, item)
            }
        }
    }
}
