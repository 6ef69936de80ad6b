/*
 * Draws each day as one column with two TrendLineViews, the highs joined to the neighbouring days'
 * highs and the lows to their lows, plus both sky icons and an air label. The four range fields
 * have setters that do not redraw, so they belong before binding. shortDate, also used by the
 * table adapter, keeps characters 5 to 9 of a string of ten or more and swaps '-' for '/', so
 * "yyyy-MM-dd" becomes "MM/dd"; shorter strings come back unchanged and null becomes "".
 */
package com.jallenia.weather.ui.weather.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherHomeBean.DailyItem
import com.jallenia.weather.widget.TrendLineView
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil

/**
 * The days as a line chart, one column a day: the highest temperatures on the upper line (scaled
 * between minTop and maxTop), the lowest on the lower one (between minBottom and maxBottom).
 */
class RecentWeatherLineAdapterV2(data: MutableList<DailyItem>) :
    BaseQuickAdapter<DailyItem, BaseViewHolder>(R.layout.item_recent_weather_line, data) {
    /**
     * Ranges of the upper line; both default to 0 until set.
     */
    private var maxTop = 0
    private var minTop = 0
    /**
     * Ranges of the lower line, kept apart so each line fills its own band.
     */
    private var maxBottom = 0
    private var minBottom = 0

    fun setMaxTop(v: Int) {
        maxTop = v
    }

    fun setMinTop(v: Int) {
        minTop = v
    }

    fun setMaxBottom(v: Int) {
        maxBottom = v
    }

    fun setMinBottom(v: Int) {
        minBottom = v
    }

    override fun convert(holder: BaseViewHolder, item: DailyItem) {
        // Subtracting the header rows gives the index into data, from which the neighbouring days
        // are read.
        val position = holder.layoutPosition - headerLayoutCount
        val prev = data.getOrNull(position - 1)
        // The first day has no prev and the last no next, so their lines get null on that side.
        val next = data.getOrNull(position + 1)
        holder.setText(R.id.tv_line_week, item.week)
        holder.setText(R.id.tv_line_date, shortDate(item.date))
        holder.setImageResource(R.id.iv_line_morning, WeatherUtil.getSkyconByNum(item.morningSkyconNum).getIconRes())
        holder.setImageResource(R.id.iv_line_afternoon, WeatherUtil.getSkyconByNum(item.afternoonSkyconNum).getIconRes())
        holder.getView<TrendLineView>(R.id.line_max).setPoint(
            prev?.maxTemperature, item.maxTemperature, next?.maxTemperature, minTop, maxTop,
            "${item.maxTemperature}°", ContextCompat.getColor(context, R.color.trend_max)
        )
        holder.getView<TrendLineView>(R.id.line_min).setPoint(
            prev?.minTemperature, item.minTemperature, next?.minTemperature, minBottom, maxBottom,
            "${item.minTemperature}°", ContextCompat.getColor(context, R.color.trend_min)
        )
        holder.setText(R.id.tv_line_aqi, WeatherUtil.getAqiDesc(item.airQuality))
        holder.setBackgroundResource(R.id.tv_line_aqi, WeatherUtil.getAqiBackground(item.airQuality))
    }
}

/** "yyyy-MM-dd" as "MM/dd". */
internal fun shortDate(date: String?): String =
    if (date != null && date.length >= 10) date.substring(5, 10).replace('-', '/') else date ?: ""
