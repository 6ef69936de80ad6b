/*
 * Read-only holders for the air-quality answers. Every field has a default, so a missing value
 * reads as empty text or 0. AQI arrives as text in AirQualityBean but as Int in the hourly items,
 * and the default aqiEnum of 0 lies outside the 1..6 levels.
 */
package com.jallenia.base.data.bean

/** The current air of an area: its AQI, level (1..6, see AqiUtil), advice and pollutants. */
class AirQualityBean(
    val aqi: String = "",
    val aqiEnum: Int = 0,
    val updateTime: String = "",
    val aqiSuggestDesc: String = "",
    val pm25: String = "",
    val pm10: String = "",
    val so2: String = "",
    val no2: String = "",
    val co: String = "",
    val o3: String = ""
)

/** The AQI of the coming hours, with the highest (maxTop) and lowest (minTop) value among them. */
class AirQualityHourBean(
    val list: MutableList<Item> = ArrayList(),
    val maxTop: Int = 0,
    val minTop: Int = 0
) {
    class Item(val time: String = "", val aqi: Int = 0, val aqiEnum: Int = 0)
}
