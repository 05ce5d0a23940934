/*
 * Styles an activity's support action bar with MultiEventStyle: it always sets the background when
 * a bar exists, and sets the up indicator only when a custom icon is found.
 */
package com.pritelor.multievent;

import android.graphics.drawable.Drawable;

import com.pritelor.core.activity.theme.ThemeConfig;
import com.pritelor.core.callback.BiCallback;

public final class MultiEventThemer implements BiCallback<androidx.appcompat.app.AppCompatActivity, ThemeConfig> {

  private final MultiEventStyle megTheme;

  public MultiEventThemer(MultiEventStyle megTheme) {
    this.megTheme = megTheme;
  }

  @Override
  public void onResult(androidx.appcompat.app.AppCompatActivity themeable, ThemeConfig theme) {
    androidx.appcompat.app.ActionBar actionBar = themeable.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setBackgroundDrawable(megTheme.getActionBarBackground(themeable));
    }

    androidx.appcompat.app.ActionBar actionBar2 = themeable.getSupportActionBar();
    if (actionBar2 != null) {
      Drawable drawable = megTheme.getMultiEventIcon(themeable);
      // The title is hidden and home-as-up turned on only when an icon is present; otherwise the
      // bar keeps its default title and navigation.
      if (drawable != null) {
        actionBar2.setHomeAsUpIndicator(drawable);
        actionBar2.setDisplayShowTitleEnabled(false);
        actionBar2.setDisplayHomeAsUpEnabled(true);
      }
    }
  }
}
