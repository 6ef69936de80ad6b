/*
 * Binds daily point tasks to rows and forwards every button tap, done or not, to the one listener
 * set on the adapter.
 */
package com.jallenia.weather.ui.earn.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.base.data.bean.TaskCenterData
import com.szlkfn.zhkeweather.R

/** The daily tasks: name, reward and progress; a tap on the button hands the task on. */
class DayTaskAdapter(layoutResId: Int, data: ArrayList<TaskCenterData.PointDailyTask>) :
    BaseQuickAdapter<TaskCenterData.PointDailyTask, BaseViewHolder>(layoutResId, data) {

    interface OnTaskClickListener {
        fun onTaskClick(task: TaskCenterData.PointDailyTask)
    }

    private var listener: OnTaskClickListener? = null

    fun setOnTaskClickListener(l: OnTaskClickListener) {
        listener = l
    }

    override fun convert(holder: BaseViewHolder, item: TaskCenterData.PointDailyTask) {
        // A task is done once completions reach the total, for example 3/3. A total of 0 therefore
        // shows as done at 0/0.
        val done = item.completeNumber >= item.total
        holder.setText(R.id.tv_task_name, "${item.name}(${item.completeNumber}/${item.total})")
            .setText(R.id.tv_task_point, "+${item.point}金币")
            .setText(R.id.tv_task_action, if (done) "已完成" else "去完成")
        holder.getView<android.view.View>(R.id.tv_task_action).apply {
            isSelected = done
            // The listener is read at tap time, so one set after binding still gets taps. With no
            // listener set, a tap does nothing.
            setOnClickListener { listener?.onTaskClick(item) }
        }
    }
}
