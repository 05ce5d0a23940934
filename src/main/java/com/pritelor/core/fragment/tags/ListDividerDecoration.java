/*
 * Draws the theme's list divider below each visible row of a RecyclerView, optionally skipping the
 * last row.
 */
package com.pritelor.core.fragment.tags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

  private boolean showLastDivider = false;

  /**
   * Used by the constructor to read the theme's android:listDivider drawable.
   */
  private final int[] ATTRS = new int[]{android.R.attr.listDivider};

  private Drawable divider;

  public ListDividerDecoration(Context context, boolean show_last_divider) {
    final TypedArray a = context.obtainStyledAttributes(ATTRS);
    divider = a.getDrawable(0);
    a.recycle();

    showLastDivider = show_last_divider;
  }


  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    // Dropping the last visible child leaves the bottom row without a divider; with no children
    // the count becomes -1 and the loop does nothing.
    if (!showLastDivider) {
      childCount--;
    }

    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Example: a child ending at y=200 with a bottom margin of 8 and a 2px divider gets a
      // divider from y=208 to 210, spanning the padded width.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
