/*
 * Mutable holders for the 15-day page: a list of days, each with its hours, plus four small value
 * classes for temperature, air, wind and sun. Lists start empty, text starts empty and numbers
 * start at 0.
 */
package com.jallenia.base.data.bean

/** The days of the 15-day page; index 0 is yesterday, 1 today. */
class WeatherDailyBeanV2 {
    var weatherDailyList: MutableList<ItemWeatherDailyBeanV2> = ArrayList()

    /**
     * One day. Only morningSkyconNum is known until the day's detail is loaded; [isSelect] marks
     * the day whose detail is shown.
     */
    class ItemWeatherDailyBeanV2 {
        var isSelect = false
        var date = ""
        var morningSkyconNum = 0
        var maxTemperature = 0
        var minTemperature = 0
        var airQualityNum = 0
        var airQuality = 0
        var maxWind = 0
        var minWind = 0
        var windDescNum = 0
        var humidity = 0
        var pressure = 0
        var visibility = 0
        var ultraviolet = ""
        var sunRise = ""
        var sunSet = ""
        var futureWeatherList: MutableList<FutureWeatherItem> = ArrayList()
        /** Highest and lowest temperature of the day's hours. */
        var maxTop = 0
        // For example, hours at 18, 23 and 21 degrees give maxTop 23 and minTop 18. Both stay 0
        // until the day's detail is filled.
        var minTop = 0
    }

    /** One hour of a day: "HH:00", the temperature and the sky number (WeatherUtil). */
    class FutureWeatherItem {
        var time = ""
        var temperature = 0
        var skyconNum = 0
    }
}

class TemperatureInfoBean {
    var max = 0
    var min = 0
}

class AirInfoBean {
    var aqi = 0
    var aqiEnum = 0
    var description = ""
}

class WindInfoBean {
    /**
     * Wind speeds here are text, unlike the Int maxWind and minWind of a day.
     */
    var maxSpeed = ""
    var minSpeed = ""
    var directionDesc = ""
}

class SunInfoBean {
    var sunrise = ""
    var sunset = ""
}
