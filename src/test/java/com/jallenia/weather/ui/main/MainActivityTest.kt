/*
 * Checks the main screen as a user first sees it. Two saved cities give two pages with their own
 * weather, and the city tab lists them. With no saved city, a default city shows along with the
 * location prompt. Each test calls HomeTestBase.start, which waits for the first page's data, and
 * then reads the pager, indicator dots, page lists and view models. The weather route is wrapped
 * with a counter to show that a pull to refresh sends a new request.
 */
package com.jallenia.weather.ui.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jallenia.weather.ui.earn.activity.CityCenterFragment
import com.szlkfn.zhkeweather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest : HomeTestBase() {
    @Test
    fun twoSavedCitiesGiveTwoPagesEachWithItsWeather() {
        var weatherCalls = 0
        val weather = server.routes.getValue("getHomeWeather")
        // Counts requests while still returning the real weather, so a new request can later be
        // told apart from cached data.
        server.routes["getHomeWeather"] = { weatherCalls++; weather(it) }
        val activity = start(shanghai, guangzhou)
        assertEquals(MainActivity.TAB_HOME, activity.currentTab)
        val home = activity.homeFragment()!!
        val binding = home.mDataBinding
        assertEquals(2, binding.viewPager.adapter!!.itemCount)
        assertEquals("上海市", binding.tvCity.text.toString())
        assertEquals(2, binding.llIndicator.childCount)
        // Dot 0 is selected while the first page shows.
        assertTrue(binding.llIndicator.getChildAt(0).findViewById<View>(R.id.iv_point_white).isSelected)
        assertEquals(View.GONE, binding.tvLocationStatus.visibility)

        val first = page(home, 0)
        val list = first.mDataBinding.recyclerView
        waitFor { text(list, R.id.tv_temperature)!!.isNotEmpty() }
        val shanghaiWeather = first.mViewModel.onHomeWeatherTotalDataLiveData.value!!.weatherHomeBean
        assertEquals(shanghaiWeather.realtimeData.temperature, text(list, R.id.tv_temperature))
        assertTrue(text(list, R.id.tv_desc)!!.isNotEmpty())
        // The server's forecast fills 24 hourly entries and 16 entries in the daily line list.
        assertEquals(24, list.findViewById<RecyclerView>(R.id.recycle_time_weather).adapter!!.itemCount)
        assertEquals(16, list.findViewById<RecyclerView>(R.id.recycle_line_weather).adapter!!.itemCount)
        // Scrolling binds the later cards; the life-index list stays empty until its holder
        // exists, and one of its labels is 穿衣.
        list.scrollToPosition(5)
        waitFor { (list.findViewById<RecyclerView>(R.id.recycle_life)?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(texts(list).contains("穿衣"))

        binding.viewPager.currentItem = 1
        waitFor { binding.tvCity.text.toString() == "广州市" }
        assertTrue(binding.llIndicator.getChildAt(1).findViewById<View>(R.id.iv_point_white).isSelected)
        val second = page(home, 1)
        waitFor { second.mViewModel.onHomeWeatherTotalDataLiveData.value != null }
        val guangzhouWeather = second.mViewModel.onHomeWeatherTotalDataLiveData.value!!.weatherHomeBean
        // Different daily highs show that each page fetched weather for its own city rather than
        // sharing data.
        assertNotEquals(shanghaiWeather.weatherDailyList.map { it.maxTemperature }, guangzhouWeather.weatherDailyList.map { it.maxTemperature })

        val calls = weatherCalls
        // The listener is read by reflection and called directly, as a user's pull would, because
        // setRefreshing alone does not notify it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(second.mDataBinding.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { weatherCalls > calls }
        // Four seconds of main-looper time lets any delayed end of the refresh run before the
        // indicator is checked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertFalse(second.mDataBinding.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun theCityTabListsTheSavedCities() {
        val activity = start(shanghai, guangzhou)
        activity.mDataBinding.tvTabCity.performClick()
        assertEquals(MainActivity.TAB_CITY, activity.currentTab)
        // single() fails if the city tab added no CityCenterFragment, or more than one.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<CityCenterFragment>().single().mDataBinding.rvCity
        waitFor { texts(list).containsAll(listOf("上海市", "广州市")) }
    }

    @Test
    fun withNoSavedCityBeijingShowsWithTheLocationPrompt() {
        val home = start().homeFragment()!!
        // With no saved city, the home list holds only Beijing, 110100, and the location prompt
        // stays visible.
        assertEquals("北京市", home.mDataBinding.tvCity.text.toString())
        assertEquals(110100, home.mViewModel.addressList.single().areaId)
        assertEquals(View.VISIBLE, home.mDataBinding.tvLocationStatus.visibility)
    }
}
