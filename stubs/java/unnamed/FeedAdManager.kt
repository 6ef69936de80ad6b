// Stand-in for the feed-ad loader of the bytedance ad SDK: no ad is shown; each load fails, so
// the ad rows stay empty.
package unnamed

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFeedAd

class FeedAdManager {
    interface FeedAdCallback {
        fun onSuccess(ads: List<TTFeedAd>?)
        fun onFailure(message: String?)
    }

    /** What a shown ad reports; nothing is reported here. */
    interface FeedAdListener

    fun loadFeedAd(width: Int, height: Int, count: Int, activity: Activity, callback: FeedAdCallback) {
        callback.onFailure("no ads")
    }

    fun showFeedAd(ad: TTFeedAd, container: FrameLayout?, activity: Activity, listener: FeedAdListener) {}
}
