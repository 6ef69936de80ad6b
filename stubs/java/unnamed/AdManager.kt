// Stand-in for the ad SDKs' loader: no ad is shown. An interstitial or reward ad closes at once
// and reports that it was watched, so the reward flows run; a feed ad put in a container is a plain
// grey box saying 广告 at a feed ad's usual size (full width, 250dp high); a load by size reports
// that no ad came.
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd

class AdManager {
    interface FeedAdListener {
        fun onSuccess(ads: MutableList<TTFeedAd>?)
        fun onError(message: String)
    }

    /** What a shown feed ad reports; nothing is reported here. */
    interface AdLoadCallback

    fun loadFeedAd(activity: Activity, container: ViewGroup) {
        val box = TextView(activity).apply { text = "广告"; gravity = Gravity.CENTER; setBackgroundColor(0xFFDDDDDD.toInt()); setTextColor(0xFF666666.toInt()) }
        container.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, (250 * activity.resources.displayMetrics.density).toInt())
    }

    fun loadFeedAd(width: Int, height: Int, count: Int, activity: Activity, listener: FeedAdListener) {
        listener.onError("no ads")
    }

    fun show(ad: TTFeedAd, container: ViewGroup, activity: Activity, callback: AdLoadCallback) {}

    fun destroy(ads: MutableList<TTFeedAd>) {}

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
