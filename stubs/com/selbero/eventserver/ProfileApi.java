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
     * next attendee database download holds them. Answers {"success":true,"changelist":""}: no
     * incremental SQL, the app keeps its own copy of what it sent (SyncTagStore).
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
        c.json(200, Json.obj("success", true, "changelist", ""));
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
