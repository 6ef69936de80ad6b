/*
 * Starts the almanac screen on today, passing the day id LunarUtil gives for the local date under
 * the extra "id".
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity

/** Opens the pages a page jumps to. */
object ActivityRouter {
    /** From the fortune lots to today's almanac. */
    fun open(activity: Activity) {
        activity.startActivity(Intent(activity, NewLunarActivity::class.java).putExtra("id", LunarUtil.todayId()))
    }
}
