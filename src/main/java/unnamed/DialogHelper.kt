/*
 * Shows the app's dialogs: system alert dialogs for the location and permission prompts, and a
 * layout built by show for point rewards, reward-video offers and tips. show's action button hands
 * the dialog itself to the caller's callback, which must dismiss it. Its close button cancels the
 * dialog, as the back key does, which fires any cancel listener.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jallenia.base.data.bean.ReceiveGoldData

/** The app's small dialogs: points received, the reward-video offer, tips, location and permission prompts. */
object DialogHelper {
    /**
     * Callbacks for the location dialog's two buttons.
     */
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

    /**
     * The points of [data] just received for [activityName]; "翻倍领取", offered only when [data] has a
     * secret to double with, hands the dialog to [onDouble].
     * [onDismiss] runs when the user closes it ("关闭" or back), not when [onDouble] dismisses it.
     */
    fun showReceiveGoldDialog(
        activity: Activity,
        data: ReceiveGoldData,
        activityName: String,
        onDouble: (Dialog) -> Unit,
        onDismiss: (() -> Unit)? = null
    ): Dialog = show(activity, "${activityName}\n恭喜获得 +${data.receivePoint} 金币",
        if (data.doublePointSecret.isNullOrEmpty()) "" else "翻倍领取", onDouble)
        .apply { setOnCancelListener { onDismiss?.invoke() } }

    /** Offers a reward video: [content], and [yesText] that hands the dialog to [onYesClick]. */
    fun showRewardVideoDialog(activity: Activity, content: String, yesText: String, onYesClick: (Dialog) -> Unit): Dialog =
        show(activity, content, yesText, onYesClick)

    /** A tip that closes on "知道了". */
    fun showTaskGuideDialog(activity: Activity, content: String): Dialog =
        show(activity, content, "知道了") { it.dismiss() }

    /**
     * Builds a vertical box holding the message, the action button and a close button, then shows
     * the dialog and returns it so callers can add listeners.
     */
    private fun show(activity: Activity, content: String, yesText: String, onYes: (Dialog) -> Unit): Dialog {
        val dialog = Dialog(activity)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Padding is in pixels, not dp.
            setPadding(48, 48, 48, 32)
        }
        box.addView(TextView(activity).apply {
            text = content
            textSize = 16f
            gravity = Gravity.CENTER
        })
        box.addView(TextView(activity).apply {
            text = yesText
            // An empty yesText hides the action button, leaving only the message and the close
            // button.
            if (yesText.isEmpty()) visibility = View.GONE
            textSize = 16f
            setPadding(32, 32, 32, 16)
            setTextColor(0xFFC8372D.toInt())
            // The dialog stays open unless the callback closes it.
            setOnClickListener { onYes(dialog) }
        })
        box.addView(TextView(activity).apply {
            text = "关闭"
            setPadding(32, 8, 32, 8)
            // Uses cancel rather than dismiss, so a cancel listener, such as the one
            // showReceiveGoldDialog sets, runs.
            setOnClickListener { dialog.cancel() }
        })
        dialog.setContentView(box)
        // Shown before returning. Listeners set afterwards still apply, since they fire on later
        // user actions.
        dialog.show()
        return dialog
    }
}
