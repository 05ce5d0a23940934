/*
 * Shows a vertical list of discover tiles grouped into rows, built from database rows on a
 * background thread. onViewCreated wires the list to DiscoverAdapter and calls reloadRows, which
 * runs buildRows off the main thread and posts the result through handler to setRows;
 * setScreenMode repeats this. buildRows either packs tiles greedily in sort order or fills rows by
 * the configured tile pattern, caching the list in items keyed by masterMode. getView renders a
 * row either as a single banner or as equal-width preview children, each filled by bindItem, which
 * sets image, title, color bar, friend count, quick play, badge and click action.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.data.Banner;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.PlayerLifecycle;
import com.selbero.azimov.menu.MediaPlayerController;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;

/**
 * Fragment showing the different "discover tiles"
 *
 */
public class DiscoverFragment extends BaseFragment {
    /**
     * Created on the first getAdapter call and kept for the fragment's life, so reloads only swap
     * its rows.
     */
    private DiscoverAdapter adapter;
    /**
     * Rows from the last build; buildRows returns this same list while the master-detail flag is
     * unchanged.
     */
    private ArrayList<DiscoverRow> items;
    /**
     * Master-detail flag the cached items were built for; a differing value forces a rebuild.
     */
    private boolean masterMode;
    private int itemSpacing;
    /**
     * True when the event table has a left_image_url column; DiscoverItem then reads cursor column
     * 8 as the bar color.
     */
    private boolean showLeftImage;
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted from the loader
     * thread update the adapter there.
     */
    private Handler handler;
    /**
     * Paused by the quick play button before the chooser opens.
     */
    private PlayerLifecycle videoPlayer;
    /**
     * Side padding of every row and top padding of the first row.
     */
    private int edgePadding = Util.toDimensionPx(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The background is resolved through the theme lookup from the discover_bg color.
        ResourceHelper.setBackground(view, ThemeLookup.DrawableBuilder.create(getAppContext()).withResId(R.color.discover_bg).getDrawable());

        ListView mListView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts with an empty row list, so the list shows nothing until reloadRows
        // posts data.
        mListView.setAdapter(getAdapter());

        // Use media player
        videoPlayer = new MediaPlayerController(view, getActivity());
        addListener(videoPlayer);

        // Get database
        SqliteDB db = DatabaseManager.getOpenDatabase();

        // Reload thre rows
        reloadRows(db);

        // Check if the event table has a left image column
        showLeftImage = SqliteDB.fieldExists(db, "event", "left_image_url");
    }

    /**
     * Called when we need to reload the rows (e.g., because of a master mode change)
     * @param db
     */
    private void reloadRows(SqliteDB db) {
        // Read on the calling thread before the worker starts; it is the slug passed to
        // queryDiscoverLinks.
        final String key = getNavigation().getGroupId();

        // With no open database nothing is loaded and the current rows stay.
        if (db != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Querying and row packing happen here, off the main thread.
                    final List<DiscoverRow> data = buildRows(db, key);

                    // A null result (no cursor or no rows) leaves the adapter's current rows in
                    // place.
                    if (data != null) {
                        // setRows calls notifyDataSetChanged, which must run on the main thread,
                        // hence the post.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                getAdapter().setRows(data);
                            }
                        });

                    }

                }
            }).start();
        }
    }

    @Override
    public void setScreenMode(ScreenMode mode) {
        // The parent call comes first, since buildRows later reads getScreenMode to choose two or
        // four tiles per row; the reload runs only once the fragment has a view.
        super.setScreenMode(mode);

        // Reload rows if we should
        if (getView() != null) {
            // Reload thre rows
            reloadRows(DatabaseManager.getOpenDatabase());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gap between tiles in a row and below each tile, read in pixels from the dimension
        // resource.
        itemSpacing = (int) getResources().getDimension(R.dimen.discover_padding_list);

        handler = new Handler();
    }

    private DiscoverAdapter getAdapter() {
        // Lazy creation lets onViewCreated and the posted setRows share one adapter whichever asks
        // first.
        if (adapter == null) {
            adapter = new DiscoverAdapter();
        }
        return adapter;
    }

    /**
     * Get the screen orientation
     *
     * @return orientation {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     */
    private int getScreenOrientation() {
        // Falls back to portrait when the fragment is not attached to an activity.
        return getActivity() != null ? getActivity().getResources().getConfiguration().orientation : android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Adapter for this grid
     */
    private class DiscoverAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount returns 0 before the first load.
         */
        private List<DiscoverRow> rows = Collections.emptyList();

        /**
         * Add video view
         *
         * @param parent the parent viewgroup
         * @param url    url to show
         */
        public void addVideoView(LinearLayout parent, String url) {
            // Builds a full-width video view for the url and appends it to the row; used for
            // discover_video banners.
            AzimovVideoView videoView = new AzimovVideoView(getAppContext());
            videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            videoView.setVideo(url);
            parent.addView(videoView);
        }

        /**
         * Update the rows
         *
         * @param rows
         */
        public void setRows(List<DiscoverRow> rows) {
            // Replaces the whole list; callers pass the list buildRows returned, which may be the
            // cached items.
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across row replacements.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns: 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 3, 6 and so on get type 0, the rest type 1; the type does not depend on
            // row contents, and getView empties recycled rows anyway.
            return position % 3 == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DiscoverRow row = (DiscoverRow) getItem(position);

            LinearLayout view;

            // A recycled row is stripped of children and background so nothing drawn for its
            // previous row survives.
            if (convertView != null && convertView instanceof LinearLayout) {
                view = (LinearLayout) convertView;
                view.removeAllViews();

                ResourceHelper.setBackground(view, null);
            } else {
                view = new LinearLayout(getActivity());
                view.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Only the first row gets top padding; no row gets bottom padding.
            if (position == 0) {
                view.setPadding(edgePadding, edgePadding, edgePadding, 0);
            } else {
                view.setPadding(edgePadding, 0, edgePadding, 0);
            }

            // A row holding exactly one item of layout type 3 is drawn as a banner; both builders
            // give every type 3 item a row of its own.
            boolean special = row.items.size() == 1 && row.items.get(0).layoutType == 3;

            if (special) {
                DiscoverItem item = row.items.get(0);

                // A non-banner object in a type 3 tile leaves the row with no children.
                if (item.item instanceof Banner) {
                    final Banner banner = (Banner) item.item;

                    // Unparsable colors are ignored and the row keeps no background.
                    if (!TextUtils.isEmpty(item.backgroundColor)) {
                        Integer color = ViewUtils.parseHexColor(item.backgroundColor);
                        if (color != null) {
                            view.setBackgroundColor(color);
                        }
                    }

                    // Resource/image url
                    String adType = banner.getColumn("ad_type");
                    // The ad type picks how the url is shown; without a url only the background
                    // and click handler are set.
                    String url = banner.getPictureUrl();

                    if (!TextUtils.isEmpty(url)) {
                        // Animated banners are resolved through ResourceHelper.getDrawableResource
                        // rather than the network loader.
                        if (TextUtils.equals(adType, "discover_anim")) {
                            ImageView imageView = new ImageView(getAppContext());
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Drawable drawable = ResourceHelper.getDrawableResource(getAppContext(), url);
                            imageView.setImageDrawable(drawable);
                            view.addView(imageView);
                        } else if (TextUtils.equals(adType, "discover_video")) {
                            // Video banners play the url in an AzimovVideoView spanning the row
                            // width.
                            addVideoView(view, url);
                        } else if (url.startsWith("http")) {
                            // Remote images show whatever the resource lookup returns until the
                            // loader below replaces it with the downloaded picture; a url matching
                            // no case adds no child.
                            ImageView imageView = new ImageView(getAppContext());
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Drawable drawable = ResourceHelper.getDrawableResource(getAppContext(), url);
                            imageView.setImageDrawable(drawable);

                            ImageUtils.ImageLoader.with(imageView, url).load();
                            view.addView(imageView);
                        }

                    }

                    // The listener sits on the whole row, so any tap on the banner opens its link.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String link = banner.getLinkUrl();
                            // Links starting with a slash are routed in-app as a Nav; anything
                            // else, null included, goes to Util.openUrl.
                            if (link != null && link.startsWith("/")) {
                                // Open link
                                try {
                                    Nav nav = new Nav(link);
                                    ActionDispatcher.post(nav);
                                } catch (Exception e) {
                                    // A link that Nav fails to handle is only logged; no
                                    // navigation happens.
                                    Logger.logError(this, Logger.getCallerMethodName(), e);
                                }

                            } else {
                                Util.openUrl(getAppContext(), banner.getLinkUrl());
                            }

                        }
                    });
                }

            } else {
                // Both branches above leave the row with no children, so previews are inflated
                // afresh on every bind, one per item.
                if (view.getChildCount() == 0) {
                    for (int i = 0; i < row.items.size(); i++) {
                        View child = getLayoutInflater(getArguments()).inflate(R.layout.discover_preview, view, false);
                        // Zero width with weight 1 splits the row width equally among its tiles.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        // The first tile has no left margin; later tiles get itemSpacing on the
                        // left, and every tile gets it below.
                        if (i == 0) {
                            lp.setMargins(0, 0, 0, itemSpacing);
                        } else {
                            lp.setMargins(itemSpacing, 0, 0, itemSpacing);
                        }



                        // Add view
                        view.addView(child, lp);
                    }
                }

                int screenOrientation = getScreenOrientation();

                // Number of slots in a row for this orientation
                int rowOrientation = screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

                // Use the wide layout when the row holds as many items as the orientation allows
                int type = row.items.size() == rowOrientation ? 2 : 1;

                // Children were created one per item above, so index i matches row.items.
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);

                    DiscoverItem item = row.items.get(i);

                    final FavoriteView button = (FavoriteView) child.findViewById(R.id.favorite);

                    // Binds the favorite toggle to this tile's data object.
                    button.bind(item.item, "btn_discover_favorite", getActivity());

                    // Set color
                    if (!TextUtils.isEmpty(item.backgroundColor)) {
                        Integer color = ViewUtils.parseHexColor(item.backgroundColor);
                        if (color != null) {
                            // The color goes on the whole row, so with several colored items the
                            // last one wins.
                            view.setBackgroundColor(color);
                        }
                    }

                    // Example: in landscape a two-item row has type 2 and uses the wide ratio
                    // while a single item there is type 1; in portrait a single item is type 2.
                    bindItem(child, item, type);
                }
            }

            return view;
        }
    }

    /**
     * A row in the discover tile view
     */
    private class DiscoverRow {
        /**
         * Created on the first addItem with room for four, the most a master-detail row holds.
         */
        private ArrayList<DiscoverItem> items;

        public void addItem(DiscoverItem item) {
            if (items == null) {
                items = new ArrayList<>(4);
            }
            items.add(item);
        }
    }

    /**
     * Item that can be bound to a specific view
     */
    protected class DiscoverItem {
        /**
         * Object built from cursor columns 0 and 1; the pattern builder drops items where this is
         * null.
         */
        public DataObject item;
        public String title;
        public String imageUrl;
        public String refType;
        public String refId;
        /**
         * tile type
         */
        public int layoutType;
        /**
         * Hex color applied to the whole row; unparsable values are ignored.
         */
        public String backgroundColor;
        /**
         * Hex color for the bottom bar, read only when showLeftImage is set; otherwise it stays
         * null and the bar is hidden.
         */
        public String barColor;

        /**
         * Construct from cursor data
         *
         * @param cursor cursor data compatible with {@link com.selbero.azimov.data.DataObject#queryDiscoverObjects(com.selbero.azimov.util.SqliteDB)}
         */
        private DiscoverItem(Cursor cursor) {

            // Columns are read by index: 0 and 1 build the object, then title, image url, ref
            // type, ref id, layout type and background color, with the bar color at 8.
            this.item = DataObject.createObjectShort(cursor.getString(0),
                    cursor.getInt(1));

            this.title = cursor.getString(2);
            this.imageUrl = cursor.getString(3);
            this.refType = cursor.getString(4);
            this.refId = cursor.getString(5);
            this.layoutType = cursor.getInt(6);
            this.backgroundColor = cursor.getString(7);

            if (showLeftImage) {
                this.barColor = cursor.getString(8);
            }
        }

        /**
         * @return true if this tile should show quick play
         */
        public boolean hasQuickPlay() {
            // Only QuickPlayHelper objects can offer quick play; whether they do is decided from
            // the tile's ref type and id.
            return item instanceof QuickPlayHelper ? QuickPlayHelper.buildDiscoverSelect(refType, refId) : false;
        }
    }

    /**
     * Bind the inflated view to the discover item
     *
     * @param view view that was inflated (for preview)
     * @param item item to bind (use data from the contents)
     * @param type view type, 1 for a small preview, otherwise wide
     * @return the view
     */
    private View bindItem(View view, final DiscoverItem item, int type) {
        // Tiles with no data object are returned unbound.
        if (item != null && item.item != null) {
            // Build view holder
            final ResizableImageView imageView = (ResizableImageView) view.findViewById(R.id.image);

            // Set fixed ratio
            String format = type == 1 ? getString(R.string.discover_small_pictures_fixed_ratio) : getString(R.string.wide_pictures_fixed_ratio);

            // Small tiles (type 1) and wide tiles use different fixed aspect ratios taken from
            // string resources.
            imageView.setFixedRatioFromString(format);

            // Use corresponding place holders
            final Drawable placeHolder = ThemeLookup.DrawableBuilder.create(getAppContext()).withResId(R.drawable.discover_placeholder).getDrawable();

            // The placeholder is shown at once and kept while the image loads, since each bind
            // works on freshly inflated views.
            imageView.setImageDrawable(placeHolder);

            // Load image
            ImageUtils.ImageLoader.with(imageView, item.imageUrl).placeholder(placeHolder).animate(false).load();

            TextView nameTextView = (TextView) view.findViewById(R.id.title);

            // Set title
            if (!TextUtils.isEmpty(item.title)) {
                nameTextView.setText(item.title);
            } else {
                // An empty title leaves the text unset and removes the title's background.
                ResourceHelper.setBackground(nameTextView, null);
            }

            // Check for color bar
            View colorBar = view.findViewById(R.id.bottom_color_bar);
            setColorBar(item, colorBar);

            // Update friend counts
            int totalFriends = 0;
            boolean hasFriends = false;

            // Friend counts are looked up only when the friend_share endpoint is enabled;
            // otherwise the count stays hidden.
            if (ApiEndpoint.friend_share.isEnabled()) {
                totalFriends = FriendsDatabase.getInstance().countFavorites(item.item.getSerial());
                hasFriends = totalFriends > 0;
            }


            // A count of zero hides the friend badge regardless of hasFriends.
            updateFriendCount(view, hasFriends, totalFriends);

            // Check if we have quick play
            ImageView quickPlay = (ImageView) view.findViewById(R.id.quick_play);

            if (item.hasQuickPlay()) {
                quickPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.item instanceof QuickPlayHelper) {
                            // Stop video
                            if (videoPlayer.isPlaying()) {
                                // Playback is paused so it does not continue behind the chooser.
                                videoPlayer.pause();
                            }

                            QuickPlayHelper qld = (QuickPlayHelper) item.item;
                            qld.showQuickPlayChooser(getActivity());

                        }
                    }
                });
                quickPlay.setVisibility(View.VISIBLE);
            } else {
                quickPlay.setVisibility(View.GONE);
            }


            final View badgeLayout = view.findViewById(R.id.discover_index_nb_events_layout);

            // The badge needs an event_type object with a background color and a non-null
            // badge_text column; otherwise it is hidden.
            if (item.item.getTypeName().equals("event_type") && !TextUtils.isEmpty(item.backgroundColor)) {
                badgeLayout.setVisibility(View.VISIBLE);
                TextView nbEventsTextView = (TextView) badgeLayout.findViewById(R.id.discover_index_nb_events);
                String lblNbEvents = ((EventType) item.item).getColumn("badge_text");
                if (lblNbEvents != null) {
                    nbEventsTextView.setText(lblNbEvents);
                } else {
                    badgeLayout.setVisibility(View.GONE);
                }
            } else {
                badgeLayout.setVisibility(View.GONE);
            }

            // Tapping a tile opens a banner's link, or otherwise starts loading the object with
            // loadAsync.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataObject obj = item.item;

                    // Check for banner with link
                    if (obj instanceof Banner) {
                        Nav nav = getNavigation();

                        String link = ((Banner) obj).getLinkUrl();
                        // Banners without a link do nothing; others log a Click Through analytics
                        // event with the current path before opening.
                        if (!TextUtils.isEmpty(link)) {
                            postEvent(new AnalyticsEvent(nav.getPath(), "Click Through", link));
                            Util.LinkOpener.create(getActivity(), link).open();
                        }

                    } else {
                        obj.loadAsync();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Set the friend count on view
     *
     * @param view
     * @param value
     */
    private void setFriendCount(View view, int value) {
        // Null views are ignored by both friend-count helpers.
        if (view == null) return;
        TextView txtFriendsCount = (TextView) view.findViewById(R.id.txt_friends_count);
        txtFriendsCount.setText(String.valueOf(value));
    }

    /**
     * Set the friend view visibility
     *
     * @param view
     * @param visible
     */
    private void setFriendCountVisible(View view, boolean visible) {
        if (view == null) return;
        view.findViewById(R.id.vg_friend_count).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the friend count
     *
     * @param view
     * @param visible visible
     * @param value   count
     */
    private void updateFriendCount(View view, boolean visible, int value) {
        // Zero or negative counts force the badge hidden and leave the old text; positive ones
        // update the text, shown only if visible is true.
        if (value <= 0) {
            visible = false;
        } else {
            setFriendCount(view, value);
        }
        setFriendCountVisible(view, visible);
    }

    /**
     * Show the item's bar color, or hide the bar when there is no valid color
     *
     * @param item     the item
     * @param colorBar the color bar view
     */
    private void setColorBar(DiscoverItem item, View colorBar) {
        Integer color;
        // Example: an empty or unparsable bar color leaves color null and hides the bar; a valid
        // one paints and shows it.
        if (!TextUtils.isEmpty(item.barColor)) {
            color = ViewUtils.parseHexColor(item.barColor);
            if (color != null) {
                colorBar.setBackgroundColor(color);
                colorBar.setVisibility(View.VISIBLE);
            }
        } else {
            color = null;
        }
        if (color == null) {
            colorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Build the discover rows
     *
     * @param db       database instance
     * @param linkSlug the link slug if viewing a discover page
     * @return a list of discover rows
     */
    private List<DiscoverRow> buildRows(SqliteDB db, String linkSlug) {
        // Decides row width: sort-order rows and small rows hold two slots, or four in
        // master-detail.
        boolean showInMasterDetail = Util.isMasterDetail(getActivity(), getScreenMode());

        // Data is cached and master mode changes, we need to reload
        if (masterMode != showInMasterDetail || items == null) {
            // A matching flag with a cached list skips the requery; a changed flag, or nothing
            // cached yet, rebuilds.
            masterMode = showInMasterDetail;
        } else {
            return items;
        }

        Cursor cursor = null;

        // The outer finally closes the cursor on any early return or exception.
        try {
            try {
                // If the link query throws an SQL error, the full discover query is used instead.
                cursor = DataObject.queryDiscoverLinks(db, linkSlug);
            } catch (SQLException e) {
                // Fall back to discover type
                cursor = DataObject.queryDiscoverObjects(db);

                // A null fallback cursor ends the build with null, leaving items as it was.
                if (cursor == null) {
                    return null;
                }
            }

            int total = cursor.getCount();

            // An empty result returns null, so reloadRows keeps the adapter's current rows.
            if (total == 0) {
                return null;
            }

            // A fresh list is built rather than appended to the cached one.
            items = new ArrayList<>();

            // Get the tile pattern
            String tilePattern = com.pritelor.config.AppConfig.getDiscoverTilePattern();

            // sort_order keeps database order and packs tiles greedily; any other value is read as
            // a comma-separated pattern of tile types.
            if (TextUtils.equals(tilePattern, "sort_order")) {
                // Slots per row: a small tile takes one, a wide tile two.
                int count = showInMasterDetail ? 4 : 2;

                DiscoverRow current = null;
                int cnt = 0;

                // Each cursor row becomes a tile; layout types outside 0 to 3 are dropped.
                while (cursor.moveToNext()) {
                    DiscoverItem item = new DiscoverItem(cursor);

                    // A banner closes the open row and gets a row of its own, and the next tile
                    // starts a new row.
                    if (item.layoutType == 3) { // Banner
                        if (current != null) {
                            items.add(current);
                        }

                        current = new DiscoverRow();
                        current.addItem(item);
                        items.add(current);

                        current = null;
                        cnt = 0;

                    } else if (item.layoutType == 1 || item.layoutType == 2) {

                        if (current == null) {
                            current = new DiscoverRow();

                        }

                        // Example with two slots: small, small fill a row (cnt 2); a third small
                        // closes it and starts a new row with cnt 1; a wide tile after one small
                        // does not fit, so it starts a new row with cnt 2.
                        if (item.layoutType == 1 && cnt < count) {
                            current.addItem(item);
                            cnt++;
                            continue;

                        } else if (item.layoutType == 2 && cnt < count - 1) {
                            // Add and update count
                            current.addItem(item);
                            cnt += 2;
                            continue;
                        }

                        // The tile did not fit: close the row and open a new one holding it.
                        items.add(current);
                        current = new DiscoverRow();
                        current.addItem(item);
                        cnt = item.layoutType == 1 ? 1 : 2;

                    } else if (item.layoutType == 0) {
                        if (current == null) {
                            current = new DiscoverRow();
                        }

                        // Only variable if we have space
                        if (cnt < count - 1) {
                            // With at least two free slots, a variable tile becomes small or wide
                            // with equal chance, so row layouts differ between builds.
                            double random = Math.random();

                            // Small for 50%, othersize wide
                            if (random < 0.5) {
                                item.layoutType = 1;
                                current.addItem(item);
                                cnt++;
                            } else {
                                item.layoutType = 2;
                                current.addItem(item);
                                cnt += 2;
                            }

                        } else if (cnt < count) {
                            // Exactly one slot left: the variable tile must be small.
                            item.layoutType = 1;
                            current.addItem(item);
                            cnt += 1;

                        } else {
                            // Row full: close it and start the next with a randomly sized tile.
                            items.add(current);
                            current = new DiscoverRow();

                            // 50% small
                            double random = Math.random();

                            // Small for 50%, othersize wide
                            if (random < 0.5) {
                                item.layoutType = 1;
                                current.addItem(item);
                                cnt = 1;
                            } else {
                                item.layoutType = 2;
                                current.addItem(item);
                                cnt = 2;
                            }


                        }
                    }
                }

                // Add last row
                if (current != null) {
                    // The last, partly filled row is kept.
                    items.add(current);
                }

                cursor.close();

                return items;
            }

            // Split the tiles
            String[] tiles = tilePattern.split(",");
            // Tiles are split by layout type, keeping database order within each list.
            ArrayList<DiscoverItem> small = new ArrayList<>(total);
            ArrayList<DiscoverItem> wide = new ArrayList<>(total);
            ArrayList<DiscoverItem> variable = new ArrayList<>(total);
            ArrayList<DiscoverItem> banner = new ArrayList<>(total);

            while (cursor.moveToNext()) {
                DiscoverItem item = new DiscoverItem(cursor);

                // Tiles whose object could not be built are dropped here.
                if (item.item == null) {
                    continue;
                }

                // Column 6 is the layout type; values other than 0 to 3 are dropped.
                switch (cursor.getInt(6)) {
                    case 0:
                        variable.add(item);
                        break;
                    case 1:
                        small.add(item);
                        break;
                    case 2:
                        wide.add(item);
                        break;

                    case 3: // Banner
                        banner.add(item);
                }
            }

            cursor.close();
            // Cleared so the finally block does not close it again.
            cursor = null;

            // Fill rows following the tile pattern, using variable tiles once a type runs out
            Iterator<DiscoverItem> smallIterator = small.iterator();
            Iterator<DiscoverItem> wideIterator = wide.iterator();
            Iterator<DiscoverItem> variableIterator = variable.iterator();
            Iterator<DiscoverItem> bannerIiterator = banner.iterator();

            // A type's own list keeps the loop going only if the pattern uses it; variable tiles
            // always count, since small and wide slots draw on them.
            boolean checkSmall = ArrayUtils.contains(tiles, String.valueOf(1));
            boolean checkWide = ArrayUtils.contains(tiles, String.valueOf(2));
            boolean checkBanner = ArrayUtils.contains(tiles, String.valueOf(3));

            // Counts completed passes over the pattern.
            int safety = 0;

            while (true) {

                // Each pass walks the whole pattern once; passes stop when every list the pattern
                // draws from is used up.
                if ((checkSmall && smallIterator.hasNext()) || (checkWide && wideIterator.hasNext()) || (checkBanner && bannerIiterator.hasNext()) || variableIterator.hasNext()) {
                    for (String tile : tiles) {
                        // Example with pattern 1,2,3 outside master-detail: each pass adds a row
                        // of up to two small tiles, a row with one wide tile and a banner row,
                        // small and wide slots falling back to variable tiles when their own list
                        // is empty.
                        switch (HashUtils.parseIntOr(tile, 1)) {
                            case 1:
                                fillRow(showInMasterDetail, items, smallIterator, variableIterator);
                                break;
                            case 2:
                                Iterator<DiscoverItem> it = wideIterator.hasNext() ? wideIterator : variableIterator;
                                if (it.hasNext()) {
                                    DiscoverRow row = new DiscoverRow();
                                    row.addItem(it.next());

                                    // In master-detail a wide row takes a second tile, again
                                    // preferring wide over variable.
                                    if (showInMasterDetail && it.hasNext()) {
                                        it = wideIterator.hasNext() ? wideIterator : variableIterator;
                                        row.addItem(it.next());
                                    }

                                    items.add(row);
                                }
                                break;

                            case 3:
                                // Banners never fall back to variable tiles, so a 3 slot with no
                                // banners left adds nothing.
                                if (bannerIiterator.hasNext()) {
                                    DiscoverRow row = new DiscoverRow();
                                    row.addItem(bannerIiterator.next());
                                    items.add(row);
                                }
                        }
                    }

                    safety++;

                } else {
                    break;
                }

                // A pass can add nothing yet leave variable tiles unused, for instance when no
                // pattern entry parses to 1, 2 or 3, so the build stops after 251 passes.
                if (safety > 250) {
                    break;
                }
            }

            return items;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fill in a row of small tiles
     *
     * @param masterDetailMode whether a row holds four tiles instead of two
     * @param rows             the rows to add the new row to
     * @param iterator         iterator to pick items from first
     * @param fallbackIterator iterator to pick items from once the first one runs out
     * @return true if no row was added
     */
    private boolean fillRow(boolean masterDetailMode, ArrayList<DiscoverRow> rows, Iterator<DiscoverItem> iterator, Iterator<DiscoverItem> fallbackIterator) {
        Iterator<DiscoverItem> current;
        // The primary list is preferred and re-checked before every pick, so a row can mix small
        // and variable tiles once small tiles run out.
        current = iterator.hasNext() ? iterator : fallbackIterator;

        DiscoverRow discoverRow = new DiscoverRow();

        int count = masterDetailMode ? 4 : 2;

        // Stops at the slot count or when the chosen list is empty.
        for (int i = 0; i < count && current.hasNext(); i++) {
            DiscoverItem item = current.next();

            // Tiles without an object or serial are consumed but left out, so a row can end up
            // shorter than the slot count.
            if (item.item != null && item.item.hasSerial()) {
                discoverRow.addItem(item);
            }

            current = iterator.hasNext() ? iterator : fallbackIterator;
        }

        // Empty rows are discarded; the return value reports whether nothing was added.
        if (discoverRow.items != null && !discoverRow.items.isEmpty()) {
            rows.add(discoverRow);
            return false;
        }

        return true;
    }
}
