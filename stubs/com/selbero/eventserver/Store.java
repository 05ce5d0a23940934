/*
 * Stand-in for the vendor's event server, which can't be had here: the data the server holds.
 * Its own tables (catalogue, accounts, game, and what the app posts) live in an SQLite database
 * built from the resource server.sql; the event database it serves is an SQLite file built from
 * the resource seed.sql, with its API_url_prefix_secure, API_EB_proxy_host and CONFIG_surveys_base_url settings rewritten
 * to this server's base URL; the attendee list database is built from the accounts. Uses org.xerial:sqlite-jdbc.
 */
package com.selbero.eventserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store implements AutoCloseable {

    /** Seconds a login token stays valid. */
    static final int TOKEN_SECONDS = 3600;

    private final Connection db;
    private final File dataDir;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    /** pid -> built event database file, and its db_version. */
    private final Map<String, File> eventDbs = new LinkedHashMap<>();
    private final Map<String, Integer> eventDbVersions = new LinkedHashMap<>();

    Store(File dataDir, String baseUrl) throws SQLException, IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        Files.createDirectories(dataDir.toPath());
        File stateFile = new File(dataDir, "server-state.sqlite");
        Files.deleteIfExists(stateFile.toPath());
        db = DriverManager.getConnection("jdbc:sqlite:" + stateFile.getAbsolutePath());
        runScript(db, resource("server.sql"));
        for (Map<String, Object> g : query("SELECT pid, seed FROM guide WHERE seed IS NOT NULL")) {
            buildEventDb((String) g.get("pid"), (String) g.get("seed"));
        }
    }

    // ------------------------------------------------------------------ resources and scripts

    static String resource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("resource " + name + " is not on the class path next to "
                        + Store.class.getName());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs a script whose statements end with ";" at the end of a line; "--" lines are comments. */
    static void runScript(Connection c, String script) throws SQLException {
        StringBuilder statement = new StringBuilder();
        try (Statement st = c.createStatement()) {
            boolean auto = c.getAutoCommit();
            c.setAutoCommit(false);
            for (String line : script.split("\r?\n")) {
                if (line.trim().startsWith("--") || (statement.length() == 0 && line.trim().isEmpty())) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.execute(statement.toString());
                    statement.setLength(0);
                }
            }
            if (statement.toString().trim().length() > 0) {
                st.execute(statement.toString());
            }
            c.commit();
            c.setAutoCommit(auto);
        }
    }

    // ------------------------------------------------------------------ the event database

    private void buildEventDb(String pid, String seed) throws SQLException, IOException {
        File dir = new File(dataDir, "event-db");
        Files.createDirectories(dir.toPath());
        File tmp = new File(dir, pid + ".building");
        Files.deleteIfExists(tmp.toPath());
        int version;
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + tmp.getAbsolutePath())) {
            // a guide's seed names one script or several, run in turn (a base and its overlay)
            for (String script : seed.trim().split("\\s+")) {
                runScript(c, resource(script));
            }
            // The app keeps talking to the server its database names.
            try (PreparedStatement ps = c.prepareStatement(
                    "UPDATE settings SET value = ?, default_value = ? WHERE key IN (?, ?)")) {
                String[][] rows = {
                        {"API_url_prefix_secure", baseUrl},
                        {"API_EB_proxy_host", baseUrl + "proxy"},
                        {"API_url_upload_image", baseUrl + PsnApi.IMAGES},
                        {"API_instagram_base_url", baseUrl + "instagram/"},
                        {"CONFIG_surveys_base_url", baseUrl + "surveys/"},
                        {"API_get_seats_url", baseUrl + "v1/seats"},
                        {"API_url_tickets_availability", baseUrl + "v1/tickets/availability"}};
                for (String[] row : rows) {
                    ps.setString(1, row[1]);
                    ps.setString(2, row[1]);
                    ps.setString(3, row[0]);
                    ps.setString(4, "ANDROID_" + row[0]);
                    ps.executeUpdate();
                }
            }
            // A banner's picture on this server (seeded as http://127.0.0.1:8765/...) too.
            try (PreparedStatement ps = c.prepareStatement("UPDATE advertising_banners SET picture_url = ? || "
                    + "substr(picture_url, length(?) + 1) WHERE picture_url LIKE ? || '%'")) {
                ps.setString(1, baseUrl);
                ps.setString(2, "http://127.0.0.1:8765/");
                ps.setString(3, "http://127.0.0.1:8765/");
                ps.executeUpdate();
            }
            // A map region's tile pack on this server (seeded as http://127.0.0.1:8765/...) too.
            try (PreparedStatement ps = c.prepareStatement("UPDATE map_region SET tiles_url = ? || "
                    + "substr(tiles_url, length(?) + 1) WHERE tiles_url LIKE ? || '%'")) {
                ps.setString(1, baseUrl);
                ps.setString(2, "http://127.0.0.1:8765/");
                ps.setString(3, "http://127.0.0.1:8765/");
                ps.executeUpdate();
            }
            // A data extension's file on this server (a document's url) too.
            try (PreparedStatement ps = c.prepareStatement("UPDATE data_extensions SET value = replace(value, ?, ?) "
                    + "WHERE value LIKE '%' || ? || '%'")) {
                ps.setString(1, "http://127.0.0.1:8765/");
                ps.setString(2, baseUrl);
                ps.setString(3, "http://127.0.0.1:8765/");
                ps.executeUpdate();
            }
            // A menu item's picture on this server (its link's url parameter) too.
            try (PreparedStatement ps = c.prepareStatement("UPDATE navigation SET link_url = replace(link_url, ?, ?)")) {
                ps.setString(1, "http://127.0.0.1:8765/");
                ps.setString(2, baseUrl);
                ps.executeUpdate();
            }
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT db_version FROM info WHERE serial = 1")) {
                version = rs.next() ? rs.getInt(1) : 1;
            }
        }
        File file = new File(dir, pid + "_" + version + ".sqlite");
        Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        eventDbs.put(pid, file);
        eventDbVersions.put(pid, version);
    }

    /**
     * The pid as the server holds it: the app sends "pid_lang" (BannerUrls.withLanguage), so a
     * "_xx" suffix is dropped when the pid itself is unknown. Null when no guide has that pid.
     */
    synchronized String knownPid(String pid) throws SQLException {
        if (pid == null) {
            return null;
        }
        if (!query("SELECT pid FROM guide WHERE pid = ?", pid).isEmpty()) {
            return pid;
        }
        int u = pid.lastIndexOf('_');
        if (u > 0) {
            String bare = pid.substring(0, u);
            if (!query("SELECT pid FROM guide WHERE pid = ?", bare).isEmpty()) {
                return bare;
            }
        }
        return null;
    }

    /** The built event database of a pid, or null when the guide has none. */
    synchronized File eventDb(String pid) {
        return eventDbs.get(pid);
    }

    synchronized int eventDbVersion(String pid) {
        Integer v = eventDbVersions.get(pid);
        return v == null ? 0 : v;
    }

    // ------------------------------------------------------------------ the attendee list

    /** The attendee list version: it moves when an account's listed data changes. */
    synchronized int attendeeVersion() throws SQLException {
        return ((Number) query("SELECT value FROM counter WHERE name = 'attendee_version'").get(0).get("value")).intValue();
    }

    /** Builds (once per version) the attendee list database from the listed accounts. */
    synchronized File attendeeDb(String pid) throws SQLException, IOException {
        int version = attendeeVersion();
        File dir = new File(dataDir, "attendee-db");
        Files.createDirectories(dir.toPath());
        File file = new File(dir, pid + "_attendees_" + version + ".sqlite");
        if (file.exists()) {
            return file;
        }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath())) {
            runScript(c, String.join("\n",
                    "CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);",
                    "CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, picture_url TEXT, subtitle TEXT, company TEXT, active INTEGER DEFAULT 1, attendee_top_filter_ref TEXT, details_display_type TEXT, sort_order INTEGER, search TEXT);",
                    "CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT, active INTEGER DEFAULT 1, sort_order INTEGER);",
                    "CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);",
                    "CREATE TABLE attendee_top_filter (uid TEXT PRIMARY KEY, name TEXT);",
                    "CREATE TABLE data_extensions (serial_ref INTEGER, table_name TEXT, key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT, picture_url TEXT, sort_order INTEGER);",
                    "CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT);",
                    "CREATE TABLE attendee_tag_links (attendee INTEGER, tag INTEGER);"));
            c.setAutoCommit(false);
            try (PreparedStatement info = c.prepareStatement("INSERT INTO info (key, value) VALUES (?, ?)")) {
                info.setString(1, "version");
                info.setString(2, String.valueOf(version));
                info.executeUpdate();
                info.setString(1, "pid");
                info.setString(2, pid);
                info.executeUpdate();
            }
            try (PreparedStatement cat = c.prepareStatement("INSERT INTO attendee_category (serial, title, picture_url) VALUES (?, ?, '')")) {
                for (Map<String, Object> r : query("SELECT id, name FROM role ORDER BY id")) {
                    cat.setLong(1, ((Number) r.get("id")).longValue());
                    cat.setString(2, (String) r.get("name"));
                    cat.executeUpdate();
                }
            }
            try (PreparedStatement a = c.prepareStatement("INSERT INTO attendee (serial, first_name, last_name, picture_url, subtitle, company, active, details_display_type, sort_order, search) VALUES (?, ?, ?, ?, ?, ?, 1, 'attendee', ?, ?)");
                 PreparedStatement link = c.prepareStatement("INSERT INTO attendee_category_links (attendee, category) VALUES (?, ?)")) {
                int order = 0;
                for (Map<String, Object> r : query("SELECT id, first_name, last_name, picture_url, title, company, role FROM account WHERE active = 1 AND profile_visible = 1 ORDER BY last_name, first_name")) {
                    long id = ((Number) r.get("id")).longValue();
                    a.setLong(1, id);
                    a.setString(2, (String) r.get("first_name"));
                    a.setString(3, (String) r.get("last_name"));
                    a.setString(4, (String) r.get("picture_url"));
                    a.setString(5, r.get("title") + ", " + r.get("company"));
                    a.setString(6, (String) r.get("company"));
                    a.setInt(7, ++order);
                    a.setString(8, r.get("first_name") + " " + r.get("last_name") + " " + r.get("company"));
                    a.executeUpdate();
                    link.setLong(1, id);
                    link.setLong(2, ((Number) r.get("role")).longValue());
                    link.executeUpdate();
                }
            }
            // the tags the listed accounts chose
            try (PreparedStatement tag = c.prepareStatement("INSERT INTO tag (tag) VALUES (?)");
                 PreparedStatement link = c.prepareStatement("INSERT INTO attendee_tag_links (attendee, tag) SELECT ?, serial FROM tag WHERE tag = ?")) {
                for (Map<String, Object> r : query("SELECT DISTINCT tag FROM account_tag ORDER BY tag")) {
                    tag.setString(1, (String) r.get("tag"));
                    tag.executeUpdate();
                }
                for (Map<String, Object> r : query("SELECT t.account_id, t.tag FROM account_tag t JOIN account a ON a.id = t.account_id WHERE a.active = 1 AND a.profile_visible = 1")) {
                    link.setLong(1, ((Number) r.get("account_id")).longValue());
                    link.setString(2, (String) r.get("tag"));
                    link.executeUpdate();
                }
            }
            // the messaging data extensions the app reads of an attendee (AttendeeMessagingApi):
            // has_email, and the opt-ins the account holds (account_flag)
            try (PreparedStatement ext = c.prepareStatement("INSERT INTO data_extensions (serial_ref, table_name, key, value, sort_order) VALUES (?, 'attendee', ?, ?, 0)")) {
                for (Map<String, Object> r : query("SELECT id AS account_id, 'has_email' AS key, CASE WHEN email <> '' THEN '1' ELSE '0' END AS value FROM account "
                        + "UNION ALL SELECT account_id, key, value FROM account_flag")) {
                    ext.setLong(1, ((Number) r.get("account_id")).longValue());
                    ext.setString(2, (String) r.get("key"));
                    ext.setString(3, (String) r.get("value"));
                    ext.executeUpdate();
                }
            }
            c.commit();
        }
        return file;
    }

    // ------------------------------------------------------------------ accounts and sessions

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account whose e-mail and password match, or null. */
    synchronized Map<String, Object> checkPassword(String email, String password) throws SQLException {
        if (email == null || password == null) {
            return null;
        }
        List<Map<String, Object>> rows = query("SELECT * FROM account WHERE lower(email) = lower(?) AND active = 1", email.trim());
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> account = rows.get(0);
        String expected = (String) account.get("password_sha256");
        String given = sha256("eventserver:" + account.get("email") + ":" + password);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), given.getBytes(StandardCharsets.US_ASCII)) ? account : null;
    }

    synchronized Map<String, Object> account(long id) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT * FROM account WHERE id = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    synchronized Map<String, Object> accountByBadge(String badge) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT * FROM account WHERE badge_id = ? AND active = 1", badge);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A new session for the account: {token, refresh}. */
    synchronized String[] newSession(long accountId) throws SQLException {
        String token = randomHex(16);
        String refresh = randomHex(16);
        update("INSERT INTO session (token, refresh, account_id, expires_at) VALUES (?, ?, ?, ?)",
                token, refresh, accountId, System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return new String[]{token, refresh};
    }

    /** The account id of a live session token, or null. */
    synchronized Long accountForToken(String token) throws SQLException {
        if (token == null || token.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> rows = query("SELECT account_id FROM session WHERE token = ? AND expires_at > ?",
                token, System.currentTimeMillis() / 1000);
        return rows.isEmpty() ? null : ((Number) rows.get(0).get("account_id")).longValue();
    }

    /** Trades a refresh token for the account id (the old session ends), or null. */
    synchronized Long useRefresh(String refresh) throws SQLException {
        if (refresh == null || refresh.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> rows = query("SELECT account_id FROM session WHERE refresh = ?", refresh);
        if (rows.isEmpty()) {
            return null;
        }
        update("DELETE FROM session WHERE refresh = ?", refresh);
        return ((Number) rows.get(0).get("account_id")).longValue();
    }

    synchronized int endSession(String token) throws SQLException {
        return update("DELETE FROM session WHERE token = ?", token);
    }

    // ------------------------------------------------------------------ generic access

    /** The next value of the sync version counter shared by all synced data. */
    synchronized long nextVersion() throws SQLException {
        update("UPDATE counter SET value = value + 1 WHERE name = 'version'");
        return currentVersion();
    }

    synchronized long currentVersion() throws SQLException {
        return ((Number) query("SELECT value FROM counter WHERE name = 'version'").get(0).get("value")).longValue();
    }

    /** Runs a query with its values as parameters; each row is a column-name map. */
    synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
    }

    /** Runs an insert/update/delete with its values as parameters. */
    synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, args);
            return ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (a == Json.NULL) {
                a = null;
            }
            if (a instanceof Boolean) {
                a = ((Boolean) a) ? 1 : 0;
            }
            ps.setObject(i + 1, a);
        }
    }

    /** Runs a block of updates in one transaction. */
    synchronized <T> T transaction(SqlWork<T> work) throws SQLException {
        db.setAutoCommit(false);
        try {
            T result = work.run();
            db.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(true);
        }
    }

    interface SqlWork<T> {
        T run() throws SQLException;
    }

    @Override
    public synchronized void close() throws SQLException {
        db.close();
    }
}
