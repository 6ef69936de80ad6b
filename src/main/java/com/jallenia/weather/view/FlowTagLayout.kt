/*
 * Shows an adapter's items as wrapped rows: setAdapter registers an observer, so each data change
 * rebuilds every child through fill. onMeasure and onLayout then walk the children with the same
 * wrapping rule, one to size the group and one to place them. The two passes must stay in step, or
 * children land in rows other than those measured.
 */
package com.jallenia.weather.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.BaseAdapter

/** Lays its adapter's views out in rows, starting a new row when one is full. */
class FlowTagLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var adapter: BaseAdapter? = null
    /**
     * 8 dp in pixels, used both between tags in a row and between rows.
     */
    private val gap = (8 * resources.displayMetrics.density).toInt()
    private val observer = object : DataSetObserver() {
        override fun onChanged() = fill()
    }

    fun setAdapter(adapter: BaseAdapter) {
        // Stops listening to the previous adapter, so its later changes no longer rebuild this
        // layout.
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        fill()
    }

    private fun fill() {
        // Every child is thrown away and recreated with a null convertView, so no view is reused.
        removeAllViews()
        val a = adapter ?: return
        for (i in 0 until a.count) addView(a.getView(i, null, this))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // A tag that is first in its row never wraps, even if wider than the row. Example with
            // width 300 and gap 16: widths 120, 120, 120 give x 136, then 272, and 272 + 120 > 300
            // starts row two.
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // The gap after the last tag adds to x but never to the height.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > r - l) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
