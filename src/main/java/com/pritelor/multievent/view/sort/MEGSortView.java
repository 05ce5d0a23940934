/*
 * Shows a horizontal strip of sort buttons, one equal-weight TextView per SortOption, styled from
 * the multi-event component's style. The presenter supplies the options through setSorts and the
 * current choice through setSelected. setSelected toggles each button's selected state, which
 * switches its text color. Taps are passed back to presenter.chooseSort. Each button carries its
 * SortOption as its view tag, which is how clicks and highlighting map buttons to options. In the
 * layout editor, three sample options are shown.
 */
package com.pritelor.multievent.view.sort;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.app.ProductBase;
import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.MultiEventStyle;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;

public class MEGSortView extends LinearLayout
    implements View.OnClickListener, SortViewContract {

  /**
   * Every constructor fetches this before init, because init can call createSortButton, which
   * reads it.
   */
  private final MultiEventStyle theme;
  private SortPresenter presenter;

  public MEGSortView(Context context) {
    super(context);
    theme =  ProductBase.getInstance()
        .getComponent(MultiEventComponentContract.class)
        .getStyle();
    init();
  }

  public MEGSortView(Context context, AttributeSet attrs) {
    super(context, attrs);
    theme =  ProductBase.getInstance()
        .getComponent(MultiEventComponentContract.class)
        .getStyle();
    init();
  }

  public MEGSortView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    theme =  ProductBase.getInstance()
        .getComponent(MultiEventComponentContract.class)
        .getStyle();
    init();
  }

  @TargetApi(value = Build.VERSION_CODES.LOLLIPOP) public MEGSortView(Context context,
      AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    theme = ProductBase.getInstance()
        .getComponent(MultiEventComponentContract.class)
        .getStyle();
    init();
  }

  private TextView createSortButton(SortOption option) {
    Context context = getContext();
    // The meg_sort_button style is applied through a themed context wrapper, with no style
    // attribute.
    TextView button = new AzimovTextView(
        new ContextThemeWrapper(context, R.style.meg_sort_button), null, 0);
    button.setBackground(theme.getSortButtonBackground(context));
    button.setTag(option);
    button.setText(option.getLabel());
    // State lists are matched in order. A selected button uses the first color, and the empty
    // state set matches every other case, giving the normal color.
    button.setTextColor(new ColorStateList(new int[][] {
        {android.R.attr.state_selected}, new int[0]
    }, new int[] {
        theme.getSortButtonSelectedTextColor(context),
        theme.getSortButtonNormalTextColor(context)
    }));
    button.setTypeface(null, theme.getSortButtonTextStyle(context));
    // Buttons start unselected until the presenter calls setSelected.
    button.setSelected(false);
    return button;
  }

  private void init() {
    setOrientation(HORIZONTAL);

    // Sample options are used only in the layout editor preview.
    if (isInEditMode()) {
      List<SortOption> sampleSorts = new ArrayList<>();
      sampleSorts.add(new SortOption(0, "Date"));
      sampleSorts.add(new SortOption(1, "Distance"));
      sampleSorts.add(new SortOption(2, "Alphabetical"));
      setSorts(sampleSorts);
    }
  }

  private void populate(List<SortOption> sorts) {
    removeAllViews();

    // With zero-based width growth and weight 1, extra width is split evenly among the buttons.
    // The same params object is given to every button.
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT, 1f);
    for (SortOption sort : sorts) {
      TextView button = createSortButton(sort);
      button.setOnClickListener(this);
      addView(button, layoutParams);
    }
    requestLayout();
  }

  private void highlight(SortOption selected) {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      // The cast relies on populate adding only sort buttons as children.
      TextView child = (TextView) getChildAt(i);
      // Matching uses SortOption.equals, so both id and label must match. selected must not be
      // null because equals is called on it.
      child.setSelected(selected.equals(child.getTag()));
    }
  }

  @Override public void onClick(View v) {
    Object tag = v.getTag();
    // Clicks that arrive before a presenter is set are ignored.
    if (presenter != null && tag instanceof SortOption) {
      presenter.chooseSort((SortOption) tag);
    }
  }

  @Override public void setPresenter(SortPresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Overloads View.setSelected(boolean). It changes only the children's selected state, not the
   * strip's own.
   */
  @Override public void setSelected(SortOption selected) {
    highlight(selected);
  }

  @Override public void setSorts(List<SortOption> sorts) {
    // An empty list hides the strip and removes any old buttons.
    if (sorts.isEmpty()) {
      setVisibility(View.GONE);
      removeAllViews();
    } else {
      setVisibility(View.VISIBLE);
      populate(sorts);
    }
  }
}
