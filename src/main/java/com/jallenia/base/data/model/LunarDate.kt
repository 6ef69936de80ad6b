/*
 * Holds one calendar day: text fixed by the constructor, plus a status and four flags set
 * afterwards.
 */
package com.jallenia.base.data.model

/**
 * A day of the calendar: [id] counts consecutive days (the next day is id + 1); [year], [month]
 * and [day] are zero-padded ("2026", "05", "01"); [week] is the weekday in Chinese (日, 一 ... 六);
 * [lunarMonth] ("冬月") and [lunarDay] ("初八"); the day's 宜 and 忌 as space-separated text.
 * [workStatus] comes from the holiday list (1 rest day, 2 working day, 0 none); the flags are set
 * by the month grid.
 */
class LunarDate(
    val id: Int,
    val year: String?,
    val month: String?,
    val day: String?,
    val week: String?,
    val lunarMonth: String?,
    val lunarDay: String?,
    val yi: String?,
    val ji: String?
) {
    /**
     * All the flags start false and workStatus starts at 0, so a day reads as a plain weekday
     * outside the month grid until it is marked.
     */
    var workStatus: Int = 0
    var isWeekend = false
    var isSelect = false
    var isCurrentDay = false
    var isCurrentMonth = false
}
