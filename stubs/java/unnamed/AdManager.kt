// Stand-in for the ad SDKs' loader: no ad is shown. An interstitial or reward ad closes at once
// and reports that it was watched, so the reward flows run; a feed ad leaves its container empty.
package unnamed

import android.app.Activity
import android.view.ViewGroup

class AdManager {
    fun loadFeedAd(activity: Activity, container: ViewGroup) {}

    /** A page's interstitial: none is shown, so it reports success at once. */
    fun loadAndShow(activity: Activity, listener: OnAdListener) {
        listener.onSuccess()
    }

    interface OnAdListener {
        fun onSuccess()
        fun onFailure(error: String)
    }

    companion object {
        /** Loads the ads of [activity] ahead; none here. */
        fun preload(activity: Activity) {}

        /** The app came back; no ad is due here. */
        fun onResume() {}
        fun getInstance() = AdManager()

        fun showAd(activity: Activity, onClose: () -> Unit = {}, onReward: () -> Unit = {}) {
            onReward()
            onClose()
        }
    }
}
