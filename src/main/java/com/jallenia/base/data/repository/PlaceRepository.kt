/*
 * Answers place queries from a region table read from assets, and keeps the user's saved, located
 * and current city through CityManager. places and hotIds live in the companion and load lazily,
 * so the first query reads the files and every instance shares the same lists. Each query returns
 * copies, so a caller can change what it gets without touching the shared table. syncCities sends
 * the saved cities to the server, and getTodayWeather reads one city's day from the server.
 */
package com.jallenia.base.data.repository

import com.google.gson.Gson
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.base.data.model.Place
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.util.Utils
import unnamed.CityManager
import unnamed.DateUtil
import kotlin.math.abs

/**
 * The region list shipped in assets/regions.csv (provinces, cities, areas with their area ids,
 * levels, parents and coordinates) and the hot cities of assets/hot_cities.csv.
 */
open class PlaceRepository : BaseRepository<Place>() {

    fun getProvinces(): MutableList<Place> = copies { it.parentId == 0 }

    fun getChildren(parentId: Int): MutableList<Place> = copies { it.parentId == parentId }

    fun getHotPlaces(): MutableList<Place> =
        hotIds.mapNotNull { id -> places.firstOrNull { it.id == id } }.map { it.copy() }.toMutableList()

    /** Cities and areas whose name holds [keyword]. */
    fun search(keyword: String): MutableList<Place> =
        copies { keyword.isNotBlank() && it.level != "1" && it.name.contains(keyword.trim()) }

    fun getPlace(id: Int): Place? = places.firstOrNull { it.id == id }?.copy()

    /** Cities and areas within [radius] degrees of lon/lat on both axes. */
    fun getPlacesByLocation(lon: Double, lat: Double, radius: Double): MutableList<Place> = copies {
        // Each axis is tested on its own, so the area is a square of side 2·radius, not a circle.
        // E.g. radius 0.5 around 116.4/39.9 takes lon 115.9..116.9 and lat 39.4..40.4.
        it.level != "1" && abs(it.lon!!.toDouble() - lon) <= radius && abs(it.lat!!.toDouble() - lat) <= radius
    }

    /**
     * Saves [place] at the end of the saved cities and makes it the current city. False when it
     * is saved already, is the located city or is in [added].
     */
    fun addCity(place: Place, added: List<ItemAddressBean>): Boolean {
        val cities = CityManager.getCachedCities()
        // A place counts as present when a saved entry, an entry of added or the located address
        // has its area id, so this path never saves the same area twice.
        if ((cities + added + CityManager.getLocationAddress()).any { it.areaId == place.id }) return false
        // The new city goes last in the cached list, and the whole list is saved back before the
        // city becomes current.
        cities.add(toAddress(place))
        CityManager.saveCities(cities)
        CityManager.setCurrentAreaId(place.id)
        return true
    }

    /** The located city of a fix: the nearest place, named [name]; kept as the located and current city. */
    fun locate(lon: String, lat: String, name: String): ItemAddressBean {
        // A radius of 360 degrees covers any pair of valid coordinates, so every place of level
        // other than "1" competes. The nearest is found by squared degree distance, which needs no
        // square root to compare.
        val here = getPlacesByLocation(lon.toDouble(), lat.toDouble(), 360.0).minByOrNull {
            (it.lon!!.toDouble() - lon.toDouble()).let { x -> x * x } + (it.lat!!.toDouble() - lat.toDouble()).let { y -> y * y }
        }!!
        // The address keeps the fix's own coordinates and the given name, not those of the matched
        // place, and is marked as the location.
        val address = toAddress(here).apply {
            areaName = name
            this.lon = lon
            this.lat = lat
            setLocation(true)
        }
        // The address is stored as the located one before it is made current, so a later addCity
        // of the same area returns false.
        CityManager.setLocationAddress(address)
        CityManager.setCurrentAreaId(address.areaId)
        return address
    }

    /** Sends the saved cities to the server, which keeps the user's list. */
    suspend fun syncCities() = execute {
        getApi().saveMyAddressList(hashMapOf("list" to Gson().toJson(CityManager.getCachedCities())))
    }

    /** Today's temperature range and sky of [city] from the server's weather; null when it fails. */
    suspend fun getTodayWeather(city: ItemAddressBean): ItemAddressBean? {
        val map = hashMapOf("areaId" to city.areaId.toString(), "lon" to city.lon, "lat" to city.lat)
        // A failed call, an error code or a missing weather block returns null. So does a day list
        // without today's date.
        val weather = (execute { getApi().getHomeWeather(map) } as? Result.Success)?.data?.weatherHomeBean ?: return null
        val today = weather.weatherDailyList.firstOrNull { it.date == DateUtil.getCurrentDate() } ?: return null
        // The result is a new bean holding only the temperatures and the sky, not the city passed
        // in.
        return ItemAddressBean().apply {
            minTemp = today.minTemperature
            maxTemp = today.maxTemperature
            skycon = weather.realtimeData?.skycon ?: ""
        }
    }

    private fun toAddress(place: Place) = ItemAddressBean().apply {
        areaId = place.id
        areaName = place.name
        lon = place.lon ?: ""
        lat = place.lat ?: ""
        areaLevel = place.level?.toIntOrNull() ?: 0
        parentName = place.parentName ?: ""
    }

    /**
     * Filters the shared table and copies each match, so callers get a list they own.
     */
    private fun copies(filter: (Place) -> Boolean) = places.filter(filter).map { it.copy() }.toMutableList()

    /**
     * parentId is not a constructor argument, so it is set after the object is built.
     */
    private fun Place.copy() = Place(id, name, level, lon, lat, parentName, distance).also { it.parentId = parentId }

    companion object {
        /**
         * Both asset files skip blank lines and lines starting with #.
         */
        private fun lines(file: String) = Utils.getApp().assets.open(file).bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }

        private val places: List<Place> by lazy {
            // The columns of each row are id, name, level, parent id, lon and lat. Names are
            // indexed by id first so each place can carry its parent's name; a parent id with no
            // row, such as 0, gives a null parentName.
            val rows = lines("regions.csv").map { it.split(",") }
            val names = rows.associate { it[0].toInt() to it[1] }
            rows.map { r ->
                val parentId = r[3].toInt()
                Place(r[0].toInt(), r[1], r[2], r[4], r[5], names[parentId]).also { it.parentId = parentId }
            }
        }

        private val hotIds: List<Int> by lazy {
            // Ids may be spread over several lines and commas. Their order is kept, and
            // getHotPlaces drops any id that has no place.
            lines("hot_cities.csv").flatMap { it.split(",") }.map { it.trim().toInt() }
        }
    }
}
