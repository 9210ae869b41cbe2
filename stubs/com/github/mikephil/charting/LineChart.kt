// Stand-in for MPAndroidChart's LineChart: keeps its data, its visible x-range and position, and
// draws each data set's line in that window against the left axis range, with the description text.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isDragEnabled = true
    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }
    var visibleXRange = Float.MAX_VALUE
        private set
    var lowestVisibleX = 0f
        private set

    /**
     * These setters do nothing here; in MPAndroidChart they turn touch, scaling, pinch zoom, the
     * grid background and borders on or off.
     */
    fun setTouchEnabled(enabled: Boolean) {}

    fun setScaleEnabled(enabled: Boolean) {}

    fun setPinchZoom(enabled: Boolean) {}

    fun setDrawGridBackground(enabled: Boolean) {}

    fun setDrawBorders(enabled: Boolean) {}

    /**
     * This only redraws, where MPAndroidChart also recomputes the axis ranges, legend and offsets.
     */
    fun notifyDataSetChanged() = invalidate()

    fun setVisibleXRangeMaximum(range: Float) {
        visibleXRange = range
    }

    /** Moves the left edge of the window to x, as far as the data reaches to fill the window. */
    fun moveViewToX(x: Float) {
        lowestVisibleX = minOf(x, (data?.xMax ?: 0f) - visibleXRange).coerceAtLeast(0f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val lineData = data ?: return
        val span = minOf(visibleXRange, lineData.xMax - lowestVisibleX).coerceAtLeast(1f)
        val yRange = axisLeft.axisMaximum - axisLeft.axisMinimum
        paint.style = Paint.Style.STROKE
        for (set in lineData.dataSets) {
            val path = Path()
            set.entries.filter { it.x >= lowestVisibleX && it.x <= lowestVisibleX + span }.forEachIndexed { i, e ->
                val x = (e.x - lowestVisibleX) / span * width
                val y = height - (e.y - axisLeft.axisMinimum) / yRange * height
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            paint.color = set.color
            paint.strokeWidth = set.lineWidth
            canvas.drawPath(path, paint)
        }
        if (description.isEnabled) {
            paint.style = Paint.Style.FILL
            paint.color = description.textColor
            paint.textSize = 36f
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width - 16f, height - 16f, paint)
        }
    }
}
