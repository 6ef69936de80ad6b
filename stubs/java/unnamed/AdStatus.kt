// Stand-in for the ad service's interstitial switch: the same answer as AdConfigManager.
package unnamed

object AdStatus {
    fun canShowInterstitial(): Boolean = AdConfigManager.isShowAd()
}
