/*
 * Sends a named event to Umeng analytics with the application context.
 */
package unnamed

import com.jallenia.base.util.Utils
import com.umeng.analytics.MobclickAgent

/** The app's analytics events. */
object EventTracker {
    fun onEvent(id: String) {
        MobclickAgent.onEvent(Utils.getApp(), id)
    }
}
