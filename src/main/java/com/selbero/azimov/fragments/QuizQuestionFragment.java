package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.QuizAnswerAdapter;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.data.QuizQuestion;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

/**
 * The questions fragment for a quiz
 */
public class QuizQuestionFragment extends AbstractScreenFragment {

  /**
   * If true the user has answered correctly to this question
   */
  protected boolean answerCorrect;

  /**
   * If this flag is set to true and the user selected an answer then display the user score
   */
  protected boolean showCurrentScore;
  protected boolean showScoreInPercent;

  /**
   * The user selected answer serial
   */
  protected Integer selectedAnswerSerial;

  /**
   * The quiz ID
   */
  protected int serial;

  /**
   * The question index
   */
  protected int questionIndex;

  /**
   * The question count
   */
  protected int questionCount;

  /**
   * If true we show the answers once the user selected one
   */
  protected boolean showAnswer;

  /**
   * The footer view
   */
  protected View footerView;

  /** The current question */
  protected QuizQuestion question;

  /** The adapter used to display answers */
  protected QuizAnswerAdapter adapter;

  /**
   * Select an answer
   *
   * @param answerSerial  the answer serial to select
   * @param correctAnswer if true then it's the correct answer
   */
  private void selectAnswer(int answerSerial, boolean correctAnswer) {
    // enable next and pass the correct answer flag
    getView().findViewById(R.id.btn_next).setEnabled(true);

    // save the qustion state on rotation or destroy
    selectedAnswerSerial = answerSerial;
    // Kept in fields so onSaveInstanceState can persist the choice and the next button can save it
    // when answers are not shown.
    answerCorrect = correctAnswer;

    // tell the adapter which answer is selected
    adapter.setSelectedAnswer(selectedAnswerSerial);

    // set the answer flag once you selected one
    adapter.setShowAnswers(showAnswer);

    // the adapter binding so that its updates
    adapter.notifyDataSetChanged();

    // show the quiz
    if (showAnswer) {
      // save answer
      Pair<Integer, Integer> score = Quiz.saveAnswer(getActivity(), serial, question.getSerial(), selectedAnswerSerial, answerCorrect);

      // When answers are shown, each selection is saved at once, and choosing again saves again.
      // footerView is null when the question has no explanation.
      if (footerView != null) {
        // show the answer explanation footer
        footerView.setVisibility(View.VISIBLE);
      }

      // score text
      if (showCurrentScore) {
        // Uses the score returned by the save, so the display matches what was just stored.
        displayCurrentScore(score);
      }
    }
  }

  /**
   * Show the current score
   *
   * @param score the score to show
   */
  private void displayCurrentScore(Pair<Integer, Integer> score) {

    TextView currentScore = (TextView) getView().findViewById(R.id.current_score);

    // change the text
    Quiz quiz = new Quiz(serial);
    currentScore.setText(getScoreText(quiz.formatScore(getActivity(), score, showScoreInPercent)));

    // show it
    currentScore.setVisibility(View.VISIBLE);
  }

  /**
   * Setup the answers list adapter
   */
  private void setupAnswersList() {
    // setup answers
    ListView list = (ListView) getView().findViewById(R.id.answers_list_view);

    // get all answers
    Cursor answers = QuizQuestion.queryAnswers(getActivity(), question.getSerial());

    // create the adapter for the answers
    adapter = new QuizAnswerAdapter(getActivity(), answers, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The adapter's tags carry the answer serial (plain tag) and its correctness (keyed tag);
        // a missing tag makes these casts throw.
        int answerSerial = (Integer) v.getTag();
        boolean correct = (Boolean) v.getTag(R.id.tag_quiz_correct);
        selectAnswer(answerSerial, correct);
      }
    });

    // if you have already selected one tell the adapter to look at the right position
    if (selectedAnswerSerial != null) {
      // Restores the highlight after recreation, before the adapter is attached to the list.
      adapter.setSelectedAnswer(selectedAnswerSerial);
    }

    // set the footer if it is available for the current question
    String explanation = question.getAnswerExplanation();
    if (!TextUtils.isEmpty(explanation)) {
      footerView = ViewUtils.createShowMoreDescription(getActivity(), explanation);
      ViewUtils.addPadding(footerView, 0, Util.toDimensionPx(20), 0, 0);
      // Hidden until an answer is selected in a quiz that shows answers.
      footerView.setVisibility(View.GONE);
      list.addFooterView(footerView);
      list.setFooterDividersEnabled(false);
    }

    // set the adapter for the list
    list.setAdapter(adapter);
  }

  /**
   * Setup the next button
   */
  private void setupNextButton() {
    Button nextBtn = (Button) getView().findViewById(R.id.btn_next);

    // Example: with 5 questions, index 4 is the last, so the button reads "finish".
    final boolean last = questionIndex == questionCount - 1;
    if (last) {
      nextBtn.setText(getString(R.string.quiz_finish_btn));
    }

    // disable it for now
    nextBtn.setEnabled(false);

    // setup the click listener for going to the next question
    nextBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // when the quiz is not showing the correct answer, then we have to register the answer, given we did not
        // pass through the show answer route
        if (!showAnswer) {
          // The button is enabled only by selectAnswer, so a selection exists when this runs.
          Quiz.saveAnswer(getActivity(), serial, question.getSerial(), selectedAnswerSerial, answerCorrect);
        }

        // send the next question event message, etc...
        Intent nextQuestion = new Intent("on_next_question");
        if (last) {
          // update the quiz finished count
          Quiz quiz = new Quiz(serial);
          // The finished count is raised before the FINISH broadcast, so the results screen's
          // retry check already sees the new count.
          quiz.incrementFinished(getAppContext());
          nextQuestion.putExtra("EXTRA_INTENT_QUIZ_ACTION", QuizFragment.QuizAction.FINISH);
          postEvent(new AnalyticsEvent(getNavigation(), "Quiz Finished", ""));
        } else {
          // The current index is sent, and QuizFragment shows index + 1.
          nextQuestion.putExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX", questionIndex);
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(nextQuestion);
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.quiz_question, null);
  }

  /**
   * @return the current score label for the formatted score
   */
  protected String getScoreText(String scoreText) {
    return getString(R.string.quiz_current_score, scoreText);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onInitialize() {
    Quiz quiz = new Quiz(serial);
    title = "Quiz Question/" + quiz.getName();
  }

  protected void updateProgression() {
    // update the progression
    ((TextView) getView().findViewById(R.id.progression)).setText(getProgressionText());

    if (showCurrentScore) {
      // Null while no answers are saved, in which case the score stays hidden.
      Pair<Integer, Integer> score = Quiz.getScore(getActivity(), serial);
      if (score != null) {
        displayCurrentScore(score);
      }
    }
  }

  /**
   * @return the title for the progresion screen
   */
  protected String getProgressionText() {
    // Shown 1-based: index 0 of 5 displays as 1 of 5.
    return getString(R.string.quiz_progression, (questionIndex + 1), questionCount);
  }

  /**
   * Setup the views in the current screen
   */
  protected void setupViews() {
    setupHeader();

    setupAnswersList();

    updateProgression();

    setupNextButton();
  }

  /**
   * Setup the header
   */
  protected void setupHeader() {

    // load up the image if available
    ImageView thumb = (ImageView) getView().findViewById(R.id.thumb);
    String pictureUrl = question.getPictureUrl();
    if (!TextUtils.isEmpty(pictureUrl)) {

      // get the placeholder
      Drawable placeHolder = ThemeLookup.DrawableBuilder.create(getAppContext())
          .withResId(R.drawable.quiz_question_place_holder)
          .getDrawable();

      // load up the image
      ImageUtils.ImageLoader.create(thumb, pictureUrl)
          .setPlaceholder(placeHolder)
          .load();
    } else {
      getView().findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);
    }

    // question text
    ((TextView) getView().findViewById(R.id.header_name)).setText(question.getName());

    // hide the subtitle
    getView().findViewById(R.id.subtitle).setVisibility(View.GONE);

    // get the header view
    View headerView = getView().findViewById(R.id.quiz_question_header);

    // style the header for quiz only
    ViewUtils.styleDetailsHeader(
        getActivity(),
        headerView,
        "quiz_question_",
        "",
        R.color.quiz_detail_header_textColor,
        R.color.quiz_detail_header_textColor);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreateState(Bundle savedInstanceState) {

    // fetch arguments
    Bundle args = getArguments();

    // fetch data if available
    serial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");
    int questionSerial = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_SERIAL");
    question = new QuizQuestion(questionSerial);

    // fetch data if available
    questionIndex = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX");
    questionCount = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT");

    // should we show the answer
    showAnswer = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_ANSWER");

    // show the current score
    showCurrentScore = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE");
    showScoreInPercent = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT");

    // The restored selection is set before setupViews, so the adapter can mark it.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("SAVED_STATE_USER_ANSWER_SERIAL")) {
        selectedAnswerSerial = savedInstanceState.getInt("SAVED_STATE_USER_ANSWER_SERIAL");
      }

      if (savedInstanceState.containsKey("SAVED_STATE_IS_USER_ANSWER_CORRECT")) {
        answerCorrect = savedInstanceState.getBoolean("SAVED_STATE_IS_USER_ANSWER_CORRECT");
      }
    }

    // first initialize this fragment
    onInitialize();

    // setup the views for this object
    setupViews();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only written when an answer is chosen; answerCorrect means nothing without the serial.
    if (selectedAnswerSerial != null) {
      outState.putInt("SAVED_STATE_USER_ANSWER_SERIAL", selectedAnswerSerial);
      outState.putBoolean("SAVED_STATE_IS_USER_ANSWER_CORRECT", answerCorrect);
    }

    super.onSaveInstanceState(outState);
  }

}
