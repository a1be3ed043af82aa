/*
 * Carries app configuration flags, two strings and video coin counts, and can travel through an
 * Android Parcel. writeToParcel writes a leading int marker and then each field, and
 * Creator.createFromParcel reads them back in that same sequence into a new instance. Any field
 * that is added, removed or reordered must therefore change both methods together. CREATOR is the
 * static entry point that Android's Parcelable lookup uses.
 */
package com.prirara.ai.android.models

import android.os.Parcel
import android.os.Parcelable

class ConfigModel : Parcelable {
    /**
     * These defaults hold only for instances built directly, because createFromParcel overwrites
     * every field with the parceled values.
     */
    var isShowSub: Int = -1
    var versionCode: Int = -1
    var is_notice: Int = -1
    var is_force: Int = -1
    var is_use_old: Int = 1002
    var is_open_nsfw: Int = -1
    var is_show_discord: Int = 101
    var is_show_develop_model: Int = 12
    var is_check_gpu: Int = 1001
    var is_need_login_server: Int = 102
    var msg: String = ""
    var title: String = ""
    /**
     * Each of these two groups holds a flag and two counts, and the discount count defaults below
     * the current one (40 against 60, 120 against 300).
     */
    var is_video_coin_discount: Int = 1002
    var discount_video_coin_count: Int = 40
    var cur_video_coin_count: Int = 60
    var is_style_video_coin_discount: Int = 1002
    var discount_style_video_coin_count: Int = 120
    var cur_style_video_coin_count: Int = 300
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A marker value, then every field in declaration order
        parcel.writeInt(1)
        parcel.writeInt(isShowSub)
        parcel.writeInt(versionCode)
        parcel.writeInt(is_notice)
        parcel.writeInt(is_force)
        parcel.writeInt(is_use_old)
        parcel.writeInt(is_open_nsfw)
        parcel.writeInt(is_show_discord)
        parcel.writeInt(is_show_develop_model)
        parcel.writeInt(is_check_gpu)
        parcel.writeInt(is_need_login_server)
        parcel.writeString(msg)
        parcel.writeString(title)
        parcel.writeInt(is_video_coin_discount)
        parcel.writeInt(discount_video_coin_count)
        parcel.writeInt(cur_video_coin_count)
        parcel.writeInt(is_style_video_coin_discount)
        parcel.writeInt(discount_style_video_coin_count)
        parcel.writeInt(cur_style_video_coin_count)
    }

    class Creator : Parcelable.Creator<ConfigModel> {
        override fun createFromParcel(parcel: Parcel): ConfigModel {
            parcel.readInt()
            // The marker is read only to keep the parcel position in step; the fields follow it.
            return ConfigModel().apply {
                isShowSub = parcel.readInt()
                versionCode = parcel.readInt()
                is_notice = parcel.readInt()
                is_force = parcel.readInt()
                is_use_old = parcel.readInt()
                is_open_nsfw = parcel.readInt()
                is_show_discord = parcel.readInt()
                is_show_develop_model = parcel.readInt()
                is_check_gpu = parcel.readInt()
                is_need_login_server = parcel.readInt()
                // A null string read back becomes empty, which keeps the property non-null.
                msg = parcel.readString() ?: ""
                title = parcel.readString() ?: ""
                is_video_coin_discount = parcel.readInt()
                discount_video_coin_count = parcel.readInt()
                cur_video_coin_count = parcel.readInt()
                is_style_video_coin_discount = parcel.readInt()
                discount_style_video_coin_count = parcel.readInt()
                cur_style_video_coin_count = parcel.readInt()
            }
        }

        /**
         * Lets the framework allocate typed arrays when it unparcels arrays of this model.
         */
        override fun newArray(size: Int): Array<ConfigModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigModel> = Creator()
    }
}
