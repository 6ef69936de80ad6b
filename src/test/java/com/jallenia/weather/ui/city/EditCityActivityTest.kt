/*
 * Checks the city editing screen against both the saved city cache and the live home page. The
 * test registers itself on the default EventBus so it can record every CityChangeEvent the screen
 * posts. One long test goes through edit mode, marking a city for special reminders, deleting,
 * drag reordering and picking a city; the others check a single delete with two cities and the
 * empty case that sends the user to add a city. The home page is checked with waitFor, because it
 * updates from the posted events rather than straight away.
 */
package com.jallenia.weather.ui.city

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.city.activity.AddCityActivity
import com.jallenia.weather.ui.city.activity.EditCityActivity
import com.jallenia.weather.ui.city.adapter.SelectWeatherAdapter
import com.jallenia.weather.ui.main.HomeTestBase
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager

@RunWith(RobolectricTestRunner::class)
class EditCityActivityTest : HomeTestBase() {
    /**
     * Fills in EventBus delivery order, so events.last() is the most recent event.
     */
    private val events = mutableListOf<CityChangeEvent>()

    @Subscribe
    fun onCityChange(e: CityChangeEvent) {
        events.add(e)
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun unlisten() = EventBus.getDefault().unregister(this)

    /** The city rows under the header: name, and the view of [id] in it. */
    private fun rows(rv: RecyclerView) = (1 until rv.childCount).map { rv.getChildAt(it) }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_city).text.toString()

    @Test
    fun editDeleteDragAndPick() {
        CityManager.setCurrentAreaId(110100)
        val home = start(city(110100, "北京市", "116.40", "39.90"), city(330100, "杭州市", "120.15", "30.28"), guangzhou).homeFragment()!!
        assertEquals(3, home.mDataBinding.viewPager.adapter!!.itemCount)
        val activity = Robolectric.buildActivity(EditCityActivity::class.java).setup().visible().get()
        val rv = activity.mDataBinding.recyclerView
        // Waits until all three rows have a temperature that is not "0°~0°", which is shown before
        // the weather data arrives.
        await { rows(rv).size == 3 && rows(rv).none { it.findViewById<TextView>(R.id.tv_temperature).text == "0°~0°" } }
        assertEquals(listOf("北京市", "杭州市", "广州市"), rows(rv).map { name(it) })
        // Each row's range must match "low°~high°", where either number may be negative.
        assertTrue(rows(rv).all { Regex("-?\\d+°~-?\\d+°").matches(it.findViewById<TextView>(R.id.tv_temperature).text) })

        val edit = activity.findViewById<TextView>(com.jallenia.base.R.id.tvRight)
        edit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("完成", edit.text.toString())
        assertTrue(rows(rv).all { it.findViewById<View>(R.id.iv_del_city).visibility == View.VISIBLE })
        assertTrue(rows(rv).all { it.findViewById<View>(R.id.tv_notice).visibility == View.VISIBLE })

        // Marking the third city changes its label, and the cache then holds the flag as
        // defaultPush 1 on that city only.
        rows(rv)[2].findViewById<View>(R.id.tv_notice).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("已设为特别提醒", rows(rv)[2].findViewById<TextView>(R.id.tv_notice).text.toString())
        assertEquals(listOf(0, 0, 1), CityManager.getCachedCities().map { it.defaultPush })

        // Deleting the middle row removes it from the list and from the cache and posts one DELETE
        // event with its area id.
        rows(rv)[1].findViewById<View>(R.id.iv_del_city).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("北京市", "广州市"), rows(rv).map { name(it) })
        assertEquals(listOf(110100, 440100), CityManager.getCachedCities().map { it.areaId })
        assertEquals(CityActionType.DELETE, events.last().type)
        assertEquals(330100, events.last().areaId)
        waitFor { home.mDataBinding.viewPager.adapter!!.itemCount == 2 }
        // The home view model's list must drop the deleted city too, keeping the remaining order.
        assertEquals(listOf(110100, 440100), home.mViewModel.addressList.map { it.areaId })

        val adapter = rv.adapter as SelectWeatherAdapter
        val first = rv.getChildViewHolder(rows(rv)[0])
        // Calls the drag module's start, move and end hooks directly with view holders, putting
        // the first row onto the second row's position.
        adapter.draggableModule.onItemDragStart(first)
        adapter.draggableModule.onItemDragMoving(first, rv.getChildViewHolder(rows(rv)[1]))
        adapter.draggableModule.onItemDragEnd(first)
        ShadowLooper.idleMainLooper()
        // After the swap the cache order follows the list, and each defaultPush flag moves with
        // its own city.
        assertEquals(listOf(440100 to 1, 110100 to 0), CityManager.getCachedCities().map { it.areaId to it.defaultPush })

        // Leaves edit mode first, since the tap on a row below is expected to select the city, not
        // edit it.
        edit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, home.mDataBinding.viewPager.currentItem)
        rows(rv).first { name(it) == "广州市" }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(440100, CityManager.getCurrentAreaId())
        assertEquals(CityActionType.REFRESH, events.last().type)
        // The chosen city is the second page after the reorder, so the home pager moves to index
        // 1.
        assertEquals(1, home.mDataBinding.viewPager.currentItem)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletingOneOfTwoCitiesIsPostedOnceAndLeavesTheOther() {
        val home = start(shanghai, guangzhou).homeFragment()!!
        val activity = Robolectric.buildActivity(EditCityActivity::class.java).setup().visible().get()
        val rv = activity.mDataBinding.recyclerView
        await { rows(rv).size == 2 }
        activity.findViewById<TextView>(com.jallenia.base.R.id.tvRight).performClick()
        ShadowLooper.idleMainLooper()
        rows(rv)[0].findViewById<View>(R.id.iv_del_city).performClick()
        // Exactly one event, the delete, must be posted at the moment of the click, before any
        // idling.
        assertEquals(listOf(CityActionType.DELETE to 310100), events.map { it.type to it.areaId })
        waitFor { home.mDataBinding.viewPager.adapter!!.itemCount == 1 }
        assertEquals(listOf(440100), home.mViewModel.addressList.map { it.areaId })
    }

    @Test
    fun noCityOpensTheAddCityScreen() {
        // No cities are set up, so the screen opens the add screen at once and finishes.
        val activity = Robolectric.buildActivity(EditCityActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(AddCityActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
