/*
 * Asks for fine and coarse location through PermissionHelper and runs the caller's action once
 * both are granted. A refusal shows a toast. A refusal of a request the app made by itself also
 * stops the home page from locating again. handleFailure offers, in the reward dialog, to pick a
 * city by hand.
 */
package unnamed

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.ToastUtil

/** The location permission for the home page, asked through PermissionHelper, and the failure prompt. */
object LocationPermissionHelper {
    /**
     * Runs [onGranted] once the location permission is granted, asking for it first when needed.
     * [auto] marks a request the app made by itself: after a refusal it does not ask by itself again.
     */
    fun requestPermission(auto: Boolean, activity: Activity, onGranted: () -> Unit) {
        // The activity must be a FragmentActivity; any other kind makes the cast throw.
        PermissionHelper.init(activity as FragmentActivity)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    onGranted()
                } else {
                    // The same flag that CityManager.setNeedLocate writes.
                    if (auto) MMKVUtil.save("firstRequestLocation", false)
                    ToastUtil.showShort("未开启定位权限，请手动选择城市")
                }
            }
    }

    /**
     * Locating failed ([kind] 1: no fix, e.g. location off): the user is told so and may choose a
     * city by hand ([onAction]).
     */
    fun handleFailure(kind: Int, flag: Boolean, activity: Activity, onAction: () -> Unit) {
        DialogHelper.showRewardVideoDialog(activity, content = "定位失败，请检查定位服务是否开启，或手动选择城市",
            yesText = "手动选择") {
            // The shared dialog stays open after its action, so it is closed here first; closing
            // it with 关闭 runs nothing.
            it.dismiss()
            onAction()
        }
    }
}
