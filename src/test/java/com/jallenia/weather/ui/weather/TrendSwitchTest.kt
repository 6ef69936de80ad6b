/*
 * Checks the trend card on the home page's first city page. Its daily dates start as a vertical
 * table, switch to a horizontal line chart and back, and keep the same dates each time. Rebinding
 * the card must leave the activity's lifecycle observer count unchanged. The expected dates come
 * from the page view model's loaded data, not from fixed values.
 */
package com.jallenia.weather.ui.weather

import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallenia.weather.ui.main.HomeTestBase
import com.jallenia.weather.ui.weather.adapter.RecentWeatherFormAdapterV2
import com.jallenia.weather.ui.weather.adapter.RecentWeatherLineAdapterV2
import com.szlkfn.zhkeweather.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TrendSwitchTest : HomeTestBase() {
    @Test
    fun theTrendCardSwitchesBetweenTableAndLineWithTheSameDays() {
        val home = start(shanghai).homeFragment()!!
        val page = page(home, 0)
        val list = page.mDataBinding.recyclerView
        // Scrolling brings the trend card's row into the list so its nested RecyclerView can be
        // found by id. The wait then holds until that row has an adapter.
        list.scrollToPosition(3)
        waitFor { list.findViewById<RecyclerView>(R.id.recycle_line_weather)?.adapter != null }
        val days = page.mViewModel.onHomeWeatherTotalDataLiveData.value!!.weatherHomeBean.weatherDailyList.map { it.date }
        val trend = list.findViewById<RecyclerView>(R.id.recycle_line_weather)
        // Reads the layout manager on every call, so each assertion sees the one in place after
        // the latest switch.
        fun orientation() = (trend.layoutManager as LinearLayoutManager).orientation

        val form = trend.adapter as RecentWeatherFormAdapterV2
        assertEquals(RecyclerView.VERTICAL, orientation())
        assertEquals(days, form.data.map { it.date })

        list.findViewById<android.view.View>(R.id.tv_select_line).performClick()
        waitFor { trend.adapter is RecentWeatherLineAdapterV2 }
        assertEquals(RecyclerView.HORIZONTAL, orientation())
        assertEquals(days, (trend.adapter as RecentWeatherLineAdapterV2).data.map { it.date })

        list.findViewById<android.view.View>(R.id.tv_select_form).performClick()
        waitFor { trend.adapter is RecentWeatherFormAdapterV2 }
        assertEquals(RecyclerView.VERTICAL, orientation())
        assertEquals(days, (trend.adapter as RecentWeatherFormAdapterV2).data.map { it.date })

        // the card bound again on scrolling leaves one switch observer on the activity
        val observers = { (page.requireActivity().lifecycle as LifecycleRegistry).observerCount }
        val before = observers()
        // This is the card's row in the outer list. notifyItemChanged makes the outer adapter bind
        // it again, and each wait holds until a different adapter object is shown, which marks
        // that the rebind happened.
        val row = list.findContainingViewHolder(trend)!!.bindingAdapterPosition
        repeat(3) {
            val shown = list.findViewById<RecyclerView>(R.id.recycle_line_weather).adapter
            list.adapter!!.notifyItemChanged(row)
            waitFor { list.findViewById<RecyclerView>(R.id.recycle_line_weather).adapter !== shown }
        }
        assertEquals(before, observers())
    }
}
