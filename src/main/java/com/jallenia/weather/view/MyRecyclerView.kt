/*
 * Makes a list measure to the full height of its rows, whatever height its parent offers.
 */
package com.jallenia.weather.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A list shown whole inside a scrolling page: it takes the height of all its rows and does not scroll. */
class MyRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // AT_MOST with a huge bound that still fits a MeasureSpec's size bits lets the list grow
        // to its content; the given heightSpec is ignored.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
