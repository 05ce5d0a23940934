/*
 * Draws the theme's list divider as a horizontal line under every visible child of a RecyclerView,
 * spanning the parent's width between its left and right padding.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

internal class SurveyDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val attributes: IntArray = intArrayOf(
        android.R.attr.listDivider
    )

    private val styledAttributes: TypedArray = context.obtainStyledAttributes(attributes)
    /**
     * The constructor throws a NullPointerException if the theme gives no drawable for
     * listDivider, because of the non-null assertion on index 0.
     */
    private val divider: Drawable = styledAttributes.getDrawable(0)!!

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child?.layoutParams as RecyclerView.LayoutParams

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for example, a child ending at 200 px with an 8 px
            // bottom margin and a 2 px divider gives bounds from 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }
}
