/*
 * Binds newbie tasks to rows and hands every button tap to the single listener. The listener must
 * decide from isComplete whether to claim the reward or start the binding.
 */
package com.jallenia.weather.ui.earn.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.TaskCenterData
import com.szlkfn.zhkeweather.R

/** The newbie tasks: name and reward; the button claims (isComplete 1) or leads to the binding. */
class NewTaskAdapter(layoutResId: Int, data: ArrayList<TaskCenterData.NewbieTask>) :
    BaseQuickAdapter<TaskCenterData.NewbieTask, BaseViewHolder>(layoutResId, data) {

    interface OnTaskClickListener {
        fun onTaskClick(task: TaskCenterData.NewbieTask)
    }

    private var listener: OnTaskClickListener? = null

    fun setOnTaskClickListener(l: OnTaskClickListener) {
        listener = l
    }

    override fun convert(holder: BaseViewHolder, item: TaskCenterData.NewbieTask) {
        holder.setText(R.id.tv_task_name, item.name)
            .setText(R.id.tv_task_point, "+${item.point}金币")
            .setText(R.id.tv_task_action, if (item.isComplete == 1) "领取" else "去绑定")
        // Taps are forwarded in both states. With no listener set, nothing happens.
        holder.getView<android.view.View>(R.id.tv_task_action).setOnClickListener { listener?.onTaskClick(item) }
    }
}
