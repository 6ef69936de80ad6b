// Part of the back end replacement: the weather of an area. It is computed, not looked up: the
// area's latitude picks a climate zone of stubs/data/weather/zones.csv (monthly highs, daily range,
// rain chance, humidity), the area id shifts it a little, and a random source seeded by the area id
// and the day gives each day its weather, so each area and each day has its own, the same on each
// call. The life indices follow the day's temperature (stubs/data/weather/life.csv).
package com.jallenia.server

import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.util.Base64
import java.util.Random
import kotlin.math.roundToInt

object WeatherRoutes {
    private class Zone(val fromLat: Double, val highs: List<Int>, val range: Int, val rain: List<Int>, val humidity: Int)

    /** One day's weather of an area. */
    private class Day(
        val date: LocalDate, val high: Int, val low: Int, val morning: Int, val afternoon: Int,
        val rainy: Boolean, val aqi: Int, val wind: Int, val windDir: String
    )

    private val WINDS = listOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")
    private val WEEK = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    fun install(s: BackendServer) {
        val zones = rows(s.dataDir, "weather/zones.csv").map { r ->
            Zone(r[0].toDouble(), r[2].split(";").map { it.toInt() }, r[3].toInt(), r[4].split(";").map { it.toInt() }, r[5].toInt())
        }
        val life = rows(s.dataDir, "weather/life.csv")
        s.routes["getHomeWeather"] = { body ->
            val areaId = body.get("areaId")?.asString?.toIntOrNull() ?: throw ApiError(1, "areaId missing")
            val lat = body.get("lat")?.asString?.toDoubleOrNull() ?: 39.9
            val zone = zones.last { lat >= it.fromLat || it === zones.first() }
            homeWeather(areaId, zone, life, LocalDate.now(), LocalTime.now().hour)
        }
        s.routes["ttsGenerate"] = { body ->
            val text = body.get("text")?.asString?.takeIf { it.isNotBlank() } ?: throw ApiError(1, "text missing")
            Base64.getEncoder().encodeToString(speech(text))
        }
    }

    /**
     * Speech synthesis can't be had here: the "speech" of [text] is a plain tone (WAV, 8 kHz, 8 bit),
     * 40 ms per character up to 3 s, its pitch taken from the text.
     */
    private fun speech(text: String): ByteArray {
        val samples = minOf(text.length * 320, 24000)
        val pitch = 300 + Math.floorMod(text.hashCode(), 400)
        val out = java.io.ByteArrayOutputStream()
        fun int(v: Int, bytes: Int) = repeat(bytes) { out.write((v shr (8 * it)) and 0xFF) }
        out.write("RIFF".toByteArray()); int(36 + samples, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(8000, 4); int(8000, 4); int(1, 2); int(8, 2)
        out.write("data".toByteArray()); int(samples, 4)
        repeat(samples) { out.write((128 + 50 * Math.sin(2 * Math.PI * pitch * it / 8000)).toInt()) }
        return out.toByteArray()
    }

    private fun rows(dir: File, name: String) = File(dir, name).readLines(Charsets.UTF_8)
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split(",") }

    private fun day(areaId: Int, zone: Zone, date: LocalDate): Day {
        val rnd = Random(areaId * 1_000_003L + date.toEpochDay())
        val month = date.monthValue - 1
        val high = zone.highs[month] + (areaId / 100 % 7 - 3) + rnd.nextInt(7) - 3
        val low = high - zone.range - rnd.nextInt(3)
        val rainy = rnd.nextInt(100) < zone.rain[month]
        val winterNorth = zone.fromLat >= 33 && (month >= 10 || month <= 1)
        val hazy = !rainy && winterNorth && rnd.nextInt(100) < 25
        val clear = listOf(0, 2, 4)[rnd.nextInt(3)]
        val wet = (if (low < 0) 13 else 8) + rnd.nextInt(4)
        val morning = when {
            hazy -> 5 + rnd.nextInt(3)
            rainy && rnd.nextBoolean() -> wet
            rainy -> 4
            else -> clear
        }
        val afternoon = if (rainy && morning != wet) wet else if (hazy) morning else listOf(0, 2, 4)[rnd.nextInt(3)]
        val aqi = 30 + rnd.nextInt(60) + (if (winterNorth) 60 else 0) + (if (hazy) 100 else 0) - (if (rainy) 20 else 0)
        return Day(date, high, low, morning, afternoon, rainy, aqi, rnd.nextInt(5), WINDS[rnd.nextInt(WINDS.size)])
    }

    private fun aqiLevel(aqi: Int) = when {
        aqi <= 50 -> 1
        aqi <= 100 -> 2
        aqi <= 150 -> 3
        aqi <= 200 -> 4
        aqi <= 300 -> 5
        else -> 6
    }

    private val SKYCONS = listOf(
        "CLEAR_DAY", "CLEAR_NIGHT", "PARTLY_CLOUDY_DAY", "PARTLY_CLOUDY_NIGHT", "CLOUDY", "LIGHT_HAZE",
        "MODERATE_HAZE", "HEAVY_HAZE", "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN", "FOG",
        "LIGHT_SNOW", "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW", "DUST", "SAND", "WIND"
    )
    private val SKY_TEXT = listOf(
        "晴", "晴", "多云", "多云", "阴", "轻度雾霾", "中度雾霾", "重度雾霾", "小雨", "中雨", "大雨", "暴雨", "雾",
        "小雪", "中雪", "大雪", "暴雪", "浮尘", "沙尘", "大风"
    )

    /** The sky at [hour]: the morning's before noon, the afternoon's after; clear nights read as night. */
    private fun skyAt(d: Day, hour: Int): String {
        val num = if (hour < 12) d.morning else d.afternoon
        val night = hour < 6 || hour >= 19
        return SKYCONS[if (night && (num == 0 || num == 2)) num + 1 else num]
    }

    /** The temperature at [hour]: lowest at 5, highest at 14. */
    private fun tempAt(d: Day, hour: Int): Int {
        val warm = if (hour in 5..14) (hour - 5) / 9.0 else if (hour > 14) 1 - (hour - 14) / 15.0 else (5 - hour) / 25.0
        return (d.low + (d.high - d.low) * warm.coerceIn(0.0, 1.0)).roundToInt()
    }

    private fun homeWeather(areaId: Int, zone: Zone, life: List<List<String>>, today: LocalDate, hour: Int): Map<String, Any> {
        val days = (-1..14).map { day(areaId, zone, today.plusDays(it.toLong())) }
        val now = days[1]
        val daily = days.map {
            mapOf(
                "date" to it.date.toString(), "week" to WEEK[it.date.dayOfWeek.value - 1],
                "morningSkyconNum" to it.morning, "afternoonSkyconNum" to it.afternoon,
                "minTemperature" to it.low, "maxTemperature" to it.high,
                "airQuality" to aqiLevel(it.aqi), "airQualityNum" to it.aqi,
                "windDirection" to it.windDir, "windLevel" to it.wind
            )
        }
        val hourly = (0 until 24).map { i ->
            val h = (hour + i) % 24
            val d = if (hour + i >= 24) days[2] else now
            mapOf("time" to String.format("%02d:00", h), "temperature" to tempAt(d, h), "skycon" to skyAt(d, h), "aqi" to d.aqi)
        }
        val band = if (now.high < 10) 0 else if (now.high < 26) 1 else 2
        val lifeList = life.map { r ->
            val text = if (now.rainy && (r[1] == "carwash" || r[1] == "dry")) "不宜" else r[2 + band]
            val brief = if (now.rainy && (r[1] == "carwash" || r[1] == "dry")) "有降水，不宜${r[0]}" else r[5 + band]
            mapOf("name" to r[0], "level" to text, "brief" to brief)
        }
        val nowSky = skyAt(now, hour)
        val nextRain = SKY_TEXT[if (now.rainy) maxOf(now.morning, now.afternoon) else 0]
        val realtime = mapOf(
            "temperature" to tempAt(now, hour).toString(), "skycon" to nowSky,
            "aqiEnum" to aqiLevel(now.aqi), "aqi" to now.aqi, "windSpeed" to now.wind, "windDirection" to now.windDir,
            "humidity" to "${(zone.humidity + (if (now.rainy) 15 else 0)).coerceAtMost(98)}%",
            "alertShortTitle" to when {
                now.high >= 35 -> "高温黄色预警"
                now.low <= -10 -> "寒潮蓝色预警"
                now.morning == 11 || now.afternoon == 11 -> "暴雨蓝色预警"
                else -> ""
            },
            "skyconDescription" to if (now.rainy) "今天有${nextRain}，出门记得带伞" else "未来两小时不会下雨，放心出门吧",
            "lifeList" to lifeList
        )
        val forty = (0 until 40).map { day(areaId, zone, today.plusDays(it.toLong())) }
        val trend = mapOf(
            "dropTempDay" to forty.zipWithNext().count { (a, b) -> b.high <= a.high - 3 },
            "upTempDay" to forty.zipWithNext().count { (a, b) -> b.high >= a.high + 3 },
            "rainDay" to forty.count { it.rainy },
            "avgTemp" to "${forty.map { (it.high + it.low) / 2.0 }.average().roundToInt()}°C"
        )
        return mapOf(
            "weatherHomeBean" to mapOf(
                "realtimeData" to realtime, "weatherDailyList" to daily, "hourlyList" to hourly,
                "maxTop" to days.maxOf { it.high }, "minTop" to days.minOf { it.high },
                "maxBottom" to days.maxOf { it.low }, "minBottom" to days.minOf { it.low }
            ),
            "fortyDayTrendBean" to trend
        )
    }
}
