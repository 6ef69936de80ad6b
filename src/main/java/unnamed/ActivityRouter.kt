package unnamed

import android.app.Activity
import android.content.Intent

/** Opens the pages a page jumps to by name. */
object ActivityRouter {
    private const val ALMANAC = "com.jallenia.weather.ui.calendar.activity.NewLunarActivity"

    /** From the fortune lots to today's almanac. */
    fun open(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, ALMANAC))
    }
}
