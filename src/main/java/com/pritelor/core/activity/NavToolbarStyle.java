/*
 * Supplies BaseToolbarStyle with the toolbar text colour, toolbar colour, background and
 * visibility for a NavActivity. The values come from the colour resource ids and flag given at
 * construction. The two colour getters ask ThemeLookup first; the background reads the resource
 * directly.
 */
package com.pritelor.core.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.activity.theme.BaseToolbarStyle;
import com.selbero.azimov.data.ThemeLookup;

/** Given state, access to the toolbar styles. */
public final class NavToolbarStyle extends BaseToolbarStyle {
  /** Toolbar theming. */
  private final int toolbarColorRes;
  /** Toolbar text theming. */
  private final int toolbarTextColorRes;
  /** showToolbar or not. */
  private final boolean showToolbar;

  // ----------------------------------------------------------------------------------------------
  // METHODS
  // ----------------------------------------------------------------------------------------------

  @Override
  public int getToolbarTextColor() {
    ThemeLookup.IntBuilder builder =
        ThemeLookup.IntBuilder.create(getContext()).withResId(toolbarTextColorRes);
    Intrinsics.checkExpressionValueIsNotNull(
        builder,
        "Theme.GetColor.with(context).res(toolbarTextColor)");
    // If ThemeLookup yields null, the text colour falls back to the resource colour through
    // ContextCompat, so a colour int is returned even without a theme value.
    Integer resolvedTextColor = builder.getInteger();
    return resolvedTextColor != null
        ? resolvedTextColor
        : ContextCompat.getColor(getContext(), toolbarTextColorRes);
  }

  @Override
  public Integer getToolbarColor() {
    ThemeLookup.IntBuilder builder =
        ThemeLookup.IntBuilder.create(getContext()).withResId(toolbarColorRes);
    Intrinsics.checkExpressionValueIsNotNull(builder, "Theme.GetColor.with(context).res(toolbarColor)");
    // Unlike the text colour, there is no fallback here; a null from ThemeLookup is returned as
    // is.
    return builder.getInteger();
  }

  @Override
  public Drawable getToolbarBackground() {
    // The lookup is skipped here: the raw resource colour is wrapped in a solid ColorDrawable.
    return new ColorDrawable(ContextCompat.getColor(getContext(), toolbarColorRes));
  }

  public NavToolbarStyle(
      NavActivity activity, int toolbarColorRes, int toolbarTextColorRes, boolean showToolbar) {
    super((AppCompatActivity) activity);

    this.toolbarColorRes = toolbarColorRes;
    this.toolbarTextColorRes = toolbarTextColorRes;
    this.showToolbar = showToolbar;
  }

  public final boolean isShowToolbar() {
    return this.showToolbar;
  }
}
