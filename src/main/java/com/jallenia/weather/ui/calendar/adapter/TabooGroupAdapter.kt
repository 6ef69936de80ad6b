/*
 * Renders a list of groups in which each row holds a nested four-column grid of its children.
 * Groups and children are matched by position: the entry of childList at a row's index gives that
 * row's children, so both lists must stay in step. type sets the children's color for the whole
 * adapter.
 */
package com.jallenia.weather.ui.calendar.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.ExpandGroupData
import com.szlkfn.zhkeweather.R

/**
 * The groups of the taboo page, each row with its icon, its name and the child list of the same
 * index. Type 0 is the plain list, type 1 the red one.
 */
class TabooGroupAdapter(
    layoutResId: Int,
    private val type: Int,
    data: MutableList<ExpandGroupData?>,
    private val childList: MutableList<List<String>?>
) : BaseQuickAdapter<ExpandGroupData?, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: ExpandGroupData?) {
        // A null group leaves the row unbound.
        item ?: return
        holder.setText(R.id.tv_name, item.name)
        holder.getView<ImageView>(R.id.iv_icon).setImageResource(item.iconRes)
        val children = holder.getView<RecyclerView>(R.id.rv_child)
        // A new layout manager and adapter are set on each bind, so a recycled row shows only the
        // children of its current group.
        children.layoutManager = GridLayoutManager(context, 4)
        // A position with no entry, or with a null list, gets an empty grid. The children are
        // copied, so the child adapter never edits childList.
        children.adapter = ChildAdapter(childList.getOrNull(holder.bindingAdapterPosition)?.toMutableList() ?: mutableListOf())
    }

    private inner class ChildAdapter(items: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_taboo_child, items) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_child, item)
            // A type of 1 gives red children; any other type gives dark grey.
            holder.setTextColor(R.id.tv_child, if (type == 1) Color.parseColor("#C8372D") else Color.parseColor("#333333"))
        }
    }
}
