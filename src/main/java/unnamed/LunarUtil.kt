/*
 * Converts between calendar dates and day ids, and builds LunarDate models. Ids are counted on UTC
 * days, so time zones and daylight saving never shift them, and toDate maps an id back to local
 * midnight of the same date. An unknown or null week name gives index 0.
 */
package unnamed

import com.jallenia.base.data.model.LunarDate
import com.nlf.calendar.Lunar
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Day ids (consecutive days, 0 = 1970-01-01) and the app's day model from lunar-java's Lunar. */
object LunarUtil {
    private const val DAY_MS = 86_400_000L
    private val weeks = listOf("日", "一", "二", "三", "四", "五", "六")

    /** The id of the day [year]-[month]-[day]. */
    fun idOf(year: Int, month: Int, day: Int): Int {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Clears the time fields so the day starts at 00:00 UTC.
        utc.clear()
        utc.set(year, month - 1, day)
        // floorDiv gives days before 1970 negative ids: 1969-12-31 is -1 and 1970-01-02 is 1.
        return Math.floorDiv(utc.timeInMillis, DAY_MS).toInt()
    }

    /** The id of today. */
    fun todayId(): Int = Calendar.getInstance().let { idOf(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

    /** Local midnight of day [id]. */
    fun toDate(id: Int): Date {
        // Multiplying by a Long avoids Int overflow.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = id * DAY_MS }
        val local = Calendar.getInstance()
        local.clear()
        // Copies the UTC date fields into a local calendar, so the result is local midnight of
        // that date.
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        return local.time
    }

    fun toLunarDate(lunar: Lunar): LunarDate {
        val solar = lunar.solar
        // The id is recomputed from the solar date, so it matches idOf for the same day; month and
        // day are zero-padded.
        return LunarDate(
            idOf(solar.year, solar.month, solar.day),
            solar.year.toString(), "%02d".format(solar.month), "%02d".format(solar.day),
            lunar.weekInChinese, lunar.monthInChinese + "月", lunar.dayInChinese,
            lunar.dayYi.joinToString(" "), lunar.dayJi.joinToString(" ")
        )
    }

    /** Cells before [week] in a grid whose weeks start on Sunday (日 0 ... 六 6). */
    fun weekIndex(week: String?): Int = weeks.indexOf(week).coerceAtLeast(0)

    /**
     * Only 六 and 日 count as the weekend.
     */
    fun isWeekend(week: String?): Boolean = week == "六" || week == "日"
}
