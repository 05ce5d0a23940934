package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.selbero.azimov.adapter.QuizReviewAdapter;
import com.selbero.azimov.data.Quiz;

/**
 * Fragment for showing the answers of a quiz
 */
public class QuizAnswersFragment extends BaseCursorListFragment {

  /** The quiz being loaded */
  private Quiz quiz;

  /**
   * The questions we need to show as mapped with the correct answer
   */
  private SparseIntArray questionSerials;

  /** The adapter for the quiz answer */
  private QuizReviewAdapter adapter;

  /**
   * Load the answers
   */
  private void loadAnswers() {
    getLoaderManager().restartLoader(0, null, this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Built from the saved answers, which map each question serial to the chosen answer; the map
    // is null when nothing has been saved.
    return quiz.queryCorrectAnswers(getActivity(), questionSerials);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
    // The adapter already exists here because isAnalyticsEnabled creates it before loadAnswers.
    adapter.swapCursor(data);
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void isAnalyticsEnabled() {
    // get the quiz serial
    Bundle args = getArguments();
    int serial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");

    quiz = new Quiz(serial);

    // read all saved answers
    questionSerials = quiz.getSavedAnswers(getActivity());

    // create the adapter
    adapter = new QuizReviewAdapter(getActivity(), questionSerials);

    setListAdapter(adapter);
    setListShown(false);

    // Started last, after the adapter exists and the quiz and saved answers are loaded, so that
    // onCreateLoader and onLoadFinished have what they need.
    loadAnswers();
  }
}
