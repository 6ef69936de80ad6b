package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/** The app's small dialogs. */
object DialogHelper {
    interface OnDialogClickListener {
        fun onCancel()
        fun onConfirm()
    }

    /** Location is off or not allowed: "去开启" calls onConfirm, "取消" onCancel. */
    fun showLocationDialog(activity: Activity, listener: OnDialogClickListener): Dialog? =
        AlertDialog.Builder(activity)
            .setTitle("开启定位")
            .setMessage("定位服务未开启或定位权限未允许，开启后可获取所在城市的天气")
            .setPositiveButton("去开启") { _, _ -> listener.onConfirm() }
            .setNegativeButton("取消") { _, _ -> listener.onCancel() }
            .show()

    /** Why a permission is asked for ([title], [content]), shown while the system asks; the caller closes it. */
    fun showPermissionTipDialog(title: String, content: String, activity: Activity): Dialog? =
        AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false).show()
}
