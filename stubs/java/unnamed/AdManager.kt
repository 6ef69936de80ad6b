// Stand-in for the ad SDKs' loader: no ad is shown. An interstitial or reward ad closes at once
// and reports that it was watched, so the reward flows run; a feed ad leaves its container empty.
package unnamed

import android.app.Activity
import android.view.ViewGroup

class AdManager {
    fun loadFeedAd(activity: Activity, container: ViewGroup) {}

    interface OnAdListener {
        fun onFailure(error: String)
        fun onSuccess()
    }

    /** An interstitial: none is shown, so it reports that it closed. */
    fun loadAndShow(activity: Activity, listener: OnAdListener) = listener.onSuccess()

    companion object {
        fun getInstance() = AdManager()

        fun showAd(activity: Activity, onClose: () -> Unit = {}, onReward: () -> Unit = {}) {
            onReward()
            onClose()
        }
    }
}
