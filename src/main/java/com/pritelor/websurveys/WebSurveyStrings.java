package com.pritelor.websurveys;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.Settings;
import com.selbero.azimov.data.ThemeLookup;

/**
 * Screen text and images read from Settings on each call, so remote config changes show on the
 * next read. Each string key falls back to the resource of the same name.
 */
public class WebSurveyStrings {

    public WebSurveyStrings() {
    }

    // Whether the completed tab should be displayed.
    public boolean isCompletedTabEnabled() {
        // Defaults to true, so the completed tab shows unless config turns it off.
        return Settings.getBoolean("CONFIG_websurveys_show_completed_tab", true);
    }

    // The pending tab title
    public String getPendingTabTitle() {
        return Settings.getString("SEMANTICS_websurveys_pending_tab_title", R.string.SEMANTICS_websurveys_pending_tab_title);
    }

    // The completed tab title
    public String getCompletedTabTitle() {
        return Settings.getString("SEMANTICS_websurveys_completed_tab_title", R.string.SEMANTICS_websurveys_completed_tab_title);
    }

    // The title of the error state
    public String getErrorTitle() {
        return Settings.getString("SEMANTICS_websurveys_error_title", R.string.SEMANTICS_websurveys_error_title);
    }

    // The subtitle of the error state
    public String getErrorSubtitle() {
        return Settings.getString("SEMANTICS_websurveys_error_subtitle", R.string.SEMANTICS_websurveys_error_subtitle);
    }

    // The button title of the error state
    public String getErrorButtonTitle() {
        return Settings.getString("SEMANTICS_websurveys_error_button_title", R.string.SEMANTICS_websurveys_error_button_title);
    }

    // The drawable for the error
    public Drawable getErrorImage() {
        // Image looked up by theme name at call time.
        return ThemeLookup.DrawableBuilder.ofName("websurveys_error_image").getDrawable();
    }

    // The title of the login state
    public String getLoginTitle() {
        return Settings.getString("SEMANTICS_websurveys_login_title", R.string.SEMANTICS_websurveys_login_title);
    }

    // The subtitle of the login state
    public String getLoginSubtitle() {
        return Settings.getString("SEMANTICS_websurveys_login_subtitle", R.string.SEMANTICS_websurveys_login_subtitle);
    }

    // The button title of the login state
    public String getLoginButtonTitle() {
        return Settings.getString("SEMANTICS_websurveys_login_button_title", R.string.SEMANTICS_websurveys_login_button_title);
    }

    // The drawable for the login
    public Drawable getLoginImage() {
        return ThemeLookup.DrawableBuilder.ofName("websurveys_login_image").getDrawable();
    }

    // The title of the pending empty state
    public String getPendingEmptyTitle() {
        return Settings.getString("SEMANTICS_websurveys_pending_empty_title", R.string.SEMANTICS_websurveys_pending_empty_title);
    }

    // The subtitle of the pending empty state
    public String getPendingEmptySubtitle() {
        return Settings.getString("SEMANTICS_websurveys_pending_empty_subtitle", R.string.SEMANTICS_websurveys_pending_empty_subtitle);
    }

    // The drawable for the pending empty state
    public Drawable getPendingEmptyImage() {
        return ThemeLookup.DrawableBuilder.ofName("websurveys_pending_empty_image").getDrawable();
    }

    // The title of the completed empty state
    public String getCompletedEmptyTitle() {
        return Settings.getString("SEMANTICS_websurveys_completed_empty_title", R.string.SEMANTICS_websurveys_completed_empty_title);
    }

    // The subtitle of the completed empty state
    public String getCompletedEmptySubtitle() {
        return Settings.getString("SEMANTICS_websurveys_completed_empty_subtitle", R.string.SEMANTICS_websurveys_completed_empty_subtitle);
    }

    // The drawable for the completed empty state
    public Drawable getCompletedEmptyImage() {
        return ThemeLookup.DrawableBuilder.ofName("websurveys_completed_empty_image").getDrawable();
    }

}
