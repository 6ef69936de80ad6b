/*
 * Binds each feedback kind's name to tv_name and its isSelect flag to the row's selected state,
 * which FeedBackViewModel.clearSuggestions sets to true only on the kind picked.
 */
package com.jallenia.weather.ui.tool.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.FeedbackTypeBean
import com.szlkfn.zhkeweather.R

/** The kinds of feedback in the pick list; the one picked is marked. */
class SuggestionAdapter(layoutResId: Int, data: MutableList<FeedbackTypeBean>?) :
    BaseQuickAdapter<FeedbackTypeBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: FeedbackTypeBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.isSelect
    }
}
