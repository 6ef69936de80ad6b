/*
 * Carries the home page city's daily forecast and optional 40-day trend. The class is
 * Serializable, so both fields are serialized along with it; the getters return the lists as they
 * were passed in.
 */
package unnamed

import com.jallenia.base.data.bean.FortyDayTrendBean
import com.jallenia.base.data.bean.WeatherHomeBean
import java.io.Serializable

/** The days and the 40-day trend of the city shown on the home page, for the 15-day page. */
class WeatherEvent(
    private val dailyList: List<WeatherHomeBean.DailyItem>,
    private val fortyDayTrend: FortyDayTrendBean?
) : Serializable {
    fun dailyItems(): List<WeatherHomeBean.DailyItem> = dailyList

    fun fortyTrend(): FortyDayTrendBean? = fortyDayTrend
}
