/*
 * Writes whole numbers in Chinese numerals, and decimals with at most two places.
 */
package unnamed

import java.text.DecimalFormat

/** Numbers as the pages write them. */
object NumberUtil {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /** [n] (0 to 999) in Chinese numerals: 10 十, 21 二十一, 100 一百, 105 一百零五. */
    fun format(n: Int): String {
        // A negative n falls outside the digit table.
        if (n < 10) return digits[n]
        // 10 to 19 drop the leading 一: 15 gives 十五, while 20 gives 二十.
        if (n < 100) return (if (n < 20) "" else digits[n / 10]) + "十" + (if (n % 10 == 0) "" else digits[n % 10])
        val rest = n % 100
        return digits[n / 100] + "百" + when {
            rest == 0 -> ""
            // A zero tens digit inside the hundreds is written 零: 105 gives 一百零五, while 110 gives
            // 一百一十.
            rest < 10 -> "零" + digits[rest]
            else -> digits[rest / 10] + "十" + (if (rest % 10 == 0) "" else digits[rest % 10])
        }
    }

    /** [v] with at most two decimals, trailing zeros dropped: 12.3456 gives "12.35". */
    fun formatDecimal(v: Double): String = DecimalFormat("0.##").format(v)
}
