/*
 * Resolves the surveys screen texts. Each getter asks Settings for a SEMANTICS_surveys_ key and
 * passes the matching string resource as the fallback, so a setting overrides the bundled text one
 * message at a time.
 */
package com.pritelor.library.feature.surveys;

import android.content.Context;

import com.selbero.azimov.Settings;

public class SurveysSemantics implements SurveysSemanticsContract {
    private final Context context;

    public SurveysSemantics(Context context) {
        // Used only to load the fallback string resources.
        this.context = context;
    }

    @Override
    public String getEmptyViewLoginTitle() {
        // The fallback resource is looked up on every call, even when the setting supplies a
        // value.
        return Settings.getString("SEMANTICS_surveys_empty_view_login_title", this.context.getString(R.string.surveys_empty_view_login_title));
    }

    @Override
    public String getEmptyViewLoginSubtitle() {
        return Settings.getString("SEMANTICS_surveys_empty_view_login_subtitle", this.context.getString(R.string.surveys_empty_view_login_subtitle));
    }

    @Override
    public String getEmptyViewLoginCallToAction() {
        return Settings.getString("SEMANTICS_surveys_empty_view_login_call_to_action", this.context.getString(R.string.surveys_empty_view_login_call_to_action));
    }

    @Override
    public String getEmptyViewTitle() {
        return Settings.getString("SEMANTICS_surveys_empty_view_empty_title", this.context.getString(R.string.surveys_empty_view_empty_title));
    }

    @Override
    public String getEmptyViewSubtitle() {
        return Settings.getString("SEMANTICS_surveys_empty_view_empty_subtitle", this.context.getString(R.string.surveys_empty_view_empty_subtitle));
    }

    @Override
    public String getErrorViewTitle() {
        // The error texts use keys with the empty_view_error prefix, next to the empty-state ones.
        return Settings.getString("SEMANTICS_surveys_empty_view_error_title", this.context.getString(R.string.surveys_empty_view_error_title));
    }

    @Override
    public String getErrorViewSubtitle() {
        return Settings.getString("SEMANTICS_surveys_empty_view_error_subtitle", this.context.getString(R.string.surveys_empty_view_error_subtitle));
    }

    @Override
    public String getSubmitButtonTitle() {
        return Settings.getString("SEMANTICS_surveys_submit_button_title", this.context.getString(R.string.surveys_submit_button_title));
    }

    @Override
    public String getSubmittedButtonTitle() {
        return Settings.getString("SEMANTICS_surveys_submit_button_submitted_title", this.context.getString(R.string.surveys_submit_button_submitted_title));
    }

    @Override
    public String getDetailsSectionTitle() {
        // Every key in this class is SEMANTICS_ followed by the name of its fallback string
        // resource.
        return Settings.getString("SEMANTICS_surveys_details_section_title", this.context.getString(R.string.surveys_details_section_title));
    }

    @Override
    public String getDetailsSectionSubtitle() {
        return Settings.getString("SEMANTICS_surveys_details_section_subtitle", this.context.getString(R.string.surveys_details_section_subtitle));
    }
}
