/*
 * Date helpers that use the device's time zone. isToday compares both the year and the day of the
 * year, so the same day number in another year is not today.
 */
package com.jallenia.base.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeUtil {
    /** True when [time] (ms) falls on today's date. */
    fun isToday(time: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = time }
        val now = Calendar.getInstance()
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /** [time] written in [pattern] as ms, -1 when it does not parse. */
    fun string2Millis(time: String, pattern: String): Long = try {
        // Locale.CHINA fixes the month and day names the pattern reads. A null parse and a
        // ParseException both give -1.
        SimpleDateFormat(pattern, Locale.CHINA).parse(time)?.time ?: -1
    } catch (e: ParseException) {
        -1
    }
}
