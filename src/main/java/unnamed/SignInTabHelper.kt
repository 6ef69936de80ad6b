/*
 * Marks the seven day tabs from the task centre's streak length and today's sign-in flags.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.jallenia.base.data.bean.TaskCenterData

/** The seven sign-in day tabs: the days signed in this week of the streak are marked. */
object SignInTabHelper {
    fun bindTabs(tabs: List<View>, data: TaskCenterData) {
        // a streak of 8 days starts a new week with its first day signed
        val signed = if (data.continuityDays <= 0) 0 else (data.continuityDays - 1) % 7 + 1
        tabs.forEachIndexed { index, tab ->
            val isSigned = index < signed
            tab.isSelected = isSigned
            (tab as? TextView)?.text = when {
                // Only the last signed tab can read doubled, and only when todaySigned and
                // doubleSigned are both 1.
                isSigned && index == signed - 1 && data.todaySigned == 1 && data.doubleSigned == 1 -> "已翻倍"
                isSigned -> "已签"
                else -> "第${index + 1}天"
            }
        }
    }
}
