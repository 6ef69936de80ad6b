/*
 * Puts each string into tv_text as it is. How many strings fill a row is decided by the list's
 * layout manager, not here.
 */
package com.jallenia.weather.ui.calendar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.szlkfn.zhkeweather.R

/** Rows of the day's lucky or fierce gods, two to a row. */
class NewLunarFierceAdapter(layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_text, item)
    }
}
