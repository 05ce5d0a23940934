/*
 * The default first step that ActivityThemer runs when applying a theme; it writes ThemeConfig
 * colours onto the activity's action bar and window.
 */
package com.pritelor.core.activity.theme;

import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.core.callback.BiCallback;

/**
 * The shared theming step: the action bar gets the toolbar background and, on Lollipop and
 * later, the status bar the toolbar colour.
 */
public class ActivityCallback implements BiCallback<AppCompatActivity, ThemeConfig> {

    @Override
    public void onResult(AppCompatActivity activity, ThemeConfig theme) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Skipped when the activity has no support action bar or the theme has no background,
        // which leaves the current background in place.
        if (actionBar != null && theme.getToolbarBackground() != null) {
            actionBar.setBackgroundDrawable(theme.getToolbarBackground());
        }
        // Window.setStatusBarColor exists only from API 21. The null check also stops a null
        // Integer from being unboxed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && theme.getToolbarColor() != null) {
            activity.getWindow().setStatusBarColor(theme.getToolbarColor());
        }
    }
}
