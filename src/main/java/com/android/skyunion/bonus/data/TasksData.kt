/*
 * Gson maps JSON keys tasks and new_user_tasks onto the two task lists; every field is nullable.
 */
package com.android.skyunion.bonus.data

import com.google.gson.annotations.SerializedName

data class TasksData (
  var datetime: Datetime?,
  @SerializedName(value = "tasks")
  var taskList: ArrayList<DailyTask>?,
  @SerializedName(value = "new_user_tasks")
  var taskListNewUser: ArrayList<DailyTask>?,
  var user: User?,
  var point: Point?
)
