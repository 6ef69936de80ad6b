/*
 * Opens the taboo screen and checks the fixed group names, the children shown in the first group's
 * nested list, the tab switch between the two group lists, and that the back arrow finishes the
 * activity. All checks read the laid-out child views, so the main looper is idled once first so
 * that posted layout work runs.
 */
package com.jallenia.weather.ui.calendar

import android.view.View
import android.widget.TextView
import com.jallenia.base.data.bean.ExpandGroupData
import com.jallenia.weather.ui.calendar.activity.TabooActivity
import com.jallenia.weather.ui.calendar.adapter.TabooGroupAdapter
import com.szlkfn.zhkeweather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TabooActivityTest {
    @Test
    fun groupsShowTheirChildrenAndTabsSwitchTheLists() {
        val activity = Robolectric.buildActivity(TabooActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val binding = activity.mDataBinding
        // Reads the adapter's data directly, so this checks the group order the adapter holds, not
        // what is drawn.
        val groups = (binding.rvFirstGroup.adapter as TabooGroupAdapter).data
        assertEquals(listOf("热门", "婚姻", "生活", "工商", "建筑", "祭祀"), groups.map { (it as ExpandGroupData).name })

        // Only the first group row is checked; its nested rv_child list must show these nine
        // children in this order.
        val firstRow = binding.rvFirstGroup.getChildAt(0)
        val children = firstRow.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_child)
        // childCount covers only attached children, so this list holds just the entries that were
        // laid out, and the cast assumes each child is a TextView.
        val shown = (0 until children.childCount).map { (children.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("嫁娶", "入宅", "会亲友", "开市", "出行", "订盟", "置产", "盖屋", "祈福"), shown)

        // The second tab hides the first list and shows the second; switching back only needs the
        // first list visible again.
        binding.tvSecondTab.performClick()
        assertEquals(View.GONE, binding.rvFirstGroup.visibility)
        assertEquals(View.VISIBLE, binding.rvSecondGroup.visibility)
        binding.tvFirstTab.performClick()
        assertEquals(View.VISIBLE, binding.rvFirstGroup.visibility)

        binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
