// Stand-in for the membership billing (MemberPayHelper): no payment can be made here, so every
// purchase answers unpaid and nobody becomes a member.
package unnamed

import android.app.Activity
import android.util.Log
import android.widget.Toast

class MemberPayHelper private constructor() {
    interface Callback {
        fun onSuccess()
        fun onFailure(error: String)
    }

    /** Reports at once that the purchase was not paid. */
    fun pay(activity: Activity, callback: Callback) {
        Log.d("MemberPayHelper", "membership purchase: unpaid")
        Toast.makeText(activity, "会员购买未完成", Toast.LENGTH_SHORT).show()
        callback.onFailure(UNPAID)
    }

    companion object {
        const val UNPAID = "unpaid"
        private val instance = MemberPayHelper()

        fun getInstance(): MemberPayHelper = instance
    }
}
