/*
 * Provides the shared set-up for home-screen tests: a fresh BackendServer per test, a MainActivity
 * started and torn down through its controller, sample cities and view helpers. start saves
 * cities, builds the activity and blocks in waitFor until the first page has weather, so every
 * test begins from a loaded screen. @After closes the activity's lifecycle before stopping the
 * server. It also resets PointInfoHelper, whose point info would otherwise outlive the test.
 */
package com.jallenia.weather.ui.main

import android.view.View
import android.widget.TextView
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.base.data.bean.PointInfoBean
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.weather.fragment.HomeContainerFragment
import com.jallenia.weather.ui.weather.fragment.NewWeatherFragment
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import unnamed.CityManager
import java.util.concurrent.TimeUnit

/** Runs the app's main screen against the back end replacement. */
abstract class HomeTestBase {
    lateinit var server: BackendServer
    /**
     * Stays null until start runs, so a test that never starts the app skips the lifecycle
     * teardown.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun startServer() {
        server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun stop() {
        // Walks the lifecycle in order, so the activity has ended before its server is stopped.
        controller?.pause()?.stop()?.destroy()
        server.stop()
        PointInfoHelper.pointInfo = PointInfoBean()
    }

    fun city(id: Int, name: String, lon: String, lat: String) = ItemAddressBean().apply {
        areaId = id
        areaName = name
        this.lon = lon
        this.lat = lat
    }

    /**
     * These getters build a new bean on every read, so a test that changes one never changes
     * another.
     */
    val shanghai get() = city(310100, "上海市", "121.472644", "31.231706")
    val guangzhou get() = city(440100, "广州市", "113.280637", "23.125178")

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    fun waitFor(done: () -> Boolean) {
        // Each round runs 100 ms of main-looper time, then sleeps 20 ms of real time; after 1000
        // rounds, about 20 s real, it fails with "timed out".
        repeat(1000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Starts the app with [cities] saved and waits for the first page's weather. */
    fun start(vararg cities: ItemAddressBean): MainActivity {
        // With no cities nothing is saved, which the no-city test relies on to get the default
        // Beijing page.
        if (cities.isNotEmpty()) CityManager.saveCities(cities.toList())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val activity = controller!!.get()
        val home = activity.homeFragment()!!
        // Waits first for the title and page list, then for the first page's weather, which
        // arrives from the server.
        waitFor { home.mDataBinding.tvCity.text.isNotEmpty() && home.mViewModel.fragments.isNotEmpty() }
        waitFor { page(home, 0).mViewModel.onHomeWeatherTotalDataLiveData.value != null }
        return activity
    }

    /** The page of the city at [index] of the home page's list. */
    fun page(home: HomeContainerFragment, index: Int) =
        home.childFragmentManager.fragments.filterIsInstance<NewWeatherFragment>()
            .first { it.address?.areaId == home.mViewModel.addressList[index].areaId }

    /**
     * Returns null when no TextView under root has that id.
     */
    fun text(root: View, id: Int) = root.findViewById<TextView>(id)?.text?.toString()

    /** The visible texts under [view]. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
