/*
 * Stand-in for the vendor's event server (it can't be had here): its static files under
 * v1/static/ — the pictures the event's screens show (server.sql table media_file) and the
 * multi-event catalogue's banners, v1/static/banners_cid_<cid>.json (table catalogue_banner), and a
 * folder of held files as a zip (a map region's tile pack).
 */
package com.selbero.eventserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StaticFiles {

    static final String PREFIX = "v1/static/";

    private final Store store;
    private final String baseUrl;

    StaticFiles(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** name: the path under v1/static/. */
    void handle(Call c, String name) throws IOException, SQLException {
        if (name.startsWith("banners_cid_") && name.endsWith(".json")) {
            banners(c, name.substring("banners_cid_".length(), name.length() - ".json".length()));
            return;
        }
        List<Map<String, Object>> rows = store.query("SELECT content_type, data FROM media_file WHERE name = ?", name);
        if (rows.isEmpty() && name.endsWith(".zip")) {
            zipFolder(c, name.substring(0, name.length() - ".zip".length()) + "/");
            return;
        }
        if (rows.isEmpty()) {
            c.error(404, 404, "no such file: /" + PREFIX + name);
            return;
        }
        c.bytes(200, (String) rows.get(0).get("content_type"), (byte[]) rows.get(0).get("data"));
    }

    /**
     * NAME.zip that is not held as a file: the files held under NAME/ packed into a zip, each
     * named by its path below NAME/ (a map region's tile pack, tiles_url: zoom/x/y.png).
     */
    private void zipFolder(Call c, String folder) throws IOException, SQLException {
        List<Map<String, Object>> rows = store.query(
                "SELECT name, data FROM media_file WHERE substr(name, 1, length(?)) = ? ORDER BY name", folder, folder);
        if (rows.isEmpty()) {
            c.error(404, 404, "no such file: /" + PREFIX + folder);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map<String, Object> row : rows) {
                zip.putNextEntry(new ZipEntry(((String) row.get("name")).substring(folder.length())));
                zip.write((byte[]) row.get("data"));
                zip.closeEntry();
            }
        }
        c.bytes(200, "application/zip", out.toByteArray());
    }

    /**
     * The banners of a catalogue (cid) as the pickers read them (MultiEventCatalogFragment, AboutLoader):
     * {"settings":{"duration_sec","animation_sec","slide_back_sec"},"banners":[{"img_url","action_link"}]}, a
     * picture as a URL of this server when it names one of its files.
     */
    private void banners(Call c, String cid) throws IOException, SQLException {
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : store.query("SELECT * FROM catalogue_banner WHERE cid = ? ORDER BY sort_order", cid)) {
            String image = (String) b.get("image");
            banners.add(Json.obj("img_url", image.contains("://") ? image : baseUrl + PREFIX + image,
                    "action_link", b.get("action_link")));
        }
        c.json(200, Json.obj("settings", Json.obj("duration_sec", 5, "animation_sec", 1, "slide_back_sec", 1), "banners", banners));
    }
}
