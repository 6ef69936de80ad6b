/*
 * Holds the last almanac day in memory. It is null before the first update, and only update
 * changes it.
 */
package unnamed

import com.jallenia.base.data.model.LunarDate

/** The almanac day the home page last showed. */
object LunarDateCache {
    var lunarDate: LunarDate? = null
        private set

    fun update(date: LunarDate) {
        lunarDate = date
    }
}
