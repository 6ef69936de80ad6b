/*
 * Drives the 15-day weather tab against a local BackendServer. openLinePage caches Beijing's
 * weather, starts MainActivity and opens the tab. Each test then checks what the page shows, the
 * task dialogs that scrolling raises and the video step before the 40-day page. start sets the
 * server and ApiConfig.baseUrl before each test, and stop tears the activity down before the
 * server stops. The daily task claim route is wrapped so that claims counts its calls.
 */
package com.jallenia.weather.ui.weather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.LoginInfoBean
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.CacheUtil
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.weather.fragment.NewWeatherFragment
import com.jallenia.weather.ui.weather.fragment.WeatherLineFragment
import com.jallenia.weather.ui.weather.viewmodel.NewWeatherViewModel
import com.jallenia.weather.ui.weatherdetail.activity.FortyWeatherActivity
import com.jallenia.weather.ui.weatherdetail.adapter.Recent15WeatherAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.CityManager
import unnamed.LunarUtil
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h520dp")
class WeatherLineFragmentTest {
    private lateinit var server: BackendServer
    /**
     * Counts receiveDailyTaskPoint calls within one test. JUnit makes a new test object for each
     * test method, so the count starts at zero every time.
     */
    private val claims = AtomicInteger()
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun start() {
        server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
        val claim = server.routes.getValue("receiveDailyTaskPoint")
        // The wrapper counts the call and then hands the body to the server's own handler, so the
        // answer is unchanged. getValue throws if that route was never installed.
        server.routes["receiveDailyTaskPoint"] = { body -> claims.incrementAndGet(); claim(body) }
    }

    @After
    fun stop() {
        // controller is set only once openLinePage has run. A test that fails before that point
        // still stops the server without reading an unset lateinit.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stop()
    }

    /** The home page has loaded Beijing's weather; the user opens the 15-day tab. */
    private fun openLinePage(): WeatherLineFragment {
        val beijing = MyAddressBean.ItemAddressBean().apply { areaId = 110100; areaName = "北京市"; lon = "116.40"; lat = "39.90" }
        NewWeatherViewModel().updateCityAddress(beijing)
        // Waits until the city's answer is stored under its area id. days() later reads the same
        // entry, so the page and the test's expected values come from one answer.
        await { CacheUtil.getSharedPreferences("110100").isNotEmpty() }
        CityManager.setCurrentAreaId(110100)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controller.get()
        // the home page's own load resets the 15-day page to today: it comes first
        val home = main.homeFragment()!!
        await { home.childFragmentManager.fragments.filterIsInstance<NewWeatherFragment>().any { it.mViewModel.onHomeWeatherTotalDataLiveData.value != null } }
        await { true } // and its event to the 15-day page is handled
        main.updateCurrentCity("北京市", 110100, "116.40", "39.90")
        main.mDataBinding.tvTabLine.performClick()
        // single() fails if the tab click produced no WeatherLineFragment or more than one.
        val page = main.supportFragmentManager.fragments.filterIsInstance<WeatherLineFragment>().single()
        val strip = page.mDataBinding.rvRecent15.adapter as Recent15WeatherAdapter
        // Waits until the almanac text is set and the second day (index 1) is selected. The first
        // test asserts that index 1 is the starting choice.
        await { page.mDataBinding.tvYi.text.isNotEmpty() && strip.data.getOrNull(1)?.isSelect == true }
        return page
    }

    private fun days() = Gson().fromJson(CacheUtil.getSharedPreferences("110100"), HomeWeatherTotalData::class.java)
        .weatherHomeBean.weatherDailyList

    @Test
    fun showsTheDaysWithTodayChosenAndATappedDaysDetail() {
        val page = openLinePage()
        val b = page.mDataBinding
        val days = days()
        val strip = b.rvRecent15.adapter as Recent15WeatherAdapter
        assertEquals("北京市", b.tvTitle.text.toString())
        assertEquals(days.size, strip.itemCount)
        assertTrue(strip.data[1].isSelect)
        // For a day with minTemperature -2 and maxTemperature 8, the text must read -2~8°.
        assertEquals("${days[1].minTemperature}~${days[1].maxTemperature}°", b.tvTemperature.text.toString())
        assertEquals(24, b.rvFutureWeather.adapter!!.itemCount)
        assertTrue(b.tvLunarDate.text.isNotEmpty())

        // Clicking index 3 must move the selection. The await matches that day's range, then the
        // flags show index 3 selected and index 1 cleared.
        b.rvRecent15.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        await { b.tvTemperature.text.toString() == "${days[3].minTemperature}~${days[3].maxTemperature}°" }
        assertTrue(strip.data[3].isSelect)
        assertFalse(strip.data[1].isSelect)
        assertTrue(b.tvAirQuality.text.endsWith(" ${days[3].airQualityNum}"))

        // the date opens the almanac at that day
        b.layoutDate.performClick()
        // The date is split on '-' into year, month and day, so it must have exactly three numeric
        // parts. The almanac intent's id extra must equal LunarUtil.idOf of them; 0 is what
        // getIntExtra gives when the extra is missing.
        val (y, m, d) = days[3].date.split("-").map { it.toInt() }
        val almanac = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(NewLunarActivity::class.java.name, almanac.component!!.className)
        assertEquals(LunarUtil.idOf(y, m, d), almanac.getIntExtra("id", 0))
    }

    /**
     * Gathers every TextView under the latest dialog's decor view by a depth-first walk. Tests can
     * then find a line or button by its text without layout ids.
     */
    private fun dialogTexts() = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).let { root ->
        val texts = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView) texts.add(v)
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        texts
    }

    @Test
    fun scrollingClaimsTheWeatherChangeTaskOnceAndTheVideoDoublesIt() {
        val page = openLinePage()
        val task = TaskCenterData.PointDailyTask().apply { type = 4 }
        // A point task of type 4 is passed in with the city selection. After pause and resume, a
        // dialog with the scroll hint must be showing.
        controller.get().selectCity("北京市", 110100, "116.40", "39.90", task)
        controller.pause().resume()
        assertTrue(dialogTexts().any { it.text.contains("上滑查看“天气变化”") })

        // The first scroll raises the task dialog. The second scroll, followed by a count of 1,
        // checks that further scrolling claims nothing more.
        page.mDataBinding.scrollView.scrollTo(0, 40)
        await { ShadowDialog.getLatestDialog().isShowing && dialogTexts().any { it.text.contains("查看天气变化") } }
        page.mDataBinding.scrollView.scrollTo(0, 80)
        await { true }
        assertEquals(1, claims.get())

        val first = ShadowDialog.getLatestDialog()
        // The doubling button must replace the first dialog with a new showing one. The claim
        // count must stay at 1, so this path sends no second receiveDailyTaskPoint call.
        dialogTexts().first { it.text == "翻倍领取" }.performClick()
        await { ShadowDialog.getLatestDialog().let { it !== first && it.isShowing } && dialogTexts().any { it.text.contains("查看天气变化") } }
        assertFalse(first.isShowing)
        assertEquals(1, claims.get())
    }

    @Test
    fun theFortyDayEntryAsksSignedInUsersForAVideoFirst() {
        val page = openLinePage()
        val entry = page.mDataBinding.fortyTrend.layoutFortyEntry
        // While signed out, the click starts no activity. Once a token is set, the click shows a
        // dialog whose video button leads to FortyWeatherActivity with 110100 as its code extra.
        entry.performClick()
        assertNull(shadowOf(page.requireActivity()).nextStartedActivity)

        LoginManager.setLoginInfo(LoginInfoBean(token = "t"))
        entry.performClick()
        dialogTexts().first { it.text == "观看视频" }.performClick()
        await { true }
        val started = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(FortyWeatherActivity::class.java.name, started.component!!.className)
        assertEquals(110100, started.getIntExtra("code", 0))
    }
}
