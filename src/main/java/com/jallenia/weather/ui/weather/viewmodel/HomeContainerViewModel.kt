/*
 * Holds the home screen's ordered list of weather addresses and the fragments built from it, and
 * wraps the sign-in and double-point reward requests. init and loadLocation fill addressList. They
 * either take the cached cities with the saved located address put first, or resolve a location
 * and append the remote address list, and addressListLoaded goes false and then true around each
 * load. addAmapLocation and requestLocation replace the located entry at the head of the list and
 * report through their own LiveData. buildFragments reads addressList as it stands and makes one
 * fragment per entry, and currentIndex indexes into those fragments.
 */
package com.jallenia.weather.ui.weather.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.model.Place
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.util.MMKVUtil
import com.jallenia.weather.ui.weather.fragment.NewWeatherFragment
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CityManager
import unnamed.EventTracker
import unnamed.WeatherRepository

class HomeContainerViewModel : BaseViewModel<WeatherRepository>() {

    private val gson by lazy { Gson() }
    val addressListLoaded = MutableLiveData<Boolean>()

    var addressList: MutableList<MyAddressBean.ItemAddressBean> = mutableListOf()

    /**
     * On success the callback runs first, then the returned secret and the current time are
     * stored. An Error result does nothing.
     */
    fun doSign(onSuccess: (ReceiveGoldData) -> Unit = {}) {
        launch({
            execute { getApi().doSign(HashMap()) }
        }, { msg ->
            when (msg) {
                is Result.Success -> {
                    onSuccess(msg.data)
                    // 本地保存双倍秘钥和签到时间
                    MMKVUtil.save("double_point_secret", msg.data.doublePointSecret)
                    MMKVUtil.save("ordinary_sign_in_time", System.currentTimeMillis())
                }
                is Result.Error -> {}
            }
        })
    }

    fun receiveDoubleSignPoint(doublePointSecret: String, onSuccess: (ReceiveGoldData) -> Unit) {
        launch({
            execute {
                getApi().receiveDoubleSignPoint(HashMap<String, String>().apply {
                    this["doublePointSecret"] = doublePointSecret
                })
            }
        }, { msg ->
            // 记录当前领取双倍的时间
            MMKVUtil.save("last_sign_in_time", System.currentTimeMillis())
            when (msg) {
                is Result.Success -> {
                    onSuccess(msg.data)
                    // 修改本地学分信息
                    val data = msg.data
                    // money and point are overwritten with the server's totals, while todayPoint
                    // below is increased by the amount just received.
                    PointInfoHelper.pointInfo.money = data.money
                    PointInfoHelper.pointInfo.point = data.point
                    PointInfoHelper.pointInfo.todayPoint += data.receivePoint
                }
                is Result.Error -> {}
            }
        })
    }

    /**
     * Unlike receiveDoubleSignPoint, no local point info or time is changed here.
     */
    fun doublePoint(doublePointSecret: String, onSuccess: (ReceiveGoldData) -> Unit) {
        launch({
            execute {
                getApi().receiveDoublePoint(HashMap<String, String>().apply {
                    this["doublePointSecret"] = doublePointSecret
                })
            }
        }, { msg ->
            when (msg) {
                is Result.Success -> {
                    onSuccess(msg.data)
                }
                is Result.Error -> {}
            }
        })
    }

    /**
     * Position into fragments used by currentFragment, and reset to 0 by addLocationWhenNoAddress.
     */
    var currentIndex: Int = 0
    val fragments: MutableList<Fragment> = ArrayList()
    val amapLocationState = MutableLiveData<Boolean>()
    val requestLocationState = MutableLiveData<Boolean>()
    val addLocationState = MutableLiveData<Boolean>()

    /**
     * 获取当前的Fragment
     */
    val currentFragment: Fragment? get() {
        // With 3 fragments, index 2 returns the third one and index 3 returns null.
        return if (currentIndex <= fragments.size - 1) {
            fragments[currentIndex]
        } else {
            null
        }
    }

    /**
     * The defaults are used only when the cached list is empty and the network path runs.
     */
    fun init(
        lon: String = "116.405285",
        lat: String = "39.904989",
        placeName: String = "北京市",
        areaId: Int = 110100
    ) {
        addressListLoaded.value = false
        //从store 获取 本地的address list
        val storedAddresses = CityManager.getCachedCities()

        //当前定位的数据
        val currentLocation = CityManager.getLocationAddress()
        //有当前定位时放在首位
        if (currentLocation.areaId != 0) {
            // An areaId of 0 marks that no located address is saved, so only a real one is put at
            // index 0 to become the first page.
            storedAddresses.add(0, currentLocation)
        }
        // A non-empty cache is shown without any request, and only an empty one goes through
        // loadAddressList.
        if (storedAddresses.isNotEmpty()) {
            viewModelScope.launch {
                // addressList now refers to the list returned by getCachedCities, and later edits
                // act on that list.
                addressList = storedAddresses
                addressListLoaded.value = true
            }
        } else {
            loadAddressList(lon, lat, placeName, areaId)
        }
    }

    /**
     * Takes the saved location's coordinates when its areaId is non-zero, else the same defaults
     * as init.
     */
    fun loadLocation() {
        addressListLoaded.value = false
        val currentLocation = CityManager.getLocationAddress()

        val areaId : Int
        val placeName: String
        val lat : String
        val lon : String
        if (currentLocation.areaId != 0) {
            lon  = currentLocation.lon
            lat = currentLocation.lat
            placeName = currentLocation.areaName
            areaId = currentLocation.areaId
        }else{
            lon = "116.405285"
            lat = "39.904989"
            placeName = "北京市"
            areaId = 110100
        }
        loadAddressList(lon, lat, placeName, areaId)
    }

    /**
     * Logs the event, then loads inside viewModelScope so the LiveData update in getAddressList
     * happens after the suspend calls return.
     */
    fun loadAddressList(lon: String, lat: String, placeName: String, areaId: Int = 0) {
        viewModelScope.launch {
            EventTracker.onEvent("weather_home_all_user")
            getAddressList(lon, lat, placeName, areaId)
        }
    }

    /**
     * Appends to whatever addressList already holds: the located entry first, then the remote or
     * cached cities.
     */
    private suspend fun getAddressList(lon: String, lat: String, placeName: String, areaId: Int) {
        val location = getLocation(lon, lat, placeName, areaId)
        addressList.add(location)
        // A failed request keeps the saved cities: they are shown and saved again as they are.
        val remoteAddressList = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            execute {
                getApi().getMyAddressList(HashMap()) }.run {
                when (this) {
                    is Result.Success -> this.data.list
                    else -> CityManager.getCachedCities()
                }
            }
        }
        // The located entry is added above, so it is not part of what gets cached below.
        addressList.addAll(remoteAddressList)
        addressListLoaded.value = true
        // Only the remote or fallback list is written back as JSON, so the next init rebuilds the
        // head from getLocationAddress.
        CityManager.setCachedCities(gson.toJson(remoteAddressList))
    }

    /**
     * A saved location with a non-zero areaId wins, and otherwise the coordinates are resolved on
     * IO, which also saves the result.
     */
    private suspend fun getLocation(lon: String, lat: String, placeName: String, areaId: Int): MyAddressBean.ItemAddressBean {
        return CityManager.getLocationAddress().takeIf { it.areaId != 0 } ?:
        withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            getLocalPlaceByLocation(lon, lat, placeName, areaId)
        }
    }

    /**
     * 初始化城市信息
     */
    suspend fun getLocalPlaceByLocation(
        lon: String,
        lat: String,
        placeName: String,
        areaId: Int = 0
    ): MyAddressBean.ItemAddressBean {
        //根据经纬度查询附近的城市
        val placeList = mRepository.getPlacesByLocation(
            lon.toDouble(),
            lat.toDouble(),
            0.1
        )

        val myLocation = MyAddressBean.ItemAddressBean()
        // With no nearby place, the entry is built from the inputs, and only this branch also
        // stores the current area id.
        if (placeList.isEmpty()) {
            myLocation.areaId = areaId
            myLocation.lon = lon
            myLocation.lat = lat
            myLocation.areaName = placeName
            myLocation.setLocation(true)
            CityManager.saveLocationName(placeName)
            CityManager.setLocationAddress(myLocation)
            CityManager.setCurrentAreaId(areaId)
            return myLocation
        }
        // placeList is non-empty here, which findNearestPlace needs for list[0].
        val place = findNearestPlace(lon, lat, placeName, placeList)
        myLocation.areaId = place.id
        myLocation.areaName = place.name
        // The !! calls throw if the chosen place lacks a level, lon or lat.
        myLocation.areaLevel = place.level!!.toInt()
        myLocation.lon = place.lon!!
        myLocation.lat = place.lat!!
        myLocation.parentName = place.parentName ?: ""
        myLocation.setLocation(true)
        CityManager.saveLocationName(myLocation.areaName)
        CityManager.setLocationAddress(myLocation)
        return myLocation
    }

    /**
     * Squared distances are enough for ordering. For example, from (116.40, 39.90), a place at
     * (116.50, 39.90) gets 0.01 and one at (116.40, 39.95) gets 0.0025, so the second one sorts
     * first.
     */
    fun findNearestPlace(lon: String, lat: String, placeName: String, list: MutableList<Place>): Place {

        var originLon = lon.toDouble()
        var originLat = lat.toDouble()
        for (p in list) {
            var pLon = p.lon?.toDoubleOrNull()
            var pLat = p.lat?.toDoubleOrNull()
            if (pLon != null && pLat != null) {
                // 距离的平方，仅用于比较远近
                p.distance = (pLon - originLon) * (pLon - originLon) + (pLat - originLat) * (pLat - originLat)
            }
        }
        //显示最近的位置的对应城市
        if (list.size > 1) {
            //将List中的Place按照distance从小到大排序
            list.sortWith(PlaceDistanceComparator())
        }
        // The nearest place is renamed in place to the caller's placeName, which changes the
        // element inside the given list.
        list[0].name = placeName

        return list[0]
    }


    /**
     * The previous location is read before getLocalPlaceByLocation overwrites it, so the old
     * located entry can still be found by its areaId.
     */
    fun addAmapLocation(lon: String, lat: String, placeName: String) {
        amapLocationState.value = false
        viewModelScope.launch {
            //获取当前定位
            val location = CityManager.getLocationAddress()
            val locationAddress = getLocalPlaceByLocation(lon, lat, placeName)

            // Only the first entry matching the old areaId is removed, and the loop stops right
            // after.
            for(i in 0 until addressList.size) {
                if (location.areaId == addressList[i].areaId) {
                   addressList.removeAt(i)
                    break
                }
            }
            // The newly resolved location always goes to the head, whether or not an old entry was
            // removed.
            addressList.add(0, locationAddress)
            amapLocationState.value = true
        }
    }

    /**
     * Replaces index 0, so addressList must already hold an entry, or the assignment throws.
     */
    fun addLocationWhenNoAddress(lon: String, lat: String, placeName: String, areaId: Int = 0) {
        viewModelScope.launch {
            val address = getLocation(lon,lat,placeName,areaId)
            addressList[0] = address
            currentIndex = 0
            addLocationState.value = true
        }
    }

    /**
     * contains and remove both match by the bean's equals, and remove takes out only the first
     * match.
     */
    fun removeAddress(address: MyAddressBean.ItemAddressBean) {
        if(addressList.contains(address)) {
            addressList.remove(address)

        }
    }


    /**
     * compareValues treats a null result as smaller than any value, so a null Place or distance
     * sorts first.
     */
    class PlaceDistanceComparator : Comparator<Place> {
        override fun compare(o1: Place?, o2: Place?): Int {
            return compareValues(o1?.distance, o2?.distance)
        }
    }


    /**
     * 重新请求数据
     */
    fun requestLocation(lon: String, lat: String, placeName: String, areaId: Int = 0) {
        // Same flow as addAmapLocation, but the old location is read before the coroutine starts
        // and areaId is passed through.
        requestLocationState.value = false
        val location = CityManager.getLocationAddress()
        viewModelScope.launch {
            val locationAddress = getLocalPlaceByLocation(lon, lat, placeName, areaId)
            for(i in 0 until addressList.size) {
                if (location.areaId == addressList[i].areaId) {
                    addressList.removeAt(i)
                    break
                }
            }
            addressList.add(0, locationAddress)
            requestLocationState.value = true
        }
    }

    /**
     * Appends to fragments without clearing it, so a second call adds a second set after the
     * first.
     */
    fun buildFragments(): List<Fragment> {
        for (i in 0 until addressList.size) {
           fragments.add(NewWeatherFragment.create(addressList[i]))
        }
        return fragments
    }
}
