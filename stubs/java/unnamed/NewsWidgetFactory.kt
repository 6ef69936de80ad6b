// Stand-in for the bytedance news SDK's widget factory: the news feed can't be had here, so the
// widget is a plain page saying so.
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.IDPWidget

object NewsWidgetFactory {
    fun createNewsWidget(): IDPWidget = object : IDPWidget {
        override val fragment: Fragment = NewsPlaceholderFragment()
    }
}

/** The news widget's page: a line of text. */
class NewsPlaceholderFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = "资讯"
            gravity = Gravity.CENTER
            minHeight = 120
        }
}
