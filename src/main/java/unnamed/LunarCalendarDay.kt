/*
 * Extends lunar-java's Lunar with read-only names for the day's god directions, nayin and god
 * lists. Each getter reads the Lunar property again on every access.
 */
package unnamed

import com.nlf.calendar.Lunar
import java.util.Date

/** A day of the almanac: lunar-java's Lunar of [date] (its chong and sha are the day's), with the gods under the names the page reads. */
class LunarCalendarDay(date: Date) : Lunar(date) {
    val xiShen: String get() = dayPositionXiDesc
    val fuShen: String get() = dayPositionFuDesc
    val caiShen: String get() = dayPositionCaiDesc
    val yangGui: String get() = dayPositionYangGuiDesc
    val naYin: String get() = dayNaYin
    val tianShen: String get() = dayTianShen
    val luckyGods: List<String> get() = dayJiShen
    val fierceGods: List<String> get() = dayXiongSha
    val taiShen: String get() = dayPositionTai
}
