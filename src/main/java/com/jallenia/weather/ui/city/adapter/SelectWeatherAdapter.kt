/*
 * Binds saved cities to rows. The editMode flag switches each row between a weather view and an
 * edit view, and rows are reordered through the draggable module.
 */
package com.jallenia.weather.ui.city.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.MyAddressBean.ItemAddressBean
import com.szlkfn.zhkeweather.R
import unnamed.WeatherUtil

/**
 * A row per saved city (ItemAddressBean): name, today's range and sky; in edit mode the delete
 * and special-reminder controls instead. Rows can be dragged into a new order.
 */
class SelectWeatherAdapter(data: MutableList<Any?>) :
    BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.item_select_weather, data), DraggableModule {
    private var editMode = false

    /**
     * This changes only how rows bind next. Rows already on screen switch only after the list is
     * refreshed.
     */
    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    override fun convert(holder: BaseViewHolder, item: Any?) {
        // Rows are typed Any? for the draggable list, but every item must be an ItemAddressBean or
        // this cast throws.
        val city = item as ItemAddressBean
        holder.setText(R.id.tv_city, city.areaName)
            .setText(R.id.tv_temperature, "${city.minTemp}°~${city.maxTemp}°")
            .setText(R.id.tv_notice, if (city.defaultPush != 0) "已设为特别提醒" else "设为特别提醒")
            .setGone(R.id.iv_del_city, !editMode)
            .setGone(R.id.tv_notice, !editMode)
            .setGone(R.id.tv_temperature, editMode)
            .setGone(R.id.iv_status, editMode)
        // The selected state follows the same rule as the label text above: a non-zero
        // defaultPush.
        holder.getView<View>(R.id.tv_notice).isSelected = city.defaultPush != 0
        // EditCityViewModel sets isSelect only on the city whose non-zero area id is the current
        // one.
        holder.getView<View>(R.id.tv_city).isSelected = city.isSelect
        WeatherUtil.setSkyconIcon(holder.getView(R.id.iv_status), city.skycon)
    }
}
