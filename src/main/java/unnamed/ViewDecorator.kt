package unnamed

import android.view.View
import android.widget.ImageView
import com.szlkfn.zhkeweather.R

/**
 * Sets up a title bar image as the share button.
 */
object ViewDecorator {
    /** Shows [view] as the title bar's share button. */
    fun decorate(view: ImageView) {
        view.setImageResource(R.drawable.ic_title_share)
        view.visibility = View.VISIBLE
    }
}
