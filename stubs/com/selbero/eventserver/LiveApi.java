/*
 * Stand-in for the vendor's event server, which can't be had here: the session live endpoints of
 * com.selbero.eventserver.EventServer that the app's SessionLiveApi calls besides the polls (a
 * session's message stream, its counts, and the radar of who is in it). It stores what is posted
 * in the server's own tables (Store) and answers with what it holds.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LiveApi {

    private final Store store;

    LiveApi(Store store) {
        this.store = store;
    }

    /** Answers the paths this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        switch (path) {
            case "v1/stream/sync":
                streamSync(c);
                return true;
            case "v1/session/info":
                sessionInfo(c);
                return true;
            case "v1/radar/join":
            case "v1/radar/leave":
                radar(c, path.endsWith("join"));
                return true;
            case "v1/radar/details":
                radarDetails(c);
                return true;
            default:
                return false;
        }
    }

    /**
     * v1/stream/sync/: messages=[{uuid,stream_type,message,timestamp,parent_uuid,anonymous}] (JSON
     * text), stream_id=event:::N, version: stores the caller's messages in the session's stream,
     * then gives the stream's messages changed since that version:
     * {"version":..,"messages":[{uuid,sender_id,stream_type,message,timestamp,parent_uuid,status,visible,anonymous}]}
     * (SessionLiveApi.handleMessagesSync).
     */
    private void streamSync(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        String stream = c.str("stream_id");
        List<Object> posted = c.array("messages");
        if (posted != null && !posted.isEmpty()) {
            store.transaction(() -> {
                for (Object o : posted) {
                    Map<?, ?> m = o instanceof Map ? (Map<?, ?>) o : Map.of();
                    if (Json.text(m.get("uuid")) != null) {
                        store.update("INSERT OR IGNORE INTO stream_message (uuid, stream_id, sender_id, stream_type, message, timestamp, parent_uuid, anonymous, version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                Json.text(m.get("uuid")), stream, me, Json.text(m.get("stream_type")), Json.text(m.get("message")),
                                Json.text(m.get("timestamp")), Json.text(m.get("parent_uuid")), Json.text(m.get("anonymous")), store.nextVersion());
                    }
                }
                return null;
            });
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM stream_message WHERE stream_id = ? AND version > ? ORDER BY version", stream, c.number("version", 0))) {
            out.add(Json.obj("uuid", r.get("uuid"), "sender_id", r.get("sender_id"), "stream_type", r.get("stream_type"),
                    "message", r.get("message"), "timestamp", r.get("timestamp"), "parent_uuid", r.get("parent_uuid"),
                    "status", r.get("status"), "visible", r.get("visible"), "anonymous", r.get("anonymous")));
        }
        c.json(200, Json.obj("version", String.valueOf(store.currentVersion()), "messages", out));
    }

    /**
     * v1/session/info/?session_id=event:::N: the session's counts {"users","messages","polls"}
     * (SessionLiveApi.handleSessionInfo): the accounts in its radar, its visible stream messages,
     * its polls.
     */
    private void sessionInfo(Call c) throws IOException, SQLException {
        String session = c.str("session_id");
        c.json(200, Json.obj(
                "users", count("SELECT COUNT(*) AS n FROM radar WHERE session_id = ? AND active = 1", session),
                "messages", count("SELECT COUNT(*) AS n FROM stream_message WHERE stream_id = ? AND visible = 1", session),
                "polls", count("SELECT COUNT(*) AS n FROM poll WHERE session_id = ?", session)));
    }

    /**
     * v1/radar/join/, v1/radar/leave/: session_id=event:::N: the caller joins (or leaves) the
     * session's radar; answers its entry {"user_id","modified","active"}.
     */
    private void radar(Call c, boolean join) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        String modified = Instant.now().toString();
        store.update("INSERT OR REPLACE INTO radar (session_id, account_id, modified, active) VALUES (?, ?, ?, ?)",
                c.str("session_id"), me, modified, join ? 1 : 0);
        c.json(200, Json.obj("user_id", me, "modified", modified, "active", join ? 1 : 0));
    }

    /**
     * v1/radar/details/?session_id=event:::N: who is in the session's radar,
     * [{"user_id","modified","active"}] (JoinedAttendees).
     */
    private void radarDetails(Call c) throws IOException, SQLException {
        if (me(c) == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM radar WHERE session_id = ? AND active = 1 ORDER BY account_id", c.str("session_id"))) {
            out.add(Json.obj("user_id", r.get("account_id"), "modified", r.get("modified"), "active", r.get("active")));
        }
        c.json(200, out);
    }

    private Long me(Call c) throws IOException, SQLException {
        Long id = store.accountForToken(c.str("token"));
        if (id == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
        }
        return id;
    }

    private Object count(String sql, String session) throws SQLException {
        return store.query(sql, session).get(0).get("n");
    }
}
