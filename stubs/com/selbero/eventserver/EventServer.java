/*
 * Stand-in for the vendor's event server, which can't be had here: a small localhost HTTP server
 * (the JDK's com.sun.net.httpserver) that answers the app's endpoints (api/ApiEndpoint, the
 * proxy API of com.pritelor.remote) in the formats the app's own parsing code reads, from the
 * data it holds (Store: seed.sql, server.sql, and what the app posts).
 *
 * Start: java -cp <classes>:sqlite-jdbc.jar com.selbero.eventserver.EventServer [port]
 * (default 8765); it prints its base URL, which the event database's API_url_prefix_secure
 * setting carries.
 */
package com.selbero.eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventServer {

    /** Paths of the event database and the attendee list downloads. */
    static final String DB_DOWNLOAD = "v1/admin/product/database/download/";
    static final String ATTENDEE_DOWNLOAD = "v1/attendee-list/sqlite/";

    private final HttpServer http;
    private final FrontDoor front;
    private final ExecutorService executor;
    private final Store store;
    private final File dataDir;
    private final SyncApi sync;
    private final ProxyApi proxy;
    private final CertificateApi certificates;
    private final StaticFiles statics;
    private final AccountApi account;
    private final PsnApi psn;
    private final ProfileApi profile;
    private final PollApi polls;
    private final LiveApi live;
    private final SurveyApi surveys;
    private final SeatsApi seats;

    private EventServer(HttpServer http, FrontDoor front, File dataDir) throws SQLException, IOException {
        this.http = http;
        this.front = front;
        this.dataDir = dataDir;
        this.store = new Store(dataDir, baseUrl());
        this.sync = new SyncApi(store, baseUrl());
        this.proxy = new ProxyApi(store);
        this.certificates = new CertificateApi(store);
        this.statics = new StaticFiles(store, baseUrl());
        this.account = new AccountApi(store);
        this.psn = new PsnApi(store, baseUrl());
        this.profile = new ProfileApi(store);
        this.polls = new PollApi(store);
        this.live = new LiveApi(store);
        this.surveys = new SurveyApi(store);
        this.seats = new SeatsApi(store);
        this.executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0: a free port), with its data in a temp dir.
     * The port is the FrontDoor's; the HttpServer behind it listens on a free loopback port.
     */
    public static EventServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        FrontDoor front = new FrontDoor(port, http.getAddress().getPort());
        File dir = Files.createTempDirectory("eventserver").toFile();
        try {
            EventServer server = new EventServer(http, front, dir);
            http.start();
            return server;
        } catch (SQLException e) {
            front.close();
            http.stop(0);
            throw new IOException("could not build the server's databases: " + e.getMessage(), e);
        }
    }

    public int port() {
        return front.port();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        front.close();
        http.stop(0);
        executor.shutdownNow();
        try {
            store.close();
        } catch (SQLException ignored) {
            // closing only
        }
        deleteTree(dataDir);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * The mail this stand-in can't send: the tokens {token, refresh} of the last magic link
     * issued to the e-mail (v3/events/PID/request-magic-link), or null.
     */
    public String[] magicLinkSentTo(String email) {
        try {
            return account.lastMagicLink(email);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        EventServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        Call c;
        try {
            c = new Call(exchange);
        } catch (IOException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        try {
            System.out.println("[eventserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            route(c);
        } catch (SQLException | RuntimeException e) {
            c.error(500, 500, "server error: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void route(Call c) throws IOException, SQLException {
        String p = c.path;
        switch (p) {
            case "v1/admin/product/database/get-updates":
                databaseUpdates(c);
                return;
            case "v1/admin/info/cluster/guides":
                guides(c);
                return;
            case "v1/live/authenticate":
            case "v1/live/add-identity":
                sync.authenticate(c);
                return;
            case "v1/live/logout":
                sync.logout(c);
                return;
            case "v1/favorite/sync":
                sync.favorites(c);
                return;
            case "v1/note/sync":
                sync.notes(c);
                return;
            case "v2/feedback/sync":
                sync.feedback(c);
                return;
            case "v1/message/sync":
                sync.messages(c);
                return;
            case "v1/message/email":
                sync.emailMessage(c);
                return;
            case "v1/lead/sync":
                sync.leads(c);
                return;
            case "v1s/profile/get-private-data":
                sync.leadData(c);
                return;
            case "v1/attendee-list/get-updates":
                sync.attendeeUpdates(c);
                return;
            case "v1s/action/add-actions":
                sync.addActions(c);
                return;
            case "v1/action/get-sections":
                sync.gameSections(c);
                return;
            case "v1/action/get-rank":
                sync.gameRank(c);
                return;
            case "v1/action/leaderboard":
                sync.leaderboard(c);
                return;
            case "v1/friend/share":
                sync.friendShare(c);
                return;
            default:
                break;
        }
        if (account.handle(c, p) || profile.handle(c, p) || polls.handle(c, p) || live.handle(c, p) || seats.handle(c, p)
                || p.startsWith(SurveyApi.PREFIX) && surveys.handle(c, p.substring(SurveyApi.PREFIX.length()))) {
            return;
        }
        if (p.startsWith(DB_DOWNLOAD)) {
            databaseDownload(c, p.substring(DB_DOWNLOAD.length()));
        } else if (p.startsWith(ATTENDEE_DOWNLOAD)) {
            sync.attendeeDownload(c, p.substring(ATTENDEE_DOWNLOAD.length()));
        } else if (p.startsWith(CertificateApi.PREFIX)) {
            certificates.handle(c, p.substring(CertificateApi.PREFIX.length()));
        } else if (p.startsWith(StaticFiles.PREFIX)) {
            statics.handle(c, p.substring(StaticFiles.PREFIX.length()));
        } else if (p.startsWith(PsnApi.STREAMS) || p.startsWith(PsnApi.IMAGES)) {
            psn.route(c, p); // the private social network
        } else if (p.startsWith(TagFeedApi.PREFIX)) {
            new TagFeedApi(store, baseUrl()).handle(c, p.substring(TagFeedApi.PREFIX.length()));
        } else if (p.startsWith(FacebookGraph.PREFIX)) {
            new FacebookGraph(store).handle(c, p.substring(FacebookGraph.PREFIX.length())); // Facebook's stand-in
        } else if (p.startsWith("proxy/")) {
            proxy.handle(c, p.substring("proxy/".length()));
        } else {
            c.error(404, 404, "no such endpoint: /" + p);
        }
    }

    // ------------------------------------------------------------------ the event database

    /**
     * v1/admin/product/database/get-updates/?version=N&pid=PID_lang&legacy=0 (BannerUrls
     * .versionedUrl): {"type":"sqlite","content":URL} when the held database is newer than N,
     * read by DatabaseManager.applyUpdateResponse; with method=db_with_version (the legacy
     * query, v=N) the text "FULL DOWNLOAD" or "DO NOTHING" (handleScheduleUpdate).
     */
    private void databaseUpdates(Call c) throws IOException, SQLException {
        boolean legacy = "db_with_version".equals(c.str("method"));
        String pid = store.knownPid(c.str("pid"));
        File file = pid == null ? null : store.eventDb(pid);
        if (file == null) {
            c.error(404, 404, "no event database for pid " + c.str("pid"));
            return;
        }
        long clientVersion = c.number(legacy ? "v" : "version", 0);
        int held = store.eventDbVersion(pid);
        if (legacy) {
            byte[] text = (clientVersion < held ? "FULL DOWNLOAD" : "DO NOTHING").getBytes("UTF-8");
            c.bytes(200, "text/plain; charset=utf-8", text);
        } else if (clientVersion < held) {
            c.json(200, Json.obj("type", "sqlite", "content", baseUrl() + DB_DOWNLOAD + pid + "/" + held, "version", held));
        } else {
            c.json(200, Json.obj("type", "none", "content", "", "version", held));
        }
    }

    /** v1/admin/product/database/download/PID[/VERSION]: the SQLite file itself. */
    private void databaseDownload(Call c, String rest) throws IOException, SQLException {
        String[] parts = rest.split("/");
        String pid = store.knownPid(parts[0]);
        File file = pid == null ? null : store.eventDb(pid);
        if (file == null || (parts.length > 1 && !parts[1].equals(String.valueOf(store.eventDbVersion(pid))))) {
            c.error(404, 404, "no event database " + rest);
            return;
        }
        c.bytes(200, "application/x-sqlite3", Files.readAllBytes(file.toPath()));
    }

    // ------------------------------------------------------------------ the catalogue

    /**
     * v1/admin/info/cluster/guides/?method=pid_featured_category_json&cid=..&lang=..: the
     * multi-event catalogue as MultiEventCatalogUtil.importCatalog reads it: {"featured":[..],
     * "events":[..],"meta":{"cluster_group":..}}, each event with id, title, dates, tz, place.
     */
    private void guides(Call c) throws IOException, SQLException {
        List<Object> featured = new ArrayList<>();
        List<Object> events = new ArrayList<>();
        for (Map<String, Object> g : store.query("SELECT * FROM guide ORDER BY sort_order")) {
            Map<String, Object> e = Json.obj(
                    "id", g.get("pid"),
                    "title", g.get("title"),
                    "active", g.get("active"),
                    "start_date", g.get("start_date"),
                    "end_date", g.get("end_date"),
                    "start_date_tz", isoWithZone((String) g.get("start_date"), (String) g.get("tz")),
                    "end_date_tz", isoWithZone((String) g.get("end_date"), (String) g.get("tz")),
                    "tz", g.get("tz"),
                    "city", g.get("city"),
                    "country", g.get("country"),
                    "gps_lat", g.get("gps_lat"),
                    "gps_lng", g.get("gps_lng"),
                    "venue", g.get("venue"),
                    "description", g.get("description"),
                    "website", g.get("website"),
                    "category", g.get("category"),
                    "image_url", "",
                    "thumb_image", "",
                    "background_image_url", "",
                    "extra", Json.obj("has_database", g.get("seed") != null));
            if (((Number) g.get("featured")).intValue() == 1) {
                featured.add(e);
            } else {
                events.add(e);
            }
        }
        String group = (String) store.query("SELECT value FROM cluster WHERE key = 'cluster_group'").get(0).get("value");
        c.json(200, Json.obj("featured", featured, "events", events, "meta", Json.obj("cluster_group", group)));
    }

    /** "yyyy-MM-dd HH:mm:ss" UTC to ISO offset date-time in the zone (EventLoader parses it). */
    static String isoWithZone(String utc, String zone) {
        if (utc == null || zone == null) {
            return null;
        }
        java.time.LocalDateTime t = java.time.LocalDateTime.parse(utc.replace(' ', 'T'));
        return t.atOffset(java.time.ZoneOffset.UTC).atZoneSameInstant(java.time.ZoneId.of(zone))
                .toOffsetDateTime().format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static Comparator<Map<String, Object>> byLong(String key) {
        return Comparator.comparingLong(m -> ((Number) m.get(key)).longValue());
    }
}
