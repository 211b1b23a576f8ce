package com.android.skyunion.bonus.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * 完成任务接口的返回结果，包含了当前的任务完成情况以及当前用户的积分信息
 */
data class FinishResult (
    @SerializedName("task")
    var taskList: ArrayList<DailyTask>?,
    var user: User?,
    var point: Point?
)
