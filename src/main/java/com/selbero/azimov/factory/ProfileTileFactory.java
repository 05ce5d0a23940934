/*
 * Builds the profile screen's grid tiles from a JSON array in app config, or from a fixed default
 * set when that config is empty or fails to parse. getTiles runs each array element through
 * createTile. createTile resolves a tile type from the "type" field or, failing that, from the
 * link path, builds the matching tile, and applies its title color, thumbnail, login flag, height
 * and column span. Tiles that createTile rejects, or that report they are not visible to the
 * current context, are dropped. Theme values supply the default height and column span on both
 * paths.
 */
package com.selbero.azimov.factory;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.google.zxing.BarcodeFormat;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.tiles.AddLeadTile;
import com.selbero.azimov.data.tiles.BarcodeTile;
import com.selbero.azimov.data.tiles.InboxTile;
import com.selbero.azimov.data.tiles.LeadListTile;
import com.selbero.azimov.data.tiles.NotesTile;
import com.selbero.azimov.data.tiles.RolesTile;
import com.selbero.azimov.data.tiles.SettingsTile;
import com.selbero.azimov.data.tiles.WebsiteTile;
import com.selbero.azimov.model.GridItem;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for creating Tiles
 */
public class ProfileTileFactory implements TileProvider {

    /**
     * Theme lookups give the fallback size, 130 high and one column unless the theme says
     * otherwise. The "type" value is upper-cased to an enum name, so "lead_list" becomes
     * LEAD_LIST. optString returns "" for a missing key and valueOf("") throws, so a tile without
     * a type leaves tileType null and its link decides instead.
     */
    protected GridItem createTile(JSONObject object) throws JSONException {
        int columnSpan = ThemeLookup.getIntWithDefault("my_profile_tile_default_tile_col_span", 1);
        int height = ThemeLookup.getIntWithDefault("my_profile_tile_default_tile_height", 130);
        String title = object.optString("title");
        String type = object.optString("type");
        GridItem item = null;
        TileType tileType = null;
        if (type != null) {
            try {
                tileType = TileType.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException e) {
                // unknown type, resolved from the link below
            }
        }

        // "link_url" takes precedence, and "url" is only read when "link_url" is empty.
        String linkUrl = object.optString("link_url");
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = object.optString("url");
        }

        // special case - use web, if no tile type is  specified
        if (tileType == null && linkUrl != null) {
            if(linkUrl.equals("/inbox")){
                tileType = TileType.INBOX;
            } else if(linkUrl.equals("/notes")){
                tileType = TileType.NOTES;
            } else if(linkUrl.equals("/qr_viewer")){
                Logger.logIfExpired("ProfileTileFactory", "2016-10-26", "Type.QR_VIEWER should be replaced by Type.BARCODE_VIEWER now");
                tileType = TileType.QR_VIEWER;
            } else if(linkUrl.startsWith("/barcode_viewer")){
                tileType = TileType.BARCODE_VIEWER;
            } else  if(linkUrl.equals("/settings")){
                tileType = TileType.SETTINGS;
            } else {
                tileType = TileType.WEBSITE;
            }
        }

        if (tileType == null) {
            Logger.info("ProfileTileFactory", "Invalid profile tile type: " + type);
            return null;
        }

        // A type that no case handles leaves item null.
        switch (tileType) {
            case LEAD_LIST:
                item = new LeadListTile(title);
                break;
            case ROLES:
                item = new RolesTile(title);
                break;
            case NOTES:
                item = new NotesTile(title);
                break;
            case LEAD_ADD:
                item = new AddLeadTile(title);
                break;
            case SETTINGS:
                item = new SettingsTile(title);
                break;
            case INBOX:
                item = new InboxTile(title);
                break;
            // The two legacy types are turned into barcode viewer links with a fixed format and
            // size. QR_VIEWER becomes
            // "/barcode_viewer?barcode_format=QR_CODE&width=512&height=512", and BARCODE_CODE_39
            // is 512 by 256.
            case QR_VIEWER:
                // deprecation check + fallback
                Logger.logIfExpired("ProfileTileFactory", "2016-10-26", "Type.QR_VIEWER should be replaced by Type.BARCODE_VIEWER now");
                item = createLinkTile(title,"/barcode_viewer?barcode_format="+ BarcodeFormat.QR_CODE+"&width=512&height=512");
                break;
            case BARCODE_CODE_39:
                // deprecation check + fallback
                Logger.logIfExpired("ProfileTileFactory", "2016-10-26", "Type.BARCODE_CODE_39 should be replaced by Type.BARCODE_VIEWER now");
                item = createLinkTile(title,"/barcode_viewer?barcode_format="+ BarcodeFormat.CODE_39+"&width=512&height=256");
                break;
            // The link passes through unchanged, so the barcode format and size come from its own
            // query string.
            case BARCODE_VIEWER:
                item = createLinkTile(title,linkUrl);
                break;
            case WEBSITE:
                // require link url for "website"
                if (TextUtils.isEmpty(linkUrl)) {
                    return null;
                }
                item = new WebsiteTile(title, linkUrl);
                break;
            default:
                break;
        }

        // The color is applied only when parseHexColor returns a value; an unparsable string
        // leaves the tile's own color in place.
        String titleColor = object.optString("titleColor");
        if (!TextUtils.isEmpty(titleColor)) {
            Integer color = ViewUtils.parseHexColor(titleColor);
            if (color != null) {
                item.setTitleColor(color);
            }
        }

        String thumbUrl = object.optString("thumb-android");
        if (!TextUtils.isEmpty(thumbUrl)) {
            item.setThumbnailUrl(thumbUrl);
        }

        // needs_login may be a JSON boolean or a number. true or false is used directly. If
        // getBoolean throws, as for the value 1, optInt yields 1 and the flag becomes true. A
        // missing key gives 0, so the flag is false.
        boolean needsLogin;
        try {
            needsLogin = object.getBoolean("needs_login");
        } catch(JSONException e) {
            needsLogin = object.optInt("needs_login", 0) == 1;
        }

        item.setNeedsLogin(needsLogin);
        // Per-tile "height" and "column_span" override the theme defaults; a tile with no "height"
        // gets 130 unless the theme changes it.
        item.setHeight(object.optInt("height", height));
        item.setColumnSpan(object.optInt("column_span", columnSpan));
        return item;
    }

    /**
     * This is the single place where barcode tiles are constructed, for both the legacy types and
     * BARCODE_VIEWER, so a subclass can override it to supply a different BarcodeTile.
     */
    protected BarcodeTile createLinkTile(String title,String linkUrl){
        return new BarcodeTile(title,linkUrl);
    }

    @Override
    public List<GridItem> getTiles() {
        // parse from custom tiles
        List<GridItem> tiles = null;
        // An empty config string goes straight to the defaults. If any element throws a
        // JSONException, everything parsed so far is discarded and the defaults are returned. A
        // valid array in which every tile is filtered out returns an empty list, not the defaults.
        String tilesString = AppConfig.getMyProfileTile();
        if (!TextUtils.isEmpty(tilesString)) {
            tiles = new ArrayList<>();
            try {
                // parse tiles
                JSONArray tilesJson = new JSONArray(tilesString);
                for(int tile = 0; tile < tilesJson.length(); tile++) {
                    JSONObject tileObject = tilesJson.getJSONObject(tile);
                    GridItem item = createTile(tileObject);
                    if(item != null && item.isVisibleTo(Controller.getContext())) {
                        tiles.add(item);
                    }
                }
            } catch(JSONException e) {
                Logger.error("ProfileTileFactory", "getMyProfileTiles", e);
                tiles = null;
            }
        }

        return tiles != null ? tiles : getDefaultTiles();
    }

    /**
     * Return the default set of tiles
     * @return list of tiles
     */
    protected List<GridItem> getDefaultTiles() {
        // These are the same theme lookups createTile uses, so default tiles and configured tiles
        // share one base size.
        int columnSpan = ThemeLookup.getIntWithDefault("my_profile_tile_default_tile_col_span", 1);
        int height = ThemeLookup.getIntWithDefault("my_profile_tile_default_tile_height", 130);

        Context c = Controller.getAppContext();
        List<GridItem> tiles = new ArrayList<>();
        tiles.add(new AddLeadTile(c.getString(R.string.attendee_my_profile_add_lead)));
        tiles.add(new LeadListTile(c.getString(R.string.attendee_my_profile_leads)));
        tiles.add(new NotesTile(c.getString(R.string.attendee_my_profile_notes)));
        tiles.add(new InboxTile(c.getString(R.string.attendee_my_profile_inbox)));

        // The settings tile is added only when settings are enabled and are not already shown in
        // the top bar.
        boolean settingsEnabled = AppConfig.isMyProfileShowSettings();
        boolean isSettingsInToolbar = AppConfig.isMyProfileShowSettingsInTopBar();

        if (settingsEnabled && !isSettingsInToolbar) {
            tiles.add(new SettingsTile(c.getString(R.string.attendee_my_profile_settings)));
        }

        // keep the visible tiles
        List<GridItem> results = new ArrayList<>();
        // Height and column span are set on every built tile, but only the tiles visible to the
        // context are returned.
        for(GridItem tile : tiles) {
            if(tile.isVisibleTo(c)) {
                results.add(tile);
            }

            tile.setHeight(height);
            tile.setColumnSpan(columnSpan);
        }

        return results;
    }

    /**
     * Constant names are matched against the upper-cased "type" string. QR_VIEWER and
     * BARCODE_CODE_39 never become tiles of their own; createTile turns them into barcode viewer
     * links.
     */
    public enum TileType {
        LEAD_LIST,
        LEAD_ADD,
        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        BARCODE_VIEWER,
        QR_VIEWER,
        BARCODE_CODE_39,
        ROLES,
    }
}
