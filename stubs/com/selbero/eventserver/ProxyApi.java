/*
 * Stand-in for the vendor's event server, which can't be had here: the proxy API of
 * com.pritelor.remote (RequestFactory builds {API_EB_proxy_host}/{version}/{method}/{eventCode}
 * [/{action}]); served under BASE/proxy/, so API_EB_proxy_host = BASE + "proxy". Answers auth
 * (ProxyAuthApi, AuthResponse), favs (ProxySyncProtocol) and registrations (RegistrationSync,
 * RegistrationRequest) from the accounts and what was posted, and websurveys (ProxyWebSurveyRepository)
 * from its web survey tables, and meetings (MeetingsRequestProvider, ScheduleParser) from its
 * meeting tables; the other proxy methods (recommendations, personal_time) are not offered and
 * answer 501.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ProxyApi {

    private final Store store;

    ProxyApi(Store store) {
        this.store = store;
    }

    void handle(Call c, String rest) throws IOException, SQLException {
        String[] parts = rest.split("/");
        if (parts.length < 3) {
            c.error(404, 404, "proxy path is VERSION/METHOD/EVENT_CODE[/ACTION]");
            return;
        }
        String method = parts[1];
        String eventCode = parts[2];
        String action = parts.length > 3 ? parts[3] : null;
        if (store.knownPid(eventCode) == null) {
            c.error(404, 404, "unknown event code " + eventCode);
            return;
        }
        switch (method) {
            case "auth":
                auth(c);
                break;
            case "favs":
                favs(c);
                break;
            case "registrations":
                if (action == null) {
                    registrations(c);
                } else {
                    register(c, action);
                }
                break;
            case "websurveys":
                webSurveys(c);
                break;
            case "meetings":
                meetings(c);
                break;
            default:
                c.error(501, 501, "the proxy method " + method + " is not offered by this server");
        }
    }

    /**
     * POST auth {"username","password"}: {"error_code":0,"data":{"sso_id","sso_token"}}; a wrong
     * password gives {"error_code":4010,"msg":..} (ProxyAuthApi reads error_code).
     */
    private void auth(Call c) throws IOException, SQLException {
        Map<String, Object> account = store.checkPassword(c.str("username"), c.str("password"));
        if (account == null) {
            c.json(200, Json.obj("error_code", 4010, "msg", "Invalid username or password.", "data", null));
            return;
        }
        String[] session = store.newSession(((Number) account.get("id")).longValue());
        c.json(200, Json.obj("error_code", 0, "msg", "",
                "data", Json.obj("sso_id", String.valueOf(account.get("id")), "sso_token", session[0])));
    }

    /** The account of sso_token (parameter or body), else of the X-EB-Token bearer token. */
    private Long me(Call c) throws IOException, SQLException {
        String token = c.str("sso_token");
        if (token == null || token.isEmpty()) {
            String header = c.exchange.getRequestHeaders().getFirst("X-EB-Token");
            token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        }
        Long id = store.accountForToken(token);
        if (id == null) {
            c.json(401, Json.obj("error_code", 4016, "msg", "The session has expired; please log in again.", "data", null));
        }
        return id;
    }

    /**
     * POST favs {"sso_id","sso_token","data":[{object_id,type,subtype,timestamp,value}]}: stores
     * them; answers {"request_id","error_code":0,"data":[all the caller's favourites]}.
     */
    private void favs(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> posted = c.array("data");
        if (posted != null) {
            store.transaction(() -> {
                for (Object o : posted) {
                    if (!(o instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> f = (Map<?, ?>) o;
                    String objectId = Json.text(f.get("object_id"));
                    String type = Json.text(f.get("type"));
                    if (objectId == null || type == null) {
                        continue;
                    }
                    String value = Json.text(f.get("value"));
                    store.update("INSERT OR REPLACE INTO proxy_favorite (account_id, type, object_id, subtype, value, timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                            me, type, objectId, Json.text(f.get("subtype")), value == null ? 1 : Integer.parseInt(value.trim()),
                            Json.text(f.get("timestamp")));
                }
                return null;
            });
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM proxy_favorite WHERE account_id = ? ORDER BY type, object_id", me)) {
            out.add(Json.obj("object_id", r.get("object_id"), "type", r.get("type"), "subtype", r.get("subtype"),
                    "timestamp", r.get("timestamp"), "value", r.get("value")));
        }
        c.json(200, Json.obj("request_id", UUID.randomUUID().toString(), "error_code", 0, "msg", "", "data", out));
    }

    /** GET registrations?sso_id&sso_token: {"error_code":0,"data":{"registrations":[{object_id,status,timestamp}]}}. */
    private void registrations(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT object_id, status, timestamp FROM registration WHERE account_id = ? ORDER BY object_id", me)) {
            out.add(Json.obj("object_id", r.get("object_id"), "status", r.get("status"), "timestamp", r.get("timestamp")));
        }
        c.json(200, Json.obj("error_code", 0, "msg", "", "data", Json.obj("registrations", out)));
    }

    /**
     * POST registrations/CODE/register|cancel {"sso_id","sso_token","data":{object_id,type,..}}:
     * records "Registered" or "Cancelled" and answers {"error_code":0,"data":{object_id,status,
     * timestamp}} (RegistrationRequest.handleOnRead).
     */
    private void register(Call c, String action) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        Map<String, Object> data = c.object("data");
        String objectId = data == null ? null : Json.text(data.get("object_id"));
        if (objectId == null || !("register".equals(action) || "cancel".equals(action))) {
            c.json(400, Json.obj("error_code", 400, "msg", "expected register or cancel with data.object_id", "data", null));
            return;
        }
        String status = "register".equals(action) ? "Registered" : "Cancelled";
        String now = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
        store.update("INSERT OR REPLACE INTO registration (account_id, object_id, status, timestamp) VALUES (?, ?, ?, ?)",
                me, objectId, status, now);
        c.json(200, Json.obj("error_code", 0, "msg", "", "data", Json.obj("object_id", objectId, "status", status, "timestamp", now)));
    }

    /**
     * GET websurveys ?sso_id&sso_token: {"error_code":0,"data":{"surveys":[{name,url,status}]}},
     * the status "completed" for the surveys the caller has completed (web_survey_done), else
     * "open".
     */
    private void webSurveys(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT w.name, w.url, d.account_id AS done FROM web_survey w "
                + "LEFT JOIN web_survey_done d ON d.survey_id = w.id AND d.account_id = ? ORDER BY w.id", me)) {
            out.add(Json.obj("name", r.get("name"), "url", r.get("url"), "status", r.get("done") != null ? "completed" : "open"));
        }
        c.json(200, Json.obj("error_code", 0, "msg", "", "data", Json.obj("surveys", out)));
    }

    // ------------------------------------------------------------------ meetings

    /**
     * GET meetings ?sso_id&sso_token: {"msg":"","data":{"meetings":[{id,name,start_time,end_time,
     * status,location{name},description,picture,organizer{name,title,company},participants[..]}]}},
     * the meetings the caller organizes or takes part in. ScheduleParser reads any error_code as a
     * failure, so a success carries none.
     */
    private void meetings(Call c) throws IOException, SQLException {
        Long me = me(c);
        if (me == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : store.query("SELECT * FROM meeting WHERE organizer_id = ? OR id IN "
                + "(SELECT meeting_id FROM meeting_participant WHERE account_id = ?) ORDER BY start_time", me, me)) {
            List<Object> participants = new ArrayList<>();
            for (Map<String, Object> p : store.query("SELECT a.* FROM meeting_participant p JOIN account a ON a.id = p.account_id "
                    + "WHERE p.meeting_id = ? ORDER BY a.last_name", m.get("id"))) {
                participants.add(person(p));
            }
            List<Map<String, Object>> organizer = store.query("SELECT * FROM account WHERE id = ?", m.get("organizer_id"));
            out.add(Json.obj("id", m.get("id"), "name", m.get("name"), "start_time", m.get("start_time"),
                    "end_time", m.get("end_time"), "status", m.get("status"), "location", Json.obj("name", m.get("location")),
                    "description", m.get("description"), "picture", m.get("picture"),
                    "organizer", organizer.isEmpty() ? null : person(organizer.get(0)), "participants", participants));
        }
        c.json(200, Json.obj("msg", "", "data", Json.obj("meetings", out)));
    }

    private static Map<String, Object> person(Map<String, Object> account) {
        return Json.obj("name", account.get("first_name") + " " + account.get("last_name"),
                "title", account.get("title"), "company", account.get("company"));
    }
}
