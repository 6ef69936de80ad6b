/*
 * Maps an AQI level number to its text, through WeatherUtil, and to its icon.
 */
package unnamed

import com.szlkfn.zhkeweather.R

/**
 * The air quality levels. An aqiEnum is the level number 1..6 (优, 良, 轻度污染, 中度污染,
 * 重度污染, 严重污染), as the back end sends it next to each AQI value.
 */
object AqiUtil {
    private val levelIcons = intArrayOf(
        R.drawable.ic_aqi_level_1, R.drawable.ic_aqi_level_2, R.drawable.ic_aqi_level_3,
        R.drawable.ic_aqi_level_4, R.drawable.ic_aqi_level_5, R.drawable.ic_aqi_level_6
    )

    fun getAqiLevelText(aqiEnum: Int): String = WeatherUtil.getAqiDesc(aqiEnum)

    /**
     * Levels out of range are clamped: 0 gives the level 1 icon and 9 the level 6 icon.
     */
    fun getAqiIconRes(aqiEnum: Int): Int = levelIcons[aqiEnum.coerceIn(1, 6) - 1]
}
