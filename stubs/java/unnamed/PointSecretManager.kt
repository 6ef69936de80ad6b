// Stand-in for the ad service's "secret points" ad: no ad is shown; it reports at once that it
// closed.
package unnamed

import androidx.fragment.app.FragmentActivity

class PointSecretManager {
    interface Callback {
        fun onSuccess()
        fun onError(error: String)
    }

    fun showSecretAd(activity: FragmentActivity, callback: Callback) = callback.onSuccess()

    companion object {
        fun get() = PointSecretManager()
    }
}
