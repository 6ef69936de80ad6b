// Stand-in for Android-PickerView's option picker (OptionsPickerBuilder / OptionsPickerView, not
// served): a dialog with a title bar (取消, title, 确定) over one Android NumberPicker wheel. 确定
// hands the chosen index to the listener as its first option.
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

class WheelOptionsBuilder(private val context: Context, private val listener: (Int, Int, Int, View) -> Unit) {
    internal var title = ""
    internal var titleBgColor = Color.WHITE
    internal var submitBgColor = Color.TRANSPARENT
    internal var titleColor = Color.BLACK
    internal var submitTextColor = Color.BLACK
    internal var titleSize = 18
    internal var submitSize = 17
    internal var cancelSize = 17
    internal var textColor = Color.BLACK
    internal var visibleCount = 5
    internal var lineSpacing = 1f

    fun setTitleText(text: String) = apply { title = text }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setSubmitBgColor(color: Int) = apply { submitBgColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setSubmitTextColor(color: Int) = apply { submitTextColor = color }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setSubmitSize(size: Int) = apply { submitSize = size }
    fun setCancelSize(size: Int) = apply { cancelSize = size }
    fun setTextColor(color: Int) = apply { textColor = color }
    fun setVisibleCount(count: Int) = apply { visibleCount = count }
    fun setLineSpacing(spacing: Float) = apply { lineSpacing = spacing }

    fun <T> build(): WheelOptionsPicker<T> = WheelOptionsPicker(context, this, listener)
}

class WheelOptionsPicker<T> internal constructor(
    context: Context,
    b: WheelOptionsBuilder,
    listener: (Int, Int, Int, View) -> Unit
) {
    private val dialog = Dialog(context)
    private val wheel = NumberPicker(context).apply {
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
        if (android.os.Build.VERSION.SDK_INT >= 29) textColor = b.textColor
    }

    init {
        fun button(text: String, size: Int, color: Int, click: (View) -> Unit) = TextView(context).apply {
            this.text = text
            textSize = size.toFloat()
            setTextColor(color)
            setPadding(40, 24, 40, 24)
            setOnClickListener(click)
        }
        val bar = LinearLayout(context).apply {
            setBackgroundColor(b.titleBgColor)
            gravity = Gravity.CENTER_VERTICAL
            addView(button("取消", b.cancelSize, b.submitTextColor) { dismiss() })
            addView(TextView(context).apply {
                text = b.title
                textSize = b.titleSize.toFloat()
                setTextColor(b.titleColor)
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // 确定 passes only this wheel's index, gives 0 for the second and third options and
            // leaves the dialog open, unlike Android-PickerView, which reports the index of each
            // linked wheel and dismisses after submitting.
            addView(button("确定", b.submitSize, b.submitTextColor) { listener(wheel.value, 0, 0, it) }.apply {
                setBackgroundColor(b.submitBgColor)
            })
        }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // visibleCount and lineSpacing only set the wheel's height here, and NumberPicker
            // still shows its own three rows, unlike Android-PickerView, where they set how many
            // items the wheel shows and the spacing between them.
            addView(wheel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (b.visibleCount * 40 * b.lineSpacing.coerceAtLeast(1f)).toInt()))
        })
    }

    /** The wheel's items, shown by their text. */
    fun setPicker(items: List<T>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = (items.size - 1).coerceAtLeast(0)
        wheel.displayedValues = if (items.isEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
        wheel.value = 0
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun isShowing(): Boolean = dialog.isShowing
}
