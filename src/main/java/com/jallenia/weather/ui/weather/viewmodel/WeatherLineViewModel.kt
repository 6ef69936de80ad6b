/*
 * Feeds the 15-day page. loadDailyDetail fetches one day's detail, writes it into that day's
 * object already in weatherDailyBean, marks it as the only chosen day and looks up its lunar date
 * through the repository. The task state is three plain fields the page sets; receivePoint turns
 * the task off before asking the server and then updates PointInfoHelper, while receiveDoublePoint
 * only hands the answer to its callback.
 */
package com.jallenia.weather.ui.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.FortyDayTrendBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.bean.WeatherDailyBeanV2
import com.jallenia.base.data.bean.WeatherDailyBeanV2.ItemWeatherDailyBeanV2
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import org.greenrobot.eventbus.EventBus
import unnamed.CalendarRepository
import unnamed.PointRefreshEvent

/**
 * The 15-day page: the days, the detail and almanac of the chosen day, the 40-day trend, and the
 * "weather change" points task (claimed once, when the user scrolls the page).
 */
class WeatherLineViewModel : BaseViewModel<CalendarRepository>() {
    val weatherDailyBean = MutableLiveData<WeatherDailyBeanV2>()
    /** The chosen day, once its detail is in; it is the same object as in weatherDailyBean. */
    val dailyItemData = MutableLiveData<ItemWeatherDailyBeanV2>()
    val lunarBean = MutableLiveData<LunarDate>()
    val fortyTrendLiveData = MutableLiveData<FortyDayTrendBean>()

    private var pointTaskEnabled = false
    private var pointTaskStarted = false
    private var pointTask = TaskCenterData.PointDailyTask()

    /** Loads day [index] of the list (0 yesterday, 1 today) and shows it as the chosen day. */
    fun loadDailyDetail(code: String, lon: String, lat: String, index: Int) {
        // Nothing is requested while the list is missing or index lies outside it.
        val item = weatherDailyBean.value?.weatherDailyList?.getOrNull(index) ?: return
        launch({
            execute {
                getApi().getDailyDetail(hashMapOf("code" to code, "lon" to lon, "lat" to lat, "index" to index.toString()))
            }
        }, { result ->
            if (result is Result.Success) {
                // The answer fills the list's own item, so the strip and indexOf see the detail.
                GsonBuilder().registerTypeAdapter(ItemWeatherDailyBeanV2::class.java, InstanceCreator { item })
                    .create().fromJson(result.data, ItemWeatherDailyBeanV2::class.java)
                // Gson above fills item itself through the InstanceCreator, so fields missing from
                // the JSON keep their earlier values; isSelect then ends true on that object
                // alone, compared by identity.
                weatherDailyBean.value?.weatherDailyList?.forEach { it.isSelect = it === item }
                dailyItemData.value = item
                // item.date needs at least three parts split on '-', as in "yyyy-MM-dd", or the
                // destructuring throws; the parts go on as strings with leading zeros kept.
                val (y, m, d) = item.date.split("-")
                // Null when the repository returns no lunar date.
                lunarBean.value = mRepository.getLunarDates(y, m, d).firstOrNull()
            }
        })
    }

    fun setPointTaskEnabled(enabled: Boolean) {
        pointTaskEnabled = enabled
    }

    fun isPointTaskEnabled(): Boolean = pointTaskEnabled

    fun setPointTaskStarted(started: Boolean) {
        pointTaskStarted = started
    }

    fun isPointTaskStarted(): Boolean = pointTaskStarted

    fun setPointTask(task: TaskCenterData.PointDailyTask) {
        pointTask = task
    }

    fun pointTask(): TaskCenterData.PointDailyTask = pointTask

    /** Claims the task's points once: the task is off from the first claim on. */
    fun receivePoint(task: TaskCenterData.PointDailyTask, onSuccess: (ReceiveGoldData) -> Unit) {
        // Off before the request, so isPointTaskEnabled reports false as soon as a claim starts,
        // whatever its outcome.
        pointTaskEnabled = false
        launch({
            execute { getApi().receiveDailyTaskPoint(hashMapOf("dailyType" to task.type.toString())) }
        }, { result ->
            if (result is Result.Success) {
                onSuccess(result.data)
                EventBus.getDefault().post(PointRefreshEvent())
                // money and point take the server's totals, while todayPoint adds receivePoint: 30
                // plus 20 gives 50.
                PointInfoHelper.pointInfo.money = result.data.money
                PointInfoHelper.pointInfo.point = result.data.point
                PointInfoHelper.pointInfo.todayPoint += result.data.receivePoint
            }
        })
    }

    /**
     * Unlike receivePoint, this leaves PointInfoHelper unchanged and posts no event; on failure
     * the callback is not called.
     */
    fun receiveDoublePoint(secret: String, onSuccess: (ReceiveGoldData) -> Unit) {
        launch({
            execute { getApi().receiveDoublePoint(hashMapOf("doublePointSecret" to secret)) }
        }, { result ->
            if (result is Result.Success) onSuccess(result.data)
        })
    }
}
