/*
 * Fills one table row per day from a DailyItem, turning sky numbers and air quality into text,
 * icon and background through WeatherUtil, and the date into "MM/dd" through shortDate.
 */
package com.jallenia.weather.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherHomeBean.DailyItem
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil

/** The days as a table, one row a day: date, sky ("A转B" when it changes), temperatures, air. */
class RecentWeatherFormAdapterV2(data: MutableList<DailyItem>) :
    BaseQuickAdapter<DailyItem, BaseViewHolder>(R.layout.item_recent_weather_form, data) {

    override fun convert(holder: BaseViewHolder, item: DailyItem) {
        val morning = WeatherUtil.getSkyconDescByNum(item.morningSkyconNum)
        val afternoon = WeatherUtil.getSkyconDescByNum(item.afternoonSkyconNum)
        holder.setText(R.id.tv_form_week, item.week)
        holder.setText(R.id.tv_form_date, shortDate(item.date))
        holder.setImageResource(R.id.iv_form_skycon, WeatherUtil.getSkyconByNum(item.morningSkyconNum).getIconRes())
        // The icon shows the morning sky only; the text compares the two descriptions, so morning
        // A and afternoon B give "A转B", while equal ones show once.
        holder.setText(R.id.tv_form_skycon, if (morning == afternoon) morning else morning + "转" + afternoon)
        holder.setText(R.id.tv_form_temperature, "${item.minTemperature}~${item.maxTemperature}°")
        holder.setText(R.id.tv_form_aqi, WeatherUtil.getAqiDesc(item.airQuality))
        // Text and background both come from the same airQuality value, so they agree.
        holder.setBackgroundResource(R.id.tv_form_aqi, WeatherUtil.getAqiBackground(item.airQuality))
    }
}
