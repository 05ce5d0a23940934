/*
 * Draws evenly spaced tick marks across the track of an AppCompatSeekBar, one for each whole value
 * from min to max. The ticks are drawn before the normal seek bar drawing, so the track and thumb
 * paint over them.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar over whole values from min to max that draws a tick mark at every value.
 */
class DiscreteSeekBarWithTicks @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = currentTextColor(context)
        // The stroke is 2 dp wide, and the color is read only once, at construction.
        strokeWidth = resources.displayMetrics.density * 2
    }

    override fun onDraw(canvas: Canvas) {
        val count = max - min
        // Ticks are drawn only for 1 to 100 steps; a max at or below min, or a wider range, shows
        // a plain seek bar.
        if (count in 1..100) {
            val left = paddingLeft.toFloat()
            val width = (getWidth() - paddingLeft - paddingRight).toFloat()
            val centerY = height / 2f
            val half = resources.displayMetrics.density * 4
            for (i in 0..count) {
                // Example: with min 0, max 4, a left padding of 16 and a track width of 400, the
                // ticks fall at x 16, 116, 216, 316 and 416.
                val x = left + width * i / count
                canvas.drawLine(x, centerY - half, x, centerY + half, tickPaint)
            }
        }
        super.onDraw(canvas)
    }

    private companion object {
        fun currentTextColor(context: Context): Int {
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
            val color = attrs.getColor(0, 0xff888888.toInt())
            attrs.recycle()
            return color
        }
    }
}
