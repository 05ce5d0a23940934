/*
 * Stand-in for the vendor's event server, which can't be had here: the profile update endpoint of
 * com.selbero.eventserver.EventServer (AttendeeApi.sendProfileUpdate, which TagSelectionManager
 * uses to save the user's tags), and the matches endpoint (ApiRecommendationLoader, the
 * recommendations screen). It stores the posted tags in the server's own tables (Store) and
 * matches the caller with the attendees who share them.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {

    private final Store store;

    ProfileApi(Store store) {
        this.store = store;
    }

    /** Answers the paths this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        if ("v1/profile/update".equals(path)) {
            update(c);
            return true;
        }
        if ("v2/profile/matches".equals(path)) {
            matches(c);
            return true;
        }
        return false;
    }

    /**
     * v1/profile/update/?token=..: form {updates: JSON text, changelist=1}. The updates' "tags"
     * (a list of names) become the account's tags, and the attendee list version moves, so the
     * next attendee database download holds them; its "data" fields (first_name, last_name,
     * company, title, profile_visible "1"/"0") become the account's, likewise, and so do its
     * messaging opt-ins (allow_email, allow_instant "1"/"0", the attendee database's data extensions). Answers
     * {"success":true,"changelist":..}: for tags none, the app keeps its own copy of what it sent
     * (SyncTagStore); for the data fields the SQL that brings the app's attendee list row up to date.
     */
    private void update(Call c) throws IOException, SQLException {
        Long me = store.accountForToken(c.str("token"));
        if (me == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
            return;
        }
        Map<String, Object> updates = c.object("updates");
        Object tags = updates == null ? null : updates.get("tags");
        if (tags instanceof List) {
            store.transaction(() -> {
                store.update("DELETE FROM account_tag WHERE account_id = ?", me);
                for (Object tag : (List<?>) tags) {
                    store.update("INSERT OR IGNORE INTO account_tag (account_id, tag) VALUES (?, ?)", me, String.valueOf(tag));
                }
                store.update("UPDATE counter SET value = value + 1 WHERE name = 'attendee_version'");
                return null;
            });
        }
        // the profile's own fields in "data" (AttendeeApi.updateProfile: the profile
        // editor, the attendee-list opt-in's profile_visible "1"/"0") are the account's
        Object data = updates == null ? null : updates.get("data");
        String changelist = "";
        if (data instanceof Map) {
            int changed = 0;
            for (String field : List.of("first_name", "last_name", "company", "title", "profile_visible")) {
                Object value = ((Map<?, ?>) data).get(field);
                if (value != null) {
                    changed += store.update("UPDATE account SET " + field + " = ? WHERE id = ?", String.valueOf(value), me);
                }
            }
            // the messaging opt-ins (AttendeeMessagingApi.saveFlag) are the account's flags
            for (String flag : List.of("allow_email", "allow_instant")) {
                Object value = ((Map<?, ?>) data).get(flag);
                if (value != null) {
                    changed += store.update("INSERT OR REPLACE INTO account_flag (account_id, key, value) VALUES (?, ?, ?)", me, flag, String.valueOf(value));
                }
            }
            // share my schedule ("1"/"0", FriendScheduleSync) is the account's
            Object share = ((Map<?, ?>) data).get("share_my_schedule");
            if (share != null) {
                store.update("INSERT OR REPLACE INTO account_share (account_id, share_my_schedule) VALUES (?, ?)", me, String.valueOf(share));
            }
            if (changed > 0) {
                store.update("UPDATE counter SET value = value + 1 WHERE name = 'attendee_version'");
                changelist = changelist(me);
            }
        }
        c.json(200, Json.obj("success", true, "changelist", changelist));
    }

    /**
     * The changelist the app runs on its copy of the attendee list (AttendeeApi.applyChangelist):
     * base64 of SQL statements parted by ";;;;;", here the account's row as Store.attendeeDb
     * writes it.
     */
    private String changelist(long me) throws SQLException {
        Map<String, Object> a = store.query("SELECT first_name, last_name, title, company FROM account WHERE id = ?", me).get(0);
        String sql = "UPDATE attendee SET first_name = " + literal(a.get("first_name")) + ", last_name = " + literal(a.get("last_name"))
                + ", subtitle = " + literal(a.get("title") + ", " + a.get("company")) + ", company = " + literal(a.get("company"))
                + ", search = " + literal(a.get("first_name") + " " + a.get("last_name") + " " + a.get("company"))
                + " WHERE serial = " + me + ";;;;;";
        for (Map<String, Object> f : store.query("SELECT key, value FROM account_flag WHERE account_id = ?", me)) {
            sql += "DELETE FROM data_extensions WHERE serial_ref = " + me + " AND key = " + literal(f.get("key")) + ";;;;;"
                    + "INSERT INTO data_extensions (serial_ref, table_name, key, value, sort_order) VALUES (" + me + ", 'attendee', "
                    + literal(f.get("key")) + ", " + literal(f.get("value")) + ", 0);;;;;";
        }
        return java.util.Base64.getEncoder().encodeToString(sql.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String literal(Object value) {
        return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * v2/profile/matches/?token=..&criteria=[..]&filters=[..]: the caller's matches as
     * ApiRecommendationLoader reads them, [{serial,type,match:{type,serials}}]. For the criterion
     * "tag" and the object type "a": the listed attendees who share tags with the caller, each with
     * the serials of the shared tags as the attendee database numbers them (Store.attendeeDb:
     * the distinct tags in order). Other criteria and object types have no matches here.
     */
    private void matches(Call c) throws IOException, SQLException {
        Long me = store.accountForToken(c.str("token"));
        if (me == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
            return;
        }
        List<Object> criteria = c.array("criteria");
        List<Object> filters = c.array("filters");
        List<Object> out = new ArrayList<>();
        if ((criteria == null || criteria.contains("tag")) && (filters == null || filters.contains("a"))) {
            Map<String, List<Object>> shared = new LinkedHashMap<>();
            for (Map<String, Object> r : store.query("SELECT o.account_id, (SELECT COUNT(DISTINCT t.tag) FROM account_tag t WHERE t.tag <= o.tag) AS tag_serial "
                    + "FROM account_tag m JOIN account_tag o ON o.tag = m.tag AND o.account_id <> m.account_id JOIN account a ON a.id = o.account_id "
                    + "WHERE m.account_id = ? AND a.active = 1 AND a.profile_visible = 1 ORDER BY o.account_id, o.tag", me)) {
                shared.computeIfAbsent(String.valueOf(r.get("account_id")), k -> new ArrayList<>()).add(String.valueOf(r.get("tag_serial")));
            }
            for (Map.Entry<String, List<Object>> e : shared.entrySet()) {
                out.add(Json.obj("serial", e.getKey(), "type", "a", "match", Json.obj("type", "tag", "serials", e.getValue())));
            }
        }
        c.json(200, out);
    }
}
