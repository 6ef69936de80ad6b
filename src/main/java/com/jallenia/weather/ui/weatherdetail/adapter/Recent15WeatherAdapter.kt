/*
 * Labels each item from its position, not from any date it carries: position p shows today plus p
 * − 1 days. Positions 0 to 2 take the fixed names and later ones the weekday; only the sky icon
 * and selected state come from the item.
 */
package com.jallenia.weather.ui.weatherdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherDailyBeanV2.ItemWeatherDailyBeanV2
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil
import java.time.LocalDate

/**
 * The strip of days on the 15-day page: item 0 is yesterday, 1 today. Each shows its day, date and
 * morning sky; the chosen day (isSelect) is highlighted.
 */
class Recent15WeatherAdapter(data: MutableList<ItemWeatherDailyBeanV2>) :
    BaseQuickAdapter<ItemWeatherDailyBeanV2, BaseViewHolder>(R.layout.item_recent_15_weather, data) {
    private val names = arrayOf("昨天", "今天", "明天")
    private val weeks = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    override fun convert(holder: BaseViewHolder, item: ItemWeatherDailyBeanV2) {
        val index = holder.layoutPosition - headerLayoutCount
        val date = LocalDate.now().plusDays(index - 1L)
        // dayOfWeek runs from Monday as 1 to Sunday as 7, so value − 1 indexes weeks: a Wednesday
        // gives 3 and "周三".
        holder.setText(R.id.tv_day_name, names.getOrNull(index) ?: weeks[date.dayOfWeek.value - 1])
        holder.setText(R.id.tv_day_date, "%02d/%02d".format(date.monthValue, date.dayOfMonth))
        holder.setImageResource(R.id.iv_day_skycon, WeatherUtil.getSkyconByNum(item.morningSkyconNum).getIconRes())
        holder.itemView.isSelected = item.isSelect
    }
}
