/*
 * Binds each hour period to the first character of its name and to its luck. Both texts are red
 * for the current period and dark grey for the others.
 */
package com.jallenia.weather.ui.calendar.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.TimeAvoidData
import com.szlkfn.zhkeweather.R

/** The strip of the day's hour periods with their luck; the current one in red. */
class NewLunarAvoidAdapter(layoutResId: Int, data: MutableList<TimeAvoidData>?) :
    BaseQuickAdapter<TimeAvoidData, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: TimeAvoidData) {
        // The color is set on every bind because recycled rows keep the color of their last item.
        val color = if (item.isCurrent) Color.parseColor("#C8372D") else Color.parseColor("#333333")
        // take(1) keeps only the first character, and an empty name shows nothing.
        holder.setText(R.id.tv_name, item.name.take(1)).setTextColor(R.id.tv_name, color)
        holder.setText(R.id.tv_luck, item.luck).setTextColor(R.id.tv_luck, color)
    }
}
