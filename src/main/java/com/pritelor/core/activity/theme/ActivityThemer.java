/*
 * Combines a toolbar style with theming callbacks. applyTheme turns the style into a ThemeConfig
 * and hands it to each callback in turn, while applyTitle colours the title text with the style
 * directly. The two methods are independent, and applyTitle does nothing without a support action
 * bar.
 */
package com.pritelor.core.activity.theme;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.core.callback.BiCallback;

/**
 * Applies a toolbar style to an activity: first the shared callback, then an optional extra step
 * (e.g. a branding), and shows titles in the style's text colour.
 */
public class ActivityThemer {

    private final AppCompatActivity activity;
    private final BaseToolbarStyle style;
    private final BiCallback<AppCompatActivity, ThemeConfig> callback;
    /**
     * An optional second step; null means none, which is what the short constructor passes.
     */
    private final BiCallback<AppCompatActivity, ThemeConfig> extra;

    public ActivityThemer(AppCompatActivity activity, BaseToolbarStyle style) {
        this(activity, style, new ActivityCallback(), null);
    }

    public ActivityThemer(AppCompatActivity activity, BaseToolbarStyle style,
                          BiCallback<AppCompatActivity, ThemeConfig> callback,
                          BiCallback<AppCompatActivity, ThemeConfig> extra) {
        this.activity = activity;
        this.style = style;
        this.callback = callback;
        this.extra = extra;
    }

    public void applyTheme() {
        // A fresh ThemeConfig is built on each call, so style changes show on the next apply.
        ThemeConfig theme = ThemeConfig.from(style);
        if (callback != null) {
            callback.onResult(activity, theme);
        }
        // Runs after the shared callback, so anything it sets on the same bar or window wins.
        if (extra != null) {
            extra.onResult(activity, theme);
        }
    }

    public void applyTitle(String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // A null title becomes empty, giving a zero-length span rather than a failure.
        SpannableString text = new SpannableString(title == null ? "" : title);
        text.setSpan(new ForegroundColorSpan(style.getToolbarTextColor()), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);
    }
}
