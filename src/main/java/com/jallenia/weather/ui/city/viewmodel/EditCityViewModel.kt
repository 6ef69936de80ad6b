/*
 * Reads the located city and the saved cities from CityManager, marks the one matching the current
 * area as selected and publishes both. It then fetches today's weather for every city with a
 * non-zero area id and writes it into the same objects. Edits change the beans in place, save
 * through CityManager and start a background sync, and deletions also post a CityChangeEvent.
 * togglePush and saveCityOrder save whatever cityList holds, so after a drag the adapter's rows
 * must go through updateCityList first.
 */
package com.jallenia.weather.ui.city.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.base.data.repository.PlaceRepository
import org.greenrobot.eventbus.EventBus
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager

/**
 * The saved cities and the located city, for the city list screen and the city tab: edit mode,
 * delete, order and the special-reminder (push) flag, each kept in the city store.
 */
class EditCityViewModel : BaseViewModel<PlaceRepository>() {
    val loadFinished = MutableLiveData<Boolean>()
    val locationCity = MutableLiveData<ItemAddressBean>()
    val cityList = MutableLiveData<MutableList<ItemAddressBean>>()
    val editMode = MutableLiveData(false)

    fun setEditMode(edit: Boolean) {
        editMode.value = edit
    }

    /** Loads the located and saved cities from the store, then today's weather of each. */
    fun loadCityData() {
        val current = CityManager.getCurrentAreaId()
        val location = CityManager.getLocationAddress()
        val cities = CityManager.getCachedCities()
        (cities + location).forEach { it.isSelect = it.areaId != 0 && it.areaId == current }
        locationCity.value = location
        cityList.value = cities
        // loadFinished is set before the weather arrives, so the lists first show without
        // temperatures.
        loadFinished.value = true
        launch({
            (cities + location).filter { it.areaId != 0 }.associate { it.areaId to mRepository.getTodayWeather(it) }
        }, onSuccess = { weathers ->
            ((cityList.value ?: mutableListOf()) + listOfNotNull(locationCity.value)).forEach { city ->
                weathers[city.areaId]?.let {
                    city.minTemp = it.minTemp
                    city.maxTemp = it.maxTemp
                    city.skycon = it.skycon
                }
            }
            locationCity.value = locationCity.value
            cityList.value = cityList.value
        })
    }

    fun deleteLocationCity() {
        // The id is read before the location is cleared so the event can name it. It is 0 when
        // nothing was located.
        val areaId = locationCity.value?.areaId ?: 0
        CityManager.setLocationAddress(null)
        // An empty bean rather than null, so observers still receive a value.
        locationCity.value = ItemAddressBean()
        EventBus.getDefault().post(CityChangeEvent(type = CityActionType.DELETE, areaId = areaId))
    }

    fun toggleLocationPush() {
        val location = locationCity.value ?: return
        location.defaultPush = if (location.defaultPush == 0) 1 else 0
        CityManager.setLocationAddress(location)
        locationCity.value = location
    }

    /** Removes [city] from the saved cities and tells the home page. */
    fun deleteCity(city: ItemAddressBean) {
        // This filters the stored list, not cityList, so the shown list is left unchanged here.
        CityManager.saveCities(CityManager.getCachedCities().filter { it.areaId != city.areaId })
        launch({ mRepository.syncCities() })
        EventBus.getDefault().post(CityChangeEvent(type = CityActionType.DELETE, areaId = city.areaId))
    }

    fun togglePush(position: Int) {
        val cities = cityList.value ?: return
        val city = cities.getOrNull(position) ?: return
        city.defaultPush = if (city.defaultPush == 0) 1 else 0
        cityList.value = cities
        // Saving the whole shown list keeps both the toggled flag and the current order.
        saveCityOrder()
    }

    /** The cities as now shown (the adapter's rows), in their order. */
    fun updateCityList(list: List<*>) {
        cityList.value = list.filterIsInstance<ItemAddressBean>().toMutableList()
    }

    /** Keeps the shown order and flags as the saved cities. */
    fun saveCityOrder() {
        CityManager.saveCities(cityList.value ?: return)
        launch({ mRepository.syncCities() })
    }
}
