// Stand-in for the ad service's switch: ads are on, and the ad stand-ins show none.
package unnamed

object AdConfigManager {
    fun isShowAd(): Boolean = true
}
