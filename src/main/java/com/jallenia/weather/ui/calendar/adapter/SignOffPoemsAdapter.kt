/*
 * Shows each given line in tv_line unchanged, so the caller decides whether the list holds the
 * verse or the readings, and in what order.
 */
package com.jallenia.weather.ui.calendar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.szlkfn.zhkeweather.R

/** The lines of a lot's interpretation page: its verse or its readings. */
class SignOffPoemsAdapter(layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_line, item)
    }
}
