// Stand-in for the ad SDK's interstitial loader: no ad is shown; it reports that the ad closed.
package unnamed

import android.app.Activity

class InterstitialAdLoader {
    interface AdListener {
        fun onSuccess()
        fun onError(error: String)
    }

    fun show(activity: Activity, listener: AdListener) = listener.onSuccess()

    companion object {
        fun getInstance() = InterstitialAdLoader()
    }
}
