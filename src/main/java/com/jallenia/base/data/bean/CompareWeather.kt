/*
 * Mutable holders for the compare page. CompareWeatherData starts with two default CompareWeather
 * objects, so current and compare are not null until set, while airQualityDesc and address may be.
 */
package com.jallenia.base.data.bean

/** Today's weather of one area on the compare page; [address] is the area's name. */
class CompareWeather {
    var minTemperature: Int = 0
    var maxTemperature: Int = 0
    var skyCon: String = ""
    var airQualityDesc: String? = null
    var humidity: String = ""
    var ultraviolet: String = ""
    var address: String? = null
}

/** The server's answer to getCompareWeather: both areas. */
class CompareWeatherData {
    var current: CompareWeather = CompareWeather()
    var compare: CompareWeather = CompareWeather()
}
