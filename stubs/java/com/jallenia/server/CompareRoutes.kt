// Part of the back end replacement: two areas' weather side by side, each as the home weather
// (getHomeWeather) computes it for today.
package com.jallenia.server

object CompareRoutes {
    private val AQI_DESC = listOf("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染")

    fun install(s: BackendServer) {
        s.routes["getCompareWeather"] = { body ->
            fun side(code: String, lat: String): Map<String, Any?> {
                val areaId = body.get(code)?.asString?.toIntOrNull() ?: throw ApiError(1, "$code missing")
                val ask = com.google.gson.JsonObject().apply {
                    addProperty("areaId", areaId.toString())
                    addProperty("lat", body.get(lat)?.asString ?: "")
                }
                @Suppress("UNCHECKED_CAST")
                val home = (s.routes["getHomeWeather"]!!(ask) as Map<String, Any?>)["weatherHomeBean"] as Map<String, Any?>
                val now = home["realtimeData"] as Map<String, Any?>
                val today = (home["weatherDailyList"] as List<Map<String, Any?>>)[1]
                val uv = (now["lifeList"] as List<Map<String, Any?>>).first { it["name"] == "紫外线" }
                return mapOf(
                    "minTemperature" to today["minTemperature"], "maxTemperature" to today["maxTemperature"],
                    "skyCon" to now["skycon"], "airQualityDesc" to AQI_DESC[(now["aqiEnum"] as Int) - 1],
                    "humidity" to now["humidity"], "ultraviolet" to uv["level"]
                )
            }
            mapOf("current" to side("areaCode", "areaLat"), "compare" to side("compareCode", "compareLat"))
        }
    }
}
