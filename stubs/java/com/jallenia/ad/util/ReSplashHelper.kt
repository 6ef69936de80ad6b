// Stand-in for the ad module's re-splash helper: no splash ad is shown here, so the app never
// comes back through one.
package com.jallenia.ad.util

object ReSplashHelper {
    fun isReSplash(): Boolean = false
}
