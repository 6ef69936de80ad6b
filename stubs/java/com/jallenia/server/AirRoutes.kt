// Part of the back end replacement: the air quality calls. An area's AQI for each hour is the one
// its home weather (getHomeWeather) gives, so every page shows one figure; the pollutants follow
// it as stubs/data/air_quality.json says.
package com.jallenia.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlin.math.roundToInt

object AirRoutes {
    fun install(s: BackendServer) {
        val data = JsonParser.parseString(File(s.dataDir, "air_quality.json").readText()).asJsonObject
        s.routes["getAirQualityDetail"] = { body -> detail(data, hours(s, body).first()) }
        s.routes["getAirQualityHour"] = { body ->
            val list = hours(s, body)
            mapOf("list" to list, "maxTop" to list.maxOf { it["aqi"] as Int }, "minTop" to list.minOf { it["aqi"] as Int })
        }
    }

    /** The coming 24 hours of area "code" (the first is now): the time, AQI and level of each. */
    private fun hours(s: BackendServer, body: JsonObject): List<Map<String, Any>> {
        val code = body.get("code")?.asString?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "缺少地区编码")
        val home = s.routes.getValue("getHomeWeather")(JsonObject().apply {
            addProperty("areaId", code.toString())
            addProperty("lat", body.get("lat")?.asString ?: "")
        }) as Map<*, *>
        return ((home["weatherHomeBean"] as Map<*, *>)["hourlyList"] as List<*>).map {
            val aqi = (it as Map<*, *>)["aqi"] as Int
            mapOf("time" to it["time"] as String, "aqi" to aqi, "aqiEnum" to level(aqi))
        }
    }

    /** The level 1 (优) .. 6 (严重污染) of an AQI value, by the national breakpoints. */
    fun level(aqi: Int): Int = listOf(50, 100, 150, 200, 300).count { aqi > it } + 1

    private fun detail(data: JsonObject, now: Map<String, Any>): Map<String, Any> {
        val aqi = now["aqi"] as Int
        val level = level(aqi)
        val answer = mutableMapOf<String, Any>(
            "aqi" to aqi.toString(), "aqiEnum" to level, "updateTime" to now["time"]!!,
            "aqiSuggestDesc" to data["advice"].asJsonArray[level - 1].asString
        )
        // Each pollutant: aqi * factor + offset, with the given number of decimals.
        for ((name, rule) in data["pollutants"].asJsonObject.entrySet()) {
            val r = rule.asJsonArray
            val v = aqi * r[0].asDouble + r[1].asDouble
            answer[name] = if (r[2].asInt == 0) v.roundToInt().toString() else String.format("%.${r[2].asInt}f", v)
        }
        return answer
    }
}
