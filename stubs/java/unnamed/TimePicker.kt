// Stands in for Android-PickerView's TimePickerBuilder / TimePickerView (not served): a plain
// working date picker in a Dialog, one framework NumberPicker per field that setType shows
// (year, month, day, hour, minute, second), in solar or lunar (lunar-java) mode. A custom layout
// (setLayoutRes) gets the wheels in its LinearLayout @id/timepicker and draws its own buttons.
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.nlf.calendar.LunarMonth
import com.nlf.calendar.LunarYear
import java.util.Calendar
import java.util.Date
import com.nlf.calendar.Lunar
import com.nlf.calendar.util.LunarUtil as LunarNames

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

fun interface CustomListener {
    fun customLayout(v: View)
}

class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    var type = booleanArrayOf(true, true, true, false, false, false)
    var date: Calendar = Calendar.getInstance()
    var layoutRes = 0
    var customListener: CustomListener? = null
    var textColorCenter = Color.BLACK
    /**
     * textColorOut, itemVisibleCount and lineSpacingMultiplier are kept here but never read, so
     * the wheels ignore them, unlike Android-PickerView, where they set the colour of the side
     * rows, the number of visible rows and the row spacing.
     */
    var textColorOut = Color.GRAY
    var contentTextSize = 18
    var submitColor = Color.BLUE
    var cancelColor = Color.GRAY
    var itemVisibleCount = 5
    var lineSpacingMultiplier = 1.6f
    var lunarCalendar = false
    val cancelListeners = mutableListOf<View.OnClickListener>()

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    fun setTextColorOut(color: Int) = apply { textColorOut = color }
    fun setContentTextSize(size: Int) = apply { contentTextSize = size }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setItemVisibleCount(count: Int) = apply { itemVisibleCount = count }
    fun setLineSpacingMultiplier(m: Float) = apply { lineSpacingMultiplier = m }
    fun setDate(date: Calendar) = apply { this.date = date.clone() as Calendar }
    fun setLunarCalendar(lunar: Boolean) = apply { lunarCalendar = lunar }
    fun addOnCancelClickListener(l: View.OnClickListener) = apply { cancelListeners.add(l) }
    fun setLayoutRes(res: Int, l: CustomListener) = apply { layoutRes = res; customListener = l }
    fun build() = TimePickerView(this)
}

class TimePickerView(private val b: TimePickerBuilder) {
    val dialog = Dialog(b.context)
    /** The shown wheels by field (0 year ... 5 second); null where setType hides the field. */
    val wheels = arrayOfNulls<NumberPicker>(6)
    private val current = b.date.clone() as Calendar
    private var lunar = b.lunarCalendar
    private var lunarMonths = emptyList<LunarMonth>()

    init {
        val ctx = b.context
        val box: LinearLayout
        val root: View
        if (b.layoutRes != 0) {
            root = LayoutInflater.from(ctx).inflate(b.layoutRes, null)
            box = root.findViewById(ctx.resources.getIdentifier("timepicker", "id", ctx.packageName))
        } else {
            box = LinearLayout(ctx)
            root = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                val bar = LinearLayout(ctx)
                bar.addView(button("取消", b.cancelColor) { v -> b.cancelListeners.forEach { it.onClick(v) }; dismiss() })
                bar.addView(View(ctx), LinearLayout.LayoutParams(0, 1, 1f))
                bar.addView(button("确定", b.submitColor) { returnData(); dismiss() })
                addView(bar)
                addView(box)
            }
        }
        for (i in 0 until 6) if (b.type.getOrElse(i) { false }) {
            // These NumberPicker wheels wrap from the last value around to the first, since every
            // range here is longer than the three rows NumberPicker shows, while
            // Android-PickerView's time wheels do not wrap unless setCyclic(true) is called.
            val wheel = NumberPicker(ctx)
            wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // Below API 29 the centre colour and the text size are dropped, because NumberPicker
            // has no setters for them there, whereas Android-PickerView applies both on every
            // Android version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.textColor = b.textColorCenter
                wheel.textSize = b.contentTextSize * ctx.resources.displayMetrics.scaledDensity
            }
            wheel.setOnValueChangedListener { _, _, _ -> read(); fill() }
            wheels[i] = wheel
            box.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        fill()
        b.customListener?.customLayout(root)
        dialog.setContentView(root)
    }

    private fun button(text: String, color: Int, click: (View) -> Unit) = TextView(b.context).apply {
        this.text = text
        setTextColor(color)
        gravity = Gravity.CENTER
        setPadding(40, 30, 40, 30)
        setOnClickListener(click)
    }

    private fun set(i: Int, min: Int, max: Int, value: Int, names: List<String>? = null) {
        val w = wheels[i] ?: return
        w.displayedValues = null
        w.minValue = min
        w.maxValue = max
        if (names != null) w.displayedValues = names.toTypedArray()
        w.value = value.coerceIn(min, max)
    }

    /** Puts [current] on the wheels, with the ranges of its year and month. */
    private fun fill() {
        if (lunar) {
            val l = Lunar.fromDate(current.time)
            lunarMonths = LunarYear.fromYear(l.year).months.filter { it.year == l.year }
            val m = lunarMonths.indexOfFirst { it.month == l.month }.coerceAtLeast(0)
            set(0, 1900, 2099, l.year)
            set(1, 0, lunarMonths.size - 1, m, lunarMonths.map { (if (it.isLeap) "闰" else "") + LunarNames.MONTH[Math.abs(it.month)] + "月" })
            val days = lunarMonths[m].dayCount
            set(2, 1, days, l.day, (1..days).map { LunarNames.DAY[it] })
        } else {
            set(0, 1900, 2100, current.get(Calendar.YEAR))
            set(1, 1, 12, current.get(Calendar.MONTH) + 1)
            set(2, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), current.get(Calendar.DAY_OF_MONTH))
        }
        set(3, 0, 23, current.get(Calendar.HOUR_OF_DAY))
        set(4, 0, 59, current.get(Calendar.MINUTE))
        set(5, 0, 59, current.get(Calendar.SECOND))
    }

    /** Reads the shown wheels into [current]; a hidden field keeps its value. */
    private fun read() {
        fun v(i: Int, def: Int) = wheels[i]?.value ?: def
        if (lunar) {
            val l = Lunar.fromDate(current.time)
            val y = v(0, l.year)
            val month = if (y == l.year) lunarMonths.getOrNull(v(1, -1))?.month ?: l.month
            else LunarYear.fromYear(y).months.first { it.year == y && !it.isLeap && Math.abs(it.month) == Math.abs(l.month) }.month
            val days = LunarMonth.fromYm(y, month).dayCount
            val solar = Lunar.fromYmd(y, month, v(2, l.day).coerceAtMost(days)).solar
            current.set(solar.year, solar.month - 1, solar.day)
        } else {
            val y = v(0, current.get(Calendar.YEAR))
            val m = v(1, current.get(Calendar.MONTH) + 1) - 1
            val first = Calendar.getInstance().apply { clear(); set(y, m, 1) }
            current.set(y, m, v(2, current.get(Calendar.DAY_OF_MONTH)).coerceAtMost(first.getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
        current.set(Calendar.HOUR_OF_DAY, v(3, current.get(Calendar.HOUR_OF_DAY)))
        current.set(Calendar.MINUTE, v(4, current.get(Calendar.MINUTE)))
        current.set(Calendar.SECOND, v(5, current.get(Calendar.SECOND)))
    }

    fun setDate(date: Calendar) {
        current.timeInMillis = date.timeInMillis
        fill()
    }

    /** Switches the wheels between the solar and the lunar calendar, keeping the date. */
    fun setLunarCalendar(lunar: Boolean) {
        read()
        this.lunar = lunar
        fill()
    }

    /** Hands the chosen date to the builder's listener. */
    fun returnData() {
        read()
        b.listener.onTimeSelect(current.time, null)
    }

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
    fun isShowing() = dialog.isShowing
}
