/*
 * Drives the city comparison page. One places list serves the province, city and area pickers in
 * turn, and each loadChildren replaces it with the next level down. loadWeather then fetches both
 * chosen areas' weather in a single request and publishes the two results separately, each tagged
 * with its place's name.
 */
package com.jallenia.weather.ui.city.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.CompareWeather
import com.jallenia.base.data.model.Place
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.data.repository.PlaceRepository

/** The compare page: the province, city and area pickers' lists, and both areas' weather. */
class CompairCityViewModel : BaseViewModel<PlaceRepository>() {
    private val places = MutableLiveData<List<Place>>()
    private val current = MutableLiveData<CompareWeather>()
    private val compare = MutableLiveData<CompareWeather>()

    /** The list the next picker shows. */
    fun getPlaces() = places

    fun getCurrentWeather() = current

    fun getCompareWeather() = compare

    /** Loads the provinces. Lists are posted: the page sets which picker comes next after asking. */
    fun loadProvinces() = launch({ mRepository.getProvinces() }, { places.postValue(it) })

    /** Loads the places under the one at [index] of the list shown; a place without any is its own. */
    fun loadChildren(index: Int) {
        // If there is no list yet, or the index is outside it, nothing is loaded.
        val place = places.value?.getOrNull(index) ?: return
        // A place with no children comes back as a one-item list of itself. For example, a city
        // without districts still gives the area picker one entry.
        launch({ mRepository.getChildren(place.id).ifEmpty { mutableListOf(place) } }, { places.postValue(it) })
    }

    /** Loads today's weather of both area codes. */
    fun loadWeather(currentCode: String, compareCode: String) {
        // A code that is not a number is looked up as area 0. An unknown place sends an empty
        // latitude and leaves the address null.
        val currentPlace = mRepository.getPlace(currentCode.toIntOrNull() ?: 0)
        val comparePlace = mRepository.getPlace(compareCode.toIntOrNull() ?: 0)
        val map = hashMapOf(
            "areaCode" to currentCode, "areaLat" to (currentPlace?.lat ?: ""),
            "compareCode" to compareCode, "compareLat" to (comparePlace?.lat ?: "")
        )
        launch({ execute { getApi().getCompareWeather(map) } }, { result ->
            if (result is Result.Success) {
                current.value = result.data.current.apply { address = currentPlace?.name }
                compare.value = result.data.compare.apply { address = comparePlace?.name }
            }
        })
    }
}
