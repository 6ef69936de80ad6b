/*
 * Draws one chart column from the values given by setPoint. y maps a value into the view's height.
 * onDraw draws a segment to each column edge, where it meets the neighbour's half at the average
 * height of the two points. Columns join only if neighbours get the same min, max and view height.
 */
package com.jallenia.weather.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One column of a line chart: the point of its value with its label, and half segments towards
 * the neighbours' points, so that side by side columns draw one line. Values are placed between
 * the chart's bounds (the highest at the top).
 */
class TrendLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
        color = Color.parseColor("#333333")
    }
    /**
     * A null prev or next means no neighbour on that side, so no segment is drawn there.
     */
    private var prev: Int? = null
    private var value = 0
    private var next: Int? = null
    private var min = 0
    private var max = 0
    private var label = ""

    fun setPoint(prev: Int?, value: Int, next: Int?, min: Int, max: Int, label: String, color: Int) {
        this.prev = prev
        this.value = value
        this.next = next
        this.min = min
        this.max = max
        this.label = label
        linePaint.color = color
        invalidate()
    }

    private fun y(v: Int): Float {
        // The top keeps room for the label above the highest point, and the bottom keeps 6 dp for
        // the dot.
        val top = textPaint.textSize + 8 * density
        // At least 1, so equal min and max never divide by zero; every value then sits at the top.
        val range = (max - min).coerceAtLeast(1)
        // Values are clamped to the bounds. Example: with min 10 and max 30, value 20 sits halfway
        // between the top and bottom margins.
        return top + (height - top - 6 * density) * (max - v.coerceIn(min, max)) / range
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = y(value)
        // Ends at the left edge, at the midpoint between the two points' heights.
        prev?.let { canvas.drawLine(0f, (y(it) + cy) / 2, cx, cy, linePaint) }
        next?.let { canvas.drawLine(cx, cy, width.toFloat(), (y(it) + cy) / 2, linePaint) }
        // Paint's default fill style draws a solid dot.
        canvas.drawCircle(cx, cy, 3 * density, linePaint)
        canvas.drawText(label, cx, cy - 6 * density, textPaint)
    }
}
