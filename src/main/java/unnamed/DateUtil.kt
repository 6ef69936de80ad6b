package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's date as the app writes it. */
object DateUtil {
    /** Today as "yyyy-MM-dd". */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
}
