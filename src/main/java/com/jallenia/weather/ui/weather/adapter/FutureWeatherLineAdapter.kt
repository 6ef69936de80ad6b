/*
 * Draws each hour of a day as one column: time label, sky icon from skyconNum, and a TrendLineView
 * point joined to the previous and next hours' temperatures. minTop and maxTop are plain fields
 * whose setters do not redraw, so they must be set before the rows bind or be followed by a
 * notify.
 */
package com.jallenia.weather.ui.weather.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherDailyBeanV2.FutureWeatherItem
import com.jallenia.weather.widget.TrendLineView
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil
import java.time.LocalTime

/**
 * The hours of the chosen day as a temperature line, scaled between minTop and maxTop. For today
 * ([isToday]) the current hour reads "现在".
 */
class FutureWeatherLineAdapter(list: List<FutureWeatherItem>, private val isToday: Boolean) :
    BaseQuickAdapter<FutureWeatherItem, BaseViewHolder>(R.layout.item_future_weather_line, list.toMutableList()) {
    private var maxTop = 0
    private var minTop = 0

    fun setMaxTop(v: Int) {
        maxTop = v
    }

    fun setMinTop(v: Int) {
        minTop = v
    }

    override fun convert(holder: BaseViewHolder, item: FutureWeatherItem) {
        // Header rows shift layoutPosition, so subtracting them gives the index into data; the
        // first and last hours get a null neighbour.
        val position = holder.layoutPosition - headerLayoutCount
        // Matches the hour text against the clock: at 9:41 the current hour formats to "09:00", so
        // only that row reads "现在".
        val now = isToday && item.time == "%02d:00".format(LocalTime.now().hour)
        holder.setText(R.id.tv_future_time, if (now) "现在" else item.time)
        holder.setImageResource(R.id.iv_future_skycon, WeatherUtil.getSkyconByNum(item.skyconNum).getIconRes())
        holder.getView<TrendLineView>(R.id.line_future).setPoint(
            data.getOrNull(position - 1)?.temperature, item.temperature, data.getOrNull(position + 1)?.temperature,
            minTop, maxTop, "${item.temperature}°", ContextCompat.getColor(context, R.color.trend_max)
        )
    }
}
