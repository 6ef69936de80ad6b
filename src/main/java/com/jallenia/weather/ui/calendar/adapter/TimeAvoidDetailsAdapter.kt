/*
 * Fills one row for each hour period with its full details.
 */
package com.jallenia.weather.ui.calendar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.TimeAvoidData
import com.szlkfn.zhkeweather.R

/** The day's hour periods in full: time, gan-zhi, luck, clash, what each suits and avoids; "当前" on the one now. */
class TimeAvoidDetailsAdapter(layoutResId: Int, data: MutableList<TimeAvoidData>?) :
    BaseQuickAdapter<TimeAvoidData, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: TimeAvoidData) {
        // The yi and ji lists are joined with spaces after 宜 and 忌, and an empty list leaves only
        // the label. tv_current is hidden unless the period is the current one.
        holder.setText(R.id.tv_name, "${item.ganZhi}${item.name.take(1)}时 ${item.time}")
            .setText(R.id.tv_luck, item.luck)
            .setText(R.id.tv_chong_sha, item.chongSha)
            .setText(R.id.tv_yi, "宜 " + item.yi.joinToString(" "))
            .setText(R.id.tv_ji, "忌 " + item.ji.joinToString(" "))
            .setGone(R.id.tv_current, !item.isCurrent)
    }
}
