/*
 * Stand-in for the vendor's event server, which can't be had here: the profile update endpoint of
 * com.selbero.eventserver.EventServer (AttendeeApi.sendProfileUpdate, which TagSelectionManager
 * uses to save the user's tags). It stores the posted tags in the server's own tables (Store).
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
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
        return false;
    }

    /**
     * v1/profile/update/?token=..: form {updates: JSON text, changelist=1}. The updates' "tags"
     * (a list of names) become the account's tags, and the attendee list version moves, so the
     * next attendee database download holds them; its "data" fields (first_name, last_name,
     * company, title, profile_visible "1"/"0") become the account's, likewise. Answers
     * {"success":true,"changelist":""}: no incremental SQL, the app keeps its own copy of what it sent (SyncTagStore).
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
        // issue 27: the profile's own fields in "data" (AttendeeApi.updateProfile: the profile
        // editor, the attendee-list opt-in's profile_visible "1"/"0") are the account's
        Object data = updates == null ? null : updates.get("data");
        if (data instanceof Map) {
            for (String field : List.of("first_name", "last_name", "company", "title", "profile_visible")) {
                Object value = ((Map<?, ?>) data).get(field);
                if (value != null) {
                    store.update("UPDATE account SET " + field + " = ? WHERE id = ?", String.valueOf(value), me);
                }
            }
            store.update("UPDATE counter SET value = value + 1 WHERE name = 'attendee_version'");
        }
        c.json(200, Json.obj("success", true, "changelist", ""));
    }
}
