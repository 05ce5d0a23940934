package com.pritelor.library.feature.surveys;

import android.content.Context;

import com.selbero.azimov.Settings2;

/**
 * Each text comes from a "SEMANTICS_" setting, falling back to the bundled string resource with
 * the matching name.
 */
public class SurveysSemantics implements SurveysSemanticsContract {
    private final Context context;

    public SurveysSemantics(Context context) {
        this.context = context;
    }

    @Override
    public String getEmptyViewLoginTitle() {
        // The fallback resource string is resolved on every call, even when the setting exists, so
        // the context must still be usable then.
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_login_title", this.context.getString(R.string.surveys_empty_view_login_title));
        return text;
    }

    @Override
    public String getEmptyViewLoginSubtitle() {
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_login_subtitle", this.context.getString(R.string.surveys_empty_view_login_subtitle));
        return text;
    }

    @Override
    public String getEmptyViewLoginCallToAction() {
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_login_call_to_action", this.context.getString(R.string.surveys_empty_view_login_call_to_action));
        return text;
    }

    @Override
    public String getEmptyViewTitle() {
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_empty_title", this.context.getString(R.string.surveys_empty_view_empty_title));
        return text;
    }

    @Override
    public String getEmptyViewSubtitle() {
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_empty_subtitle", this.context.getString(R.string.surveys_empty_view_empty_subtitle));
        return text;
    }

    @Override
    public String getErrorViewTitle() {
        // The error texts read "empty_view_error" keys, so they share the empty-view key prefix
        // rather than an "error_view" one.
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_error_title", this.context.getString(R.string.surveys_empty_view_error_title));
        return text;
    }

    @Override
    public String getErrorViewSubtitle() {
        String text = Settings2.getString("SEMANTICS_surveys_empty_view_error_subtitle", this.context.getString(R.string.surveys_empty_view_error_subtitle));
        return text;
    }

    @Override
    public String getSubmitButtonTitle() {
        String text = Settings2.getString("SEMANTICS_surveys_submit_button_title", this.context.getString(R.string.surveys_submit_button_title));
        return text;
    }

    @Override
    public String getSubmittedButtonTitle() {
        // This is the label shown once a survey has been submitted, distinct from the submit label
        // above.
        String text = Settings2.getString("SEMANTICS_surveys_submit_button_submitted_title", this.context.getString(R.string.surveys_submit_button_submitted_title));
        return text;
    }

    @Override
    public String getDetailsSectionTitle() {
        String text = Settings2.getString("SEMANTICS_surveys_details_section_title", this.context.getString(R.string.surveys_details_section_title));
        return text;
    }

    @Override
    public String getDetailsSectionSubtitle() {
        String text = Settings2.getString("SEMANTICS_surveys_details_section_subtitle", this.context.getString(R.string.surveys_details_section_subtitle));
        return text;
    }
}
