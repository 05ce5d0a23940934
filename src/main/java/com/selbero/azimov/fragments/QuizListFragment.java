/*
 * Either opens the only available quiz directly or shows all quizzes in a list that is filled from
 * a cursor loader. isAnalyticsEnabled queries the quiz serials. When the query returns exactly one
 * row, it posts a navigation to "/quiz" with that serial. In every other case it creates the
 * adapter, hides the list and starts the loader. The loader callbacks then swap each new cursor
 * into the adapter and reveal the list.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.QuizAdapter;
import com.selbero.azimov.data.Quiz;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.NavigationUtils;

/**
 * The Class QuizListFragment.
 */
public class QuizListFragment extends BaseCursorListFragment {

    /**
     * The adapter.
     */
    private QuizAdapter adapter;

    /**
     * Start loader.
     */
    private void startLoader() {
        // restartLoader with id 0 replaces any earlier loader that has the same id, so each call
        // forces a fresh query.
        this.getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return Quiz.buildListCursor(getActivity());

    }

    /**
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null when the single-quiz path was taken and no list was built.
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
    }

    /**
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        // The loader is started only after the adapter has been created, so the adapter exists
        // here.
        adapter.swapCursor(result);

        // The list reveal is animated only while the fragment is resumed; otherwise the list
        // appears at once.
        if (this.isResumed()) {
            setListShown(true);

        } else {
            setListShownNoAnimation(true);
        }
    }

    /**
     * Opens the quiz directly when there is exactly one, otherwise shows the quiz list.
     */
    @Override
    protected void isAnalyticsEnabled() {
        boolean showList = true;

        Cursor cursor = Quiz.querySerials(Controller.getApplication());
        if (cursor != null) {
            // Zero rows or several rows both fall through to the list. Only a count of exactly 1
            // navigates straight to the quiz.
            if (cursor.getCount() == 1) {
                showList = false;
                NavigationUtils.prepare(this.getActivity());

                cursor.moveToFirst();
                // Column 0 of the serial query holds the quiz serial.
                int serial = cursor.getInt(0);

                Nav nav = new Nav("/quiz");
                nav.setSerial(Integer.toString(serial));
                ActionDispatcher.post(nav);

            }
            // The cursor is closed on both paths once its count and serial have been read.
            cursor.close();
        }

        if (showList) {
            this.adapter = new QuizAdapter(this.getActivity());
            this.setListAdapter(adapter);
            // The list stays hidden (in its loading state) until onLoadFinished shows it.
            this.setListShown(false);
            getListView().setDivider(null);

            this.startLoader();
        }
    }
}
