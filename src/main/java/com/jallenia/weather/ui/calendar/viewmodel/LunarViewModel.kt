/*
 * Keeps the almanac day a page shows and pays out the almanac daily task once per visit. Every way
 * of moving the day (loadToday, loadById, changeDay) ends in selectDate, which publishes a new
 * LunarCalendarDay. Before a claim, the page calls setFromTask and then loadTaskConfig or sets
 * dailyTask, and canReceiveReward decides whether a claim is allowed. A successful claim, single
 * or doubled, posts a PointRefreshEvent and publishes the result in receiveGoldData.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import org.greenrobot.eventbus.EventBus
import unnamed.CalendarRepository
import unnamed.LunarCalendarDay
import unnamed.LunarUtil
import unnamed.PointRefreshEvent
import unnamed.TaskCenterCache
import java.util.Date

/** The almanac day shown, and the daily task "view the almanac" (type 6) the page can pay out. */
class LunarViewModel : BaseViewModel<CalendarRepository>() {
    val receiveGoldData = MutableLiveData<ReceiveGoldData>()
    val lunarData = MutableLiveData<LunarCalendarDay>()
    var dailyTask = TaskCenterData.PointDailyTask()
    private var fromTask = false
    private var claimed = false
    private var almanacTask: TaskCenterData.PointDailyTask? = null

    /** Finds the almanac task in the task centre last loaded. */
    fun loadTaskConfig() {
        almanacTask = TaskCenterCache.get()?.pointDailyTaskList?.firstOrNull { it.type == 6 }
    }

    fun setFromTask(fromTask: Boolean) {
        this.fromTask = fromTask
    }

    /** Opened from the task, not claimed on this page yet, and not done its times today. */
    fun canReceiveReward(): Boolean {
        // The task from the cached task centre wins. The dailyTask the page set is used only when
        // loadTaskConfig found none.
        val task = almanacTask ?: dailyTask
        // A total of 0 means no daily limit. For example, total 3 with completeNumber 2 still
        // allows a claim, but completeNumber 3 does not.
        return fromTask && !claimed && (task.total == 0 || task.completeNumber < task.total)
    }

    /** The task handed in is the almanac's own. */
    fun isTaskReady(): Boolean = dailyTask.type == 6

    fun receiveTaskReward(task: TaskCenterData.PointDailyTask) {
        // This is set before the request, so a second tap during the call is refused by
        // canReceiveReward. It is cleared below if the claim fails.
        claimed = true
        launch({ execute { getApi().receiveDailyTaskPoint(hashMapOf("dailyType" to task.type.toString())) } }, { result ->
            if (result is Result.Success) {
                // The completion is counted on the cached task, so canReceiveReward sees the new
                // count without reloading the task centre.
                almanacTask?.let { it.completeNumber = it.completeNumber + 1 }
                EventBus.getDefault().post(PointRefreshEvent())
                receiveGoldData.value = result.data
            } else {
                claimed = false
            }
        })
    }

    /** Doubles a claim; the doubled points are shown as a new claim. */
    fun receiveDoubleReward(doublePointSecret: String) {
        launch({ execute { getApi().receiveDoublePoint(hashMapOf("doublePointSecret" to doublePointSecret)) } }, { result ->
            if (result is Result.Success) {
                EventBus.getDefault().post(PointRefreshEvent())
                receiveGoldData.value = result.data
            }
        })
    }

    fun loadById(id: Int) = selectDate(LunarUtil.toDate(id))

    fun loadToday() = selectDate(Date())

    /** Moves the day shown by [delta] days. */
    fun changeDay(delta: Int) {
        // If no day is shown yet, there is nothing to step from, so the call does nothing.
        val solar = lunarData.value?.solar ?: return
        loadById(LunarUtil.idOf(solar.year, solar.month, solar.day) + delta)
    }

    fun selectDate(date: Date) {
        lunarData.value = LunarCalendarDay(date)
    }
}
