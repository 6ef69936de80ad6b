/*
 * Writes every entry's level into tv_life_level and its name into tv_life_name as given, with no
 * formatting and no check of the entry's kind.
 */
package com.jallenia.weather.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.LifeInfoBean
import com.szlkfn.zhkeweather.R

/** The life indices of the home page: level and name; a web entry shows its name only. */
class LifeStatusAdapter(data: MutableList<LifeInfoBean>) :
    BaseQuickAdapter<LifeInfoBean, BaseViewHolder>(R.layout.item_life_status, data) {
    override fun convert(holder: BaseViewHolder, item: LifeInfoBean) {
        holder.setText(R.id.tv_life_level, item.level)
        holder.setText(R.id.tv_life_name, item.name)
    }
}
