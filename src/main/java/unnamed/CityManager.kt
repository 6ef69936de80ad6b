/*
 * Keeps the city state in one SharedPreferences file as Gson JSON: the saved list under one key,
 * the located city under another, and the current area id as an int. getCurrentAddress combines
 * them by looking the current id up in the saved list, falling back to the located city. Writes
 * use apply, so they take effect in memory at once and reach disk later. The locate-again flag and
 * the retry count go to MMKV instead.
 */
package unnamed

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.Utils

/**
 * The one store of the user's cities, in SharedPreferences: the saved list (its order and push
 * flags are the list's), the located city and the current (chosen) city's area id.
 * It is the city store named elsewhere AddressStore, AddressManager, LocationHelper,
 * LocationManager and CityUtil.
 */
object CityManager {
    private const val KEY_CITIES = "cities"
    private const val KEY_LOCATION = "location_address"
    private const val KEY_CURRENT = "current_area_id"
    private val gson = Gson()
    /**
     * Fetched on every access; the system returns the same preferences object for the same name.
     */
    private val prefs get() = Utils.getApp().getSharedPreferences("city_store", Context.MODE_PRIVATE)

    /** Area id of the city shown (0: none). */
    fun getCurrentAreaId(): Int = prefs.getInt(KEY_CURRENT, 0)

    fun setCurrentAreaId(areaId: Int) = prefs.edit().putInt(KEY_CURRENT, areaId).apply()

    /** The located city; areaId 0 when there is none. */
    fun getLocationAddress(): ItemAddressBean =
        prefs.getString(KEY_LOCATION, null)?.let { gson.fromJson(it, ItemAddressBean::class.java) } ?: ItemAddressBean()

    /**
     * A null address writes a null string, which removes the key, so getLocationAddress then
     * returns an empty bean.
     */
    fun setLocationAddress(address: ItemAddressBean?) =
        prefs.edit().putString(KEY_LOCATION, address?.let { gson.toJson(it) }).apply()

    /** Renames the located city, if there is one. */
    fun saveLocationName(name: String) {
        val location = getLocationAddress()
        // Reads the located city, changes its name and writes the whole bean back; with no located
        // city nothing is written.
        if (location.areaId != 0) setLocationAddress(location.apply { areaName = name })
    }

    /** The saved cities in their order, a fresh list each call. */
    fun getCachedCities(): MutableList<ItemAddressBean> = prefs.getString(KEY_CITIES, null)
        ?.takeIf { it.isNotEmpty() }
        ?.let { gson.fromJson<MutableList<ItemAddressBean>>(it, object : TypeToken<ArrayList<ItemAddressBean>>() {}.type) }
        ?: mutableListOf()

    /** Keeps the saved cities as the JSON list [json]; "" clears them. */
    fun setCachedCities(json: String) = prefs.edit().putString(KEY_CITIES, json).apply()

    /**
     * Replaces the whole saved list with [cities], keeping their order.
     */
    fun saveCities(cities: List<ItemAddressBean>) = setCachedCities(gson.toJson(cities))

    /** The city shown: the saved or located city with the current area id, else the located one. */
    fun getCurrentAddress(): ItemAddressBean {
        val id = getCurrentAreaId()
        // A current id missing from the saved list, including 0, falls back to the located city.
        return getCachedCities().firstOrNull { it.areaId == id } ?: getLocationAddress()
    }

    /** False once the user located or chose a city by hand: the home page then locates no more. */
    fun setNeedLocate(need: Boolean) = MMKVUtil.save("firstRequestLocation", need)

    /** How often the home page has retried locating; a good fix resets it. */
    fun setRetryCount(count: Int) = MMKVUtil.save("location_retry_count", count)

    /** Asks the location client for one fix and hands it to [callback]. */
    fun startLocation(context: Context, callback: (AMapLocation) -> Unit) {
        // A new client is made per call. It destroys itself in its listener after the first
        // result, so each call yields one callback.
        val client = AMapLocationClient(context)
        client.setLocationListener { location ->
            client.onDestroy()
            // The callback runs after the client is destroyed and gets the result as delivered, so
            // callers must check it themselves.
            callback(location)
        }
        client.startLocation()
    }
}
