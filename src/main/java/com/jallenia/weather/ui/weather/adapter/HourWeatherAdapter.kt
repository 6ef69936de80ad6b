/*
 * Binds each hour's time and its temperature with "°" appended, so 23 reads "23°", and lets
 * WeatherUtil.setSkyconIcon choose the icon for iv_hour_icon from the item's skycon value.
 */
package com.jallenia.weather.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherHomeBean
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil

/** The hours of the home page's hourly card: time, sky icon, temperature. */
class HourWeatherAdapter(data: MutableList<WeatherHomeBean.HourItem>) :
    BaseQuickAdapter<WeatherHomeBean.HourItem, BaseViewHolder>(R.layout.item_hour_weather, data) {
    override fun convert(holder: BaseViewHolder, item: WeatherHomeBean.HourItem) {
        holder.setText(R.id.tv_hour_time, item.time)
        holder.setText(R.id.tv_hour_temp, "${item.temperature}°")
        WeatherUtil.setSkyconIcon(holder.getView(R.id.iv_hour_icon), item.skycon)
    }
}
