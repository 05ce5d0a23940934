package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Show the quiz score
 */
public class QuizResultFragment extends AbstractScreenFragment {

  /**
   * The quiz to show
   */
  private Quiz quiz;

  /** True if we need to show the score in percent */
  private boolean showScoreInPercent;

  /**
   * Show the score
   */
  private void showFinalScore() {
    // show the final score
    TextView finalScore = (TextView) getView().findViewById(R.id.final_score);

    // add the score
    Pair<Integer, Integer> score = quiz.getStoredScore();
    // The stored pair is formatted as a fraction or a percent, depending on the flag from the
    // host.
    finalScore.setText(quiz.formatScore(getActivity(), score, showScoreInPercent));

    // add the score message
    TextView message = (TextView) getView().findViewById(R.id.score_message);
    // The message is picked by the percentage. An empty message hides the view rather than leaving
    // a blank line in the header.
    String msg = quiz.getMessageForScore(quiz.computePercent(getActivity(), score));
    if (!TextUtils.isEmpty(msg)) {
      message.setText(msg);
    } else {
      message.setVisibility(View.GONE);
    }

    // change the header color
    getView().findViewById(R.id.quiz_header)
        .setBackgroundColor(ThemeLookup.getColorResource(getActivity(), R.color.quiz_detail_header_bgColor));
    // One text color is shared by the score, the message and the label so they all read against
    // the header background.
    int textColor = ThemeLookup.getColorResource(getActivity(), R.color.quiz_detail_header_textColor);

    // change the header text colors
    finalScore.setTextColor(textColor);
    message.setTextColor(textColor);
    ((TextView) getView().findViewById(R.id.you_scored)).setTextColor(textColor);
  }

  /**
   * Setup the submit button; it is disabled once all allowed submissions were made and hidden if the quiz allows none
   */
  private void setupSubmitButton() {
    // hide the submit bg if this quiz does not allow any submission
    int submitTimes = quiz.getSubmitTimes();
    // A limit of 0 or less hides the whole button background, not just the button.
    if (submitTimes > 0) {

      // get the actual submissions we performed
      int submitCount = quiz.getSubmitCount(getActivity());

      // setup the submit button
      Button submitBtn = (Button) getView().findViewById(R.id.btn_submit_score);
      // Example: with 2 submissions allowed and 2 made, the button shows the submitted label and
      // stays disabled.
      if (submitCount < submitTimes) {
        submitBtn.setText(quiz.getSubmitButtonTitle(getActivity()));
        submitBtn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // trigger an event received by the parent fragment
            Intent intent = new Intent("on_next_question");
            // QuizFragment's receiver gets this broadcast and shows the submission screen.
            intent.putExtra("EXTRA_INTENT_QUIZ_ACTION", QuizFragment.QuizAction.SUBMIT);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
          }
        });
      } else {
        submitBtn.setText(R.string.quiz_finish_submitted_btn);
        submitBtn.setEnabled(false);
      }
    } else {
      getView().findViewById(R.id.btn_submit_score_bg).setVisibility(View.GONE);
    }
  }

  /**
   * Setup the actions that correspond to this view
   */
  private void setupActions() {
    LinearLayout container = (LinearLayout) getView().findViewById(R.id.quiz_actions_layout);

    // add the header
    View header = ViewUtils.HeaderBuilder.create(getActivity(), getString(R.string.quiz_finish_action_header))
        .setSidePadding(getActionPadding())
        .build();
    container.addView(header);

    // The review row and its divider appear only when the quiz allows reviewing correct answers.
    if (quiz.isReviewCorrectAnswers()) {
      // create the review answers row
      View reviewAnswers = ViewUtils.RowBuilder.create(getAppContext(), R.string.quiz_finish_action_review_answers)
          .setIconResource(R.drawable.ic_quiz_review)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // trigger an event received by the parent fragment
              Intent intent = new Intent("on_next_question");
              intent.putExtra("EXTRA_INTENT_QUIZ_ACTION", QuizFragment.QuizAction.REVIEW_ANSWERS);
              androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
            }
          })
          .build();
      container.addView(reviewAnswers);

      // divider
      View divider = ViewUtils.createDivider(getActivity(), false);
      int dividerPadding = getActionPadding();
      ViewUtils.addPadding(divider, dividerPadding, 0, dividerPadding, 0);
      container.addView(divider);
    }

    // show retry if all retries have not been exhausted yet
    int retryTimes = quiz.getFinishedCount(getAppContext());
    // Retries are bounded by the submit limit. With 3 allowed and 3 finished, no retry row is
    // shown, and a limit of 0 never shows one.
    if (retryTimes < quiz.getSubmitTimes()) {
      View retry = ViewUtils.RowBuilder.create(getAppContext(), R.string.quiz_finish_action_retry)
          .setIconResource(R.drawable.ic_quiz_replay)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The analytics event is posted before the broadcast, so it is recorded even if the
              // host does not handle the retry.
              postEvent(new AnalyticsEvent(getNavigation(), "Retry Quiz", ""));

              // trigger an event received by the parent fragment
              Intent intent = new Intent("on_next_question");
              intent.putExtra("EXTRA_INTENT_QUIZ_ACTION", QuizFragment.QuizAction.RETRY);
              androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
            }
          })
          .build();
      container.addView(retry);
    }
  }

  /**
   * The side padding of the action rows
   */
  private int getActionPadding() {
    // A single value for headers and dividers keeps the action rows aligned.
    return Util.toDimensionPx(6);
  }

  /**
   * Setup the description
   */
  private void setupDescription() {
    // load the description
    String description = quiz.getResultsDescription();
    if (!TextUtils.isEmpty(description)) {

      // The case-insensitive check for a body tag picks the renderer: HTML goes to the WebView,
      // anything else to plain text.
      if (description.toUpperCase().contains("<BODY>")) {
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.loadData(description, "text/html", "UTF-8");
      } else {
        TextView descriptionView = (TextView) getView().findViewById(R.id.description);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(description);
      }
    }
  }

  /**
   * Setup the share
   */
  private void setupShare() {
    LinearLayout container = (LinearLayout) getView().findViewById(R.id.share_layout);

    // add the header
    View header = ViewUtils.HeaderBuilder.create(getActivity(), getString(R.string.quiz_finish_share_header))
        .setSidePadding(getActionPadding())
        .build();
    container.addView(header);

    View share = ViewUtils.RowBuilder.create(getAppContext(), R.string.quiz_finish_share)
        .setIconResource(R.drawable.share_gray)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // open up another popup showing the apps that the user can share with
            Context ctx = getAppContext();

            // prepare all shared data
            String finalScoreMsg = quiz.getShareSubject(ctx);
            String finalScoreMsgShort = quiz.getShareMessage(ctx);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // One targeted intent is built for each app that accepts a plain-text send, so each
            // app can get its own text.
            List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo app : activities) {
              Intent targetedShare = new Intent(Intent.ACTION_SEND);
              targetedShare.setType("text/plain"); // put here your mime type
              targetedShare.setPackage(app.activityInfo.packageName);

              // Load the default subject/message
              targetedShare.putExtra(Intent.EXTRA_SUBJECT, finalScoreMsg);

              // Process any custom handling required by the shared app
              String packageSafe = app.activityInfo.packageName.toLowerCase();

              // The package name is lowercased and matched as a substring. Any package containing
              // these names gets the Twitter or Facebook text; all other apps get the short
              // message.
              if (packageSafe.contains("com.twitter")) {
                targetedShare.putExtra(Intent.EXTRA_TEXT, quiz.getTwitterShareMessage(ctx));
              } else if (!packageSafe.contains("com.facebook")) {
                targetedShare.putExtra(Intent.EXTRA_TEXT, finalScoreMsgShort);
              } else {
                targetedShare.putExtra(Intent.EXTRA_TEXT, quiz.getFacebookShareMessage(ctx));
              }

              targetedShareIntents.add(targetedShare);
            }

            Intent chooserIntent;
            if (targetedShareIntents.size() > 0) {
              // The first targeted intent becomes the chooser's base and the rest become extra
              // initial intents, so every app is listed once. If no app matched, the generic
              // intent is used instead.
              chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null);
              chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                  targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            } else {
              chooserIntent = Intent.createChooser(share, null);
            }

            getActivity().startActivity(chooserIntent);
          }
        })
        .build();
    container.addView(share);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.quiz_finish, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onInitialize() {
    title = "Quiz Results/" + quiz.getName();
    active = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreateState(Bundle savedInstanceState) {
    Bundle args = getArguments();

    // get the quiz serial
    int serial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");

    // create the quiz object
    quiz = new Quiz(serial);

    showScoreInPercent = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT");

    // quiz must exist before onInitialize, because the title reads its name.
    onInitialize();
    showFinalScore();
    setupSubmitButton();
    setupActions();
    setupShare();
    setupDescription();

    HashMap<String, Object> panelData = new HashMap<String, Object>();
    panelData.put("serial", quiz.getSerial());
    panelData.put("score", quiz.getScoreSummary(getAppContext()));
    // The completion is tracked each time this state is created, which includes recreation of the
    // screen.
    GameApi.getInstance().trackWithData(GameActionType.QUIZ_COMPLETE, panelData);
  }
}
