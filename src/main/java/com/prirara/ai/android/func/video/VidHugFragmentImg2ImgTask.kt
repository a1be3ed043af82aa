/*
 * Records a started image-to-image video task in the local dealing table, then announces on the
 * main thread that the table changed. The row is stored only when the fragment holds a non-blank
 * current task id, but the event is posted either way, so listeners may refresh without a new row.
 */
package com.prirara.ai.android.func.video

import com.blankj.utilcode.util.TimeUtils
import com.prirara.ai.android.cons.MY_UUID
import com.prirara.ai.android.db.MyVideoDealingModel
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.utils.DaoUtils
import com.prirara.ai.android.utils.DataUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

internal suspend fun saveImg2ImgTask(
    fragment: VidHugFragment,
    initImage: String,
    isUseGems: String,
    willCostCount: Int
) {
    if (fragment.curTaskId.isNotBlank()) {
        DaoUtils.insertMyVideoDealingData(
            MyVideoDealingModel(
                DataUtils.getMyId(),
                "",
                initImage,
                MY_UUID,
                "",
                "",
                "3",
                fragment.curTaskId,
                "",
                "",
                isUseGems,
                willCostCount,
                TimeUtils.getNowMills()
            )
        )
    }
    // Posting from the main dispatcher means subscribers using EventBus's default posting thread
    // mode run on the UI thread.
    withContext(Dispatchers.Main) {
        EventBus.getDefault().post(MyEvent("add_mine_video_dealing_db"))
    }
}
