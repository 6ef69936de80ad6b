/*
 * Builds the twelve two-hour periods of a day, reading each period's stem-branch, luck, fit and
 * avoid lists and clash from lunar-java at an hour inside that period.
 */
package unnamed

import com.jallenia.base.data.bean.TimeAvoidData
import com.nlf.calendar.Solar
import java.util.Calendar

/** The hour taboos (时辰宜忌) of a day, from lunar-java. */
object TimeAvoidUtil {
    /**
     * The character at index i names period i.
     */
    private const val NAMES = "子丑寅卯辰巳午未申酉戌亥"

    /**
     * The twelve periods of [ymd] ("yyyy-MM-dd"; today when it does not parse), the one the clock is
     * in now marked current when [isCurr].
     */
    fun getTimeAvoidList(isCurr: Boolean, ymd: String): List<TimeAvoidData> {
        val now = Calendar.getInstance()
        // The date needs exactly three numeric parts, so "2026-1x-05" gives only two and the list
        // falls back to today.
        val d = ymd.split("-").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }
            ?: listOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
        // Periods start at odd hours: hour 23 gives 24 / 2 % 12 = 0, hour 0 gives 0, and hour 14
        // gives 15 / 2 = 7.
        val current = (now.get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12
        return (0 until 12).map { i ->
            val lunar = Solar.fromYmdHms(d[0], d[1], d[2], i * 2, 0, 0).lunar
            TimeAvoidData(
                "${NAMES[i]}时", if (i == 0) "23:00-00:59" else "%02d:00-%02d:59".format(i * 2 - 1, i * 2),
                lunar.timeInGanZhi, lunar.timeTianShenLuck, lunar.timeYi, lunar.timeJi,
                "冲${lunar.timeChongShengXiao} 煞${lunar.timeSha}", isCurr && i == current
            )
        }
    }
}
