/*
 * Builds the app's day models from lunar-java dates through LunarUtil.toLunarDate, and keeps
 * finished month lists in a map shared by the whole process.
 */
package unnamed

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.data.model.LunarDate
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar

/** The calendar's days, computed by lunar-java, and the month grids already built. */
class CalendarRepository : BaseRepository<LunarDate>() {

    /** The day [year]-[month]-[day] as a one-day list; empty when the date is not a number. */
    fun getLunarDates(year: String, month: String, day: String): List<LunarDate> {
        // Any part that is not an integer gives an empty list instead of an error.
        val y = year.toIntOrNull() ?: return emptyList()
        val m = month.toIntOrNull() ?: return emptyList()
        val d = day.toIntOrNull() ?: return emptyList()
        return listOf(LunarUtil.toLunarDate(Solar.fromYmd(y, m, d).lunar))
    }

    /** [count] consecutive days from day [firstId]. */
    fun getWeekDates(firstId: Int, count: Int): List<LunarDate> =
        (0 until count).map { LunarUtil.toLunarDate(Lunar.fromDate(LunarUtil.toDate(firstId + it))) }

    /**
     * Null when nothing was cached under the key; the key's format is up to the caller.
     */
    fun getCachedMonth(key: String): List<LunarDate>? = months[key]

    fun cacheMonth(key: String, list: List<LunarDate>) {
        months[key] = list
    }

    companion object {
        /**
         * Lives in the companion, so every repository instance shares one cache. A
         * ConcurrentHashMap allows access from several threads, and entries stay until the process
         * ends.
         */
        private val months = java.util.concurrent.ConcurrentHashMap<String, List<LunarDate>>()
    }
}
