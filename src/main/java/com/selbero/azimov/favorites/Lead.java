/*
 * Stores leads (contacts gathered at an event) in a Lead table keyed by _id and pid, plus any
 * extra fields as key/value rows in LeadDataExtension linked through serial_ref. saveLead is the
 * single write path: it protects stored names when asked, moves known column keys out of the map
 * into ContentValues, inserts or updates the Lead row, and saves every key left in the map as an
 * extension, all in one transaction. Every query is scoped by StorageManager.getDbName() as pid,
 * except deleteTemporary and the hydrator load. Reads go through cursor loaders, a CSV export that
 * flattens extensions and feedback answers into columns, and a hydrator that fills the name and
 * picture of one Lead instance.
 */
package com.selbero.azimov.favorites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.FeedbackSet;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Lead extends DatabaseModel {

    /**
     * Filled only by the hydrator's readRow, so the getters call ensureLoaded before returning
     * them.
     */
    private String firstName;
    private String lastName;

    public Lead(long dbKey) {
        super(dbKey);
    }

    /**
     * Base columns of the Lead table in query order; _id first is what cursor adapters expect as
     * the row id.
     */
    public static final String[] columns = {
            "_id",
            "first_name",
            "last_name",
            "picture_url",
            "timestamp",
            "active",
            "uuid"
    };

    /**
     * Overwrites stored names by default; the four-argument form keeps them and moves differing
     * names into notes.
     */
    public static long saveLead(long contactId, Map<String, String> info, int synchronised) {
        return saveLead(contactId, info, synchronised, true);
    }

    /**
     * Updates an existing lead or inserts a new one; the fields left in the map afterwards are stored as data extensions.
     */
    public static long saveLead(long contactId, Map<String, String> info, int synchronised, boolean overwriteLocalFirstName) {
        // Must run before copyChangedFields, because it removes first_name and last_name from the
        // map when the stored value is kept.
        if (!overwriteLocalFirstName) {
            mergeNameConflicts(contactId, info);
        }

        ContentValues c = new ContentValues();
        // Leaves only non-column keys in info, which is why the later info.isEmpty() check decides
        // whether extensions are written.
        copyChangedFields(info, c);

        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            // A new lead (id -1) is always inserted, even with no column values; an existing lead
            // is only updated when at least one column changed.
            if (contactId <= -1 || c.size() > 0) {

                // New and updated rows default to active unless the caller set it, as showBadge
                // does with "0" for temporary leads.
                if (!c.containsKey("active")) {
                    c.put("active", 1);
                }
                c.put("synchronised", synchronised);

                // update or insert
                if (contactId > -1) {
                    db.update("Lead", c, "_id = ?", new String[]{Long.toString(contactId)});
                } else {
                    // A caller-supplied uuid is kept so a synchronised lead keeps its identity;
                    // only new rows without one get a random uuid.
                    if (TextUtils.isEmpty(c.getAsString("uuid"))) {
                        c.put("uuid", UUID.randomUUID().toString());
                    }
                    c.put("pid", StorageManager.getDbName());
                    // Example: contactId -1 with {first_name: Ann, company: X} inserts first_name,
                    // active 1, synchronised, uuid and pid, and the returned row id becomes
                    // contactId for the company extension below.
                    contactId = db.insertWithOnConflict("Lead", null, c, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            if (!info.isEmpty()) {
                // Uses the id produced by the insert above, so extensions of a new lead are linked
                // to the new row.
                saveExtensions(db, contactId, info, synchronised);
            }

            // Any exception skips this line, so endTransaction rolls back both the Lead row and
            // the extensions; the caller still receives contactId, which stays -1 when a new
            // insert failed before returning.
            db.setTransactionSuccessful();
        } catch (Exception er) {
            Logger.error("com.selbero.azimov.model.userData.Lead", "updateOrCreateLead", er);
        } finally {
            db.endTransaction();
        }
        return contactId;
    }

    /**
     * Lists active leads of the current pid sorted by last name case-insensitively; picture,
     * position and company come from correlated subqueries that depend on the alias l given to the
     * table below.
     */
    public static QueryCursorLoader queryLeads(Context ctx) {

        String[] projection = new String[]{
                "_id",
                "first_name",
                "last_name",
                dataExtensionSubquery("picture_url"),
                dataExtensionSubquery("position"),
                dataExtensionSubquery("company")
        };

        String selection = "pid = ? AND active = 1";
        String[] args = new String[1];
        args[0] = StorageManager.getDbName();

        return new QueryCursorLoader(
                ctx,
                getDatabase(),
                "Lead AS l",
                projection,
                selection,
                args,
                "last_name COLLATE NOCASE ASC");
    }

    public static Long createFromBadge(EventAttendee visitor, String badgeId) {
        HashMap<String, String> info = new HashMap<String, String>();
        fillContactValues(info, visitor, badgeId);
        return Lead.saveLead(-1, info, 0);
    }

    /**
     * Builds a correlated subquery reading one extension value for the row aliased l, aliased with
     * the key itself; for "company" it yields (SELECT lde.value ... lde.key = 'company') AS
     * company, or NULL when the lead has no such extension.
     */
    protected static String dataExtensionSubquery(String selectColumn) {
        String result = "(SELECT lde.value FROM LeadDataExtension lde WHERE lde.pid = '" +
                StorageManager.getDbName() +
                "' AND lde.serial_ref = l._id AND lde.key = '" +
                selectColumn +
                "') AS " + selectColumn;

        return result;
    }

    /**
     * Opens the lead in edit mode, creating a temporary inactive lead first when no id is given.
     */
    public static void showBadge(long contactId) {
        // With no lead yet, a placeholder is created first so the edit screen has a row to attach
        // fields to.
        if (contactId == -1) {

            // create now
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("active", "0");
            info.put("temp", "1");
            // active and temp are both Lead columns, so copyChangedFields consumes them and no
            // extensions are written; deleteTemporary later removes these rows by the temp flag.
            contactId = saveLead(contactId, info, 0);
        }

        // create the lead
        Lead c = new Lead(contactId);
        Nav nav = new Nav(c);
        nav.setEditing(true);

        // getDataExtensionByKey returns "" when no badge_code exists, so a lead entered by hand
        // opens without the overlay.
        String badgeCode = c.getDataExtensionByKey("badge_code");
        if (!TextUtils.isEmpty(badgeCode) && !badgeCode.equals("-1")) {
            nav.setShowOverlay(true);
        }

        ActionDispatcher.post(nav);
    }

    /**
     * Keeps the stored names and moves differing incoming names into the notes.
     */
    private static void mergeNameConflicts(long contactId, Map<String, String> info) {
        String[] projection = new String[]{"first_name", "last_name"};
        String[] args = new String[]{String.valueOf(contactId), StorageManager.getDbName()};

        // Reads the stored names of this lead; a stored empty name lets the incoming name through
        // unchanged so it overwrites.
        Cursor cursor = getDatabase().query("Lead", projection, "_id = ? AND pid=?", args, null, null, null);
        while (cursor.moveToNext()) {
            String firstName = cursor.getString(0);
            if (!TextUtils.isEmpty(firstName) && info.containsKey("first_name")) {

                String newFirstName = info.get("first_name");
                // Removed whether or not it differs, so copyChangedFields never overwrites a
                // non-empty stored first name.
                info.remove("first_name");

                if (!TextUtils.equals(firstName, newFirstName)) {
                    String notes = "";
                    if (info.containsKey("notes")) {
                        notes = info.get("notes");
                    }

                    // Example: stored "Ann", incoming "Anna" gives notes = incoming notes +
                    // "\nAdditional First Name: Anna"; the notes then go out as an extension with
                    // the rest of the map.
                    notes += "\nAdditional First Name: " + newFirstName;
                    info.put("notes", notes);
                }
            }

            String lastName = cursor.getString(1);
            if (!TextUtils.isEmpty(lastName) && info.containsKey("last_name")) {

                String newLastName = info.get("last_name");
                info.remove("last_name");

                if (TextUtils.equals(lastName, newLastName)) {
                    // Equal last names leave nothing to record, so the rest of this row's handling
                    // is skipped.
                    continue;
                }

                String notes = "";
                if (info.containsKey("notes")) {
                    notes = info.get("notes");
                }

                notes += "\nAdditional Last Name: " + newLastName;
                info.put("notes", notes);
            }
        }

        cursor.close();
    }

    /**
     * Creates and stores a csv export of the leads in the database and posts it to the Android Chooser
     */
    public static void exportLeads(Activity actionActivity) {
        // A null id list exports every active lead of the current pid.
        exportLeads(actionActivity, null);
    }

    /**
     * Creates and stores a csv export of the leads in the database and posts it to the Android Chooser
     */
    public static void exportLeads(Activity actionActivity, long[] leadIds) {

        /*
         * Create the cache directory
         */

        /*
         * Write the csv file to cache
         */
        BufferedWriter csvWriter = null;
        try {
            // Writes into a lead subfolder of the app cache; an existing file of the same name is
            // overwritten by the FileWriter.
            File cacheDir = new File(actionActivity.getCacheDir().toString() + File.separator + "lead" + File.separator);
            cacheDir.mkdirs();

            File cvsFile = new File(cacheDir, LocalizedStrings.getLeadsExportFileName());
            cvsFile.createNewFile();

            csvWriter = new BufferedWriter(new FileWriter(cvsFile));

            // write the header
            writeCsvField(csvWriter, "Id");
            writeCsvField(csvWriter, "First Name");
            writeCsvField(csvWriter, "Last Name");
            writeCsvField(csvWriter, "Picture");
            writeCsvField(csvWriter, "Met On");

            /*
             * Get sample extensions
             */
            Cursor leadDetailsCursorFieldCursor = DetailsDisplayQueries.queryCursorByType("lg", true);
            // Insertion order matters: the body loop walks this map again, so each lead's values
            // come out in the same order as the header titles.
            Map<String, String> detailsExtensions = new LinkedHashMap<String, String>(leadDetailsCursorFieldCursor.getCount());

            Map<Integer, Collection<FeedbackQuestion>> questionSets = new HashMap<Integer, Collection<FeedbackQuestion>>();

            while (leadDetailsCursorFieldCursor.moveToNext()) {

                String fieldTitleValue = leadDetailsCursorFieldCursor.getString(3);
                String fieldTemplate = leadDetailsCursorFieldCursor.getString(4);

                if (TextUtils.isEmpty(fieldTitleValue)) {
                    continue;
                }

                // Keyed by the raw column-3 value before it is replaced by a display title,
                // because the body loop uses this key to find the extension value.
                detailsExtensions.put(fieldTitleValue, fieldTemplate);
                JSONObject fieldTemplateJson = null;
                if (!TextUtils.isEmpty(fieldTemplate)) {

                    try {
                        fieldTemplateJson = new JSONObject(fieldTemplate);
                    } catch (JSONException err) {
                        Logger.error("com.selbero.azimov.model.userData.Lead", "exportLeads", err);
                        // An unparseable template becomes an empty object, so the header falls
                        // back to the details column 1 below.
                        fieldTemplateJson = new JSONObject();
                    }

                    // check feedback
                    if (fieldTemplateJson.has("feedback_set")) {

                        int set = fieldTemplateJson.optInt("feedback_set");
                        FeedbackSet s = new FeedbackSet(set);
                        Collection<FeedbackQuestion> questions = s.getQuestions();
                        // Cached by set id so the body can write answers in the same question
                        // order without reloading the set.
                        questionSets.put(set, questions);

                        for (FeedbackQuestion question : questions) {
                            // A feedback field expands to one header column per question instead
                            // of one column for the field.
                            writeCsvField(csvWriter, question.getTitle());
                        }
                        continue;
                    } else {
                        // Header text prefers subtitle_txt, then title_txt, then details column 1;
                        // with no template the raw key itself is the header.
                        fieldTitleValue = fieldTemplateJson.optString("subtitle_txt", fieldTemplateJson.optString("title_txt", leadDetailsCursorFieldCursor.getString(1)));
                    }
                }

                writeCsvField(csvWriter, fieldTitleValue);
            }

            /*
             * Write the actual leads
             */

            // close the line
            csvWriter.newLine();

            // query the body
            String table = "Lead";
            String[] projection = {
                    "_id",
                    "first_name",
                    "last_name",
                    "picture_url",
                    "timestamp"};

            String selection = "pid = ? AND active = 1";

            if (leadIds != null) {
                // Ids are quoted into an IN list; leads that are inactive or belong to another pid
                // are still left out by the clauses before it.
                selection += " AND _id IN ('" + TextUtils.join("','", Util.toStringArray(leadIds)) + "')";
            }

            String pid = StorageManager.getDbName();
            String[] selectionArgs = {pid};

            Cursor cursor = getDatabase().query(table, projection, selection,
                    selectionArgs, null, null, "_id ASC");

            while (cursor.moveToNext()) {
                long leadId = cursor.getLong(0);
                writeCsvField(csvWriter, Long.toString(leadId));

                // write the generic lead content, get the date and format it, create the cursor
                writeCsvField(csvWriter, cursor.getString(1));
                writeCsvField(csvWriter, cursor.getString(2));
                writeCsvField(csvWriter, cursor.getString(3));
                String timestamp = cursor.getString(4);
                // The stored timestamp is parsed from the database format and written in the
                // configured "met on" format.
                String formattedTimestamp = new SimpleDateFormat(AppConfig.getLeadGenDetailsMetOnFormat()).format(DateUtil.parseDatabaseDate(timestamp));
                writeCsvField(csvWriter, formattedTimestamp);

                String[] extensionProjection = {"key", "value"};
                String extensionSelection = "pid = ? AND serial_ref = ?";
                String[] extensionSelectionArgs = {pid, Long.toString(leadId)};

                // All extensions of this lead are loaded into a map once, so each details column
                // is a map lookup; missing keys give null, which writeCsvField writes as an empty
                // field.
                Cursor extensionCursor = getDatabase().query("LeadDataExtension", extensionProjection, extensionSelection, extensionSelectionArgs, null, null, null);
                Map<String, String> extensions = new HashMap<String, String>(extensionCursor.getCount());
                while (extensionCursor.moveToNext()) {
                    extensions.put(extensionCursor.getString(0), extensionCursor.getString(1));
                }
                extensionCursor.close();

                for (Map.Entry<String, String> baseExtension : detailsExtensions.entrySet()) {
                    String key = baseExtension.getKey();
                    String template = baseExtension.getValue();

                    String value = extensions.get(key);

                    JSONObject fieldTemplateJson = null;
                    boolean isQuestion = false;
                    if (!TextUtils.isEmpty(template)) {
                        try {
                            fieldTemplateJson = new JSONObject(template);
                        } catch (JSONException err) {
                            Logger.error("com.selbero.azimov.model.userData.Lead", "exportLeads", err);
                            fieldTemplateJson = new JSONObject();
                        }

                        // check feedback
                        if (fieldTemplateJson.has("feedback_set")) {
                            int feedbackSetId = fieldTemplateJson.optInt("feedback_set");
                            Collection<FeedbackQuestion> set = questionSets.get(feedbackSetId);
                            // Uses the questions cached while writing the header, so answers line
                            // up with the per-question header columns.
                            for (FeedbackQuestion question : set) {
                                FeedbackAnswer answer = new FeedbackAnswer(Long.toString(leadId), "lg", feedbackSetId, question.getSerial());
                                writeCsvField(csvWriter, answer.getAnswer());
                            }
                            isQuestion = true;
                        }
                    }

                    // Feedback fields already wrote their answers, so only plain fields write the
                    // single extension value.
                    if (!isQuestion) {
                        writeCsvField(csvWriter, value);
                    }
                }

                // close the line
                csvWriter.newLine();
            }

            // The configuration chooses between sharing the file directly as text/csv and
            // attaching it to an email with localized texts.
            if (AppConfig.isLeadsExportDirectAsCsv()) {

                final Uri exportUri = Util.getFileUri(Controller.getContext(), cvsFile);

                Intent theIntent = new Intent();
                theIntent.setAction(Intent.ACTION_SEND);
                theIntent.setType("text/csv");
                theIntent.putExtra(Intent.EXTRA_STREAM, exportUri);
                // Lets the receiving app read the file through the content Uri without its own
                // storage permission.
                theIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                actionActivity.startActivity(theIntent);


            } else {
                Util.sendEmail(Controller.getContext(),
                        new String[0],
                        LocalizedStrings.getLeadsExportEmailSubject(),
                        LocalizedStrings.getLeadsExportEmailBody(),
                        cvsFile,
                        LocalizedStrings.getLeadsExportChooserTitle());
            }

        } catch (IOException err) {

            Logger.error("com.selbero.azimov.model.userData.Lead", "Error while exporting leads", err);

        } finally {

            // Flushing and closing here also runs after an IOException, so a partly written file
            // is still released.
            if (csvWriter != null) {
                try {
                    csvWriter.flush();
                    // close the writer
                    csvWriter.close();
                } catch (IOException err) {
                    Logger.error("com.selbero.azimov.model.userData.Lead", "Error while closing the leads csv export file", err);
                }
            }

        }
    }

    public static void deleteLead(Context ctx, final long leadId) {
        deleteLeads(ctx, new long[]{leadId});
    }

    /**
     * Leads are only marked inactive, not removed; every listing and count filters on active = 1,
     * so they disappear from the app.
     */
    public static void deleteLeads(Context ctx, final long[] leadIds) {
        // tag the contact as inactive
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();

            for (Long leadId : leadIds) {
                ContentValues cv = new ContentValues();
                cv.put("active", 0);
                // Resets synchronised to 0, the same value locally created leads get, so the
                // change is treated as not yet synchronised.
                cv.put("synchronised", 0);
                db.update("Lead", cv, "_id = ?", new String[]{Long.toString(leadId)});
            }

            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.error("com.selbero.azimov.model.userData.Lead", "deleteLeads", err);
        } finally {
            // If any update fails, the whole batch rolls back and is only logged.
            db.endTransaction();
        }

        // delete the linked aux attendee data
        for (long leadId : leadIds) {
            SQLiteDatabase auxData = UserDataDatabase.getInstance().openDatabase();
            auxData.delete("aux_attendee_data", "serial_ref = ?", new String[]{leadId + ""});
        }
    }

    /**
     * Copies each row of the attendee's cursor as key (column 1) to value (column 2); later rows
     * and existing keys with the same name are overwritten.
     */
    public static void readContactFields(EventAttendee visitor, Map<String, String> info) {
        Cursor contactCursor = visitor.queryCursor(Controller.getContext());
        if (contactCursor != null) {
            while (contactCursor.moveToNext()) {
                info.put(contactCursor.getString(1), contactCursor.getString(2));
            }
            contactCursor.close();
        }
    }

    /**
     * Writes a quoted csv field followed by a comma.
     */
    private static void writeCsvField(BufferedWriter c, String value) throws IOException {
        if (value == null) {
            value = "";
        }

        // Doubles embedded quotes; He said "hi" becomes "He said ""hi""", and null becomes "".
        value = value.replace("\"", "\"\"");

        c.append("\"")
                .append(value)
                .append("\"")
                .append(",");
    }

    /**
     * Moves the Lead table columns from the map into the content values.
     */
    private static void copyChangedFields(Map<String, String> info, ContentValues c) {
        // Each Lead column is moved out of the map so that saveExtensions does not store it a
        // second time as an extension.
        if (info.containsKey("first_name")) {
            c.put("first_name", info.get("first_name"));
            info.remove("first_name");
        }

        if (info.containsKey("last_name")) {
            c.put("last_name", info.get("last_name"));
            info.remove("last_name");
        }
        if (info.containsKey("uuid")) {
            c.put("uuid", info.get("uuid"));
            info.remove("uuid");
        }
        if (info.containsKey("active")) {
            c.put("active", info.get("active"));
            info.remove("active");
        }
        if (info.containsKey("additional_info_synced")) {
            c.put("additional_info_synced", info.get("additional_info_synced"));
            info.remove("additional_info_synced");
        }
        if (info.containsKey("timestamp")) {

            // Converted from ISO 8601 to the database format "yyyy-MM-dd HH:mm:ss" that
            // parseDatabaseDate reads back.
            c.put("timestamp",
                    (DateUtil.formatDate(
                            DateUtil.parseIso8601(info.get("timestamp")),
                            "yyyy-MM-dd HH:mm:ss"))
            );
        }
        if (info.containsKey("temp")) {
            c.put("temp", info.get("temp"));
            info.remove("temp");
        }
    }

    /**
     * Base values are put first so attendee contact fields can overwrite them; badge_code is put
     * last so it always holds the scanned badgeId.
     */
    private static void fillContactValues(Map<String, String> info, EventAttendee visitor, String badgeId) {
        String firstName = visitor.getFirstName();
        String lastName = visitor.getLastName();
        String picture = visitor.getPictureUrl();
        String search = visitor.getColumn("search");

        info.put("first_name", firstName);
        info.put("last_name", lastName);
        info.put("picture_url", picture);
        info.put("search", search);
        info.put("active", "1");
        info.put("synchronised", "0");
        info.put("pid", StorageManager.getDbName());

        // read the extra contact fields
        readContactFields(visitor, info);

        // add badge code
        info.put("badge_code", badgeId);
    }

    /**
     * Stores each map entry as a data extension of the lead; empty values delete the extension.
     */
    private static void saveExtensions(SQLiteDatabase db, long serialId, Map<String, String> info, int synchronised) {
        for (Map.Entry<String, String> entry : info.entrySet()) {
            ContentValues c = new ContentValues();

            String key = entry.getKey();
            String value = entry.getValue();

            // An empty or null value means the field was cleared, so its extension row is deleted
            // instead of stored as "".
            if (TextUtils.isEmpty(value)) {
                db.delete("LeadDataExtension", "serial_ref = ? AND " + "key" + " = ? AND pid = ?", new String[]{Long.toString(serialId), key, StorageManager.getDbName()});
            } else {
                c.put("serial_ref", serialId);

                c.put("key", key);
                c.put("value", value);
                c.put("synchronised", synchronised);
                c.put("pid", StorageManager.getDbName());

                // Written with CONFLICT_REPLACE so a second save of the same key on this lead
                // replaces the row where the table's constraints make it a conflict.
                db.insertWithOnConflict("LeadDataExtension", null, c, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public static long findIdByBadgeCode(String badgeCode) {
        long contactId = -1;

        if (!TextUtils.isEmpty(badgeCode)) {

            String[] projection = new String[]{"Lead._id"};
            // Arguments bind in the order the placeholders appear in the SQL, so key and value in
            // the JOIN come before pid in WHERE.
            String[] args = new String[]{"badge_id", badgeCode, StorageManager.getDbName()};
            String table = "Lead JOIN LeadDataExtension ON Lead._id = serial_ref AND key = ? AND value = ?";
            String selection = "Lead.pid = ? AND Lead.active = 1";
            Cursor cursor = getDatabase().query(table, projection, selection,
                    args, null, null, null);

            if (cursor != null) {
                // Only the first active match is returned; -1 means no badge code was given or no
                // active lead matched.
                if (cursor.moveToNext()) {
                    contactId = cursor.getLong(0);
                }
                cursor.close();
            }
        }

        return contactId;
    }

    /**
     * Joins the non-empty values with ", ".
     */
    public static String buildDiscoverSelect(String table, String additionalTable) {
        // Example: ("a", "b") gives "a, b", ("a", "") gives "a", and two empty values give "".
        StringBuilder result = new StringBuilder();

        if (!TextUtils.isEmpty(table)) {
            result.append(table);
        }

        if (!TextUtils.isEmpty(additionalTable)) {

            if (result.length() > 0) {
                result.append(", ");
            }

            result.append(additionalTable);
        }
        return result.toString();
    }

    public static int countActive() {
        SQLiteDatabase db = getDatabase();
        // The count is read as a long and cast to int.
        return (int) DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM Lead WHERE pid = ? AND active = 1",
                new String[]{StorageManager.getDbName()});
    }

    public static void deleteTemporary() {
        SQLiteDatabase db = getDatabase();
        // Removes placeholder rows created by showBadge across every pid, whether or not they were
        // later filled in.
        db.delete("Lead", "temp = ?", new String[]{"1"});
    }

    /**
     * Loads first name, last name and picture of one lead from the user data database; ?1 is the
     * lead id.
     */
    private static DataObject.CursorLoader hydrator = new DataObject.CursorLoader("SELECT first_name, last_name, picture_url FROM Lead WHERE _id = ?1") {

        @Override
        protected String getQuery(DataObject obj) {
            // Used only as the label when load logs an error.
            return "hydrate( " + obj.getSerial() + " )";
        }


        @Override
        protected void readRow(DataObject d, Cursor cursor) throws SQLException {
            Lead contact = (Lead) d;

            contact.firstName = SqliteDB.getStringOrDefault(cursor, 0, "");
            contact.lastName = SqliteDB.getStringOrDefault(cursor, 1, "");
            String sep = (TextUtils.isEmpty(contact.firstName) ? "" : " ");
            // Example: first "Ann", last "Doe" gives "Ann Doe"; with an empty first name the
            // result is "Doe" with no leading space.
            contact.name = contact.firstName + sep + contact.lastName;
            contact.picture = SqliteDB.getStringOrDefault(cursor, 2, null);
            closeCursor();
        }

        @Override
        protected SQLiteDatabase getDatabase() {
            return UserDataDatabase.getInstance().openDatabase();
        }

        @Override
        public void load(DataObject obj) {
            String label = getQuery(obj);
            try {
                // A cursor from an earlier load is closed before a new one is opened.
                closeCursor();
                cursor = getDatabase().rawQuery(sql, getArgs(obj));
                // When no row exists the fields keep their previous values; errors of any kind are
                // logged, not thrown.
                if (cursor.moveToFirst()) {
                    readRow(obj, cursor);
                }
            } catch (Throwable err) {
                Logger.error("com.selbero.azimov.model.userData.Lead", label, err);
            }
        }
    };

    @Override
    protected void closeCursor() {
        hydrator.load(this);
    }

    @Override
    public String getTableName() {
        return "Lead";
    }

    @Override
    public String getDescription() {
        return "/lead";
    }

    /*
     * Data Extensions
     */

    @Override
    protected SqlQuery buildDataExtensionsQuery() {
        // Returns every extension of this lead in the current pid as key, value and serial_ref.
        SqlQuery sql = new SqlQuery();
        sql.append("SELECT key, value, serial_ref FROM LeadDataExtension WHERE pid = ? AND serial_ref = ?");
        sql.addArg(StorageManager.getDbName());
        sql.addArg(Long.toString(getSerial()));
        return sql;
    }

    @Override
    public Cursor queryCursor(Context appCtx) {
        SqlQuery sql = buildDataExtensionsQuery();
        return getDatabase().rawQuery(sql.getSql(), sql.getArgs());
    }

    @Override
    protected SqlQuery buildExtensionQuery(String key) {
        SqlQuery sql = new SqlQuery();
        // Padded to a fixed column layout so the value sits at index 1, the prefix 'lg' at index 6
        // and serial_ref at index 7, which getDataExtensionByKey and cursor consumers depend on.
        sql.append("SELECT 0 as _id, value, '', '', '', '', 'lg', serial_ref FROM LeadDataExtension WHERE key = ? AND serial_ref = ? AND pid = ?");
        sql.addArg(key);
        sql.addArg(Long.toString(getSerial()));
        sql.addArg(StorageManager.getDbName());
        return sql;
    }

    @Override
    public QueryCursorLoader buildLoader(String key) {
        SqlQuery query = buildExtensionQuery(key);
        return new QueryCursorLoader(Controller.getContext(), query, getDatabase());
    }

    @Override
    public String getDataExtensionByKey(String extension) {
        // Returns "" rather than null when the lead has no such extension.
        String key = "";
        SqlQuery query = buildExtensionQuery(extension);

        Cursor c = new SqliteDB(getDatabase()).runQuery(query);
        if (c != null) {
            if (c.moveToFirst()) {
                key = c.getString(1);
            }

            c.close();
        }
        return key;
    }

    public String getFirstName() {
        ensureLoaded();
        return firstName;
    }

    @Override
    public String getTypeName() {
        return "Lead";
    }

    @Override
    public String getPrefix() {
        return "lg";
    }

    @Override
    public long getLeadId() {
        return getSerial();
    }

    public String getLastName() {
        ensureLoaded();
        return lastName;
    }

    @Override
    public String getPictureBigUrl() {
        String result = getDataExtensionByKey("picture_big_url");
        // Falls back to the normal picture when no big picture extension is stored.
        return TextUtils.isEmpty(result) ? getPictureUrl() : result;
    }

    public Date getTimestamp() {
        String result = getColumn("timestamp");
        return DateUtil.parseDatabaseDate(result);
    }

    /**
     * Returns true if this lead is a temporary record
     */
    public boolean isTemp() {
        boolean result = false;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("Lead",
                new String[]{"temp"},
                "_id = ? AND pid = ?",
                new String[]{Long.toString(serial), StorageManager.getDbName()},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Only a stored 1 counts as temporary; a missing row gives false.
                result = cursor.getLong(0) == 1;
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public String getSubtitle() {

        String date;
        String prefix = Controller.getContext().getString(R.string.met_on);

        Date met = getTimestamp();
        // A lead with no parsable timestamp shows no subtitle at all, not just the prefix.
        if (met == null) {
            return "";
        }

        // Uses the device locale's default date and time format, unlike the export, which uses the
        // configured "met on" format.
        DateFormat f = DateFormat.getDateTimeInstance();
        date = f.format(met);
        return prefix + " " + date;
    }
}
