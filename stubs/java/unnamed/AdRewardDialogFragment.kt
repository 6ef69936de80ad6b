// Stand-in for the ad SDK's reward-ad dialog: no ad is shown; it reports at once that the ad
// was watched, so the reward flows run.
package unnamed

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class AdRewardDialogFragment : DialogFragment() {
    interface Callback {
        fun onSuccess()
        fun onError(error: String)
    }

    fun showAd(activity: FragmentActivity, callback: Callback) = callback.onSuccess()

    companion object {
        fun getInstance() = AdRewardDialogFragment()
    }
}
