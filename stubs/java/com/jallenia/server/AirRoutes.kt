// Part of the back end replacement: the air quality calls. An area's AQI is computed from its
// province's usual value in stubs/data/air_quality.json, the hour of the day (the air is worst
// around peakHour) and a day-to-day change that depends on the area and the date.
package com.jallenia.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt

object AirRoutes {
    fun install(s: BackendServer) {
        val data = JsonParser.parseString(File(s.dataDir, "air_quality.json").readText()).asJsonObject
        s.routes["getAirQualityDetail"] = { body -> detail(data, code(body), Calendar.getInstance()) }
        s.routes["getAirQualityHour"] = { body -> hours(data, code(body), Calendar.getInstance()) }
    }

    private fun code(body: JsonObject): Int =
        body.get("code")?.asString?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "缺少地区编码")

    /** The AQI of area [code] in the hour of [time]. */
    fun aqiAt(data: JsonObject, code: Int, time: Calendar): Int {
        val base = data["provinceBase"].asJsonObject[(code / 10000).toString()]?.asInt ?: data["defaultBase"].asInt
        val hour = time.get(Calendar.HOUR_OF_DAY) - data["peakHour"].asInt
        val change = ((code % 97) * 7 + time.get(Calendar.DAY_OF_YEAR) * 13) % 41 - 20
        val value = base * (1 + data["dailySwing"].asDouble * cos(2 * PI * hour / 24)) + change
        return value.roundToInt().coerceAtLeast(5)
    }

    /** The level 1 (优) .. 6 (严重污染) of an AQI value, by the national breakpoints. */
    fun level(aqi: Int): Int = listOf(50, 100, 150, 200, 300).count { aqi > it } + 1

    private fun detail(data: JsonObject, code: Int, now: Calendar): Map<String, Any> {
        val aqi = aqiAt(data, code, now)
        val level = level(aqi)
        val answer = mutableMapOf<String, Any>(
            "aqi" to aqi.toString(), "aqiEnum" to level,
            "updateTime" to String.format("%02d:00", now.get(Calendar.HOUR_OF_DAY)),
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

    private fun hours(data: JsonObject, code: Int, now: Calendar): Map<String, Any> {
        val time = now.clone() as Calendar
        val list = (0 until 24).map {
            val aqi = aqiAt(data, code, time)
            val item = mapOf("time" to String.format("%02d:00", time.get(Calendar.HOUR_OF_DAY)), "aqi" to aqi, "aqiEnum" to level(aqi))
            time.add(Calendar.HOUR_OF_DAY, 1)
            item
        }
        val values = list.map { it["aqi"] as Int }
        return mapOf("list" to list, "maxTop" to values.max(), "minTop" to values.min())
    }
}
