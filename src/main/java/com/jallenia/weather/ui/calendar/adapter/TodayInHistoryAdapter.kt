/*
 * Shows each event's year followed by 年, then its title; e.g. year 1912 reads "1912年".
 */
package com.jallenia.weather.ui.calendar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.TodayInHistoryBean
import com.szlkfn.zhkeweather.R

/** The events of a month and day, each with its year. */
class TodayInHistoryAdapter(layoutResId: Int, data: MutableList<TodayInHistoryBean>?) :
    BaseQuickAdapter<TodayInHistoryBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: TodayInHistoryBean) {
        holder.setText(R.id.tv_year, "${item.year}年")
        holder.setText(R.id.tv_title, item.title)
    }
}
