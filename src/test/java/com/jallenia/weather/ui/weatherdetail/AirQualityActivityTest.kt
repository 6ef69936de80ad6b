/*
 * Opens AirQualityActivity against a local BackendServer and checks the air page. The tests cover
 * the city's figures and lists, the days' table/line switch, the page with no city code, sharing,
 * and tapping a day. open builds the intent the activity reads: code, city, lon, lat and an
 * optional WeatherHomeBean. waitFor idles the main looper between checks so network answers get
 * delivered. The two air routes are wrapped to count calls, which lets the no-code test show that
 * nothing was requested.
 */
package com.jallenia.weather.ui.weatherdetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.WeatherHomeBean
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.AirRoutes
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.share.ShareActivity
import com.jallenia.weather.ui.weather.adapter.RecentWeatherFormAdapterV2
import com.jallenia.weather.ui.weather.adapter.RecentWeatherLineAdapterV2
import com.jallenia.weather.ui.weatherdetail.activity.AirQualityActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.CurrentWeatherHolder
import unnamed.PageEvent
import unnamed.WeatherUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AirQualityActivityTest {
    private lateinit var server: BackendServer
    private val calls = AtomicInteger()

    @Before
    fun startServer() {
        server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
        // Both calls add to one total, so calls stays zero only when neither call was made.
        for (name in listOf("getAirQualityDetail", "getAirQualityHour")) {
            val route = server.routes.getValue(name)
            server.routes[name] = { body -> calls.incrementAndGet(); route(body) }
        }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Fifteen days whose values cycle. For example, day 5 has min -3+5%4 = -2, max 6+5%5 = 6 and
     * airQuality 1+5%3 = 3. The bounds match the list: maxTop 10 is the highest max (6+4), minTop
     * 6 the lowest max, maxBottom 0 the highest min (-3+3) and minBottom -3 the lowest min.
     */
    private fun days() = WeatherHomeBean().apply {
        weatherDailyList = (0 until 15).map { i ->
            WeatherHomeBean.DailyItem().apply {
                date = "2026-12-%02d".format(10 + i)
                week = "周$i"
                minTemperature = -3 + i % 4
                maxTemperature = 6 + i % 5
                airQuality = 1 + i % 3
            }
        }
        maxTop = 10; minTop = 6; maxBottom = 0; minBottom = -3
    }

    private fun open(code: Int, bean: WeatherHomeBean?): AirQualityActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AirQualityActivity::class.java).putExtra("code", code)
        // Code 0 leaves out the city, lon and lat extras, which is how the no-city test opens the
        // page.
        if (code != 0) intent.putExtra("city", "北京市").putExtra("lon", "116.40").putExtra("lat", "39.90")
        if (bean != null) intent.putExtra("weatherHomeBean", bean)
        return Robolectric.buildActivity(AirQualityActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Polls up to times rounds, idling the main looper and then sleeping 20 ms, so the default
     * waits about 5 s. It returns quietly if the check never holds, so the assertions after it
     * must catch that case.
     */
    private fun waitFor(times: Int = 250, check: () -> Boolean) {
        repeat(times) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
    }

    private fun title(a: AirQualityActivity) =
        a.findViewById<TextView>(com.jallenia.base.R.id.tvTitle).text.toString()

    @Test
    fun showsTheAirOfTheCityAndSwitchesTheDaysBetweenTableAndLine() {
        val activity = open(110100, days())
        val b = activity.mDataBinding
        waitFor { b.tvAq.text.isNotEmpty() && (b.rvHourList.adapter?.itemCount ?: 0) > 0 }
        assertEquals("北京市空气质量", title(activity))
        // The page's AQI must equal the realtime aqi that getHomeWeather gives for the same area
        // and lat. Its state text must match WeatherUtil.getAqiDesc of AirRoutes.level; for
        // example, 120 exceeds the 50 and 100 breakpoints, which gives level 3.
        val aqi = b.tvAq.text.toString().toInt()
        val home = server.routes.getValue("getHomeWeather")(JsonObject().apply { addProperty("areaId", "110100"); addProperty("lat", "39.90") })
        assertEquals(aqi, (((home as Map<*, *>)["weatherHomeBean"] as Map<*, *>)["realtimeData"] as Map<*, *>)["aqi"]) // the home page's figure
        assertEquals(WeatherUtil.getAqiDesc(AirRoutes.level(aqi)), b.tvAqState.text.toString())
        assertTrue(b.tvUpdateTime.text.endsWith("发布"))
        assertTrue(b.tvShowContent.text.isNotEmpty())
        listOf(b.tvPm25, b.tvPm10, b.tvSo2, b.tvNo2, b.tvCo, b.tvO3).forEach { assertTrue(it.text.isNotEmpty()) }
        assertEquals(24, b.rvHourList.adapter!!.itemCount)

        // the days start as the table, the switch turns them into the line chart and back
        assertTrue(b.rvDailyList.adapter is RecentWeatherFormAdapterV2)
        assertEquals(15, b.rvDailyList.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.ivSwitchLine.visibility)
        // No wait is needed: the adapter, orientation and legend visibility change within the
        // click itself, and both adapters hold all 15 days.
        b.ivSwitchLine.performClick()
        assertTrue(b.rvDailyList.adapter is RecentWeatherLineAdapterV2)
        assertEquals(RecyclerView.HORIZONTAL, (b.rvDailyList.layoutManager as LinearLayoutManager).orientation)
        assertEquals(15, b.rvDailyList.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.lineModeLegend.visibility)
        b.ivSwitchForm.performClick()
        assertTrue(b.rvDailyList.adapter is RecentWeatherFormAdapterV2)
        assertEquals(View.GONE, b.lineModeLegend.visibility)
    }

    @Test
    fun withoutACityCodeNothingIsAskedAndTheTitleIsPlain() {
        val activity = open(0, null)
        // Runs ten rounds, about 200 ms, so any request has time to be made before calls is
        // checked.
        waitFor(10) { false }
        assertEquals("空气质量", title(activity))
        assertEquals(0, calls.get())
        assertEquals("", activity.mDataBinding.tvAq.text.toString())
    }

    @Test
    fun shareCapturesThePageAndOpensTheSharePage() {
        val activity = open(110100, days())
        val b = activity.mDataBinding
        // The share click hides the ad container at once. After 600 ms of main-looper time, the
        // share page has been started and the container shows again.
        activity.findViewById<View>(com.jallenia.base.R.id.ivRight).performClick()
        assertEquals(View.GONE, b.adContainer.visibility)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, started.component!!.className)
        assertEquals(View.VISIBLE, b.adContainer.visibility)

        val share = Robolectric.buildActivity(ShareActivity::class.java, started).setup().get()
        assertFalse(share.isFinishing)
        // The holder is filled before the share click. The text expected in the chooser's send
        // intent joins that place, sky and temperature.
        CurrentWeatherHolder.setSelectPlace(MyAddressBean.ItemAddressBean().apply { areaName = "北京市" })
        CurrentWeatherHolder.setRealtimeData(WeatherHomeBean.RealtimeData().apply { skycon = "CLEAR_DAY"; temperature = "5" })
        share.findViewById<View>(com.szlkfn.zhkeweather.R.id.tv_share).performClick()
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals("北京市 晴 5°", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Collects the types of PageEvents posted while this test object is registered with EventBus.
     */
    private val pages = mutableListOf<Int>()

    @Subscribe
    fun onPage(e: PageEvent) {
        pages.add(e.getType())
    }

    @Test
    fun tappingADayClosesThePageAndAsksForTheFifteenDayPage() {
        val activity = open(110100, days())
        EventBus.getDefault().register(this)
        try {
            val list = activity.mDataBinding.rvDailyList
            // The list is measured and laid out by hand so that
            // findViewHolderForAdapterPosition(2) has a holder to return.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            assertTrue(activity.isFinishing)
            // Tapping the third day must finish the activity and post exactly one PageEvent, of
            // type 1.
            assertEquals(listOf(1), pages)
        } finally {
            // Unregistering in finally keeps this object from staying subscribed on the shared
            // default bus after a failure.
            EventBus.getDefault().unregister(this)
        }
    }
}
