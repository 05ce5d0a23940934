/*
 * Final quiz step, which collects contact details and submits them together with the quiz. It
 * reuses the question screen of QuizQuestionFragment and overrides the title, score text,
 * progression text, header and view setup. The fields shown come from the quiz's comma-separated
 * submission-field spec, and a trailing "*" on an entry makes that field mandatory during
 * validation. Submitting checks connectivity and the form, shows a spinner and calls Quiz.submit
 * with a callback. On success the callback shows a toast and broadcasts a SUBMITTED action on
 * "on_next_question"; on failure it shows a failure toast.
 */
package com.selbero.azimov.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * The Class QuizSubmissionFragment.
 * 
 */
public class QuizSubmissionFragment extends QuizQuestionFragment  {

    /**
     * Comma-separated submission-field spec. setupAnswersList fills it and validateForm
     * lower-cases it.
     */
    private String quizFields;

    @Override
    protected String getScoreText(String scorePercentage) {
        // The percentage string is formatted into the final-score resource.
        return this.getString(R.string.quiz_submission_final_score,
                new Object[] { scorePercentage });
    }

    @Override
    protected void onInitialize() {
        // serial is inherited, and a new Quiz is built from it only to read the name.
        this.title = "Quiz Submission/"
                + new Quiz(serial).getName();
        active = true;
    }

    @Override
    protected String getProgressionText() {
        // The progression line reports the total question count as completed rather than a current
        // position.
        return this.getString(
                R.string.quiz_submission_completed_questions,
                new Object[] { questionCount });
    }

    @Override
    protected void setupViews() {
        // setupAnswersList must run before setupNextButton, because the button's starting enabled
        // state depends on whether the terms checkbox has been made visible.
        this.setupHeader();
        this.updateProgression();
        this.setupAnswersList();
        this.setupNextButton();
    }

    /**
     * Setup answers list.
     */
    private void setupAnswersList() {
        Quiz quizObject = new Quiz(serial);
        quizFields = quizObject.getSubmissionFields();

        // Each entry is matched by prefix after lower-casing. For "Email*,phone,name" all three
        // fields are shown, and the "*" has no effect here. Entries with no matching prefix are
        // ignored.
        for (String typedField : quizFields.split(",")) {
            if (typedField.toLowerCase().startsWith("email")) {
                getView().findViewById(R.id.email).setVisibility(
                        View.VISIBLE);
            } else if (typedField.toLowerCase().startsWith("phone")) {
                getView().findViewById(R.id.phone).setVisibility(
                        View.VISIBLE);

                TextView warningView = (TextView) getView().findViewById(
                        R.id.phone_warning);
                String phoneWarning = quizObject.getSubmissionPhoneSubtitle();

                // The phone warning appears only when the quiz provides a non-empty subtitle for
                // it.
                if (!TextUtils.isEmpty(phoneWarning)) {
                    warningView.setText(phoneWarning);
                    warningView.setVisibility(View.VISIBLE);
                }
            } else if (typedField.toLowerCase().startsWith("name")) {
                getView().findViewById(R.id.name).setVisibility(
                        View.VISIBLE);
            }
        }

        CheckBox emailCheckbox = (CheckBox) getView().findViewById(
                R.id.email_subscription);

        // Each mailing-list checkbox is filled only when the layout contains it and its prompt is
        // non-empty; otherwise it keeps its layout visibility.
        if (emailCheckbox != null) {
            String mailingPrompt = quizObject.getMailingListPrompt();

            if (!TextUtils.isEmpty(mailingPrompt)) {
                emailCheckbox.setVisibility(View.VISIBLE);
                ViewUtils.setHtmlText(mailingPrompt,
                        emailCheckbox);
            }
        }

        CheckBox emailCheckbox2 = (CheckBox) getView().findViewById(
                R.id.email_subscription2);

        if (emailCheckbox2 != null) {
            String mailingPrompt = quizObject.getMailingListPromptAlt();

            if (!TextUtils.isEmpty(mailingPrompt)) {
                emailCheckbox2.setVisibility(View.VISIBLE);
                ViewUtils.setHtmlText(mailingPrompt,
                        emailCheckbox2);
            }
        }

        CheckBox termsCheckbox = (CheckBox) getView().findViewById(
                R.id.terms_and_cond);
        String terms = quizObject.getSubmissionTerms();
        // The terms checkbox is shown only when terms text exists. Its checked state then directly
        // enables or disables the submit button.
        if (!TextUtils.isEmpty(terms)) {

            ViewUtils.setHtmlText(terms,
                    termsCheckbox);
            termsCheckbox.setVisibility(View.VISIBLE);
            termsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    getView().findViewById(R.id.btn_next).setEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Setup header.
     */
    @Override
    protected void setupHeader() {
        Quiz quizObject = new Quiz(serial);
        String subTitle = quizObject.getSubmissionMessageTitle();
        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleView = (TextView) getView().findViewById(
                    R.id.submission_title);
            subTitleView.setText(subTitle);
        }

        subTitle = quizObject.getSubmissionMessageSubtitle();
        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleView = (TextView) getView().findViewById(
                    R.id.submission_subtitle);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * Setup next button.
     */
    private void setupNextButton() {
        Button nextButton = (Button) getView().findViewById(
                R.id.btn_next);
        nextButton
                .setText(com.selbero.azimov.R.string.quiz_submission_submit_btn);

        // isShown is true only when the checkbox and all its ancestors are visible. So with terms
        // present, the button starts disabled until the box is checked.
        if (getView().findViewById(R.id.terms_and_cond).isShown()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First validate data
                if (!ApiAuth.requireInternet()) {
                    return;
                }

                // validateForm has already put error messages on the invalid fields, so returning
                // here leaves them on screen.
                if (!validateForm()) {
                    return;

                }

                final Quiz quizObject = new Quiz(
                        serial);
                final ProgressDialog progress = new ProgressDialog(
                        QuizSubmissionFragment.this.getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(QuizSubmissionFragment.this
                        .getString(R.string.quiz_submission_submitting));
                progress.show();
                progress.setCancelable(true);

                FinishCallback finishCallback = new FinishCallback() {
                    @Override
                    public void onFinish(Boolean result) {
                        // The spinner is dismissed before either outcome toast appears.
                        progress.dismiss();

                        if (result) {
                            MessageFactory.createToast()
                                    .setMessage(R.string.quiz_submission_success)
                                    .show();

                            postEvent(new AnalyticsEvent(getNavigation(), "Quiz Submitted", ""));

                            // This uses the same action name as the quiz start button, and the
                            // SUBMITTED action tells the receiver this came from the submission
                            // step.
                            Intent event = new Intent(
                                    "on_next_question");
                            event.putExtra(
                                    "EXTRA_INTENT_QUIZ_ACTION",
                                    QuizFragment.QuizAction.SUBMITTED);
                            LocalBroadcastManager.getInstance(
                                    getAppContext()).sendBroadcast(
                                    event);

                        } else {
                            MessageFactory.createToast()
                                    .setMessage(R.string.quiz_submission_failed)
                                    .show();
                        }
                    }
                };

                // All three text fields are read and passed on even when the spec left them
                // hidden.
                String name = ((TextView) getView().findViewById(
                        R.id.name)).getText().toString();
                String email = ((TextView) getView().findViewById(
                        R.id.email)).getText().toString();
                String phone = ((TextView) getView().findViewById(
                        R.id.phone)).getText().toString();

                CheckBox subscriptionBox = (CheckBox) getView().findViewById(
                        R.id.email_subscription);
                CheckBox subscriptionBox2 = (CheckBox) getView().findViewById(
                        R.id.email_subscription2);

                // Both subscription states are sent whatever the checkboxes' visibility.
                quizObject.submit(getActivity(), finishCallback, name, email,
                        phone, subscriptionBox.isChecked(), subscriptionBox2.isChecked());

            }
        });
    }

    /**
     * Validate form.
     *
     * @return true, if successful
     */
    private boolean validateForm() {
        boolean valid = true;

        // This is a fallback in case validation runs before setupAnswersList has loaded the spec.
        if (quizFields == null) {
            Quiz quizObject = new Quiz(serial);
            quizFields = quizObject.getSubmissionFields();
        }
        // Lower-casing lets "Email*" match the checks below.
        quizFields = quizFields.toLowerCase();

        // Check mandatory email
        if (quizFields.contains("email")) {
            EditText emailText = (EditText) getView().findViewById(
                    R.id.email);
            String email = emailText.getText().toString();

            // Example: with spec "email" and input "abc", only the format error is set. With spec
            // "email*" and empty input, the mandatory error is set. An empty optional email
            // passes.
            if (quizFields.contains("email*") && TextUtils.isEmpty(email)) {
                emailText.setError(getString(R.string.quiz_submission_mandatory_email));
                valid = false;
            } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailText.setError(getString(R.string.quiz_submission_valid_email));
                valid = false;
            }
        }

        if (quizFields.contains("phone")) {
            EditText phoneText = (EditText) getView().findViewById(
                    R.id.phone);
            String phone = phoneText.getText().toString();
            // Phone follows the same rule as email. It is required only with "phone*", and a
            // non-empty value must match Patterns.PHONE.
            if (quizFields.contains("phone*") && TextUtils.isEmpty(phone)) {
                phoneText.setError(getString(R.string.quiz_submission_mandatory_phone));
                valid = false;
            } else if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).matches()) {
                phoneText.setError(getString(R.string.quiz_submission_valid_phone));
                valid = false;
            }
        }

        // Name is checked only when it is marked mandatory, and only for emptiness, with no format
        // check.
        if (quizFields.contains("name*")) {
            EditText nameText = (EditText) getView().findViewById(
                    R.id.name);
            String name = nameText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                nameText.setError(getString(R.string.quiz_submission_mandatory_name));
                valid = false;
            }

        }

        // Every check runs before this returns, so all invalid fields show their errors at once
        // instead of stopping at the first one.
        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates the submission layout in place of the question layout, and the inherited
        // setup then runs against its views.
        return inflater.inflate(R.layout.quiz_submission, null);
    }

    // Intentionally does nothing
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
