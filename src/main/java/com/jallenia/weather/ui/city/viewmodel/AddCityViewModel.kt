/*
 * Backs the add-city page. loadPlaces fills the hot places and provinces, search fills the
 * results, and the page adds cities by position from those lists. The saved cities and the current
 * city are collected in added first, so the repository's addCity can refuse a duplicate. An
 * accepted city raises loading, starts a background city sync and reports true through addResult.
 * Opening a province only publishes it in nextPlace for the page to navigate.
 */
package com.jallenia.weather.ui.city.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.model.Place
import com.jallenia.base.data.repository.PlaceRepository

/** The add-city page: hot places, provinces, search, and adding a picked or located city. */
class AddCityViewModel : BaseViewModel<PlaceRepository>() {
    private val loading = MutableLiveData<Boolean>()
    private val addResult = MutableLiveData<Boolean>()
    private val nextPlace = MutableLiveData<Place>()
    private val hotPlaces = MutableLiveData<MutableList<Place>>()
    private val searchPlaces = MutableLiveData<MutableList<Place>>()
    private val regions = MutableLiveData<MutableList<Place>>()
    private val added = ArrayList<MyAddressBean.ItemAddressBean>()

    /** Loading shown. */
    fun getLoading() = loading

    /** Result of adding a city: false when it was added already. */
    fun getAddResult() = addResult

    /** The region whose places open next. */
    fun getNextPlace() = nextPlace

    fun getHotPlaces() = hotPlaces

    fun getSearchPlaces() = searchPlaces

    fun getRegions() = regions

    /** The cities added already. */
    fun addSavedCities(list: ArrayList<MyAddressBean.ItemAddressBean>) {
        added.addAll(list)
    }

    /** The city chosen or located now: it counts as added. */
    fun addCurrentCity(bean: MyAddressBean.ItemAddressBean?) {
        bean?.let { added.add(it) }
    }

    /** Loads the hot places and the provinces. */
    fun loadPlaces() {
        hotPlaces.value = mRepository.getHotPlaces()
        regions.value = mRepository.getProvinces()
    }

    fun search(keyword: String) {
        searchPlaces.value = mRepository.search(keyword)
    }

    /**
     * loadPlaces must have run first, and position must index the hot list as last published.
     */
    fun addHotPlace(position: Int) = add(hotPlaces.value!![position])

    /**
     * search must have run first, and position indexes its latest results.
     */
    fun addSearchPlace(position: Int) = add(searchPlaces.value!![position])

    fun openRegion(position: Int) {
        nextPlace.value = regions.value!![position]
    }

    /** Makes the fix at lon/lat, named [address], the located city, then runs [onDone]. */
    fun locate(lon: String, lat: String, address: String, areaId: Int, onDone: () -> Unit) {
        mRepository.locate(lon, lat, address)
        onDone()
    }

    private fun add(place: Place) {
        // A refused place stops here, with no loading and no sync.
        if (!mRepository.addCity(place, added)) {
            addResult.value = false
            return
        }
        loading.value = true
        // The sync runs in the background, so addResult turns true before the sync ends.
        launch({ mRepository.syncCities() })
        addResult.value = true
    }
}
