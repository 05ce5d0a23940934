/*
 * Loads the user's certificate evaluations off the main thread and hands them to a weakly held
 * view. onPreExecute shows the loading state. doInBackground asks CertificateHelper for the
 * answered event ids, queries those events ordered by start time, and builds one
 * CertificateEvaluation per row with its stored score. onPostExecute then calls onSuccess followed
 * by onComplete, and each view call is skipped when getView returns null.
 */
package com.pritelor.screen.certificate;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.pritelor.core.presenter.WeakViewPresenter;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.favorites.FeedbackAnswerStore;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificatePresenter extends WeakViewPresenter<CertificateView> {

  /**
   * Loads the answered events together with their scores and passes them to the view.
   */
  public void loadCertificates() {
    new AsyncTask<Void, Void, Collection<CertificateEvaluation>>() {
      @Override
      protected Collection<CertificateEvaluation> doInBackground(Void... voids) {
        Collection<CertificateEvaluation> certificates = new ArrayList<>();

        SqliteDB database = DatabaseManager.getOpenDatabase();
        // Without an open database the collection stays empty, and the view still receives it
        // through onSuccess.
        if (database != null) {
          CertificateHelper certificateHelper = new CertificateHelper();
          Long[] eventIds = certificateHelper.getAnsweredEventIds();

          SqlQuery query = new EventQueryBuilder()
            .setSpeakerIdArray(eventIds)
            .setOrderBy("event.time_start")
            .buildQuery();

          Cursor cursor = null;
          try {
            cursor = database.query(query);
            while (cursor.moveToNext()) {
              // Columns are found through Event.columns(), so the query's column order must match
              // that list; the id is read as an int and widened to long.
              long _id = cursor.getInt(Event.columns().indexOf("_id"));
              String name = cursor.getString(Event.columns().indexOf("event.name"));
              String subtitle = cursor.getString(Event.columns().indexOf("event.subtitle"));
              String time = cursor.getString(Event.columns().indexOf("event.time_start"));

              String score = null;
              // getScore returns a feedback set id for the event, not a score, or NO_SCORE when
              // none can be read.
              long setId = certificateHelper.getScore(_id);
              // NO_SCORE is a Long and setId a long, so the comparison unboxes it and compares the
              // numbers.
              if (CertificateHelper.NO_SCORE != setId) {
                long answerId = certificateHelper.getFirstAnswerId(setId);
                String answer_json = FeedbackAnswerStore.getAnswer(
                  String.valueOf(_id), "e", setId, answerId);
                if (answer_json != null) {
                  try {
                    JSONArray answer = new JSONArray(answer_json);
                    // Takes the first element of the stored JSON answer as text; an answer of
                    // [4.5] gives "4.5".
                    score = answer.optString(0);
                  } catch (JSONException jsonException) {
                    Logger.debug("CertificatePresenter", jsonException.getMessage());
                  }
                }
              }
              // Still null when the event has no feedback set, no stored answer or unparseable
              // JSON, so those rows show 0.0.
              if (score == null) {
                score = "0.0";
              }
              certificates.add(new CertificateEvaluation(_id, name, subtitle, time, score));
            }
          } catch (SQLException sqlException) {
            Logger.debug("CertificatePresenter", sqlException.getMessage());
          } finally {
            CursorUtils.close(cursor);
          }
        }

        return certificates;
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        CertificateView view = getView();
        if (view != null) {
          view.showLoading();
        }
      }

      @Override
      protected void onPostExecute(Collection<CertificateEvaluation> certificateEvaluations) {
        CertificateView view = getView();
        if (view != null) {
          view.onSuccess(certificateEvaluations);
          view.onComplete();
        }
      }
    }.executeOnExecutor(ThreadPools.getDefault().getExecutor());
  }
}
