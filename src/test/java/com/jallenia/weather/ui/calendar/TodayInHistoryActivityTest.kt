/*
 * Checks the day view of the history screen against an in-process backend: the shown date label
 * and the list titles must match what the server's todayInHistory route returns for that day. The
 * first test moves the day with the arrows, the date picker and the today button, keeping a
 * Calendar in step with each tap. The second test opens the screen from the almanac page and
 * checks that it receives the almanac's day. findText is a shared depth-first search used to press
 * dialog buttons by their label.
 */
package com.jallenia.weather.ui.calendar

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity
import com.jallenia.weather.ui.calendar.activity.TodayInHistoryActivity
import com.jallenia.weather.ui.calendar.adapter.TodayInHistoryAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LunarUtil
import java.util.Calendar

/** The first view under [v] that is a TextView showing [text]. */
fun findText(v: View, text: String): TextView? = when {
    // Returns the view itself when it shows exactly the text; otherwise it searches the children
    // in order and returns the first match, so an earlier sibling subtree wins.
    v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
    else -> null
}

@RunWith(RobolectricTestRunner::class)
class TodayInHistoryActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, and
     * ApiConfig is pointed at it before any activity is built.
     */
    private val server = BackendServer().start().also { ApiConfig.baseUrl = it.baseUrl }

    @After
    fun stop() = server.stop()

    private fun events(c: Calendar): List<String?> {
        // Calendar.MONTH is zero-based, so one is added: MONTH 0 is sent as "1". This matches the
        // numbering used in label.
        val body = JsonObject().apply { addProperty("month", "${c.get(Calendar.MONTH) + 1}"); addProperty("day", "${c.get(Calendar.DAY_OF_MONTH)}") }
        // Calls the route handler directly with the same request body, so the expected titles come
        // from the server without going through the app.
        @Suppress("UNCHECKED_CAST")
        return (server.routes["todayInHistory"]!!(body) as List<Map<String, String>>).map { it["title"] }
    }

    /**
     * Builds the same month-day label the screen shows, again adding one to the zero-based month.
     */
    private fun label(c: Calendar) = "${c.get(Calendar.MONTH) + 1}月${c.get(Calendar.DAY_OF_MONTH)}日"

    @Test
    fun daysMoveWithTheArrowsThePickerAndToday() {
        val activity = Robolectric.buildActivity(TodayInHistoryActivity::class.java).setup().get()
        val b = activity.mDataBinding
        val adapter = b.recyclerView.adapter as TodayInHistoryAdapter
        val day = Calendar.getInstance()
        fun shows(c: Calendar) {
            assertEquals(label(c), b.tvDate.text.toString())
            // Waits, because the list arrives from the server after the date label has already
            // changed.
            await { adapter.data.map { it.title } == events(c) }
        }
        shows(day)
        // On the current day the today button is INVISIBLE; it becomes visible once the view moves
        // off today.
        assertEquals(View.INVISIBLE, b.tvToday.visibility)

        b.ivNextDay.performClick()
        // Calendar.add rolls over month and year ends, so the expected day stays correct at a
        // month boundary.
        day.add(Calendar.DAY_OF_MONTH, 1)
        shows(day)
        assertEquals(View.VISIBLE, b.tvToday.visibility)
        b.ivPreviousDay.performClick()
        b.ivPreviousDay.performClick()
        day.add(Calendar.DAY_OF_MONTH, -2)
        shows(day)

        b.tvDate.performClick()
        // The month wheel is set to 10, which is MONTH 9 in Calendar's zero-based numbering;
        // day.set below mirrors both wheels.
        activity.mPicker.wheels[1]!!.value = 10
        activity.mPicker.wheels[2]!!.value = 1
        // Presses the confirm button by its label in the picker dialog's view tree.
        findText(activity.mPicker.dialog.window!!.decorView, "确定")!!.performClick()
        day.set(Calendar.MONTH, 9)
        day.set(Calendar.DAY_OF_MONTH, 1)
        shows(day)
        // For this day the server returns exactly one event.
        assertEquals(listOf("中华人民共和国成立"), adapter.data.map { it.title })

        b.tvToday.performClick()
        // Compares against a fresh Calendar, because day has been moved away from today.
        shows(Calendar.getInstance())
        assertEquals(View.INVISIBLE, b.tvToday.visibility)
    }

    @Test
    fun theAlmanacsRowOpensTheShownDay() {
        // The id picks the almanac's day; the test then expects the history screen to open on that
        // day's month-day label.
        val day = Intent(RuntimeEnvironment.getApplication(), NewLunarActivity::class.java).putExtra("id", LunarUtil.idOf(2026, 10, 1))
        val lunar = Robolectric.buildActivity(NewLunarActivity::class.java, day).setup().get()
        lunar.mDataBinding.tvTodayInHistory.performClick()
        // Builds the history screen from the intent the almanac started, so the day has to travel
        // in that intent's extras.
        val b = Robolectric.buildActivity(TodayInHistoryActivity::class.java, shadowOf(lunar).nextStartedActivity).setup().get().mDataBinding
        assertEquals("10月1日", b.tvDate.text.toString())
        await { (b.recyclerView.adapter as TodayInHistoryAdapter).data.map { it.title } == listOf("中华人民共和国成立") }
    }
}
