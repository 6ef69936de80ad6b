/*
 * Starts from the home page's compare button and checks the comparison screen: the current city's
 * temperature range, humidity and UV index, then a province, city and district chosen through
 * chained picker dialogs, then the share action. The pick helper drives whichever picker dialog is
 * showing, so the order of pick calls must follow the order the dialogs open in. A cancel in the
 * middle checks that the chain can be left and started again.
 */
package com.jallenia.weather.ui.city

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.city.activity.CompairCityActivity
import com.jallenia.weather.ui.main.HomeTestBase
import com.jallenia.weather.ui.share.ShareActivity
import com.szlkfn.zhkeweather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CompairCityActivityTest : HomeTestBase() {
    /**
     * Collects every view of the given type, depth first; once a view matches, its own children
     * are not searched.
     */
    private fun <T : View> find(v: View, type: Class<T>): List<T> =
        if (type.isInstance(v)) listOf(type.cast(v)!!)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } } ?: emptyList()

    /** In the picker on screen (titled [title]), picks [item] and confirms (or taps [button]). */
    private fun pick(title: String, item: String, button: String = "确定") {
        // Waits until the newest dialog is showing and has a TextView with the title, so each pick
        // acts on the picker for its own step and not on one that is closing.
        await { ShadowDialog.getLatestDialog()?.isShowing == true && find(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java).any { it.text == title } }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // single requires exactly one NumberPicker in the dialog.
        val wheel = find(root, NumberPicker::class.java).single()
        // Selects the item by its position among the wheel's displayed values.
        wheel.value = wheel.displayedValues.indexOf(item)
        find(root, TextView::class.java).first { it.text == button }.performClick()
    }

    @Test
    fun theHomePageComparesItsCityWithAPickedAreaThenShares() {
        val home = start(city(330100, "杭州市", "120.153576", "30.287459"))
        page(home.homeFragment()!!, 0).mDataBinding.recyclerView.findViewById<View>(R.id.tv_compare).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CompairCityActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(CompairCityActivity::class.java, intent).setup().visible().get()
        val b = activity.mDataBinding
        await { b.tvCurrentTemp.text.isNotEmpty() }
        assertEquals("杭州市", b.tvCurrentCity.text.toString())
        // Each number in the range may be negative, as in "-3 ~ 5".
        assertTrue(Regex("-?\\d+ ~ -?\\d+").matches(b.tvCurrentTemp.text))
        assertTrue(b.tvCurrentHumidity.text.startsWith("湿度"))
        assertTrue(b.tvCurrentUv.text.startsWith("紫外线指数 "))

        b.llCompareCity.performClick()
        pick("选择省份", "广东省")
        // Cancelling at the city step ends the chain, so the compare button is tapped again and
        // the province is picked again.
        pick("选择城市", "深圳市", "取消")
        b.llCompareCity.performClick()
        pick("选择省份", "广东省")
        pick("选择城市", "深圳市")
        // The chosen district fills both the selector label and the comparison city name.
        pick("选择区域", "南山区")
        await { b.tvCompareCity.text.isNotEmpty() }
        assertEquals("南山区", b.tvSelectArea.text.toString())
        assertEquals("南山区", b.tvCompareCity.text.toString())
        assertTrue(Regex("-?\\d+ ~ -?\\d+").matches(b.tvCompareTemp.text))
        assertTrue(b.tvCompareAir.text.isNotEmpty())

        b.ivRight.performClick()
        // Runs delayed work posted up to 600 ms ahead, so the share screen's start has happened
        // before it is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After sharing, the title bar must be VISIBLE.
        assertEquals(View.VISIBLE, b.titleBar.visibility)
    }
}
