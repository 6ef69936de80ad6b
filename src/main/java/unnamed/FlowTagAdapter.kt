/*
 * Feeds a list of items to a FlowTagLayout. setData replaces the list and notifies, which makes
 * the layout rebuild all its tags through getView.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.szlkfn.zhkeweather.R

/** The tags of a FlowTagLayout, each shown as its text; a tap hands its position on. */
class FlowTagAdapter<T>(private val context: Context) : BaseAdapter() {
    private val items = ArrayList<T>()
    /**
     * Does nothing until a listener is set.
     */
    private var onItemClick: (Int) -> Unit = {}

    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Makes a new TextView on every call; convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        TextView(context).apply {
            // The item's toString is the tag text.
            text = items[position].toString()
            setBackgroundResource(R.drawable.shape_feedback_tag)
            setPadding(24, 8, 24, 8)
            // Reports the position, not the item, so callers look the item up themselves.
            setOnClickListener { onItemClick(position) }
        }
}
