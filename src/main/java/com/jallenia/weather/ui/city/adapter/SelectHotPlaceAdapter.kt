/*
 * Binds places to grid cells that each show only the place's name. The layout and the list go
 * straight to the quick adapter.
 */
package com.jallenia.weather.ui.city.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.model.Place
import com.szlkfn.zhkeweather.R

/** A grid cell per place, showing its name. */
class SelectHotPlaceAdapter(data: MutableList<Place>) :
    BaseQuickAdapter<Place, BaseViewHolder>(R.layout.item_select_place, data) {
    override fun convert(holder: BaseViewHolder, item: Place) {
        holder.setText(R.id.tv_place_name, item.name)
    }
}
