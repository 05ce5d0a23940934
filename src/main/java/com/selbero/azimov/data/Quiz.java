/*
 * Represents one quiz row and keeps the user's progress on it in UserPrefs. Quiz content comes
 * from the quiz table through two static loaders, one for the main fields and one for the button
 * and results texts, which fill private fields by column position. Answers are saved as a JSON
 * array of {q, a} objects and the score as a "correct/total" string, each keyed by quiz serial.
 * getSavedAnswers, getStoredScore, formatScore and the share-text overrides read these back, and
 * submit sends the saved answer ids to the quiz's submission URL and counts successful submits.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.QuizSubmitRequest;
import com.selbero.azimov.services.RequestDispatcher;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Iterator;

import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz extends DataObject {

    /**
     * Filled by buttonQuery from the add_to_mailing_list2 column.
     */
    private String mailingListTitle;
    private String startButtonTitle;
    private String continueButtonTitle;
    private String submitButtonTitle;
    private String resultsDescription;
    private String submitPhoneSubtitle;
    /**
     * Filled by contentQuery and returned by getDescriptionText.
     */
    String description;

    public Quiz( int serial ) {
        super( serial );
    }

    /**
     * Read-modify-write of the submit counter, which is kept per quiz in the default user's prefs.
     */
    private void incrementSubmitted( Context context ) {
        int numSubmitted = getSubmitCount( context );
        numSubmitted++;
        UserPrefs.getDefault().putInt( submittedKey(), numSubmitted );
    }

    /**
     * Runs buttonQuery so its fields are filled before getMailingListPromptAlt reads its column.
     */
    private void hydrateExtras() {
        buttonQuery.load( this );
    }

    private String submittedKey() {
        return "PREF_QUIZ_SUBMITTED" + getSerial();
    }

    /**
     * Returns only serials, in the quiz table's sort_order.
     */
    public static Cursor querySerials( Context context ) {
        return DatabaseManager.getOpenDatabase().rawQueryWithArgs(
                "SELECT serial FROM quiz ORDER BY sort_order", null );
    }

    /**
     * Appends the answer to the stored list and updates the running score, returning the new
     * (correct, total) pair. For example, a stored "2/3" and a correct answer give "3/4" and (3,
     * 4). Returns null if the stored answers cannot be parsed as JSON, in which case neither key
     * is changed.
     */
    public static Pair<Integer, Integer> saveAnswer( Context context, long quizId, long questionId, long answerId, boolean correct ) {
        UserPrefs prefs = UserPrefs.getDefault();

        String key = answersKey( quizId );
        // Starts from an empty array when the quiz has no answers yet, so the first answer begins
        // a new list.
        String jsonString = "[]";

        if( prefs.contains( key ) ) {
            jsonString = prefs.getString( key, null );
        }

        try {
            JSONArray json = new JSONArray( jsonString );


            // New
            JSONObject newAnswer = new JSONObject();
            newAnswer.put( "q", questionId );
            newAnswer.put( "a", answerId );

            json.put( newAnswer );

            // Store
            prefs.putString( key, json.toString() );


            // Update score
            String scoreKey = scoreKey( quizId );
            // A missing score starts at "0/0".
            String[] parts = prefs.getString( scoreKey, "0/0" ).split( "/" );

            int correctCount = Integer.parseInt( parts[0] );
            int total = Integer.parseInt( parts[1] );

            // Increment
            if( correct ) {
                correctCount++;
            }
            total++;

            prefs.putString( scoreKey, correctCount + "/" + total );

            return Pair.create( correctCount, total );
        } catch( JSONException ex ) {
            Logger.error( "Quiz", "Error saving user's answer", ex );
        }

        return null;
    }

    private static String answersKey( long quizId ) {
        return "PREF_QUIZ_USER_ANSWERS" + quizId;
    }

    /**
     * Replaces every "{:score:}" token in content with the formatted score. With no stored score,
     * the count format gets (0, 0) so formatScore has a number to show. The percent format handles
     * null itself, through computePercent.
     */
    private String applyScore( Context context, String content ) {
        Pair<Integer, Integer> score = getStoredScore();
        boolean usePercent = isPercentScore();

        if( score == null && !usePercent ) {
            score = Pair.create( 0, 0 );
        }

        return content.replace( "{:score:}", formatScore( context, score, usePercent ) );
    }

    /**
     * Builds a throwaway Quiz only to reach its prefs keys; no database row is loaded.
     */
    public static Pair<Integer, Integer> getScore( Context context, int serial ) {
        return new Quiz( serial ).getStoredScore();
    }

    /**
     * Aliases serial as _id, the column name that Android cursor adapters require.
     */
    public static QueryCursorLoader buildListCursor( Context context ) {
        SqlQuery s = new SqlQuery();
        s.append( "SELECT serial AS _id, name, picture_url FROM quiz ORDER BY sort_order" );

        return new QueryCursorLoader( context, s );
    }

    private String getResourceString( int resId ) {
        return Controller.getApplication().getString( resId );
    }

    @Override
    public String getTableName() {
        return "quiz";
    }

    @Override
    public String getTypeName() {
        return "quiz";
    }

    private static String scoreKey( long quizId ) {
        return "PREF_QUIZ_USER_SCORE" + quizId;
    }

    /**
     * Reloads the button columns on every call. Falls back to the quiz_start_btn string when the
     * column is null or empty.
     */
    public String getStartButtonLabel() {
        buttonQuery.load( this );
        return TextUtils.isEmpty( startButtonTitle ) ? getResourceString( R.string.quiz_start_btn )
                : startButtonTitle;
    }

    /**
     * Reads the counter stored under "PREF_QUIZ_FINISHED" plus the serial; it is 0 when the quiz
     * was never finished.
     */
    public int getFinishedCount( Context context ) {
        return UserPrefs.getDefault().getInt( "PREF_QUIZ_FINISHED" + getSerial(), 0 );
    }

    public void incrementFinished( Context context ) {
        int numFinished = getFinishedCount( context );
        numFinished++;
        UserPrefs.getDefault().putInt( "PREF_QUIZ_FINISHED" + getSerial(), numFinished );
    }

    public String getContinueButtonLabel() {
        buttonQuery.load( this );
        return TextUtils.isEmpty( continueButtonTitle ) ? getResourceString( R.string.quiz_resume_btn )
                : continueButtonTitle;
    }

    public String getDescriptionText() {
        ensureLoaded();
        return description;
    }

    /**
     * These flags read an integer column and treat only 1 as true, with 1 passed as the default.
     */
    public boolean isScoreShownBeforeSubmit() {
        return getIntegerField( "display_score_before_submit", 1 ) == 1;
    }

    public boolean isPercentScore() {
        return getIntegerField( "display_score_percent", 1 ) == 1;
    }

    public int getSubmitTimes() {
        return getIntegerField( "submit_number_times", 1 );
    }

    @Override
    public String getFacebookShareMessage( Context context ) {
        // Each share-text override runs the parent's text through applyScore, so templates can
        // include the score.
        return applyScore( context, super.getFacebookShareMessage( context ) );
    }

    public String getSubmissionMessageTitle() {
        return getLoadedColumn( "submission_message_title", null );
    }

    @Override
    public String getShareDescription( Context context ) {
        return applyScore( context, super.getShareDescription( context ) );
    }

    public String getSubmissionMessageSubtitle() {
        return getLoadedColumn( "submission_message_subtitle", null );
    }

    @Override
    public String getShareMessage( Context context ) {
        return applyScore( context, super.getShareMessage( context ) );
    }

    /**
     * Never returns null: an empty or missing description becomes "".
     */
    public String getResultsDescription() {
        buttonQuery.load( this );
        return TextUtils.isEmpty( resultsDescription ) ? "" : resultsDescription;
    }

    @Override
    public String getShareSubject( Context context ) {
        return applyScore( context, super.getShareSubject( context ) );
    }

    public String getSubmissionFields() {
        return getLoadedColumn( "submission_fields", null );
    }

    public boolean isAnswerShown() {
        return getIntegerField( "show_answer", 1 ) == 1;
    }

    public boolean isReviewCorrectAnswers() {
        return getIntegerField( "review_correct_answers", 1 ) == 1;
    }

    public String getSubmissionPhoneSubtitle() {
        return getLoadedColumn( "submission_phone_subtitle", null );
    }

    public String getSubmissionTerms() {
        return getLoadedColumn( "submission_terms", null );
    }

    @Override
    public String getTwitterShareMessage( Context context ) {
        return applyScore( context, super.getTwitterShareMessage( context ) );
    }

    public String getSubmissionUrl() {
        return getLoadedColumn( "submission_url", null );
    }

    public String getSubmitButtonTitle( Context context ) {
        return getLoadedColumn( "submission_button_title", context.getString( R.string.quiz_finish_submit_btn ) );
    }

    /**
     * Overrides the parent hook by running contentQuery, which refills the name, picture,
     * description and the two submission texts.
     */
    @Override
    protected void closeCursor() {
        contentQuery.load( this );
    }

    /**
     * Parses the "correct/total" string written by saveAnswer; for example, "3/4" gives (3, 4).
     * Returns null when the quiz has no score yet.
     */
    public Pair<Integer, Integer> getStoredScore() {
        UserPrefs prefs = UserPrefs.getDefault();
        String key = scoreKey( getSerial() );

        if( prefs.contains( key ) ) {
            String[] parts = prefs.getString( key, null ).split( "/" );

            int correct = Integer.parseInt( parts[0] );
            int total = Integer.parseInt( parts[1] );

            return Pair.create( correct, total );
        }

        return null;
    }

    /**
     * Rebuilds question-to-answer pairs from the stored JSON. A question saved more than once
     * keeps its last answer, because later puts overwrite the key. Returns null when nothing is
     * stored. On a JSON error it returns whatever was read before the error, or null if the array
     * itself failed to parse.
     */
    public SparseIntArray getSavedAnswers( Context context ) {
        UserPrefs prefs = UserPrefs.getDefault();
        String key = answersKey( getSerial() );
        String jsonString = null;

        if( prefs.contains( key ) ) {
            jsonString = prefs.getString( key, null );
        } else {
            return null;
        }

        SparseIntArray answers = null;

        try {
            JSONArray json = new JSONArray( jsonString );

            answers = new SparseIntArray( json.length() );

            for( int i = 0; i < json.length(); i++ ) {
                JSONObject a = json.getJSONObject( i );

                answers.put( a.getInt( "q" ), a.getInt( "a" ) );
            }

        } catch( JSONException ex ) {
            Logger.error( "Quiz", "Error loading user's answers", ex );
        }

        return answers;
    }

    /**
     * With no submission URL, the callback gets false at once and nothing is sent.
     */
    public void submit( final Context context, final FinishCallback callback, final String email, final String phone, String name,
            final boolean subscribe, final boolean add2 ) {
        final String url = getSubmissionUrl();

        if( !TextUtils.isEmpty( url ) ) {
            // Get saved answers
            SparseIntArray savedAnswers = getSavedAnswers( context );
            if( savedAnswers == null ) {
                savedAnswers = new SparseIntArray();
            }
            // Sends only answer ids, in SparseIntArray order, which is ascending question id.
            int[] answerIds = new int[savedAnswers.size()];

            for( int i = 0; i < savedAnswers.size(); i++ ) {
                answerIds[i] = savedAnswers.valueAt( i );
            }

            // Wraps the caller's callback so the submit counter rises only on success, and before
            // the caller hears the result.
            FinishCallback updateCountCallback = new FinishCallback() {

                @Override
                public void onFinish( Boolean successful ) {
                    if( successful ) {
                        incrementSubmitted( context );
                    }
                    callback.onFinish( successful );
                }
            };

            RequestDispatcher.dispatch(
                    new QuizSubmitRequest( context, url, updateCountCallback, email, phone, name, answerIds, getSerial(),
                            subscribe, add2 ) );
        } else {
            callback.onFinish( false );
        }
    }
    public String getMailingListPrompt() {
        return getColumn( "add_to_mailing_list" );
    }

    public String getMailingListPromptAlt() {
        hydrateExtras();
        return getColumn( "add_to_mailing_list2" );
    }

    /**
     * Clears answers and score so the quiz can be retaken; the finished and submitted counters are
     * kept.
     */
    public void resetAnswers( Context context ) {
        UserPrefs prefs = UserPrefs.getDefault();
        prefs.remove( answersKey( getSerial() ) );
        prefs.remove( scoreKey( getSerial() ) );
    }

    /**
     * Always formats as a percent, so a quiz with no score yet shows 0.
     */
    public String getScoreSummary( Context context ) {
        return formatScore( context, getStoredScore(), true );
    }

    /**
     * Counts wrong answers as answered minus correct and subtracts them from the quiz's question
     * count. For example, score (3, 4) on a 10-question quiz gives 1 wrong and round(9 / 10 * 100)
     * = 90. Returns 0 for a null score.
     */
    public int computePercent( Context context, Pair<Integer, Integer> score ) {
        int percentScore = 0;

        if( score != null ) {
            int numCorrect = score.first;
            int numAnswered = score.second;

            numAnswered -= numCorrect;

            // Need to figure out total questions
            int totalQuestions = QuizQuestion.countQuestions( context, getSerial() );

            // Compute percent score
            float percentage = (float)( totalQuestions - numAnswered ) / (float)totalQuestions;
            percentScore = Math.round( percentage * 100 );
        }

        return percentScore;
    }

    /**
     * Builds comma-separated question and answer id lists from the saved answers. It then selects,
     * for those questions of this quiz, every correct answer plus every chosen one. The ids are
     * joined into the SQL text, while the quiz serial is bound as the ? argument. Rows come
     * ordered by question sort order, with correct = 0 rows before correct = 1 within each
     * question.
     */
    public QueryCursorLoader queryCorrectAnswers( Context context, SparseIntArray savedAnswers ) {
        StringBuilder questionIds = new StringBuilder();
        StringBuilder answerIds = new StringBuilder();

        for( int i = 0; i < savedAnswers.size(); i++ ) {
            if( questionIds.length() > 0 ) {
                questionIds.append( "," );
            }
            questionIds.append( savedAnswers.keyAt( i ) );

            if( answerIds.length() > 0 ) {
                answerIds.append( "," );
            }
            answerIds.append( savedAnswers.valueAt( i ) );
        }

        SqlQuery s = new SqlQuery();
        s.append( "SELECT qa.serial AS _id, qa.name, qa.correct, qq.serial, qq.name " + "FROM quiz_answer qa "
                + " JOIN quiz_question qq ON qq.serial = qa.quiz_question_ref AND qq.quiz_ref = ? AND qq.serial IN ("
                + questionIds + ")" + " WHERE qa.correct = 1 OR qa.serial IN (" + answerIds + ") "
                + " ORDER BY qq.sort_order, qa.correct" );

        s.addArg( Long.toString( getSerial() ) );

        return new QueryCursorLoader( context, s );
    }

    /**
     * Reads the score_message column as a JSON object whose keys are inclusive "from-to" ranges,
     * and returns the text of the first range, in key order, that holds score. For example, keys
     * "0-49" and "50-100" with a score of 50 pick the second. Returns null when no range matches
     * or the JSON cannot be parsed.
     */
    public String getMessageForScore( int score ) {
        String scoreMessage = getColumn( "score_message" );
        String message = null;

        try {
            JSONObject messages = new JSONObject( scoreMessage );

            Iterator<String> scores = messages.keys();

            while( scores.hasNext() ) {
                String key = String.valueOf( scores.next() );
                String[] limits = key.split( "-" );
                int from = Integer.parseInt( limits[0] );
                int to = Integer.parseInt( limits[1] );

                if( from <= score && score <= to ) {
                    message = messages.getString( key );
                    break;
                }
            }
        } catch( JSONException ex ) {
            Logger.error( "Quiz", "Error loading user's answers", ex );
        }

        return message;
    }

    public boolean isScoreShownThroughout() {
        return getIntegerField( "display_score_throughout", 1 ) == 1;
    }

    /**
     * The percent format shows computePercent's value. The count format shows only score.first, so
     * score must not be null on that path.
     */
    public String formatScore( Context context, Pair<Integer, Integer> score, boolean usePercent ) {
        int resId = 0;
        Object[] args = null;

        if( usePercent ) {
            // Compute score out of 100
            int percentScore = computePercent( context, score );
            resId = R.string.quiz_score_percent;
            args = new Object[]{percentScore };
        } else {
            // Number correct
            resId = R.string.quiz_score_of;
            args = new Object[]{score.first };
        }

        return context.getString( resId, args );
    }

    public boolean hasSubmitted( Context context ) {
        return getSubmitCount( context ) > 0;
    }

    /**
     * Reads the counter stored under "PREF_QUIZ_SUBMITTED" plus the serial, which the callback in
     * submit raises.
     */
    public int getSubmitCount( Context context ) {
        return UserPrefs.getDefault().getInt( submittedKey(), 0 );
    }

    /**
     * Loader for the main fields. readRow reads by column index, so the SELECT list and the
     * indices below must change together.
     */
    private static CursorLoader contentQuery = new CursorLoader(
            "SELECT q.name, q.picture_url, q.description, q.submission_button_title," +
                    "q.submission_phone_subtitle FROM quiz q WHERE q.serial = ?1" ) {

        @Override
        protected String getQuery( DataObject obj ) {
            return "hydrate( " + obj.getSerial() + " )";
        }

        @Override
        protected void readRow( DataObject obj, Cursor cursor ) throws SQLException {
            Quiz q = (Quiz)obj;

            q.name = SqliteDB.getStringOrDefault( cursor, 0, null );
            q.picture = SqliteDB.getStringOrDefault( cursor, 1, null );
            q.description = SqliteDB.getStringOrDefault( cursor, 2, null );
            q.submitButtonTitle = SqliteDB.getStringOrDefault( cursor, 3, null );
            q.submitPhoneSubtitle = SqliteDB.getStringOrDefault( cursor, 4, null );
        }
    };

    /**
     * Loader for the button, results and second mailing-list texts. These are read by
     * getStartButtonLabel, getContinueButtonLabel, getResultsDescription and hydrateExtras, again
     * by column index.
     */
    private static CursorLoader buttonQuery = new CursorLoader(
            "SELECT q.button_start_title,q.button_continue_title,q.results_description,q.add_to_mailing_list2 FROM quiz q WHERE q.serial = ?1" ) {

        @Override
        protected String getQuery( DataObject obj ) {
            return "hydrate( " + obj.getSerial() + " )";
        }

        @Override
        protected void readRow( DataObject obj, Cursor cursor ) throws SQLException {
            Quiz q = (Quiz)obj;

            q.startButtonTitle = SqliteDB.getStringOrDefault( cursor, 0, null );
            q.continueButtonTitle = SqliteDB.getStringOrDefault( cursor, 1, null );
            q.resultsDescription = SqliteDB.getStringOrDefault( cursor, 2, null );
            q.mailingListTitle = SqliteDB.getStringOrDefault( cursor, 3, null );
        }
    };
}
