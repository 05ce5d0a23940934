/*
 * Stand-in for the vendor's event server, which can't be had here: the seats of the sessions that
 * need registration, as the app asks for them: the free seats of one session before it
 * registers (API_get_seats_url, SeatsRequest) and the ticket schedule it marks the sessions with
 * (API_url_tickets_availability, ScheduleCache). A session's free seats are its seats
 * (session_seats) less the registrations the server holds for it (proxy registrations).
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SeatsApi {

    private static final String FREE = "SELECT object_id, tickets_url, seats - (SELECT COUNT(*) FROM registration r "
            + "WHERE r.object_id = s.object_id AND r.status = 'Registered') AS free FROM session_seats s";

    private final Store store;

    SeatsApi(Store store) {
        this.store = store;
    }

    /** Answers the paths this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        if ("v1/seats".equals(path)) {
            seats(c);
            return true;
        }
        if ("v1/tickets/availability".equals(path)) {
            availability(c);
            return true;
        }
        return false;
    }

    /** POST {"object_id":ORIGINAL_SERIAL}: {"object_id","seats":FREE}; a session without seats: 404. */
    private void seats(Call c) throws IOException, SQLException {
        List<Map<String, Object>> rows = store.query(FREE + " WHERE object_id = ?", c.str("object_id"));
        if (rows.isEmpty()) {
            c.error(404, 404, "no seats for session " + c.str("object_id"));
            return;
        }
        c.json(200, Json.obj("object_id", c.str("object_id"), "seats", Math.max(0, ((Number) rows.get(0).get("free")).intValue())));
    }

    /**
     * GET: {"schedule":[{id,title,color,url,detail_picture_url}]}, one item per session with seats,
     * keyed by its original serial: "Sold out" or "N seats left", its ticket page.
     */
    private void availability(Call c) throws IOException, SQLException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query(FREE + " ORDER BY object_id")) {
            int free = ((Number) r.get("free")).intValue();
            out.add(Json.obj("id", r.get("object_id"), "title", free > 0 ? free + " seats left" : "Sold out",
                    "color", free > 0 ? "#2E7D32" : "#C62828", "url", r.get("tickets_url"), "detail_picture_url", ""));
        }
        c.json(200, Json.obj("schedule", out));
    }
}
