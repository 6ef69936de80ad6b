/*
 * Loads home weather for a saved address from the server API. On success it fills in the address
 * and today's almanac day on the result. Both steps go through PlaceRepository's base.
 */
package unnamed

import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.data.repository.PlaceRepository
import com.nlf.calendar.Lunar
import java.util.Date

/** The weather of the user's cities (from the server), their places, and the almanac day. */
class WeatherRepository : PlaceRepository() {

    /** The weather of [address]'s area, with the place and today's almanac day filled in. */
    suspend fun getHomeWeather(address: MyAddressBean.ItemAddressBean): Result<HomeWeatherTotalData> {
        // execute wraps the API call into a Result, so the code below branches on Success instead
        // of catching errors.
        val result = execute {
            getApi().getHomeWeather(HashMap<String, String>().apply {
                // The server is asked by area id together with the address's longitude and
                // latitude.
                this["areaId"] = address.areaId.toString()
                this["lon"] = address.lon
                this["lat"] = address.lat
            })
        }
        // The place and almanac day are set on success only; any other Result is returned
        // unchanged.
        if (result is Result.Success) {
            result.data.selectPlace = address
            // The almanac day comes from the device clock at the time of the call, not from the
            // weather reply.
            result.data.lunarDate = getLunarDate(Date())
        }
        return result
    }

    /** The almanac day of [date]. */
    fun getLunarDate(date: Date): LunarDate = LunarUtil.toLunarDate(Lunar.fromDate(date))
}
