/*
 * Formats the current time with the China locale. Each call reads the clock again, so calls made
 * across midnight can give different days.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's date as the app writes it. */
object DateUtil {
    /** Today as "yyyy-MM-dd". */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** Today's year, month and day, the month and day zero-padded ("2026", "05", "01"). */
    fun getYear(): String = SimpleDateFormat("yyyy", Locale.CHINA).format(Date())
    fun getMonth(): String = SimpleDateFormat("MM", Locale.CHINA).format(Date())
    fun getDay(): String = SimpleDateFormat("dd", Locale.CHINA).format(Date())
}
