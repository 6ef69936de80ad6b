package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jallenia.base.data.bean.ReceiveGoldData

/** The app's small dialogs: the points received, the reward-video offer and the task tip. */
object DialogHelper {
    /** The points of [data] just received for [activityName]; "翻倍领取" hands the dialog to [onDouble]. */
    fun showReceiveGoldDialog(
        activity: Activity,
        data: ReceiveGoldData,
        activityName: String,
        onDouble: (Dialog) -> Unit,
        onDismiss: (() -> Unit)? = null
    ): Dialog = show(activity, "${activityName}\n恭喜获得 +${data.receivePoint} 金币", "翻倍领取", onDouble)
        .apply { setOnDismissListener { onDismiss?.invoke() } }

    /** Offers a reward video: [content], and [yesText] that hands the dialog to [onYesClick]. */
    fun showRewardVideoDialog(activity: Activity, content: String, yesText: String, onYesClick: (Dialog) -> Unit): Dialog =
        show(activity, content, yesText, onYesClick)

    /** A tip that closes on "知道了". */
    fun showTaskGuideDialog(activity: Activity, content: String): Dialog =
        show(activity, content, "知道了") { it.dismiss() }

    private fun show(activity: Activity, content: String, yesText: String, onYes: (Dialog) -> Unit): Dialog {
        val dialog = Dialog(activity)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(48, 48, 48, 32)
        }
        box.addView(TextView(activity).apply {
            text = content
            textSize = 16f
            gravity = Gravity.CENTER
        })
        box.addView(TextView(activity).apply {
            text = yesText
            textSize = 16f
            setPadding(32, 32, 32, 16)
            setTextColor(0xFFC8372D.toInt())
            setOnClickListener { onYes(dialog) }
        })
        box.addView(TextView(activity).apply {
            text = "关闭"
            setPadding(32, 8, 32, 8)
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setContentView(box)
        dialog.show()
        return dialog
    }
}
