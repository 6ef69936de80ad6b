package com.jallenia.weather.ui.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.weather.fragment.HomeContainerFragment
import com.jallenia.weather.ui.weather.fragment.NewWeatherFragment
import com.szlkfn.zhkeweather.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unnamed.CityManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    private lateinit var server: BackendServer
    private var weatherCalls = 0

    @Before
    fun startServer() {
        server = BackendServer().start()
        val weather = server.routes.getValue("getHomeWeather")
        server.routes["getHomeWeather"] = { weatherCalls++; weather(it) }
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun stopServer() = server.stop()

    private fun city(id: Int, name: String, lon: String, lat: String) = ItemAddressBean().apply {
        areaId = id
        areaName = name
        this.lon = lon
        this.lat = lat
    }

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    private fun page(home: HomeContainerFragment, index: Int) =
        home.childFragmentManager.fragments.filterIsInstance<NewWeatherFragment>()
            .first { it.address?.areaId == home.mViewModel.addressList[index].areaId }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun twoSavedCitiesGiveTwoPagesEachWithItsWeather() {
        CityManager.saveCities(listOf(city(310100, "上海市", "121.473701", "31.230416"), city(440100, "广州市", "113.264434", "23.129162")))
        val activity = start()
        assertEquals(MainActivity.TAB_HOME, activity.currentTab)
        val home = activity.homeFragment()!!
        val binding = home.mDataBinding
        waitFor { binding.viewPager.adapter?.itemCount == 2 && binding.tvCity.text.isNotEmpty() }
        assertEquals("上海市", binding.tvCity.text.toString())
        assertEquals(2, binding.llIndicator.childCount)
        assertTrue(binding.llIndicator.getChildAt(0).findViewById<View>(R.id.iv_point_white).isSelected)

        val first = page(home, 0)
        waitFor { first.mViewModel.onHomeWeatherTotalDataLiveData.value != null && text(first.requireView(), R.id.tv_temperature)!!.isNotEmpty() }
        val shanghai = first.mViewModel.onHomeWeatherTotalDataLiveData.value!!.weatherHomeBean
        val list = first.mDataBinding.recyclerView
        assertEquals(shanghai.realtimeData.temperature, text(list, R.id.tv_temperature))
        assertTrue(text(list, R.id.tv_desc)!!.isNotEmpty())
        assertEquals(24, list.findViewById<RecyclerView>(R.id.recycle_time_weather).adapter!!.itemCount)
        assertEquals(shanghai.weatherDailyList.size, list.findViewById<RecyclerView>(R.id.recycle_line_weather).adapter!!.itemCount)
        list.scrollToPosition(5)
        waitFor { list.findViewById<RecyclerView>(R.id.recycle_life)?.adapter?.itemCount ?: 0 > 0 }

        binding.viewPager.currentItem = 1
        waitFor { binding.tvCity.text.toString() == "广州市" }
        assertTrue(binding.llIndicator.getChildAt(1).findViewById<View>(R.id.iv_point_white).isSelected)
        val second = page(home, 1)
        waitFor { second.mViewModel.onHomeWeatherTotalDataLiveData.value != null }
        val guangzhou = second.mViewModel.onHomeWeatherTotalDataLiveData.value!!.weatherHomeBean
        assertNotEquals(shanghai.weatherDailyList.map { it.maxTemperature }, guangzhou.weatherDailyList.map { it.maxTemperature })

        val calls = weatherCalls
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(second.mDataBinding.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { weatherCalls > calls }
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(!second.mDataBinding.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun withNoSavedCityBeijingShowsWithTheLocationPrompt() {
        val home = start().homeFragment()!!
        val binding = home.mDataBinding
        waitFor { binding.tvCity.text.isNotEmpty() }
        assertEquals("北京市", binding.tvCity.text.toString())
        assertEquals(110100, home.mViewModel.addressList.single().areaId)
        assertEquals(View.VISIBLE, binding.tvLocationStatus.visibility)
    }
}
