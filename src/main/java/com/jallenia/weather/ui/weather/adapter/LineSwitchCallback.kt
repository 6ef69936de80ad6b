/*
 * Swaps one trend row's daily-forecast RecyclerView between a horizontal line list and a vertical
 * form list when the trend LiveData emits. It is observed as a (Boolean) -> Unit, and its subclass
 * forwards invoke to bindLineSwitch. The line and form adapters are fetched from
 * HomeWeatherAdapter on each call, so bindTrendSwitch must create them before the first emission.
 * Each switch installs a new layout manager and sets the full weatherDailyList again.
 */
package com.jallenia.weather.ui.weather.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.WeatherHomeBean
import com.szlkfn.zhkeweather.R

abstract class LineSwitchCallback(
    private val holder: BaseViewHolder,
    private val adapter: HomeWeatherAdapter,
    private val bean: WeatherHomeBean
) :
    (Boolean) -> Unit

{
    fun bindLineSwitch(flag: Boolean) {
        if (flag) {
            val manager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            manager.initialPrefetchItemCount = 7
            holder.getView<RecyclerView>(R.id.recycle_line_weather).layoutManager = manager
            holder.getView<RecyclerView>(R.id.recycle_line_weather).adapter = adapter.getLineAdapter()
            // The four bounds from the bean are set before setList, so the items bound afterwards
            // already have them.
            adapter.getLineAdapter()?.setMaxTop(bean.maxTop)
            adapter.getLineAdapter()?.setMinTop(bean.minTop)
            adapter.getLineAdapter()?.setMaxBottom(bean.maxBottom)
            adapter.getLineAdapter()?.setMinBottom(bean.minBottom)
            adapter.getLineAdapter()?.setList(bean.weatherDailyList)
            adapter.getLineAdapter()?.notifyItemInserted(0)
        } else {
            val manager = LinearLayoutManager(holder.itemView.context, RecyclerView.VERTICAL, false)
            manager.initialPrefetchItemCount = 7
            holder.getView<RecyclerView>(R.id.recycle_line_weather).layoutManager = manager
            holder.getView<RecyclerView>(R.id.recycle_line_weather).adapter = adapter.getFormAdapter()
            adapter.getFormAdapter()?.setList(bean.weatherDailyList)
            adapter.getFormAdapter()?.notifyItemInserted(0)
        }
    }
}
