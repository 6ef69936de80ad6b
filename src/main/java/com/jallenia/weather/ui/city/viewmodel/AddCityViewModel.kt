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
    fun q() = loading

    /** Result of adding a city: false when it was added already. */
    fun m() = addResult

    /** The region whose places open next. */
    fun r() = nextPlace

    fun n() = hotPlaces

    fun p() = searchPlaces

    fun o() = regions

    /** The cities added already. */
    fun z(list: ArrayList<MyAddressBean.ItemAddressBean>) {
        added.addAll(list)
    }

    /** The city chosen or located now: it counts as added. */
    fun f(bean: MyAddressBean.ItemAddressBean?) {
        bean?.let { added.add(it) }
    }

    /** Loads the hot places and the provinces. */
    fun i() {
        hotPlaces.value = mRepository.getHotPlaces()
        regions.value = mRepository.getProvinces()
    }

    fun h(keyword: String) {
        searchPlaces.value = mRepository.search(keyword)
    }

    fun x(position: Int) = add(hotPlaces.value!![position])

    fun y(position: Int) = add(searchPlaces.value!![position])

    fun w(position: Int) {
        nextPlace.value = regions.value!![position]
    }

    /** Makes the fix at lon/lat, named [address], the located city, then runs [onDone]. */
    fun l(lon: String, lat: String, address: String, areaId: Int, onDone: () -> Unit) {
        mRepository.locate(lon, lat, address)
        onDone()
    }

    private fun add(place: Place) {
        if (!mRepository.addCity(place, added)) {
            addResult.value = false
            return
        }
        loading.value = true
        launch({ mRepository.syncCities() })
        addResult.value = true
    }
}
