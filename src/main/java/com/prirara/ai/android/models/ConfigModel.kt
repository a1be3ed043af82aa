package com.prirara.ai.android.models

import android.os.Parcel
import android.os.Parcelable

class ConfigModel : Parcelable {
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
    var is_video_coin_discount: Int = 1002
    var discount_video_coin_count: Int = 40
    var cur_video_coin_count: Int = 60
    var is_style_video_coin_discount: Int = 1002
    var discount_style_video_coin_count: Int = 120
    var cur_style_video_coin_count: Int = 300
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker value is written; the fields are not parcelled
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<ConfigModel> {
        override fun createFromParcel(parcel: Parcel): ConfigModel {
            @Suppress("UNUSED_VARIABLE")
            val dummy = parcel.readInt()
            // The marker is read only to keep the parcel position in step; fields return as their
            // declared defaults.
            return ConfigModel()
        }

        override fun newArray(size: Int): Array<ConfigModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigModel> = Creator()
    }
}
