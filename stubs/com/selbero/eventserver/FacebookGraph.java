/*
 * Plain stand-in for Facebook's sign-in and graph, outside services that can't be had here:
 * served by com.selbero.eventserver.EventServer under facebook/, where the test host sends the
 * Facebook SDK's requests to its domain (AppDriver: the SDK's domain is "invalid", and https://
 * *.invalid/PATH goes to BASE + facebook/PATH). No password is checked and nothing is rendered: the
 * sign-in page gives a token to the Facebook user of the e-mail typed, and the graph answers the
 * fields it holds of that user (tables facebook_user, facebook_friend, facebook_token).
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class FacebookGraph {

    static final String PREFIX = "facebook/";

    private final Store store;

    FacebookGraph(Store store) {
        this.store = store;
    }

    /** A path under facebook/, its graph version ("v3.2/") first. */
    void handle(Call c, String path) throws IOException, SQLException {
        path = path.replaceFirst("^v[0-9.]+/", "");
        if ("dialog/oauth".equals(path)) {
            signIn(c);
        } else if ("me".equals(path) || "me/friends".equals(path)) {
            Map<String, Object> me = userOfToken(c.str("access_token"));
            if (me == null) {
                c.json(400, Json.obj("error", Json.obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
            } else if ("me".equals(path)) {
                c.json(200, fields(me, c.str("fields")));
            } else {
                List<Object> friends = new ArrayList<>();
                for (Map<String, Object> f : store.query("SELECT u.* FROM facebook_friend f JOIN facebook_user u ON u.id = f.friend_id WHERE f.user_id = ? ORDER BY u.id", me.get("id"))) {
                    friends.add(fields(f, c.str("fields")));
                }
                c.json(200, Json.obj("data", friends));
            }
        } else {
            c.json(404, Json.obj("error", Json.obj("message", "Unsupported request: /" + path, "type", "GraphMethodException", "code", 100)));
        }
    }

    /**
     * dialog/oauth?client_id&scope&redirect_uri&state&email: the sign-in page (the SDK's web dialog
     * loads it) after the user typed the e-mail: redirects to redirect_uri with the new token, the
     * scopes granted (all those asked) and the signed request that carries the user id, in the URL's
     * fragment as the web dialog reads it.
     */
    private void signIn(Call c) throws IOException, SQLException {
        String email = c.str("email");
        List<Map<String, Object>> users = email == null ? List.of() : store.query("SELECT id FROM facebook_user WHERE lower(email) = lower(?)", email.trim());
        if (users.isEmpty()) {
            c.json(404, Json.obj("error", Json.obj("message", "No Facebook account for " + email, "type", "OAuthException", "code", 1)));
            return;
        }
        String userId = (String) users.get(0).get("id");
        String token = UUID.randomUUID().toString().replace("-", "");
        String scope = c.str("scope") == null ? "public_profile" : c.str("scope");
        store.update("INSERT INTO facebook_token (token, user_id, scopes) VALUES (?, ?, ?)", token, userId, scope);
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                Json.write(Json.obj("user_id", userId, "algorithm", "HMAC-SHA256", "issued_at", System.currentTimeMillis() / 1000))
                        .getBytes(StandardCharsets.UTF_8));
        String fragment = "access_token=" + token + "&expires_in=5183999&granted_scopes=" + enc(scope) + "&denied_scopes="
                + "&signed_request=" + enc("unsigned." + payload) + (c.str("state") == null ? "" : "&state=" + enc(c.str("state")));
        c.exchange.getResponseHeaders().set("Location", c.str("redirect_uri") + "#" + fragment);
        c.bytes(302, "text/plain", new byte[0]);
    }

    private Map<String, Object> userOfToken(String token) throws SQLException {
        List<Map<String, Object>> rows = token == null ? List.of()
                : store.query("SELECT u.* FROM facebook_token t JOIN facebook_user u ON u.id = t.user_id WHERE t.token = ?", token);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The fields asked for ("id,name,...") that the user's row holds; name is first and last name. */
    private static Map<String, Object> fields(Map<String, Object> user, String asked) {
        Map<String, Object> all = new LinkedHashMap<>(user);
        all.put("name", user.get("first_name") + " " + user.get("last_name"));
        all.put("link", "https://www.facebook.invalid/" + user.get("id"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String field : (asked == null ? "id,name" : asked).split(",")) {
            if (all.get(field.trim()) != null) {
                out.put(field.trim(), all.get(field.trim()));
            }
        }
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
