// Stand-in for the ad service's switch as the pages read it: the same answer as AdConfigManager.
package unnamed

object AppConfig {
    fun isAdOpen(): Boolean = AdConfigManager.isShowAd()
}
