// Part of the back end replacement: the calendar's public holidays (stubs/data/holidays.json)
// and today in history (stubs/data/history.json).
package com.jallenia.server

import com.google.gson.JsonParser
import java.io.File
import java.time.LocalDate

object CalendarRoutes {
    fun install(s: BackendServer) {
        // each holiday: [name, first day, last day, working days...], the days as "yyyy-M-d"
        val holidays = JsonParser.parseString(File(s.dataDir, "holidays.json").readText()).asJsonArray
            .map { h -> h.asJsonArray.map { it.asString } }
        // "M-D" -> [[year, event], ...]
        val history = JsonParser.parseString(File(s.dataDir, "history.json").readText()).asJsonObject

        fun day(key: String) = key.split("-").map { it.toInt() }.let { (y, m, d) -> LocalDate.of(y, m, d) }
        fun key(d: LocalDate) = "${d.year}-${d.monthValue}-${d.dayOfMonth}"

        // The holidays with a day in the month's grid (its weeks, Sunday first), each keyed by its
        // first day: {festival, name, list: [{date, status: 1 rest / 2 work}]}.
        s.routes["getHoliday"] = { body ->
            val year = body.get("year")?.asString?.toIntOrNull() ?: throw ApiError(1, "year missing")
            val month = body.get("month")?.asString?.toIntOrNull() ?: throw ApiError(1, "month missing")
            val first = LocalDate.of(year, month, 1)
            val start = first.minusDays((first.dayOfWeek.value % 7).toLong())
            val end = start.plusDays(41)
            holidays.mapNotNull { h ->
                val rest = generateSequence(day(h[1])) { it.plusDays(1) }.takeWhile { !it.isAfter(day(h[2])) }.toList()
                val all = rest.map { key(it) to 1 } + h.drop(3).map { it to 2 }
                if (all.none { (k, _) -> !day(k).isBefore(start) && !day(k).isAfter(end) }) null
                else mapOf("festival" to h[1], "name" to h[0], "list" to all.map { (k, v) -> mapOf("date" to k, "status" to v) })
            }
        }
        s.routes["todayInHistory"] = { body ->
            val month = body.get("month")?.asString?.toIntOrNull() ?: throw ApiError(1, "month missing")
            val day = body.get("day")?.asString?.toIntOrNull() ?: throw ApiError(1, "day missing")
            history.getAsJsonArray("$month-$day")?.map { it.asJsonArray }?.sortedBy { it[0].asInt }
                ?.map { mapOf("year" to it[0].asString, "title" to it[1].asString) } ?: emptyList<Any>()
        }
    }
}
