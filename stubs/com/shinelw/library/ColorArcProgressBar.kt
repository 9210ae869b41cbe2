// Stand-in for the ColorArcProgressBar library, which no registry here serves: a View that draws
// its current value, 0..100, as an arc over a grey track, with the value in the middle.
package com.shinelw.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ColorArcProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var currentValue = 0f
        private set

    fun setCurrentValues(value: Float) {
        currentValue = value
        invalidate()
    }

    fun setCurrentValues(value: Int) = setCurrentValues(value.toFloat())

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f - 16
        val arc = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 16f
        paint.color = Color.LTGRAY
        canvas.drawArc(arc, 135f, 270f, false, paint)
        paint.color = Color.rgb(0, 150, 136)
        canvas.drawArc(arc, 135f, 270f * currentValue / 100, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = r / 2
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("${currentValue.toInt()}", width / 2f, height / 2f + r / 6, paint)
    }
}
