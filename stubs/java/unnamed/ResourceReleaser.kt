// Stand-in for the ad SDK's release of a page's ad views: no ad is shown, so nothing is held.
package unnamed

object ResourceReleaser {
    fun release() {}
}
