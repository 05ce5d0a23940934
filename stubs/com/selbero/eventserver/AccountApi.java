/*
 * Stand-in for the vendor's event server, which can't be had here: the account endpoints of
 * com.selbero.eventserver.EventServer that the app's account screens call (AttendeeApi's
 * create-account form, and the passwordless login's magic-link request). It stores what is posted
 * in the server's own tables (Store).
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;

final class AccountApi {

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    /** Answers the paths this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        if ("v1/live/create-account".equals(path)) {
            createAccount(c);
            return true;
        }
        if (path.startsWith("v3/events/") && path.endsWith("/request-magic-link")) {
            requestMagicLink(c);
            return true;
        }
        return false;
    }

    /**
     * v3/events/PID/request-magic-link/: JSON {"email"} (the passwordless login). For a known
     * account's e-mail it issues a session (token and refresh) and keeps it in magic_link, the mail
     * this stand-in cannot send (EventServer.magicLinkSentTo reads it); the app's magic link with those tokens then
     * logs in with a refresh. An unknown e-mail: HTTP 404.
     */
    private void requestMagicLink(Call c) throws IOException, SQLException {
        String email = c.str("email");
        java.util.List<java.util.Map<String, Object>> found = email == null ? java.util.List.of()
                : store.query("SELECT id FROM account WHERE lower(email) = lower(?) AND active = 1", email.trim());
        if (found.isEmpty()) {
            c.error(404, 4040, "No account with this e-mail.");
            return;
        }
        String[] session = store.newSession(((Number) found.get(0).get("id")).longValue());
        store.update("INSERT INTO magic_link (email, token, refresh, sent_at) VALUES (?, ?, ?, ?)",
                email.trim(), session[0], session[1], System.currentTimeMillis() / 1000);
        c.json(200, Json.obj("success", true));
    }

    /** The last magic link's tokens {token, refresh} mailed to the e-mail, or null. */
    String[] lastMagicLink(String email) throws SQLException {
        java.util.List<java.util.Map<String, Object>> rows = store.query(
                "SELECT token, refresh FROM magic_link WHERE lower(email) = lower(?) ORDER BY rowid DESC LIMIT 1", email);
        return rows.isEmpty() ? null : new String[] {(String) rows.get(0).get("token"), (String) rows.get(0).get("refresh")};
    }

    /**
     * v1/live/create-account/: a JSON body of the form's fields (first_name, last_name, email,
     * password) makes a new attendee account that can then log in. An e-mail already held is
     * refused with HTTP 409; a missing e-mail or password with HTTP 400.
     */
    private void createAccount(Call c) throws IOException, SQLException {
        String email = c.str("email");
        String password = c.str("password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            c.error(400, 4000, "An e-mail and a password are needed.");
            return;
        }
        email = email.trim();
        if (!store.query("SELECT id FROM account WHERE lower(email) = lower(?)", email).isEmpty()) {
            c.error(409, 4090, "An account with this e-mail exists already.");
            return;
        }
        store.update("INSERT INTO account (email, password_sha256, first_name, last_name, role) VALUES (?, ?, ?, ?, 1)",
                email, Store.sha256("eventserver:" + email + ":" + password), c.str("first_name"), c.str("last_name"));
        long id = ((Number) store.query("SELECT id FROM account WHERE email = ?", email).get(0).get("id")).longValue();
        c.json(200, Json.obj("success", true, "id", id));
    }
}
