/*
 * Holds the home page's chosen city and its realtime weather in memory for other screens. Both are
 * null until set and are lost when the process ends.
 */
package unnamed

import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.WeatherHomeBean

/** The city on the home page and its weather now, for the screens that share them. */
object CurrentWeatherHolder {
    private var place: MyAddressBean.ItemAddressBean? = null
    private var realtime: WeatherHomeBean.RealtimeData? = null

    fun setSelectPlace(place: MyAddressBean.ItemAddressBean) {
        this.place = place
    }

    fun getSelectPlace(): MyAddressBean.ItemAddressBean? = place

    fun setRealtimeData(data: WeatherHomeBean.RealtimeData) {
        realtime = data
    }

    fun getRealtimeData(): WeatherHomeBean.RealtimeData? = realtime
}
