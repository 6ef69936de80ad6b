/*
 * Fetches one area's current air quality and its hourly list with the same code, lon and lat
 * parameters, and publishes each success through a private LiveData handed out read-only. The two
 * loads are independent and can be called in any order.
 */
package com.jallenia.weather.ui.weatherdetail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.AirQualityBean
import com.jallenia.base.data.bean.AirQualityHourBean
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi

/** The air quality of one area: now, and hour by hour. A failed request leaves the page as it is. */
class AirQualityViewModel : BaseViewModel<BaseRepository<Any>>() {
    private val currentDetail = MutableLiveData<AirQualityBean>()
    private val hourData = MutableLiveData<AirQualityHourBean>()

    fun getCurrentDetailLiveData(): LiveData<AirQualityBean> = currentDetail

    fun getHourLiveData(): LiveData<AirQualityHourBean> = hourData

    fun loadCurrentDetail(cityId: String, lon: String, lat: String) {
        // Only a success replaces the value; an error is dropped, so observers keep the last data
        // or none.
        launch({ execute { getApi().getAirQualityDetail(params(cityId, lon, lat)) } }, {
            if (it is Result.Success) currentDetail.value = it.data
        })
    }

    fun loadHourData(cityId: String, lon: String, lat: String) {
        launch({ execute { getApi().getAirQualityHour(params(cityId, lon, lat)) } }, {
            if (it is Result.Success) hourData.value = it.data
        })
    }

    /**
     * Both requests use these keys, with cityId sent as "code".
     */
    private fun params(cityId: String, lon: String, lat: String) =
        hashMapOf("code" to cityId, "lon" to lon, "lat" to lat)
}
