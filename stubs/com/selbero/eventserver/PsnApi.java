/*
 * Stand-in for the vendor's event server, which can't be had here: the private social network
 * (the event's post stream) of com.selbero.eventserver.EventServer, in the formats of
 * services/MessageService (psn_messages*, v2/streams/PID/messages/) and navigation/ImageUploader
 * (API_url_upload_image). It stores the posts, comments, likes and images the app sends and
 * answers with what it holds.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PsnApi {

    static final String STREAMS = "v2/streams/";
    static final String IMAGES = "v1/psn/image";

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final Store store;
    private final String baseUrl;

    PsnApi(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    void route(Call c, String path) throws IOException, SQLException {
        if (path.startsWith(STREAMS)) {
            handle(c, path.substring(STREAMS.length()));
        } else {
            image(c, path.length() > IMAGES.length() ? path.substring(IMAGES.length() + 1) : "");
        }
    }

    /**
     * rest = "PID/messages[/UUID[/likes]]": GET lists the posts (filtered by "hashtags", after
     * "since_message_uuid") or one post; POST {"messages":[{uuid,message,timestamp,picture,
     * picture_big,parent_uuid}]} stores posts and comments; POST/DELETE UUID/likes likes or
     * unlikes; DELETE with a uuid hides the caller's own post.
     */
    void handle(Call c, String rest) throws IOException, SQLException {
        Long me = store.accountForToken(c.str("token"));
        if (me == null) {
            c.error(401, 4016, "The session has expired; please log in again.");
            return;
        }
        String[] parts = rest.split("/");
        if (parts.length < 2 || !"messages".equals(parts[1])) {
            c.error(404, 404, "no such endpoint: /" + STREAMS + rest);
            return;
        }
        String pid = parts[0];
        String uuid = parts.length > 2 ? parts[2] : null;
        if (parts.length > 3 && "likes".equals(parts[3])) {
            if ("DELETE".equals(c.method)) {
                store.update("DELETE FROM psn_like WHERE uuid = ? AND account_id = ?", uuid, me);
            } else {
                store.update("INSERT OR IGNORE INTO psn_like (uuid, account_id) VALUES (?, ?)", uuid, me);
            }
            c.json(200, Json.obj("messages", messages("uuid = ?", uuid)));
        } else if ("DELETE".equals(c.method)) {
            String target = uuid != null ? uuid : c.body.trim();
            store.update("UPDATE psn_message SET visible = 0 WHERE uuid = ? AND sender_id = ?", target, me);
            c.json(200, Json.obj("messages", List.of()));
        } else if ("POST".equals(c.method)) {
            List<Object> stored = new ArrayList<>();
            for (Object o : c.array("messages") == null ? List.of() : c.array("messages")) {
                if (!(o instanceof Map)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) o;
                String id = Json.text(m.get("uuid"));
                String text = Json.text(m.get("message"));
                if (id == null || text == null || text.trim().isEmpty()) {
                    continue;
                }
                store.update("INSERT OR IGNORE INTO psn_message (uuid, pid, parent_uuid, sender_id, message, timestamp, picture, picture_big, hashtags, visible) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                        id, pid, Json.text(m.get("parent_uuid")), me, text, Json.text(m.get("timestamp")),
                        Json.text(m.get("picture")), Json.text(m.get("picture_big")), String.join(",", hashtags(text)));
                stored.addAll(messages("uuid = ?", id));
            }
            c.json(200, Json.obj("messages", stored));
        } else if (uuid != null) {
            c.json(200, Json.obj("messages", messages("uuid = ? AND visible = 1", uuid)));
        } else {
            List<Object> out = new ArrayList<>();
            String since = c.str("since_message_uuid");
            Set<String> wanted = new LinkedHashSet<>();
            if (c.str("hashtags") != null) {
                for (String t : c.str("hashtags").split("[,\\s#]+")) {
                    if (!t.isEmpty()) {
                        wanted.add(t.toLowerCase());
                    }
                }
            }
            long after = 0;
            if (since != null) {
                List<Map<String, Object>> row = store.query("SELECT rowid AS r FROM psn_message WHERE uuid = ?", since);
                after = row.isEmpty() ? 0 : ((Number) row.get(0).get("r")).longValue();
            }
            for (Object o : messages("pid = ? AND parent_uuid IS NULL AND visible = 1 AND rowid > ?", pid, after)) {
                @SuppressWarnings("unchecked")
                List<Object> tags = (List<Object>) ((Map<String, Object>) o).get("hashtags");
                if (wanted.isEmpty() || tags.stream().anyMatch(t -> wanted.contains(t.toString().toLowerCase()))) {
                    out.add(o);
                }
            }
            c.json(200, Json.obj("messages", out));
        }
    }

    /**
     * API_url_upload_image (ImageUploader): the body is the image file (X-UUID names its post);
     * the answer gives the stored image's URL as "picture" and "picture_big"; GET IMAGES/NAME
     * serves it back.
     */
    void image(Call c, String rest) throws IOException, SQLException {
        if ("GET".equals(c.method)) {
            List<Map<String, Object>> rows = store.query("SELECT data FROM psn_image WHERE name = ?", rest);
            if (rows.isEmpty()) {
                c.error(404, 404, "no such image");
            } else {
                c.bytes(200, "image/png", (byte[]) rows.get(0).get("data"));
            }
            return;
        }
        byte[] data = c.raw;
        String uuid = c.exchange.getRequestHeaders().getFirst("X-UUID");
        if (data.length == 0 || uuid == null) {
            c.json(400, Json.obj("error", "no image"));
            return;
        }
        String name = uuid.replaceAll("[^A-Za-z0-9-]", "") + ".png";
        store.update("INSERT OR REPLACE INTO psn_image (name, data) VALUES (?, ?)", name, data);
        int[] size = pngSize(data);
        Map<String, Object> picture = Json.obj("url", baseUrl + IMAGES + "/" + name, "height", size[1], "width", size[0]);
        c.json(200, Json.obj("picture", picture, "picture_big", picture));
    }

    /** Width and height from a PNG's IHDR chunk (0 x 0 for other data). */
    private static int[] pngSize(byte[] d) {
        if (d.length < 24 || d[1] != 'P' || d[2] != 'N' || d[3] != 'G') {
            return new int[] {0, 0};
        }
        return new int[] {readInt(d, 16), readInt(d, 20)};
    }

    private static int readInt(byte[] d, int at) {
        return ((d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
    }

    private static List<String> hashtags(String text) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    private String name(Object accountId) throws SQLException {
        Map<String, Object> a = store.account(((Number) accountId).longValue());
        return a == null ? "" : (a.get("first_name") + " " + a.get("last_name"));
    }

    /** The posts matching the condition, newest first, each with its likes and comments. */
    private List<Object> messages(String where, Object... args) throws SQLException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : store.query("SELECT * FROM psn_message WHERE " + where + " ORDER BY timestamp DESC", args)) {
            String uuid = (String) r.get("uuid");
            List<Object> likes = new ArrayList<>();
            for (Map<String, Object> l : store.query("SELECT account_id FROM psn_like WHERE uuid = ?", uuid)) {
                likes.add(Json.obj("name", name(l.get("account_id")), "attendee_id", l.get("account_id")));
            }
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> cm : store.query("SELECT * FROM psn_message WHERE parent_uuid = ? AND visible = 1 ORDER BY timestamp", uuid)) {
                comments.add(Json.obj("timestamp", cm.get("timestamp"), "anonymous", 0, "sender_id", cm.get("sender_id"),
                        "status", name(cm.get("sender_id")), "uuid", cm.get("uuid"), "message", cm.get("message"), "visible", 1));
            }
            String tags = (String) r.get("hashtags");
            Map<String, Object> m = Json.obj("uuid", uuid, "sender_id", r.get("sender_id"), "timestamp", r.get("timestamp"),
                    "message", r.get("message"), "likes", likes, "comments", comments, "anonymous", false,
                    "hashtags", tags == null || tags.isEmpty() ? List.of() : Arrays.asList(tags.split(",")),
                    "visible", r.get("visible"));
            if (r.get("parent_uuid") != null) {
                m.put("parent_uuid", r.get("parent_uuid"));
            }
            if (r.get("picture") != null) {
                m.put("picture", Json.parse((String) r.get("picture")));
            }
            if (r.get("picture_big") != null) {
                m.put("picture_big", Json.parse((String) r.get("picture_big")));
            }
            out.add(m);
        }
        return out;
    }
}
