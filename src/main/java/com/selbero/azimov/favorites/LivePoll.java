/*
 * Stores and reads live poll rows of the SessionLivePolls table, each scoped to the current
 * database name held in the pid column. Static methods write poll definitions received as ISO 8601
 * strings and JSON text, save the user's answers with a sent flag, and build loaders. The column
 * list from getColumns fixes the cursor layout that the constructor reads by index. An instance
 * holds one row's values. Two polls can form a pair through group_id: the poll whose group_id
 * equals its own id comes first, and the other is fetched from the table on demand.
 */
package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

public class LivePoll extends DatabaseModel {


    public enum PollType {
        SINGLE, MULTI
    }

    public enum ChartType {
        HORZ, VERT
    }

    /**
     * Loads the single row whose _id equals the given id; the second poll of a pair uses it to
     * fetch the first. Unlike loaderForSession it does not filter by pid, session or active state.
     */
    public static QueryCursorLoader loaderForPoll(Context context, Integer poll) {
        return new QueryCursorLoader(context, getDatabase(),
                "SessionLivePolls",
                LivePoll.getColumns(context, false),
                "_id = ?",
                new String[]{poll.toString()},
                null);
    }

    /**
     * Selects the polls of one session that are active and already open, treating a missing
     * time_open as open. Ordering by time_close DESC puts later closing times first, with _id as
     * the tie breaker, and the header column lets a list split the rows into open and closed
     * sections.
     */
    public static QueryCursorLoader loaderForSession(Context context, String session) {
        return new QueryCursorLoader(context, getDatabase(),
                "SessionLivePolls",
                LivePoll.getColumns(context, true),
                "pid = ? AND session_id=? AND active=1 AND (time_open <= datetime('now') OR time_open IS NULL)",
                new String[]{StorageManager.getDbName(), session },
                "time_close DESC, _id ASC");
    }

    /**
     * Given the id of the first poll of a pair, finds the other member: rows sharing that group_id
     * that are not the first poll itself. For example, group 7 matches a row with group_id 7 and
     * _id 9, but not row 7.
     */
    public static QueryCursorLoader loaderForGroup(Context context, Integer group) {
        return new QueryCursorLoader(context, getDatabase(),
                "SessionLivePolls",
                LivePoll.getColumns(context, false),
                "group_id = ? AND _id != ?",
                new String[]{group.toString(), group.toString()},
                null);
    }

    /**
     * The answers are stored as JSON text. If sendNow is false, answers_sent is reset to 0, so
     * a later getUnsentAnswers call can pick them up.
     */
    public static void saveAnswers(Context context, String session, int live_poll_id, JSONArray answers, boolean sendNow) {
        ContentValues values = new ContentValues();
        values.put("answers", answers.toString());
        if (sendNow) {
            values.put("answers_sent", 1);
        } else {
            values.put("answers_sent", 0);
        }
        // Only an existing row for this pid, session and id is changed; no row is inserted when
        // none matches.
        getDatabase().update("SessionLivePolls", values,
                "pid = ? AND session_id = ? AND _id=?",
                new String[]{ StorageManager.getDbName(), session, Integer.toString(live_poll_id) });
    }

    public static void markAnswersSent(Context context, List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("answers_sent", 1);

        // The ids are joined into the SQL text as a comma list, so [3, 8] gives "_id IN (3,8)",
        // and the pid condition leaves rows of other databases unchanged.
        getDatabase().update("SessionLivePolls", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
                new String[]{StorageManager.getDbName()});
    }

    /**
     * Writes only the arguments that carry a value, so a partial update leaves the other stored
     * columns as they were. A num_users below 0 and the text "null" for the open or close time
     * also count as absent. Enum values are stored in lower case, and the three time strings are
     * parsed as ISO 8601 and reformatted for the database.
     */
    public static void savePoll(Context context, String session, Integer pollId, String question, PollType type, String options, String timestamp, String results, int num_users, String time_open, String time_close, Boolean active, Integer group_id, ChartType chart_type, String pvalue) {
        ContentValues values = new ContentValues();
        if (question != null) {
            values.put("question", question);
        }
        if (type != null) {
            values.put("type", type.name().toLowerCase());
        }
        if (options != null) {
            values.put("options", options);
        }
        if (results != null) {
            values.put("results", results);
        }
        if (num_users > -1) {
            values.put("num_users", num_users);
        }
        if (active != null) {
            values.put("active", active);
        }
        if (group_id != null) {
            values.put("group_id", group_id);
        }
        if (pvalue != null) {
            values.put("pvalue", pvalue);
        }
        if (chart_type != null) {
            values.put("chart_type", chart_type.name().toLowerCase());
        }
        if (timestamp != null) {
            values.put("timestamp", DateUtil.formatDatabaseDate(DateUtil.parseIso8601(timestamp)));
        }
        if (time_open != null && !time_open.equals("null")) {
            values.put("time_open", DateUtil.formatDatabaseDate(DateUtil.parseIso8601(time_open)));
        }
        if (time_close != null && !time_close.equals("null")) {
            values.put("time_close", DateUtil.formatDatabaseDate(DateUtil.parseIso8601(time_close)));
        }
        SQLiteDatabase db = getDatabase();
        // The existence check looks at _id alone, while the update below also requires the pid and
        // session. An insert supplies _id, session_id and pid, which the update never changes.
        Cursor existing = db.query("SessionLivePolls", new String[]{"_id"}, "_id=?",new String[]{ Integer.toString(pollId) }, null, null, null);
        boolean update = existing.getCount() > 0;
        existing.close();
        if (update) {
            db.update("SessionLivePolls", values, "pid = ? AND session_id = ? AND _id=?",
                    new String[]{ StorageManager.getDbName(), session, Integer.toString(pollId) });
        } else {
            values.put("_id", pollId);
            values.put("session_id", session);
            values.put("pid", StorageManager.getDbName());
            db.insert("SessionLivePolls", null, values);
        }
    }

    /**
     * The order of this array is the index layout the constructor reads, so inserting or moving a
     * column shifts every later index. With groupByType, header is computed in SQL: a row whose
     * time_close is at or before now gets the closed label, and every other row, including one
     * with no close time, gets the open label. Without groupByType, header is an empty string. The
     * localized labels go into the SQL as quoted literals.
     */
    public static String[] getColumns(Context context, boolean groupByType) {
        final String openHeader =
                context.getString(R.string.session_live_poll_section_open);
        final String closedHeader =
                context.getString(R.string.session_live_poll_section_closed);
        return new String[]{
                "_id",
                "question",
                "type",
                "options",
                "results",
                "num_users",
                "answers",
                "answers_sent",
                "time_close",
                "group_id",
                "chart_type",
                (groupByType ?
                        ("CASE WHEN time_close <= datetime('now') THEN '" + closedHeader + "' ELSE '" + openHeader + "' END")
                        : "''") + " AS " + "header",
                "pvalue",
                "time_open"
        };
    }

    /**
     * Returns id and answer JSON for rows saved with sendNow false; once they are sent, the caller
     * passes the ids to markAnswersSent.
     */
    public static Cursor getUnsentAnswers(Context context, String session) {
        return getDatabase().query("SessionLivePolls", new String[]{"_id", "answers"},
                "pid = ? AND session_id = ? AND answers_sent=0 AND answers IS NOT NULL",
                new String[] { StorageManager.getDbName(), session }, null, null, null);
    }

    private int pollId;
    private String question;
    private PollType type;
    private List<String> options;
    private List<Integer> results;
    private int numUsers;
    private List<Integer> answers;
    private boolean answersSent;
    private Date timeOpen;
    private Date timeClose;
    private Integer groupId;
    private ChartType chartType;
    private String pvalue;

    /**
     * Reads by position, so the cursor must use the getColumns layout; index 11, the header, is
     * skipped. The type column must be non-null. A null chart_type falls back to VERT, and a null
     * group_id leaves the poll ungrouped.
     */
    public LivePoll(Cursor cursor) {
        pollId = cursor.getInt(0);
        question = cursor.getString(1);
        type = PollType.valueOf(cursor.getString(2).toUpperCase());
        options = Util.jsonToStringList(cursor.getString(3));
        results = Util.jsonToIntList(cursor.getString(4));
        numUsers = cursor.getInt(5);
        answers = Util.jsonToIntList(cursor.getString(6));
        answersSent = cursor.getInt(7) == 1;
        timeClose = DateUtil.parseDatabaseDate(cursor.getString(8));
        groupId = cursor.isNull(9) ? null : cursor.getInt(9);
        chartType = cursor.isNull(10) ? ChartType.VERT : ChartType.valueOf(cursor.getString(10).toUpperCase());
        pvalue = cursor.getString(12);
        timeOpen = DateUtil.parseDatabaseDate(cursor.getString(13));

    }


    public boolean isAnswersSent() {
        return answersSent;
    }

    public Date getTimeOpen() {
        return timeOpen;
    }

    public Date getTimeClose() {
        return timeClose;
    }

    /**
     * Returns this poll alone when it is ungrouped or its partner is not stored. Otherwise it
     * returns both polls of the pair, with the position-1 poll always first.
     */
    public List<LivePoll> getGroupPolls() {
        Integer position = getGroupPosition();
        if (position == null) {
            return Collections.singletonList(this);
        }
        LivePoll paired = getPairedPoll();
        if (paired == null) {
            return Collections.singletonList(this);
        }
        List<LivePoll> pair = new ArrayList<LivePoll>(2);
        if (position == 1) {
            pair.add(this);
            pair.add(paired);
        } else {
            pair.add(paired);
            pair.add(this);
        }
        return pair;
    }

    /**
     * Runs the loader synchronously on the calling thread and builds a poll from the first row.
     * The first poll of a pair looks up its partner with loaderForGroup, and the second loads the
     * row whose id is its group_id. Returns null when the poll is ungrouped or nothing matches.
     */
    public LivePoll getPairedPoll() {
        Context context = Controller.getContext();
        Integer position = getGroupPosition();
        if (position == null) {
            return null;
        }
        QueryCursorLoader loader = position == 1 ? loaderForGroup(context, groupId) : loaderForPoll(context, groupId);
        Cursor c = loader.loadInBackground();
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        LivePoll poll = new LivePoll(c);
        c.close();
        return poll;
    }

    /**
     * Position 1 means this poll's group_id equals its own id, so it leads the pair; any other
     * group_id gives 2. For poll 9 with group_id 7, the result is 2.
     */
    public Integer getGroupPosition() {
        if (groupId == null) {
            return null;
        }
        if (groupId == pollId) {
            return 1;
        }
        return 2;
    }

    public boolean isMulti() {
        return type == PollType.MULTI;
    }

    /**
     * A poll with no close time never counts as closed, and the close time must be strictly before
     * now.
     */
    public boolean isClosed() {
        return timeClose != null && timeClose.before(DateUtil.now());
    }
    public String getPvalue() {
        return pvalue;
    }

    public int getPollId() {
        return pollId;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<Integer> getResults() {
        return results;
    }

    public int getNumUsers() {
        return numUsers;
    }

    public List<Integer> getAnswers() {
        return answers;
    }
}
