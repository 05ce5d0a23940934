/*
 * Shows the start screen of one quiz and hands control to the quiz flow when the user taps its
 * button. onCreateState reads the quiz serial, the total question count and the current question
 * index from the fragment arguments and builds a Quiz from the serial. It then sets the title and
 * fills the header, description and start button, in that order, on the view that onCreateView
 * inflated. A tap sends a local "on_next_question" broadcast that carries either a FINISH action
 * or the current question index, and it posts a "started" or "resumed" analytics event first.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.ResizableImageView;

/**
 * The Class QuizDetailFragment.
 */
public class QuizDetailFragment extends AbstractScreenFragment {
    /**
     * The quiz.
     */
    private Quiz quiz;
    /**
     * The question count.
     */
    private int questionCount;
    /**
     * The question index.
     */
    private int questionIndex;

    /**
     * Setup start button.
     */
    private void setupStartButton() {
        // The view lookups below run during onCreateState, so the inflated layout must already be
        // attached to getView() by then.
        Button startButton = (Button) this.getView().findViewById(R.id.btn_start);
        startButton.setText(quiz.getStartButtonLabel());

        // An index above -1 means a question has already been reached, so the continue label
        // replaces the start label. For example, index -1 keeps the start label and index 2 shows
        // the continue label.
        if (questionIndex > -1) {
            startButton.setText(quiz.getContinueButtonLabel());
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent event = new Intent("on_next_question");

                // With questionCount 5, index 4 is the last question, so the broadcast carries
                // FINISH and no index. With questionCount 0 and index -1 the test also holds (-1
                // == -1), so FINISH is sent as well.
                if (questionIndex == questionCount - 1) {
                    event.putExtra("EXTRA_INTENT_QUIZ_ACTION",
                            QuizFragment.QuizAction.FINISH);
                } else {
                    // The analytics event only names what happened (resumed or started). It is
                    // skipped when there is no navigation, but the broadcast is still sent.
                    if (questionIndex > -1) {

                        if (getNavigation() != null) {

                            postEvent(new AnalyticsEvent(getNavigation(), "Quiz Resumed",
                                    ""));
                        }
                    } else {
                        if (getNavigation() != null) {

                            postEvent(new AnalyticsEvent(getNavigation(), "Quiz Started",
                                    ""));
                        }
                    }
                    // On this path the receiver gets the current index and no action extra.
                    event.putExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX",
                            questionIndex);
                }

                // A LocalBroadcastManager broadcast only reaches receivers registered in this app
                // process.
                LocalBroadcastManager.getInstance(getAppContext())
                        .sendBroadcast(event);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and returned, so the fragment framework attaches
        // it. The setup methods find their views through getView() after this point.
        return inflater.inflate(R.layout.quiz_start, null);
    }

    /**
     * Setup header.
     */
    private void setupHeader() {
        ResizableImageView headerImageView = (ResizableImageView) this
                .getView().findViewById(R.id.detail_wide_picture);

        // The header picture keeps the fixed aspect ratio given as a string resource, whatever the
        // size of the loaded image.
        headerImageView.setFixedRatioFromString(getString(R.string.quiz_details_picture_fixed_ratio));

        Drawable placeHolder = ThemeLookup.DrawableBuilder.create(getAppContext()).
                withResId(R.drawable.quiz_place_holder).getDrawable();
        // The placeholder drawable is shown until the image at the quiz picture URL has loaded.
        ImageUtils.ImageLoader.request(headerImageView, quiz.getPictureUrl()).
                placeholder(placeHolder).start();

        TextView titleView = (TextView) this.getView().findViewById(
                R.id.header_name);
        titleView.setText(quiz.getName());

        // The shared header layout has a subtitle, and this screen hides it.
        this.getView().findViewById(R.id.subtitle)
                .setVisibility(View.GONE);

        ViewUtils.styleDetailsHeader(getActivity(),
                this.getView().findViewById(
                        R.id.quiz_header), "quiz_", "",
                R.color.quiz_detail_header_textColor, R.color.quiz_detail_header_textColor);

        Drawable quizHeaderBgDrawable = ThemeLookup.DrawableBuilder.create(this.getAppContext()).withResId(
                R.color.quiz_detail_header_bgColor).getDrawable();
        // The background is set after the shared header styling is applied.
        ResourceHelper.setBackground(this.getView().findViewById(R.id.quiz_header),
                quizHeaderBgDrawable);
    }

    /**
     * Setup description.
     */
    private void setupDescription() {
        TextView textElement = (TextView) this.getView().findViewById(
                R.id.description);
        String text = quiz.getDescriptionText();

        ViewUtils.setHtmlText(text, textElement);
    }

    @Override
    public boolean usesBusOnResume() {
        return true;
    }

    @Override
    protected void onInitialize() {
        // This reads quiz, so it must run after onCreateState has built the Quiz.
        this.title = "Quiz Detail/" + quiz.getName();
        active = true;
    }

    @Override
    protected void onCreateState(Bundle savedState) {
        // Read the quiz arguments
        Bundle args = this.getArguments();
        // Bundle.getInt returns 0 for a missing key, and the same default applies to the count and
        // index read below.
        int serial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");

        quiz = new Quiz(serial);

        questionCount = args
                .getInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT");
        questionIndex = args
                .getInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX");

        // All setup steps depend on quiz and the counters being set above.
        onInitialize();
        setupHeader();
        setupDescription();
        setupStartButton();
    }
}
