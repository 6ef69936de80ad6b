/*
 * Binds each hour's time, its level text from AqiUtil by aqiEnum, and a TrendLineView point
 * labelled with the raw aqi and joined to the neighbouring hours' values. minTop and maxTop
 * default to 0 and their setters do not redraw, so they must be set before binding.
 */
package com.jallenia.weather.ui.weatherdetail.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.AirQualityHourBean
import com.jallenia.weather.widget.TrendLineView
import com.szlkfn.zhkeweather.R
import unnamed.AqiUtil

/** The hourly AQI as a line chart, one column an hour, scaled between minTop and maxTop. */
class AirQualityHourAdapter(layoutResId: Int, data: MutableList<AirQualityHourBean.Item>?) :
    BaseQuickAdapter<AirQualityHourBean.Item, BaseViewHolder>(layoutResId, data) {
    private var maxTop = 0
    private var minTop = 0

    fun setMaxTop(maxTop: Int) {
        this.maxTop = maxTop
    }

    fun setMinTop(minTop: Int) {
        this.minTop = minTop
    }

    override fun convert(holder: BaseViewHolder, item: AirQualityHourBean.Item) {
        // Header rows are subtracted so the index matches data; the first and last hours get a
        // null neighbour.
        val position = holder.layoutPosition - headerLayoutCount
        holder.setText(R.id.tv_hour_time, item.time)
        holder.setText(R.id.tv_hour_level, AqiUtil.getAqiLevelText(item.aqiEnum))
        holder.getView<TrendLineView>(R.id.line_hour_aqi).setPoint(
            data.getOrNull(position - 1)?.aqi, item.aqi, data.getOrNull(position + 1)?.aqi,
            minTop, maxTop, item.aqi.toString(), Color.parseColor("#2F80ED")
        )
    }
}
