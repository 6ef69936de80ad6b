/*
 * Holds weather home screen state as private LiveData holders and plain fields: lottery data,
 * combined weather data, city name, the chosen address and address list, a list/form flag that
 * starts false, search text, a daily task and a first-load flag that starts true.
 */
package com.jallenia.weather.ui.weather.viewmodel

import androidx.lifecycle.MutableLiveData

import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.LotteryData
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.TaskCenterData

import unnamed.WeatherRepository

class WeatherViewModel : BaseViewModel<WeatherRepository>() {
    private var lotteryData = MutableLiveData<LotteryData>()
    private val homeWeatherTotalData = MutableLiveData<HomeWeatherTotalData>()
    private val cityName = MutableLiveData<String>()
    private var isFormList = MutableLiveData<Boolean>(false)
    private var searchText = ""
    /**
     * The element type is nullable, so this can also hold no selected address.
     */
    private val selectedAddress = MutableLiveData<MyAddressBean.ItemAddressBean?>()
    private val addressList = MutableLiveData<List<MyAddressBean.ItemAddressBean>>()
    private var dailyTask = TaskCenterData.PointDailyTask()
    private var isFirstLoad = true

}
