/*
 * Handles a room-verification response and, only when its flag is false, shows a dialog welcoming
 * the user to the area and asking them to add a house. The area last prompted for is stored under
 * popAreaId, so the dialog appears once per area until the response comes from a different one.
 * Confirming hands this subscriber to ProjectChooseEnsureListener, which reads its areaId and
 * activity to navigate.
 */
package com.dratavia.ideallife.activity

import android.content.Context

import com.dratavia.ideallife.R
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.network.entities.BaseResponse

class ProjectChooseSubscriber(internal val activity: MainNativeActivity, internal val areaId:String, context: Context, key: String) : CommSubscriber<BaseResponse<VerifyRoomEntity>>(context, key) {
    override fun onResponse(response: BaseResponse<VerifyRoomEntity>) {
        val flag = response.data.flag
        if (!flag) {
            val areaId = UserInfoHelper.getString("popAreaId")
            if(areaId.isNullOrEmpty()){
                UserInfoHelper.putString("popAreaId", this.areaId)
            } else {
                // If the stored area matches this one, no dialog is shown: for example, stored
                // "12" and current "12" return early.
                if(areaId == this.areaId) return
                UserInfoHelper.putString("popAreaId", this.areaId)
            }
            GTDialog.Builder(activity).setTitle("欢迎来到${response.data.areaName}")
                    .setContent("为更好地体验全部服务，请先添加房屋")
                    .setLayoutId(R.layout.common_project_choose_dialog)
                    .setOnCancelListener("我来观光，随便看看", ProjectChooseCancelListener)
                    .setOnEnsureListener("添加房屋", ProjectChooseEnsureListener(this))
                    .show()
        }
    }
}
