package com.pritelor.screen.certificate;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.FeedbackSet;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.favorites.DatabaseModel;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FeedbackAnswerStore;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateHelper {

  // Default no score indicator
  public static final Long NO_SCORE = (long) -10;

  /**
   * Parses the maximum number of answers that can be given by the user from the
   * given config options
   *
   * @param config The question options
   * @return The parsed maximum number or 0 if not set
   */
  private int parseMaxAnswers(JSONObject config) {
    return config.optInt("max");
  }

  /**
   * Reads the feedback set id for the given event, using the certificate key
   * of the first certificate type whose roles the user holds. By priority checks:
   * 1. Event custom values for that key.
   * 2. Event details display options json, "feedback_set" value.
   *
   * @param event_id The event id
   * @return Returns the id obtained or NO_SCORE if it is not possible
   * to obtain it
   */
  public long getScore(long event_id) {
    long score = -10;

    if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeOne())) {
      score = readScore(event_id, AppConfig.getAccreditationCertificateTypeOne());
    } else if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeTwo())) {
      score = readScore(event_id, AppConfig.getAccreditationCertificateTypeTwo());
    }

    return score;
  }

  /**
   * Performs reads to get event custom values or detail display
   * values for the given key.
   *
   * @param event_id The event id
   * @param key      The custom value/details display key to search for
   * @return Returns the obtained data or NO_SCORE if not possible
   * to find
   */
  public long readScore(long event_id, String key) {
    // Stays the same Long instance as NO_SCORE until a parse succeeds. The check below depends on
    // that identity, not on numeric equality.
    Long score = NO_SCORE;
    if (key != null) {
      Event event = new Event(event_id);

      // Check custom values
      String value = event.getCustomValue(key);
      try {
        // A custom value that is missing or not numeric leaves the score as NO_SCORE and falls
        // through to the details display options.
        score = Long.parseLong(value);
      } catch (NumberFormatException e) {
        Logger.debug("CertificateHelper", e.getMessage());
      }

      // Check details display if not found
      if (score == NO_SCORE) {
        final String key_ = key;
        String options = DetailsDisplayQueries.getOptions(event.getDetailsDisplayType(), key_);

        if (!TextUtils.isEmpty(options)) {
          // Read the key
          try {
            JSONObject optionsJson = new JSONObject(options);
            // Options without "feedback_set" yield NO_SCORE.
            score = optionsJson.optLong("feedback_set", NO_SCORE);
          } catch (JSONException e) {
            Logger.debug("CertificateHelper", e.getMessage());
          }
        }
      }
    }

    return score;
  }

  public boolean isFeatureEnabled() {
    return AppConfig.isAccreditationRequirePermissionForCertificate();
  }

  /**
   * With the feature disabled, every role check passes, so type one always wins in getScore,
   * getSetId and getAnswerLimit.
   */
  public boolean hasUserRole(String validRolesString) {

    // GENERAL FEATURE FLAG
    if (!isFeatureEnabled()) {
      return true;
    }

    // USER ROLES
    if (SyncPrefs.getSharedPrefs().contains("Sync_user_roles")) {

      List<String> validRoles = null;

      try {
        // The roles are compared exactly, with no trimming. For example, "a, b" yields " b", which
        // does not match "b".
        validRoles = Arrays.asList(validRolesString.split(","));
      } catch (PatternSyntaxException pe) {
        Logger.debug("CertificateHelper", "Failed to Split CONFIG key with value " + validRolesString);
      }

      if (validRoles != null) {
        List<String> userRoles = SyncPrefs.getUserRoles();

        for (String aRole : validRoles) {
          // Skips the empty or blank entries left by consecutive or trailing commas.
          if (Util.isNotBlank(aRole)) {
            try {
              if (userRoles.contains(aRole)) {
                return true;
              }
            } catch (ClassCastException cte) {
              Logger.debug("CertificateHelper", cte.getMessage());
            }
          }
        }
      }
    }

    return false;
  }

  public int getSetId() {

    if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeOne())) {
      Integer id = AppConfig.getAccreditationCertificateTypeOneRequestQuestionId();
      // Unboxes, so a null id from the config would throw here.
      return id;
    } else if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeTwo())) {
      return AppConfig.getAccreditationCertificateTypeTwoRequestQuestionId();
    } else {
      return 0;
    }
  }

  public long getFirstAnswerId(long set_id) {

    long answer_id = 0; // stays 0 when the set has no questions

    // The narrowing cast truncates ids beyond the int range.
    FeedbackSet set = new FeedbackSet((int) set_id);
    Collection<FeedbackQuestion> questions = set.getQuestions();

    if (!questions.isEmpty()) {
      answer_id = questions.iterator().next().getSerial();
    }

    return answer_id;
  }

  public int getAnswerLimit() {

    if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeOne())) {
      FeedbackQuestion question = new FeedbackQuestion(AppConfig.getAccreditationCertificateTypeOneRequestQuestionId());
      question.load();
      int max = parseMaxAnswers(question.getOptionsJson());

      // Default value
      if (max <= 0) {
        // A missing, zero or negative "max" falls back to 50 answers.
        max = 50;
      }
      return max;
    } else if (hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeTwo())) {
      FeedbackQuestion question = new FeedbackQuestion(AppConfig.getAccreditationCertificateTypeTwoRequestQuestionId());
      question.load();
      int max = parseMaxAnswers(question.getOptionsJson());

      // Default value
      if (max <= 0) {
        max = 50;
      }
      return max;
    } else {
      return 50;
    }
  }

  public double getTotalScore() {
    double score = 0;
    String LOG_TAG = "CertificateHelper";

    int set_id = getSetId();
    Cursor cursor = null;

    // Sums the first element of each JSON answer array for the user's current set. Non-numeric
    // first elements add NaN, and invalid JSON is skipped.
    cursor = DatabaseModel.QueryBuilder.forTable("FeedbackAnswers", new String[]{"ANSWER"})
        .setSelection("pid=? AND question_serial=?")
        .setSelectionArgs(new String[]{StorageManager.getDbName(), String.valueOf(set_id)})
        .query();

    if (cursor != null) {
      while (cursor.moveToNext()) {
        String value = cursor.getString(0);
        try {
          JSONArray parsedAnswer = new JSONArray(value);
          score += parsedAnswer.optDouble(0);
        } catch (JSONException jsonException) {
          Logger.debug(LOG_TAG, "INVALID JSON: " + jsonException.getMessage());
        }
      }
      cursor.close();
    }

    return score;
  }

  /**
   * Gets the ids of the events answered in the current set, keeping those
   * with a positive answer or that are favorited.
   */
  public Long[] getAnsweredEventIds() {

    String LOG_TAG = "CertificateHelper";

    int set_id = getSetId();

    // Event Ids array
    ArrayList<Long> query = new ArrayList<>();
    Cursor cursor = DatabaseModel.QueryBuilder.forTable("FeedbackAnswers", new String[]{"event_Serial", "ANSWER"})
      .setSelection("pid = ? AND (question_serial = ?) AND COALESCE (ANSWER,'') <> '' ")
      .setSelectionArgs(new String[]{StorageManager.getDbName(), String.valueOf(set_id)})
      .query();



    // Add answered events
    if (cursor != null) {
      while (cursor.moveToNext()) {
        long eventId = cursor.getLong(0);
        String value = cursor.getString(1);
        try {
          JSONArray parsedAnswer = new JSONArray(value);
          // Keeps an event when its first answer value is positive, or when the event is
          // favorited, even with a zero score.
          if (parsedAnswer.optDouble(0) > 0 || EventFavorites.isFavorite(eventId)) {
            query.add(eventId);
          }
        } catch (JSONException jsonException) {
          Logger.debug(LOG_TAG, jsonException.getMessage());
        }
      }
      cursor.close();
    }

    return query.toArray(new Long[0]);
  }

  /**
   * @return whether the user has completed the overall feedback set
   */
  public boolean isFeedbackComplete() {
    // When the feature is off, feedback never blocks the certificate.
    if (!isFeatureEnabled()) {
      return true;
    }

    final int set_id = AppConfig.getAccreditationOverallFeedbackSet();
    boolean feedbackComplete = false;

    SqliteDB database = DatabaseManager.getOpenDatabase();

    if (database != null) {
      Cursor cursor = null;
      try {
        String query = "SELECT feedback_set.feedback_question_ref FROM feedback_set JOIN feedback_question ON feedback_question.serial=feedback_set.feedback_question_ref AND feedback_question.required=1 WHERE feedback_set.set_id = " + set_id;
        cursor = database.rawQuery(query);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            int question_serial = cursor.getInt(0);
            String answer = FeedbackAnswerStore.getAnswer(StorageManager.getDbName(), "event", set_id, question_serial);
            // Returns on the first required question without an answer. The finally block still
            // closes the cursor.
            if (answer == null) {
              // the feedback set is incomplete
              return false;
            }
          }
          // Also reached when the set has no required questions, so an empty set counts as
          // complete.
          feedbackComplete = true;  // the loop must have iterated all questions, they all have answers
        }
      } catch (SQLException e) {
        // a failed query counts as incomplete, an error while reading counts as complete
        feedbackComplete = cursor != null;
        Logger.debug("CertificateHelper", e.getMessage());
      } finally {
        CursorUtils.close(cursor);
      }
    }

    return feedbackComplete;
  }

  public String getLoginLabel() {
    return Controller.getContext().getResources().getString(R.string.login);
  }
}
