/*
 * Hosts the four bottom tabs and routes other screens' requests to them. showTab creates each
 * tab's fragment once, hides the others and caps them at STARTED, then resumes the one shown. It
 * also marks that tab selected and posts a PageSelectEvent with its index. The city the home page
 * reports is kept here: a 15-day page created later starts with it, and one that already exists is
 * updated at once. Task entries either switch tabs or start the almanac activity with a LunarUtil
 * day id and the task it pays.
 */
package com.jallenia.weather.ui.main

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocation
import androidx.lifecycle.Lifecycle
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityMainBinding
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity
import com.jallenia.weather.ui.weather.fragment.HomeContainerFragment
import com.jallenia.weather.ui.weather.fragment.WeatherLineFragment
import com.jallenia.weather.ui.earn.activity.CityCenterFragment
import com.jallenia.weather.ui.earn.activity.TaskCenterFragment
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.LunarUtil
import unnamed.MemberPayHelper
import unnamed.PageEvent
import unnamed.PageSelectEvent

/**
 * The start screen: the tabs along the bottom and the page of the selected one. Tab 0 is the home
 * weather (HomeContainerFragment), opened with the "amap_location" fix and the
 * "first_into_add_city" flag that the add-city screen hands over.
 */
class MainActivity : AdBaseActivity<BaseViewModel<BaseRepository<Any>>, ActivityMainBinding>() {
    /** The pages by tab; a tab's page is made the first time it is shown. */
    private val pages = arrayOfNulls<Fragment>(TAB_COUNT)
    /**
     * The tab views are in index order, matching the TAB_ constants.
     */
    private lateinit var tabs: List<View>
    /**
     * This stays -1 until initView shows the first tab.
     */
    var currentTab = -1
        private set

    /** The city the home page shows: name, area id, longitude, latitude. */
    var cityName = ""
        private set
    var cityId = 0
        private set
    private var cityLon = ""
    private var cityLat = ""
    /**
     * Kept so that a 15-day page created later still receives the task.
     */
    private var cityTask: TaskCenterData.PointDailyTask? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        tabs = listOf(mDataBinding.tvTabHome, mDataBinding.tvTabLine, mDataBinding.tvTabCity, mDataBinding.tvTabTask)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        // The app opens on the home tab, which creates the home page from the intent extras.
        showTab(TAB_HOME)
    }

    override fun initDataObserver() {}

    override fun regEvent(): Boolean = true

    /** A page asks for another: type 1 is the 15-day page. */
    @Subscribe
    fun onPageEvent(event: PageEvent) {
        // Any other event type is ignored.
        if (event.getType() == 1) showFifteenDayWeather()
    }

    /** The page of [tab]. */
    @Suppress("DEPRECATION")
    private fun createPage(tab: Int): Fragment? = when (tab) {
        // The intent extras are read only when the home page is first created.
        TAB_HOME -> HomeContainerFragment.newInstance(
            intent.getParcelableExtra("amap_location") as AMapLocation?,
            intent.getBooleanExtra("first_into_add_city", false)
        )
        // The page gets whatever city is known when it is created. That is an empty name and id 0
        // if the home page has not reported one yet.
        TAB_LINE -> WeatherLineFragment.newInstance().apply { setCityInfo(cityName, cityId, cityLon, cityLat, cityTask) }
        TAB_CITY -> CityCenterFragment.newInstance()
        TAB_TASK -> TaskCenterFragment.create()
        else -> null
    }

    /** Shows the page of [tab] and tells the pages which tab is on screen. */
    fun showTab(tab: Int) {
        // A page already created is reused. An index with no page, such as 4, returns before
        // anything changes.
        val page = pages[tab] ?: createPage(tab)?.also { pages[tab] = it } ?: return
        val transaction = supportFragmentManager.beginTransaction()
        // A hidden page pauses and the shown one resumes, so a page's onResume runs when it is shown.
        pages.forEach { if (it != null && it !== page && it.isAdded) transaction.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED) }
        // A page is added to the container once and after that only shown or hidden, so it keeps
        // its state between tab switches.
        if (page.isAdded) transaction.show(page) else transaction.add(R.id.fl_content, page)
        transaction.setMaxLifecycle(page, Lifecycle.State.RESUMED)
        // The commit runs at once, so the page is resumed before the PageSelectEvent below is
        // posted. It also goes through after the activity's state has been saved.
        transaction.commitNowAllowingStateLoss()
        tabs.forEachIndexed { index, view -> view.isSelected = index == tab }
        currentTab = tab
        EventBus.getDefault().post(PageSelectEvent(tab))
    }

    /** The home weather page, when made. */
    fun homeFragment(): HomeContainerFragment? = pages[TAB_HOME] as HomeContainerFragment?

    fun switchToHome() = showTab(TAB_HOME)

    /** The 15-day page of the current city. */
    fun showFifteenDayWeather() = showTab(TAB_LINE)

    /** The city tab. */
    fun openCityTab() = showTab(TAB_CITY)

    /**
     * The sign-in entry: today's sign-in was made on start, so [autoSign] offers to double its points;
     * otherwise the task centre.
     */
    fun openSignIn(autoSign: Boolean) {
        // With autoSign, the doubling request goes through the home page, and nothing happens if
        // that page has not been created.
        if (autoSign) homeFragment()?.requestDoublePointReward() else showTab(TAB_TASK)
    }

    /** The home page shows another city: the other tabs follow it. */
    fun updateCurrentCity(areaName: String, areaId: Int, lon: String, lat: String) {
        // Stored so a 15-day page created later starts with this city. An existing 15-day page is
        // updated now, with a null task.
        cityName = areaName
        cityId = areaId
        cityLon = lon
        cityLat = lat
        (pages[TAB_LINE] as? WeatherLineFragment)?.setCityInfo(areaName, areaId, lon, lat, null)
    }

    /** The current city, with the daily task the 15-day page completes. */
    fun selectCity(areaName: String, areaId: Int, lon: String, lat: String, task: TaskCenterData.PointDailyTask?) {
        updateCurrentCity(areaName, areaId, lon, lat)
        // cityTask is set after updateCurrentCity so that a 15-day page created later also gets
        // the task. An existing page gets it in the call below.
        cityTask = task
        (pages[TAB_LINE] as? WeatherLineFragment)?.setCityInfo(areaName, areaId, lon, lat, task)
    }

    /** The life-index task: the home page asks the user to scroll to the life indices. */
    fun openLifeIndexTask(task: TaskCenterData.PointDailyTask) {
        showTab(TAB_HOME)
        homeFragment()?.updateDailyTask(task)
    }

    /** The almanac task: today's almanac, which pays the task once read. */
    fun openAlmanacTask(task: TaskCenterData.PointDailyTask) = openCalendar(null, null, null, task)

    /** The almanac at [year]-[month]-[day] (today where they are missing), with the daily [task] it pays. */
    fun openCalendar(year: String?, month: String?, day: String?, task: TaskCenterData.PointDailyTask? = null) {
        // If any part is missing, today is used. A part that is not a number throws from toInt.
        val id = if (year == null || month == null || day == null) LunarUtil.todayId()
        else LunarUtil.idOf(year.toInt(), month.toInt(), day.toInt())
        val intent = Intent(this, NewLunarActivity::class.java).putExtra("id", id)
        // The task extra is attached only when a task is given, so plain calendar opens carry
        // none.
        if (task != null) intent.putExtra("task", task)
        startActivity(intent)
    }

    /** Today's almanac. */
    fun openLunarCalendar() = openCalendar(null, null, null)

    /** The membership purchase. */
    fun openVipPage() {
        // Both outcomes of the purchase are ignored on this screen.
        MemberPayHelper.getInstance().pay(this, object : MemberPayHelper.Callback {
            override fun onSuccess() {}

            override fun onFailure(error: String) {}
        })
    }

    companion object {
        /**
         * These index both pages and tabs, and TAB_COUNT sets the size of pages.
         */
        const val TAB_HOME = 0
        const val TAB_LINE = 1
        const val TAB_CITY = 2
        const val TAB_TASK = 3
        private const val TAB_COUNT = 4
    }
}
