package com.selbero.azimov.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.data.QuizQuestion;
import com.selbero.azimov.util.Logger;

/**
 * The host fragment for running the quiz
 */
public class QuizFragment extends BaseFragment {

  /**
   * The state of the quiz and what to display to the user
   */
  public enum QuizAction {
    FINISH,
    SUBMIT,
    REVIEW_ANSWERS,
    RETRY,
    SUBMITTED
  }

  /**
   * The quiz ID
   */
  private int serial;

  /** The serial ids of the quiz questions */
  private int[] questionSerials;

  /** True if the answers should be shown once the user has selected them */
  private boolean showAnswer;

  /** If true show the current score once the user has selected an answer */
  private boolean showCurrentScore;

  /** True if the score should be displayed in percent format */
  private boolean showScoreInPercent;

  /** If the flag of showing score before submit is enable */
  private boolean showFinalScoreBeforeSubmit;

  /**
   * Handle the quiz action event
   *
   * @param action the action
   */
  private void handleAction(QuizAction action) {
    // Switching on a null enum throws, so every sender must put a non-null QuizAction under this
    // key, as the senders here do.
    switch (action) {
      case FINISH:
        showFinish();
        break;
      case SUBMIT:
        showSubmit();
        break;
      case REVIEW_ANSWERS:
        showReviewAnswers();
        break;
      case RETRY:
        showRetry();
        break;
      case SUBMITTED:
        showSubmitted();
    }
  }

  /**
   * Create the result fragment
   */
  private QuizResultFragment createResultFragment() {
    // Only the serial and the percent flag are passed; the result screen reads the stored score
    // from the Quiz itself.
    QuizResultFragment resultFragment = new QuizResultFragment();

    Bundle args = new Bundle();
    args.putInt("EXTRA_INTENT_QUIZ_SERIAL", serial);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT", showScoreInPercent);

    resultFragment.setArguments(args);

    return resultFragment;
  }

  /**
   * Create the score fragment
   */
  private QuizSubmissionFragment createScoreFragment() {
    // Reads questionSerials.length, so it needs onViewCreated to have loaded the serials from a
    // navigation parameter; otherwise the array is null and this throws.
    QuizSubmissionFragment scoreFragment = new QuizSubmissionFragment();

    Bundle args = new Bundle();
    args.putInt("EXTRA_INTENT_QUIZ_SERIAL", serial);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT", questionSerials.length);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE", showCurrentScore);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT", showScoreInPercent);

    scoreFragment.setArguments(args);

    return scoreFragment;
  }

  /**
   * Create the answers review fragment
   */
  private QuizAnswersFragment createAnswersFragment() {
    QuizAnswersFragment answersFragment = new QuizAnswersFragment();

    Bundle args = new Bundle();
    args.putInt("EXTRA_INTENT_QUIZ_SERIAL", serial);

    answersFragment.setArguments(args);

    return answersFragment;
  }

  /**
   * Create the intro fragment
   */
  private QuizDetailFragment createIntroFragment() {
    QuizDetailFragment detailsFragment = new QuizDetailFragment();

    Quiz quiz = new Quiz(serial);

    // check if the user is in the middle of the quiz
    int mostRecentAnswerQuestionIndex = -1; // start at the beginning
    // Index of the last saved answer, in the "last answered" form that showQuestion uses. With 3
    // saved answers this passes 2, so question 3 comes next. With no saved answers (null) it
    // passes -1, so the first question comes next.
    SparseIntArray allSavedAnswers = quiz.getSavedAnswers(getAppContext());
    if (allSavedAnswers != null) {
      mostRecentAnswerQuestionIndex = allSavedAnswers.size() - 1;
    }

    Bundle args = new Bundle();
    args.putInt("EXTRA_INTENT_QUIZ_SERIAL", serial);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX", mostRecentAnswerQuestionIndex);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT", questionSerials.length);

    detailsFragment.setArguments(args);

    return detailsFragment;
  }

  /**
   * Create a question fragment
   *
   * @param questionIndex the question to create
   */
  private QuizQuestionFragment createQuestionFragment(int questionIndex) {
    // questionIndex must be in 0..questionSerials.length-1 or the array access throws.
    QuizQuestionFragment questionFragment = new QuizQuestionFragment();

    Bundle args = new Bundle();
    args.putInt("EXTRA_INTENT_QUIZ_SERIAL", serial);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_SERIAL", questionSerials[questionIndex]);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX", questionIndex);
    args.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT", questionSerials.length);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_ANSWER", showAnswer);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE", showCurrentScore);
    args.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT", showScoreInPercent);

    questionFragment.setArguments(args);

    return questionFragment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout layout = new FrameLayout(container.getContext());
    // Every child transaction in this class targets this id, so the container must carry it before
    // any of them commit.
    layout.setId(R.id.layout);
    return layout;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // nothing to do here, given there are no menu actions
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // check if we have arguments and if they are valid
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // Without a parameter nothing is loaded and no child screen is added, so the fields keep their
    // defaults and questionSerials stays null.
    String quizSerialArg = getNavigation().getSerial();
    if (!TextUtils.isEmpty(quizSerialArg)) {

      try {
        // A non-numeric parameter is only logged. serial keeps its current value (0 for a new
        // instance) and loading continues with it.
        serial = Integer.parseInt(quizSerialArg);
      } catch (Exception ex) {
        Logger.error(this, "onViewCreated", ex);
      }

      // read the quiz questions data
      questionSerials = QuizQuestion.loadSerials(getAppContext(), serial);

      // read the quiz parameters
      Quiz quiz = new Quiz(serial);
      showAnswer = quiz.isAnswerShown();
      showCurrentScore = quiz.isScoreShownThroughout();
      showScoreInPercent = quiz.isPercentScore();
      showFinalScoreBeforeSubmit = quiz.isScoreShownBeforeSubmit();

      // a new quiz screen loads the intro; a recreated one keeps its restored child screen
      if (savedInstanceState == null) {
        QuizDetailFragment details = createIntroFragment();
        // The intro comes first even for a quiz in progress; it receives the saved-answer index so
        // it can offer to continue.
        transaction.replace(R.id.layout, details);

        // commit the transaction
        transaction.commit();
      }
    }
  }

  /**
   * Show review answers
   */
  public void showReviewAnswers() {
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // replace the current layout
    QuizAnswersFragment answersFragment = createAnswersFragment();
    transaction.replace(R.id.layout, answersFragment);

    // allow this to go back to the score page
    transaction.addToBackStack(null);

    // commit the transaction
    transaction.commit();
  }

  /**
   * Show the submission fragment
   */
  public void showSubmit() {
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // load the submission fragment
    QuizSubmissionFragment submission = createScoreFragment();
    transaction.replace(R.id.layout, submission);

    // The back-stack entry is added only when the final score is shown before submitting;
    // otherwise nothing is added to the back stack.
    if (showFinalScoreBeforeSubmit) {
      // allow this to go back to the score page
      transaction.addToBackStack(null);
    }

    // commit the transaction
    transaction.commit();
  }

  /**
   * Show the score after submitting
   */
  public void showSubmitted() {
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // load the score fragment
    QuizResultFragment activity = createResultFragment();
    transaction.replace(R.id.layout, activity);

    // commit the transaction
    transaction.commit();
  }

  /**
   * Retry the quiz
   */
  public void showRetry() {

    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    // reset the selected answers
    Quiz quiz = new Quiz(serial);
    // Answers are cleared before the intro is built, so createIntroFragment finds no saved answers
    // and passes -1.
    quiz.resetAnswers(getAppContext());

    // replace the score fragment with the quiz detail fragment
    QuizDetailFragment quizDetailFragment = createIntroFragment();
    transaction.replace(R.id.layout, quizDetailFragment);

    // commit the transaction
    transaction.commit();
  }

  /**
   * Show the finish action
   */
  public void showFinish() {
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    AbstractScreenFragment screenFragment;
    Quiz quiz = new Quiz(serial);
    // If scores stay hidden until submission and nothing has been submitted yet, finishing leads
    // to the submission screen. In every other case it leads to the results screen.
    if (!showFinalScoreBeforeSubmit && !quiz.hasSubmitted(getAppContext())) {
      screenFragment = createScoreFragment();
    } else {
      screenFragment = createResultFragment();
    }

    // load the score fragment
    transaction.replace(R.id.layout, screenFragment);

    // commit the transaction
    transaction.commit();
  }

  /**
   * Show a question
   *
   * @param index the index of the question answered last; the next one is shown
   */
  public void showQuestion(int index) {
    // index is the last answered question, so -1 shows the first one. Passing the last index runs
    // past the array and throws.
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();


    // load the question fragment
    QuizQuestionFragment question = createQuestionFragment(index + 1);
    transaction.replace(R.id.layout, question);

    // commit the transaction
    transaction.commit();
  }

  /** The receiver for the quiz navigation events */
  BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // The action extra wins over the question index if both are present. An intent with neither
      // is ignored.
      if (intent.getAction().equals("on_next_question")) {
        if (intent.hasExtra("EXTRA_INTENT_QUIZ_ACTION")) {
          QuizAction action = (QuizAction) intent.getSerializableExtra("EXTRA_INTENT_QUIZ_ACTION");
          handleAction(action);
        } else if (intent.hasExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX")) {
          // With the default of -1 the first question is shown.
          showQuestion(intent.getIntExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX", -1));
        }
      }
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt("SAVED_STATE_QUIZ_SERIAL", serial);
    outState.putIntArray("SAVE_STATE_QUIZ_QUESTION_SERIALS", questionSerials);
    outState.putBoolean("SAVED_STATE_QUIZ_SHOW_ANSWER", showAnswer);
    outState.putBoolean("SAVED_STATE_QUIZ_SHOW_CURRENT_SCORE", showCurrentScore);
    outState.putBoolean("SAVED_STATE_QUIZ_SHOW_SCORE_IN_PERCENT", showScoreInPercent);
    outState.putBoolean("SAVED_STATE_QUIZ_SHOW_FINAL_SCORE_BEFORE_SUBMIT", showFinalScoreBeforeSubmit);

    super.onSaveInstanceState(outState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    super.onStart();
    // The receiver is handed over here in onStart and again in onStop, so its lifetime matches the
    // started state. Keep the two calls paired, or events could arrive while the fragment is
    // stopped or be handled twice.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext())
        .registerReceiver(receiver, new IntentFilter("on_next_question"));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStop() {
    super.onStop();
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext())
        .unregisterReceiver(receiver);
  }
}
