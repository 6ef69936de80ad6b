/*
 * Converts dp to pixels, rounded to the nearest: 10dp at density 1.5 gives 15.
 */
package com.jallenia.base.util

object SizeUtil {
    /** [dp] in pixels of this screen. */
    fun dp2px(dp: Float): Int = (dp * Utils.getApp().resources.displayMetrics.density + 0.5f).toInt()
}
