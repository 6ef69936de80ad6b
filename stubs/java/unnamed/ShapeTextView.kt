// Stand-in for a ShapeView-like text view (not served): a TextView that fills its own rounded
// background with the builder's solid colour.
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class ShapeTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val builder = Builder()

    fun getShapeBuilder(): Builder? = builder

    class Builder {
        private var solidColor = 0

        fun setSolidColor(color: Int): Builder? = apply { solidColor = color }

        fun applyTo(view: View) {
            view.background = GradientDrawable().apply {
                setColor(solidColor)
                cornerRadius = 14 * view.resources.displayMetrics.density
            }
        }
    }
}
