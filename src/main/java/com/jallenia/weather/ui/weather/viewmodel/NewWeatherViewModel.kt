/*
 * Drives one city's home page. updateCityAddress shows the weather last kept for the area straight
 * away, then replaces it with the server's answer and stores that answer as JSON under the area
 * id. The broadcast runs in two steps: the page keeps the text with setAudioData and asks
 * ttsGenerate for audio, whose failure resets the text, loading dialog and playing flag. The task
 * flags are plain fields the page sets and reads; the two claim methods copy the server totals
 * into PointInfoHelper before calling back.
 */
package com.jallenia.weather.ui.weather.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.util.CacheUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.weather.ui.weatherdetail.activity.FortyWeatherActivity
import com.jallenia.weather.ui.weatherdetail.activity.LifeDetailActivity
import org.greenrobot.eventbus.EventBus
import unnamed.PointRefreshEvent
import unnamed.WeatherRepository

/** One city's home page: its weather, the weather broadcast and the life-index task. */
class NewWeatherViewModel : BaseViewModel<WeatherRepository>() {
    /**
     * One lazily made Gson both writes and reads the cached weather, so both sides use the same
     * mapping.
     */
    private val gson by lazy { Gson() }
    val onHomeWeatherTotalDataLiveData = MutableLiveData<HomeWeatherTotalData>()

    /** The spoken broadcast as base64 audio. */
    val ttsData = MutableLiveData<String>()

    /** True while the broadcast is made or plays. */
    val isAudioPlaying = MutableLiveData(false)
    private var audioText: String? = null
    private var showTaskDialog = false
    private var pointTaskStarted = false
    private var pointTask = TaskCenterData.PointDailyTask()

    /**
     * Loads the weather of [address]. The last weather kept for its area shows first (unless
     * [refresh]); the server's answer then replaces it and is kept under the area id.
     */
    fun updateCityAddress(address: MyAddressBean.ItemAddressBean, refresh: Boolean = false) {
        val key = address.areaId.toString()
        // The cached object gets the address passed in as its selectPlace, so the openers below
        // read this city even from stored data; with refresh true the page waits for the server.
        if (!refresh) cached(key)?.let { onHomeWeatherTotalDataLiveData.value = it.apply { selectPlace = address } }
        launch({ mRepository.getHomeWeather(address) }, onSuccess = { result ->
            if (result is Result.Success) {
                // Only a success is stored and shown; on failure the cached weather, if any, stays
                // on screen.
                CacheUtil.updateSharedPreferences(key, gson.toJson(result.data))
                onHomeWeatherTotalDataLiveData.value = result.data
            }
        })
    }

    /**
     * An empty stored string counts as no cache; anything else is parsed as HomeWeatherTotalData.
     */
    private fun cached(key: String): HomeWeatherTotalData? = CacheUtil.getSharedPreferences(key)
        .takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, HomeWeatherTotalData::class.java) }

    /** The life indices of the city shown. */
    fun getLiveLife(activity: Activity) {
        // Does nothing until weather data with a place has arrived.
        val place = onHomeWeatherTotalDataLiveData.value?.selectPlace ?: return
        activity.startActivity(Intent(activity, LifeDetailActivity::class.java).apply {
            putExtra("areaName", place.areaName)
            // The area id goes as a string here but in its own type to FortyWeatherActivity, so
            // each page must read "code" with the matching getter.
            putExtra("code", place.areaId.toString())
            putExtra("lat", place.lat)
            putExtra("lon", place.lon)
        })
    }

    /** The 40-day forecast of the city shown. */
    fun openFortyWeather(activity: Activity) {
        val place = onHomeWeatherTotalDataLiveData.value?.selectPlace ?: return
        activity.startActivity(Intent(activity, FortyWeatherActivity::class.java).apply {
            putExtra("city", place.areaName)
            putExtra("code", place.areaId)
            putExtra("lat", place.lat)
            putExtra("lon", place.lon)
        })
    }

    fun getAudioData(): String? = audioText

    fun setAudioData(text: String) {
        audioText = text
    }

    /**
     * Asks the server to speak [text]; the audio comes as [ttsData]. On a failure the loading dialog
     * closes and the text is forgotten, so the next tap asks again.
     */
    fun ttsGenerate(text: String) {
        // The text is sent as the single "text" field; a success only sets ttsData and leaves the
        // loading dialog and isAudioPlaying as they are.
        launch({ execute { getApi().ttsGenerate(HashMap<String, String>().apply { this["text"] = text }) } },
            onSuccess = { result ->
                if (result is Result.Success) ttsData.value = result.data
                else {
                    audioText = null
                    LoadingUtils.closeDialog()
                    isAudioPlaying.value = false
                }
            })
    }

    /** True while the life-index task waits to be claimed. */
    fun canShowGoldDialog(): Boolean = showTaskDialog

    /** True when the task came from the task centre, which counts it as handed over. */
    fun isPointTaskStarted(): Boolean = pointTaskStarted

    /** The life-index task; the same object on each call. */
    fun pointTask(): TaskCenterData.PointDailyTask = pointTask

    fun setShowTaskDialog(show: Boolean) {
        showTaskDialog = show
    }

    fun setPointTaskStarted(started: Boolean) {
        pointTaskStarted = started
    }

    fun setPointTask(task: TaskCenterData.PointDailyTask) {
        pointTask = task
    }

    /** Claims the points of [task] once; the task is then done. */
    fun receiveTaskGold(task: TaskCenterData.PointDailyTask, onSuccess: (ReceiveGoldData) -> Unit) {
        // Both flags drop before the request, so the dialog stays closed and the task no longer
        // counts as started even if the claim fails.
        showTaskDialog = false
        pointTaskStarted = false
        launch({
            execute {
                getApi().receiveDailyTaskPoint(HashMap<String, String>().apply { this["dailyType"] = task.type.toString() })
            }
        }, onSuccess = { result ->
            if (result is Result.Success) {
                // The totals change first, so onSuccess sees the new values.
                addPoints(result.data)
                onSuccess(result.data)
            }
        })
    }

    /** Doubles the points of the claim whose secret is [secret]. */
    fun receiveDoubleGold(secret: String, onSuccess: (ReceiveGoldData) -> Unit) {
        launch({
            // The secret goes as "doublePointSecret"; a success goes through addPoints like a
            // normal claim.
            execute { getApi().receiveDoublePoint(HashMap<String, String>().apply { this["doublePointSecret"] = secret }) }
        }, onSuccess = { result ->
            if (result is Result.Success) {
                addPoints(result.data)
                onSuccess(result.data)
            }
        })
    }

    private fun addPoints(data: ReceiveGoldData) {
        // money and point are replaced by the server's totals, while todayPoint grows by
        // receivePoint: 30 today plus 20 received gives 50.
        PointInfoHelper.pointInfo.money = data.money
        PointInfoHelper.pointInfo.point = data.point
        PointInfoHelper.pointInfo.todayPoint += data.receivePoint
        // The refresh event is posted after the totals change, so its listeners read the new
        // values.
        EventBus.getDefault().post(PointRefreshEvent())
    }
}
