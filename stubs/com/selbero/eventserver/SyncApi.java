/*
 * Stand-in for the vendor's event server, which can't be had here: login and the user-data
 * endpoints of com.selbero.eventserver.EventServer. Each stores what the app posts (Store) and
 * answers with what it holds, in the formats of services/SyncLoginRequest, FavoriteSyncApi,
 * NoteSyncApi, FeedbackSyncApi, AttendeeMessagingApi, LeadSyncService, AttendeeApi.sync,
 * game/GameApi and FriendScheduleSync (the favourites friends share). Synced data carries a
 * server version: a client sending version=N gets what changed after N, and every answer carries
 * the current "version".
 */
package com.selbero.eventserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SyncApi {

    private final Store store;
    private final String baseUrl;

    SyncApi(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    // ------------------------------------------------------------------ login

    /**
     * v1/live/authenticate/ (and v1/live/add-identity/): a JSON body {"user","pass","pid"} logs
     * in; a body with "refresh" (SyncRefreshTokenRequest) trades the refresh token for a new
     * session; a body with "sso_id","sso_token" (XomoAuthRequest, after the proxy auth) logs in the
     * account of that proxy token; a body with "token","merge_ids" (SocialNetworkAuthRequest) links
     * the social network ids to the token's account. A wrong password or refresh token is refused
     * with HTTP 401 and {"error_code":..,"message":..}, which SyncLoginRequest.onFinished shows as a
     * failed login.
     */
    void authenticate(Call c) throws IOException, SQLException {
        Map<String, Object> account;
        String refresh = c.str("refresh");
        if (c.object("merge_ids") != null) {
            // a logged-in user links a social network id (SocialNetworkAuthRequest); one
            // linked to another account is refused with the error code the app checks (3001)
            Long id = me(c);
            if (id == null) {
                return;
            }
            for (String ssoId : c.object("merge_ids").keySet()) {
                List<Map<String, Object>> linked = store.query("SELECT account_id FROM account_identity WHERE sso_id = ?", ssoId);
                if (!linked.isEmpty() && ((Number) linked.get(0).get("account_id")).longValue() != id) {
                    c.error(200, 3001, "This identity is linked to another account.");
                    return;
                }
                store.update("INSERT OR REPLACE INTO account_identity (sso_id, account_id) VALUES (?, ?)", ssoId, id);
            }
            account = store.account(id);
        } else if (refresh != null && !refresh.isEmpty() && c.str("user") == null) {
            Long id = store.useRefresh(refresh);
            account = id == null ? null : store.account(id);
            if (account == null) {
                c.error(401, 4016, "The session has expired; please log in again.");
                return;
            }
        } else if (c.str("sso_token") != null && c.str("user") == null) {
            // ProxyAuthApi's second step (XomoAuthRequest): the proxy auth's sso_token
            Long id = store.accountForToken(c.str("sso_token"));
            account = id == null ? null : store.account(id);
            if (account == null) {
                c.error(401, 4010, "Invalid username or password.");
                return;
            }
        } else {
            account = store.checkPassword(c.str("user"), c.str("pass"));
            if (account == null) {
                c.error(401, 4010, "Invalid username or password.");
                return;
            }
        }
        long id = ((Number) account.get("id")).longValue();
        String[] session = store.newSession(id);
        c.json(200, loginResponse(account, session[0], session[1]));
    }

    /** The login answer: read by SyncLoginRequest.processResponse, ServerToken, UserProfileImpl. */
    private Map<String, Object> loginResponse(Map<String, Object> a, String token, String refresh) throws SQLException {
        String roleId = String.valueOf(a.get("role"));
        List<Map<String, Object>> roles = store.query("SELECT name FROM role WHERE id = ?", a.get("role"));
        String roleName = roles.isEmpty() ? "attendee" : (String) roles.get(0).get("name");
        Map<String, Object> data = Json.obj(
                "first_name", a.get("first_name"),
                "last_name", a.get("last_name"),
                "email", a.get("email"),
                "company", a.get("company"),
                "title", a.get("title"),
                "picture_url", a.get("picture_url"),
                "qr_code", a.get("badge_id"),
                "original_serial", String.valueOf(a.get("id")),
                "share_my_schedule", store.query("SELECT share_my_schedule FROM account_share WHERE account_id = ?", a.get("id")).stream()
                        .map(r -> r.get("share_my_schedule")).findFirst().orElse("0"),
                "profile_visible", String.valueOf(a.get("profile_visible")));
        Map<String, Object> profile = Json.obj("email", a.get("email"), "populated", true, "data", data);
        Map<String, Object> user = Json.obj("id", a.get("id"), "profile", profile, "ua_tags", List.of(roleName));
        return Json.obj(
                "token", token,
                "seconds", Store.TOKEN_SECONDS,
                "refresh", refresh,
                "user", user,
                "roles_map", Json.obj(roleId, roleName),
                "roles", Json.write(List.of(roleName)),
                "permissions", "",
                "game_role", roleName,
                "attendee_group_code", "");
    }

    /** v1/live/logout/?token=..: ends the session. */
    void logout(Call c) throws IOException, SQLException {
        int ended = store.endSession(c.str("token"));
        c.json(200, Json.obj("success", true, "ended", ended));
    }

    /** The account of the call's token; answers 401 (EbApiRequest then refreshes) when none. */
    private Long me(Call c) throws IOException, SQLException {
        Long id = store.accountForToken(c.str("token"));
        if (id == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
        }
        return id;
    }

    private static long since(Call c) {
        return c.number("version", 0);
    }

    /** A numeric id as a number (the app reads object ids with getLong/getInt), else as text. */
    private static Object id(Object v) {
        if (v == null) {
            return null;
        }
        try {
            return Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return v.toString();
        }
    }

    private static int intOf(Object v, int fallback) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? fallback : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> objects(Object list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        } else if (list instanceof String) {
            return objects(Json.parseArray((String) list));
        }
        return out;
    }

    // ------------------------------------------------------------------ favorites

    /**
     * v1/favorite/sync/: POST {"version":..,"favorites":{LIST:[{object_id,timestamp,value}]}}
     * stores each favourite (a later timestamp wins); GET or POST answer
     * {"version":..,"favorites":{LIST:[{object_id,value,timestamp}]}} (FavoriteSyncApi).
     */
    void favorites(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        Map<String, Object> posted = c.object("favorites");
        if (posted != null) {
            store.transaction(() -> {
                for (Map.Entry<String, Object> list : posted.entrySet()) {
                    for (Map<String, Object> f : objects(list.getValue())) {
                        String objectId = Json.text(f.get("object_id"));
                        String ts = Json.text(f.get("timestamp"));
                        if (objectId == null) {
                            continue;
                        }
                        List<Map<String, Object>> old = store.query("SELECT timestamp FROM favorite WHERE account_id = ? AND list = ? AND object_id = ?", me, list.getKey(), objectId);
                        if (!old.isEmpty() && ts != null && old.get(0).get("timestamp") != null
                                && ts.compareTo((String) old.get(0).get("timestamp")) < 0) {
                            continue;
                        }
                        store.update("INSERT OR REPLACE INTO favorite (account_id, list, object_id, value, timestamp, version) VALUES (?, ?, ?, ?, ?, ?)",
                                me, list.getKey(), objectId, intOf(f.get("value"), 1), ts, store.nextVersion());
                    }
                }
                return null;
            });
        }
        Map<String, Object> lists = new LinkedHashMap<>();
        for (Map<String, Object> r : store.query("SELECT list, object_id, value, timestamp FROM favorite WHERE account_id = ? AND version > ? ORDER BY version", me, since(c))) {
            listOf(lists, (String) r.get("list")).add(Json.obj("object_id", id(r.get("object_id")), "value", r.get("value"), "timestamp", r.get("timestamp")));
        }
        c.json(200, Json.obj("version", String.valueOf(store.currentVersion()), "favorites", lists));
    }

    /**
     * v1/friend/share/: form ids (JSON text: the friends' social network ids, "fb:::ID"). For each
     * friend whose id is linked to an account that shares its schedule (account_identity,
     * account_share): that account's favourites by list and its id, {"fb:::ID":{"schedule_list":
     * [{"id","active"}],..,"user":{"id"}}}, as FriendScheduleSync.syncFriends reads them; a friend
     * who does not share is left out, and a caller who does not share sees none.
     */
    void friendShare(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> ids = store.query("SELECT 1 FROM account_share WHERE account_id = ? AND share_my_schedule = '1'", me).isEmpty() ? null : c.array("ids");
        for (Object id : ids == null ? List.of() : ids) {
            List<Map<String, Object>> sharing = store.query("SELECT i.account_id FROM account_identity i JOIN account_share s ON s.account_id = i.account_id "
                    + "WHERE i.sso_id = ? AND s.share_my_schedule = '1'", String.valueOf(id));
            if (sharing.isEmpty()) {
                continue;
            }
            Object account = sharing.get(0).get("account_id");
            Map<String, Object> friend = new LinkedHashMap<>();
            for (Map<String, Object> f : store.query("SELECT list, object_id, value FROM favorite WHERE account_id = ? ORDER BY list, object_id", account)) {
                listOf(friend, (String) f.get("list")).add(Json.obj("id", f.get("object_id"), "active", String.valueOf(f.get("value"))));
            }
            friend.put("user", Json.obj("id", String.valueOf(account)));
            out.put(String.valueOf(id), friend);
        }
        c.json(200, out);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Map<String, Object> lists, String key) {
        return (List<Object>) lists.computeIfAbsent(key, k -> new ArrayList<>());
    }

    // ------------------------------------------------------------------ notes

    /**
     * v1/note/sync/: POST {"notes":{LIST:[{object_id,note,timestamp,active}]}} stores each note
     * (a later timestamp wins); the answer is {"version":..,"notes":{LIST:[..]}} (NoteSyncApi).
     */
    void notes(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        Map<String, Object> posted = "POST".equals(c.method) ? c.object("notes") : null;
        if (posted != null) {
            store.transaction(() -> {
                for (Map.Entry<String, Object> list : posted.entrySet()) {
                    for (Map<String, Object> n : objects(list.getValue())) {
                        String objectId = Json.text(n.get("object_id"));
                        String ts = Json.text(n.get("timestamp"));
                        if (objectId == null) {
                            continue;
                        }
                        List<Map<String, Object>> old = store.query("SELECT timestamp FROM note WHERE account_id = ? AND list = ? AND object_id = ?", me, list.getKey(), objectId);
                        if (!old.isEmpty() && ts != null && old.get(0).get("timestamp") != null
                                && ts.compareTo((String) old.get(0).get("timestamp")) < 0) {
                            continue;
                        }
                        store.update("INSERT OR REPLACE INTO note (account_id, list, object_id, note, timestamp, active, version) VALUES (?, ?, ?, ?, ?, ?, ?)",
                                me, list.getKey(), objectId, Json.text(n.get("note")), ts, intOf(n.get("active"), 1), store.nextVersion());
                    }
                }
                return null;
            });
        }
        Map<String, Object> lists = new LinkedHashMap<>();
        for (Map<String, Object> r : store.query("SELECT list, object_id, note, timestamp, active FROM note WHERE account_id = ? AND version > ? ORDER BY version", me, since(c))) {
            listOf(lists, (String) r.get("list")).add(Json.obj("object_id", id(r.get("object_id")), "note", r.get("note"), "timestamp", r.get("timestamp"), "active", r.get("active")));
        }
        c.json(200, Json.obj("version", String.valueOf(store.currentVersion()), "notes", lists));
    }

    // ------------------------------------------------------------------ feedback

    /**
     * v2/feedback/sync/: POST {"feedback":[{object_id,type,question_set_id,question_id,timestamp,
     * values}]} stores each answer; the answer is {"version":..,"feedback":[..]}
     * (FeedbackSyncApi).
     */
    void feedback(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Map<String, Object>> posted = "POST".equals(c.method) ? objects(c.params.get("feedback")) : List.of();
        if (!posted.isEmpty()) {
            store.transaction(() -> {
                for (Map<String, Object> f : posted) {
                    Object values = f.get("values");
                    String valuesText = values instanceof String ? (String) values : Json.write(values == null ? List.of() : values);
                    store.update("INSERT OR REPLACE INTO feedback (account_id, object_id, type, question_set_id, question_id, timestamp, answer_values, version) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                            me, Json.text(f.get("object_id")), Json.text(f.get("type")), Json.text(f.get("question_set_id")),
                            Json.text(f.get("question_id")), Json.text(f.get("timestamp")), valuesText, store.nextVersion());
                }
                return null;
            });
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM feedback WHERE account_id = ? AND version > ? ORDER BY version", me, since(c))) {
            List<Object> values = Json.parseArray((String) r.get("answer_values"));
            out.add(Json.obj("object_id", r.get("object_id"), "type", r.get("type"),
                    "question_set_id", id(r.get("question_set_id")), "question_id", id(r.get("question_id")),
                    "timestamp", r.get("timestamp"), "values", values == null ? List.of() : values));
        }
        c.json(200, Json.obj("version", String.valueOf(store.currentVersion()), "feedback", out));
    }

    // ------------------------------------------------------------------ messages

    /**
     * v1/message/sync/: POST (multipart) messages=[{sender_id,recipient_id,message,timestamp,
     * uuid}] stores each message from the logged-in attendee to a known attendee; the answer is
     * {"version":..,"messages":[..]}, the messages sent or received by the caller
     * (AttendeeMessagingApi.syncDirectMessages).
     */
    void messages(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Map<String, Object>> posted = "POST".equals(c.method) ? objects(c.params.get("messages")) : List.of();
        List<Object> refused = new ArrayList<>();
        if (!posted.isEmpty()) {
            store.transaction(() -> {
                for (Map<String, Object> m : posted) {
                    long recipient = intOf(m.get("recipient_id"), -1);
                    String uuid = Json.text(m.get("uuid"));
                    if (uuid == null || store.account(recipient) == null) {
                        refused.add(uuid);
                        continue;
                    }
                    store.update("INSERT OR IGNORE INTO message (uuid, sender_id, recipient_id, message, timestamp, version) VALUES (?, ?, ?, ?, ?, ?)",
                            uuid, me, recipient, Json.text(m.get("message")), Json.text(m.get("timestamp")), store.nextVersion());
                }
                return null;
            });
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM message WHERE (sender_id = ? OR recipient_id = ?) AND version > ? ORDER BY version", me, me, since(c))) {
            out.add(Json.obj("sender_id", r.get("sender_id"), "recipient_id", r.get("recipient_id"),
                    "message", r.get("message"), "timestamp", r.get("timestamp"), "uuid", r.get("uuid")));
        }
        Map<String, Object> answer = Json.obj("version", String.valueOf(store.currentVersion()), "messages", out);
        if (!refused.isEmpty()) {
            answer.put("refused", refused);
        }
        c.json(200, answer);
    }

    /**
     * v1/message/email/: form recipient_id, subject, message (AttendeeMessagingApi.sendEmail):
     * the e-mail to a listed attendee who has opted in to e-mail (account_flag allow_email) is stored
     * in message_email, as the mail this stand-in can't send; {"success":true}. Any other recipient
     * gets an error (HTTP 404).
     */
    void emailMessage(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        long recipient = intOf(c.str("recipient_id"), -1);
        if (store.query("SELECT 1 FROM account_flag WHERE account_id = ? AND key = 'allow_email' AND value = '1'", recipient).isEmpty()) {
            c.error(404, 404, "The attendee does not take e-mail.");
            return;
        }
        store.update("INSERT INTO message_email (sender_id, recipient_id, subject, message) VALUES (?, ?, ?, ?)",
                me, recipient, c.str("subject"), c.str("message"));
        c.json(200, Json.obj("success", true));
    }

    // ------------------------------------------------------------------ leads

    /**
     * v1/lead/sync/: POST {"leads":[{uuid,date,active,data:{..}}]} stores the caller's leads (by
     * uuid); the answer is {"version":..,"leads":[..]} (LeadSyncService.startLeadSync).
     */
    void leads(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Map<String, Object>> posted = "POST".equals(c.method) ? objects(c.params.get("leads")) : List.of();
        if (!posted.isEmpty()) {
            store.transaction(() -> {
                for (Map<String, Object> l : posted) {
                    String uuid = Json.text(l.get("uuid"));
                    if (uuid == null) {
                        continue;
                    }
                    Object data = l.get("data");
                    store.update("INSERT OR REPLACE INTO lead (account_id, uuid, date, active, data, version) VALUES (?, ?, ?, ?, ?, ?)",
                            me, uuid, Json.text(l.get("date")), Json.text(l.get("active")),
                            data instanceof Map ? Json.write(data) : "{}", store.nextVersion());
                }
                return null;
            });
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM lead WHERE account_id = ? AND version > ? ORDER BY version", me, since(c))) {
            Map<String, Object> data = Json.parseObject((String) r.get("data"));
            out.add(Json.obj("uuid", r.get("uuid"), "date", r.get("date"), "active", r.get("active"),
                    "data", data == null ? Json.obj() : data));
        }
        c.json(200, Json.obj("version", String.valueOf(store.currentVersion()), "leads", out));
    }

    /**
     * v1s/profile/get-private-data/?badge_id=..: the scanned attendee's contact data for a lead,
     * {"badge_id":..,"data":{first_name,last_name,company,title,email}} (flattenLeadData).
     */
    void leadData(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        Map<String, Object> a = store.accountByBadge(c.str("badge_id"));
        if (a == null) {
            c.error(404, 404, "No attendee has badge " + c.str("badge_id"));
            return;
        }
        c.json(200, Json.obj("badge_id", a.get("badge_id"), "data", Json.obj(
                "first_name", a.get("first_name"), "last_name", a.get("last_name"),
                "company", a.get("company"), "title", a.get("title"), "email", a.get("email"))));
    }

    // ------------------------------------------------------------------ attendee list

    /**
     * v1/attendee-list/get-updates?version=..: {"version":..,"content":URL}, the URL of the full
     * attendee database (it holds "/sqlite/", so AttendeeApi.sync downloads it with ?token=).
     */
    void attendeeUpdates(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        String pid = pidOrDefault(c.str("pid"));
        int version = store.attendeeVersion();
        c.json(200, Json.obj("version", String.valueOf(version),
                "content", baseUrl + EventServer.ATTENDEE_DOWNLOAD + pid + "/" + version + ".sqlite"));
    }

    /** v1/attendee-list/sqlite/PID/VERSION.sqlite?token=..: the attendee database file. */
    void attendeeDownload(Call c, String rest) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        String[] parts = rest.split("/");
        String pid = store.knownPid(parts[0]);
        if (pid == null || parts.length < 2 || !parts[1].equals(store.attendeeVersion() + ".sqlite")) {
            c.error(404, 404, "no attendee database " + rest);
            return;
        }
        File f = store.attendeeDb(pid);
        c.bytes(200, "application/x-sqlite3", Files.readAllBytes(f.toPath()));
    }

    private String pidOrDefault(String pid) throws SQLException {
        String known = store.knownPid(pid);
        if (known != null) {
            return known;
        }
        return (String) store.query("SELECT pid FROM guide WHERE seed IS NOT NULL ORDER BY sort_order LIMIT 1").get(0).get("pid");
    }

    // ------------------------------------------------------------------ game

    /**
     * v1s/action/add-actions/: actions=[{key,data,timestamp}] (multipart). Each known action
     * scores its points until its max uses; the answer is {"rank":{rank,players,score},
     * "request":[{key,points,info}|{key,error,info}]} (GameApi.syncUserActions).
     */
    void addActions(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> a : objects(c.params.get("actions"))) {
            String key = Json.text(a.get("key"));
            key = key == null ? "" : key.toLowerCase(java.util.Locale.US);
            List<Map<String, Object>> def = store.query("SELECT * FROM game_def WHERE key = ?", key);
            if (def.isEmpty()) {
                results.add(Json.obj("key", key, "error", "unknown_action", "info", "This action scores no points."));
                continue;
            }
            int uses = intOf(store.query("SELECT COUNT(*) AS n FROM game_action WHERE account_id = ? AND key = ?", me, key).get(0).get("n"), 0);
            int max = intOf(def.get(0).get("max_uses"), Integer.MAX_VALUE);
            if (uses >= max) {
                results.add(Json.obj("key", key, "error", "max_uses", "info", "Already scored " + max + " times."));
                continue;
            }
            int points = intOf(def.get(0).get("points"), 0);
            Object data = a.get("data");
            if ("code".equals(key) && codeOwner(me, data) == null) {
                results.add(Json.obj("key", key, "error", "unknown_code", "info", "This code is not valid."));
                continue;
            }
            store.update("INSERT INTO game_action (account_id, key, data, timestamp, points) VALUES (?, ?, ?, ?, ?)",
                    me, key, data == null ? null : Json.write(data), Json.text(a.get("timestamp")), points);
            results.add(Json.obj("key", key, "points", points, "info", "+" + points + " points"));
        }
        c.json(200, Json.obj("rank", rankOf(me), "request", results));
    }

    /** The other account whose badge code a "code" action carries ({"code":..}), or null. */
    private Object codeOwner(long me, Object data) throws SQLException {
        Object code = data instanceof Map ? ((Map<?, ?>) data).get("code") : null;
        List<Map<String, Object>> owner = store.query("SELECT id FROM account WHERE badge_id = ? AND id <> ? AND active = 1",
                code == null ? "" : Json.text(code).trim(), me);
        return owner.isEmpty() ? null : owner.get(0).get("id");
    }

    /** Every account with its score, best first: [{id,name,points,rank}]. */
    private List<Map<String, Object>> standings() throws SQLException {
        List<Map<String, Object>> rows = store.query(
                "SELECT a.id, a.first_name || ' ' || a.last_name AS name, IFNULL(SUM(g.points), 0) AS points"
                        + " FROM account a LEFT JOIN game_action g ON g.account_id = a.id WHERE a.active = 1"
                        + " GROUP BY a.id ORDER BY points DESC, a.id");
        int rank = 0;
        long last = Long.MIN_VALUE;
        for (int i = 0; i < rows.size(); i++) {
            long p = ((Number) rows.get(i).get("points")).longValue();
            if (p != last) {
                rank = i + 1;
                last = p;
            }
            rows.get(i).put("rank", rank);
        }
        return rows;
    }

    private Map<String, Object> rankOf(long me) throws SQLException {
        List<Map<String, Object>> s = standings();
        for (Map<String, Object> r : s) {
            if (((Number) r.get("id")).longValue() == me) {
                return Json.obj("rank", r.get("rank"), "players", s.size(), "score", r.get("points"));
            }
        }
        return Json.obj("players", s.size());
    }

    /** v1/action/get-rank/: {"rank":..,"players":..,"score":..} (GameStats). */
    void gameRank(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me != null) {
            c.json(200, rankOf(me));
        }
    }

    /** v1/action/leaderboard/?show_names=1: [{attendee_id,rank,name,points}] (LeaderboardEntry). */
    void leaderboard(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        boolean names = "1".equals(c.str("show_names"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : standings()) {
            out.add(Json.obj("attendee_id", r.get("id"), "rank", r.get("rank"),
                    "name", names ? r.get("name") : "", "points", r.get("points")));
        }
        c.json(200, out);
    }

    /**
     * v1/action/get-sections/: the game's tabs as GameTabFactory reads them: an "actions" tab
     * with each action and the caller's progress, and a "my_code" tab with the badge code.
     */
    void gameSections(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> d : store.query("SELECT * FROM game_def ORDER BY sort_order")) {
            Map<String, Object> used = store.query("SELECT COUNT(*) AS n, IFNULL(SUM(points), 0) AS p, MIN(timestamp) AS first FROM game_action WHERE account_id = ? AND key = ?", me, d.get("key")).get(0);
            Map<String, Object> user = Json.obj("count", used.get("n"), "points", used.get("p"));
            if (used.get("first") != null) {
                user.put("unlocked_timestamp", used.get("first"));
            }
            actions.add(Json.obj("key", d.get("key"), "label", d.get("label"), "desc", d.get("desc"),
                    "value", d.get("points"), "max_uses", d.get("max_uses"), "visible", true,
                    "picture_url", "", "user", user));
        }
        List<Object> met = new ArrayList<>();
        for (Map<String, Object> g : store.query("SELECT data FROM game_action WHERE account_id = ? AND key = 'code'", me)) {
            Object owner = codeOwner(me, Json.parse(Json.text(g.get("data"))));
            if (owner != null && !met.contains(owner)) {
                met.add(owner);
            }
        }
        Map<String, Object> account = store.account(me);
        c.json(200, List.of(
                Json.obj("type", "actions", "key", "actions", "label", "Actions", "actions", actions, "locked_picture_url", ""),
                Json.obj("type", "my_network", "key", "my_network", "label", "My network", "attendees", met),
                Json.obj("type", "my_code", "key", "my_code", "label", "My code", "code", account.get("badge_id"))));
    }
}
