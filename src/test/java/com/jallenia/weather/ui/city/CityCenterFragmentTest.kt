/*
 * Seeds three saved cities, opens the city tab of the home screen and checks the list's expand and
 * collapse and the edit mode. Collapsed, the list shows two cities; expanding shows all three and
 * changes the toggle label, and collapsing returns to two. In edit mode the button label changes,
 * adding a city is refused with a toast, and each row shows its delete icon.
 */
package com.jallenia.weather.ui.city

import android.view.View
import android.widget.TextView
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.jallenia.weather.ui.earn.activity.CityCenterFragment
import com.jallenia.weather.ui.main.MainActivity
import com.szlkfn.zhkeweather.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.CityManager

@RunWith(RobolectricTestRunner::class)
class CityCenterFragmentTest {
    @Test
    fun expandCollapseAndNoAddingWhileEditing() {
        // Saving before MainActivity is built means the tab reads these three cities when it first
        // loads.
        CityManager.saveCities(listOf(110100 to "北京市", 330100 to "杭州市", 440100 to "广州市").map { (id, name) ->
            ItemAddressBean().apply { areaId = id; areaName = name }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.openCityTab()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<CityCenterFragment>().single()
        val b = tab.mDataBinding
        // Starts at child 1 because child 0 is not a city row; each row's name is read from
        // tv_city.
        fun shown() = (1 until b.rvCity.childCount).map { b.rvCity.getChildAt(it).findViewById<TextView>(R.id.tv_city).text.toString() }

        // Collapsed, only the first two saved cities are shown, in the order they were saved.
        assertEquals(listOf("北京市", "杭州市"), shown())
        assertEquals("展开", b.tvExpand.text.toString())
        b.llExpand.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("北京市", "杭州市", "广州市"), shown())
        assertEquals("收起", b.tvExpand.text.toString())
        b.llExpand.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("北京市", "杭州市"), shown())

        b.tvEdit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("完成", b.tvEdit.text.toString())
        // Add is refused while editing; the toast is the only effect checked.
        b.tvAddCity.performClick()
        assertEquals("不能在编辑状态中操作", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, b.rvCity.getChildAt(1).findViewById<View>(R.id.iv_del_city).visibility)
    }
}
