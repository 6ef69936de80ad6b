/*
 * Lists the child places of one region. A tapped place is either added as a city or published in
 * nextPlace so the page can open its children. added holds the saved cities so the repository can
 * refuse a duplicate. An accepted place raises loading, syncs the cities in the background and
 * reports true.
 */
package com.jallenia.weather.ui.city.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.model.Place
import com.jallenia.base.data.repository.PlaceRepository

/** The places of one region: a final one or one without places is added, another opens its own places. */
class SecondaryCityViewModel : BaseViewModel<PlaceRepository>() {
    private val loading = MutableLiveData<Boolean>()
    private val addResult = MutableLiveData<Boolean>()
    private val nextPlace = MutableLiveData<Place>()
    private val places = MutableLiveData<MutableList<Place>>()
    private val added = ArrayList<MyAddressBean.ItemAddressBean>()

    /** The cities added already. */
    fun addSavedCities(list: ArrayList<MyAddressBean.ItemAddressBean>) {
        added.addAll(list)
    }

    /** Loads the places of [place]. */
    fun loadPlaces(place: Place) {
        places.value = mRepository.getChildren(place.id)
    }

    fun getLoading() = loading

    /** Result of adding a city: false when it was added already. */
    fun getAddResult() = addResult

    fun getNextPlace() = nextPlace

    fun getPlaces() = places

    fun addPlace(position: Int) {
        // loadPlaces must have run first, and position indexes its list. A refused place stops
        // with no loading or sync.
        if (!mRepository.addCity(places.value!![position], added)) {
            addResult.value = false
            return
        }
        loading.value = true
        launch({ mRepository.syncCities() })
        addResult.value = true
    }

    fun openPlace(position: Int) {
        // A city without districts in the region list is added as it is.
        if (mRepository.getChildren(places.value!![position].id).isEmpty()) return addPlace(position)
        nextPlace.value = places.value!![position]
    }
}
