package unnamed

import java.text.DecimalFormat

object NumberUtil {
    /** [v] with at most two decimals, trailing zeros dropped: 12.3456 gives "12.35". */
    fun formatDecimal(v: Double): String = DecimalFormat("0.##").format(v)
}
