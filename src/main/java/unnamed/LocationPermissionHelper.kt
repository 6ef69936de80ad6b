package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.ToastUtil

/** The location permission: asking for it, and what the user sees when locating fails. */
object LocationPermissionHelper {
    const val REQUEST_CODE = 1001
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private var pending: (() -> Unit)? = null
    private var pendingAuto = false

    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs [onGranted] once the location permission is granted, asking for it first when needed.
     * [auto] marks a request the app made by itself rather than on the user's tap.
     */
    fun requestPermission(auto: Boolean, activity: Activity, onGranted: () -> Unit) {
        if (isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            onGranted()
            return
        }
        pending = onGranted
        pendingAuto = auto
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }

    /** The answer to [requestPermission], handed on by the activity. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val onGranted = pending
        pending = null
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onGranted?.invoke()
        } else {
            // The app does not ask again by itself once the user said no.
            if (pendingAuto) MMKVUtil.save("firstRequestLocation", false)
            ToastUtil.showShort("未开启定位权限，请手动选择城市")
        }
    }

    /**
     * Locating failed ([kind] 1: no fix, e.g. location off): the user is told so and may choose a
     * city by hand ([onAction]).
     */
    fun handleFailure(kind: Int, flag: Boolean, activity: Activity, onAction: () -> Unit) {
        DialogHelper.showRewardVideoDialog(activity, content = "定位失败，请检查定位服务是否开启，或手动选择城市",
            yesText = "手动选择") {
            it.dismiss()
            onAction()
        }
    }
}
