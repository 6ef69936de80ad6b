package unnamed

import com.jallenia.base.data.bean.WeatherHomeBean

/** The weather now and today of the city that the home page shows. */
class WeatherChangeEvent(val realtime: WeatherHomeBean.RealtimeData, val day: WeatherHomeBean.DailyItem)
