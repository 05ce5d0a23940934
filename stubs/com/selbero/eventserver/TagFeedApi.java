/*
 * Stand-in for the photo service's tag feed (api.instagram.com can't be had here): the app's
 * PhotoCache asks {API_instagram_base_url}v1/tags/TAG/media/recent?count=N, read by
 * GetPhotoRequest as {"data":[{caption{text},user{username},images{thumbnail,low_resolution,
 * standard_resolution}{url},likes{count}}],"pagination":{"next_url"}}. Served under
 * BASE/instagram/ from the photos this server holds (server.sql table tag_photo, pictures in
 * media_file), newest first, a page of count photos, the next page from max_tag_id.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TagFeedApi {

    static final String PREFIX = "instagram/v1/tags/";

    private final Store store;
    private final String baseUrl;

    TagFeedApi(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** TAG/media/recent: one page of the tag's photos. */
    void handle(Call c, String rest) throws IOException, SQLException {
        String[] parts = rest.split("/");
        if (parts.length != 3 || !"media".equals(parts[1]) || !"recent".equals(parts[2])) {
            c.error(404, 404, "no such endpoint: /" + PREFIX + rest);
            return;
        }
        if (c.str("client_id") == null && c.str("access_token") == null) {
            c.error(400, 400, "a client_id or access_token is needed");
            return;
        }
        String tag = parts[0];
        long count = Math.max(1, c.number("count", 20));
        long before = c.number("max_tag_id", Long.MAX_VALUE);
        List<Map<String, Object>> rows = store.query(
                "SELECT * FROM tag_photo WHERE tag = ? AND serial < ? ORDER BY serial DESC LIMIT ?", tag, before, count + 1);
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < count; i++) {
            Map<String, Object> p = rows.get(i);
            // All three sizes share one picture URL, unlike Instagram, which gives a differently
            // sized image for each.
            Object url = Json.obj("url", baseUrl + StaticFiles.PREFIX + p.get("image"));
            data.add(Json.obj("id", String.valueOf(p.get("serial")),
                    "caption", Json.obj("text", p.get("caption")),
                    "user", Json.obj("username", p.get("username")),
                    "images", Json.obj("thumbnail", url, "low_resolution", url, "standard_resolution", url),
                    "likes", Json.obj("count", p.get("likes"))));
        }
        // Only next_url is given; Instagram's pagination also carries next_max_tag_id, which this
        // feed never sets.
        Object pagination = Json.obj();
        if (rows.size() > count) {
            long last = ((Number) rows.get((int) count - 1).get("serial")).longValue();
            pagination = Json.obj("next_url", baseUrl + PREFIX + tag + "/media/recent?count=" + count
                    + "&max_tag_id=" + last + (c.str("client_id") != null ? "&client_id=" + c.str("client_id")
                    : "&access_token=" + c.str("access_token")));
        }
        c.json(200, Json.obj("data", data, "pagination", pagination));
    }
}
