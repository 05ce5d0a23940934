/*
 * Stand-in for the vendor's event server, which can't be had here: the live poll endpoints of
 * com.selbero.eventserver.EventServer that the app's SessionLiveApi calls (the sessions with
 * polls, a session's polls and the user's answers). It stores what is posted in the server's own
 * tables (Store) and counts the results from the answers it holds.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PollApi {

    private final Store store;

    PollApi(Store store) {
        this.store = store;
    }

    /** Answers the paths this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        if ("v1/poll/object".equals(path)) {
            sessionsWithPolls(c);
            return true;
        }
        if ("v1/poll/sync".equals(path)) {
            sync(c);
            return true;
        }
        return false;
    }

    /**
     * v1/poll/object/?status=open|closed: [{"guid":"event:::N"}] for each session that has a poll
     * of that status (open: active), as SessionLiveApi.handleGuids reads it.
     */
    private void sessionsWithPolls(Call c) throws IOException, SQLException {
        int active = "closed".equals(c.str("status")) ? 0 : 1;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT DISTINCT session_id FROM poll WHERE active = ? ORDER BY session_id", active)) {
            out.add(Json.obj("guid", r.get("session_id")));
        }
        c.json(200, out);
    }

    /**
     * v1/poll/sync/?session_id=event:::N&answers=[{"poll_id":..,"answers":[option index..]}]:
     * stores the logged-in user's answers, then gives the session's polls with their results
     * (votes per option, number of users) and the user's answers:
     * {"polls":[..],"answers":[{"poll_id":..,"answers":[..]}]} (SessionLiveApi.handlePollsSync).
     */
    private void sync(Call c) throws IOException, SQLException {
        Long me = store.accountForToken(c.str("token"));
        if (me == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
            return;
        }
        String session = c.str("session_id");
        List<Object> posted = c.array("answers");
        if (posted != null) {
            for (Object o : posted) {
                if (o instanceof Map) {
                    Map<?, ?> a = (Map<?, ?>) o;
                    store.update("INSERT OR REPLACE INTO poll_answer (account_id, poll_id, answers) VALUES (?, ?, ?)",
                            me, Json.text(a.get("poll_id")), Json.write(a.get("answers")));
                }
            }
        }
        List<Object> polls = new ArrayList<>();
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> p : store.query("SELECT * FROM poll WHERE session_id = ? ORDER BY id", session)) {
            Object id = p.get("id");
            List<Object> options = Json.parseArray((String) p.get("options"));
            int[] votes = new int[options.size()];
            List<Map<String, Object>> answers = store.query("SELECT account_id, answers FROM poll_answer WHERE poll_id = ?", id);
            for (Map<String, Object> a : answers) {
                for (Object chosen : Json.parseArray((String) a.get("answers"))) {
                    int i = Integer.parseInt(Json.text(chosen));
                    if (i >= 0 && i < votes.length) {
                        votes[i]++;
                    }
                }
                if (me.equals(((Number) a.get("account_id")).longValue())) {
                    mine.add(Json.obj("poll_id", id, "answers", Json.parseArray((String) a.get("answers"))));
                }
            }
            List<Object> results = new ArrayList<>();
            for (int v : votes) {
                results.add(v);
            }
            polls.add(Json.obj("id", id, "question", p.get("question"), "type", p.get("type"), "layout", p.get("layout"),
                    "options", Json.write(options), "results", Json.write(results), "num_users", answers.size(),
                    "active", String.valueOf(p.get("active")), "added", p.get("added"), "closed", p.get("closed")));
        }
        c.json(200, Json.obj("polls", polls, "answers", mine));
    }
}
