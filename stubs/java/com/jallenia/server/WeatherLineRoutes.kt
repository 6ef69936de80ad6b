// Part of the back end replacement: the detail of one day of an area's forecast, for the 15-day
// page. It takes the day from the area's home weather (getHomeWeather, so both pages agree) and
// adds what the home page doesn't carry: the wind range, humidity, pressure, visibility and UV
// from the day's sky and temperatures, sunrise and sunset from the area's coordinates and the
// date, and the day's hours.
package com.jallenia.server

import com.google.gson.JsonObject
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

object WeatherLineRoutes {
    /** The wind directions in the order of windDescNum. */
    private val WINDS = listOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")

    fun install(s: BackendServer) {
        s.routes["getDailyDetail"] = { body -> dailyDetail(s, body) }
    }

    private fun dailyDetail(s: BackendServer, body: JsonObject): Map<String, Any> {
        val code = body.get("code")?.asString?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "缺少地区编码")
        val lat = body.get("lat")?.asString?.toDoubleOrNull() ?: 39.9
        val lon = body.get("lon")?.asString?.toDoubleOrNull() ?: 116.4
        val index = body.get("index")?.asString?.toIntOrNull() ?: 1
        val home = s.routes.getValue("getHomeWeather")(JsonObject().apply {
            addProperty("areaId", code.toString())
            addProperty("lat", lat.toString())
        }) as Map<*, *>
        val days = (home["weatherHomeBean"] as Map<*, *>)["weatherDailyList"] as List<*>
        val day = days.getOrNull(index) as? Map<*, *> ?: throw ApiError(400, "没有这一天的预报")
        val date = LocalDate.parse(day["date"] as String)
        val high = day["maxTemperature"] as Int
        val low = day["minTemperature"] as Int
        val morning = day["morningSkyconNum"] as Int
        val afternoon = day["afternoonSkyconNum"] as Int
        val wind = day["windLevel"] as Int
        val wet = morning in 8..16 || afternoon in 8..16
        val hours = (0 until 24).map { h ->
            val warm = if (h in 5..14) (h - 5) / 9.0 else if (h > 14) 1 - (h - 14) / 15.0 else (5 - h) / 25.0
            mapOf(
                "time" to String.format("%02d:00", h),
                "temperature" to (low + (high - low) * warm.coerceIn(0.0, 1.0)).roundToInt(),
                "skyconNum" to if (h < 12) morning else afternoon
            )
        }
        val temps = hours.map { it["temperature"] as Int }
        val (sunRise, sunSet) = sunTimes(lat, lon, date)
        return mapOf(
            "date" to date.toString(), "morningSkyconNum" to morning,
            "maxTemperature" to high, "minTemperature" to low,
            "airQualityNum" to day["airQualityNum"]!!, "airQuality" to day["airQuality"]!!,
            "maxWind" to wind, "minWind" to (wind - 1).coerceAtLeast(0),
            "windDescNum" to WINDS.indexOf(day["windDirection"]).coerceAtLeast(0),
            "humidity" to (40 + (if (wet) 40 else 0) + (code + index * 7) % 15),
            "pressure" to (1016 - (high - 15) / 2 - (if (wet) 6 else 0)),
            "visibility" to when (morning) {
                5 -> 8
                6 -> 5
                7 -> 2
                12 -> 1
                in 8..11 -> 10
                in 13..16 -> 6
                else -> 20 + code % 10
            },
            "ultraviolet" to when {
                morning !in listOf(0, 2) -> if (morning == 4) "弱" else "最弱"
                high >= 28 -> "很强"
                high >= 20 -> "强"
                high >= 10 -> "中等"
                else -> "弱"
            },
            "sunRise" to sunRise, "sunSet" to sunSet,
            "futureWeatherList" to hours, "maxTop" to temps.max(), "minTop" to temps.min()
        )
    }

    /** Sunrise and sunset ("HH:mm", Beijing time) at [lat], [lon] on [date]. */
    private fun sunTimes(lat: Double, lon: Double, date: LocalDate): Pair<String, String> {
        val declination = 23.44 * PI / 180 * sin(2 * PI * (284 + date.dayOfYear) / 365)
        val cosH = (-tan(lat * PI / 180) * tan(declination)).coerceIn(-1.0, 1.0)
        val halfDay = acos(cosH) * 180 / PI / 15 * 60
        val noon = 12 * 60 + (120 - lon) * 4
        fun hm(minutes: Double) = (minutes.roundToInt()).let { String.format("%02d:%02d", it / 60, it % 60) }
        return hm(noon - halfDay) to hm(noon + halfDay)
    }
}
