/*
 * Puts each line of the verse into tv_poem unchanged. The column arrangement comes from the layout
 * and its manager, not from this adapter.
 */
package com.jallenia.weather.ui.calendar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.szlkfn.zhkeweather.R

/** A lot's verse, one line per column. */
class NewLunarSignPoemsAdapter(layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_poem, item)
    }
}
