/*
 * Base list screen for event tiles. It puts a banner container at the top of the merged adapter,
 * and subclasses run EventRowsLoader on the fragment's two-thread executor to turn an event cursor
 * into rows of one or two cards. The loader builds the rows off the main thread and posts the
 * result through the Handler; RowAdapter then gives each row a horizontal LinearLayout to fill.
 * The executor is shut down in onStop and rebuilt in onStart, and the handler that opens a tapped
 * card is set in onActivityCreated. Tile sizes and backgrounds come from a TileStyle that is
 * created on first use.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.MultiEventCatalogUtil;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.fragments.MultiEventPickerFragment;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BannerFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EventListFragment extends MultiEventPickerFragment {

    private static final String TAG = EventListFragment.class.getCanonicalName();

    /**
     * Shared with subclasses to run row loads; it is replaced in onStart after a shutdown.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Bound to the looper of the thread that constructs the fragment; loader results are posted
     * back through it.
     */
    protected Handler handler = new Handler();

    /**
     * Created on first use by markLoadFailed and reused after that.
     */
    private TileStyle layoutStyle;

    /**
     * One list item. render fills a horizontal parent that RowAdapter has already emptied.
     */
    public interface Row {

        void render(int columns,
                    int columnWidth,
                    LinearLayout parent,
                    Context context);
    }

    /**
     * Runs on a worker thread, reads the whole cursor, closes it and reports back on the handler's
     * thread. The sort type it was given is passed back, so the callback knows which load
     * finished.
     */
    protected static class EventRowsLoader implements Runnable {

        interface RowsCallback {

            void onRowsLoaded(int sortType, List<Row> rows);

            void onLoadFailed(int sortType);
        }

        private final PidOpener pidOpener;

        private final int sortType;

        private final String sectionTitle;

        private final Cursor cursor;

        private final int columns;

        private final Handler handler;

        private final RowsCallback callback;

        public EventRowsLoader(int sortType,
                               Cursor cursor,
                               int columns,
                               Handler handler,
                               RowsCallback callback,
                               PidOpener pidOpener) {
            // Passes no section title, so no header row is produced.
            this(sortType, null, cursor, columns, handler, callback, pidOpener);
        }

        public EventRowsLoader(int sortType,
                               String sectionTitle,
                               Cursor cursor,
                               int columns,
                               Handler handler,
                               RowsCallback callback,
                               PidOpener pidOpener) {
            this.sortType = sortType;
            this.sectionTitle = sectionTitle;
            this.cursor = cursor;
            this.columns = columns;
            this.handler = handler;
            this.callback = callback;
            this.pidOpener = pidOpener;
        }

        @Override
        public void run() {
            final List<Row> rows = new ArrayList<>();
            // A null cursor is reported through onLoadFailed; an empty non-null cursor still
            // succeeds, with an empty row list.
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    // A header row is added only when the cursor has rows and the title is
                    // non-empty.
                    if (sectionTitle != null && !sectionTitle.isEmpty()) {
                        rows.add(new SectionHeaderRow(sectionTitle));
                    }
                }

                // The row holds 2 cards when the columns value equals ORIENTATION_LANDSCAPE and 1
                // otherwise; LocationEventListFragment passes the current orientation here.
                EventCardRow row = new EventCardRow(columns != Configuration.ORIENTATION_LANDSCAPE ? 1 : 2,
                        pidOpener);
                // A row is emitted once it is full or the cursor is on its last record. With 5
                // events and 2 per row, the rows hold 2, 2 and 1 events. The non-short-circuit |
                // evaluates isLast on every pass.
                while (cursor.moveToNext()) {
                    row.addEvent(new CatalogEvent(cursor));
                    if (row.isFull() | cursor.isLast()) {
                        rows.add(row);
                        row = new EventCardRow(columns != Configuration.ORIENTATION_LANDSCAPE ? 1 : 2,
                                pidOpener);
                    }
                }
                // Posting makes the callback run on the handler's thread; the loader does not
                // touch the list again after posting it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRowsLoaded(sortType, rows);
                    }
                });
                // The loader closes the cursor it was given, once every record has been read.
                cursor.close();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed(sortType);
                    }
                });
            }
        }
    }

    /**
     * Load a banner into the parent.
     *
     * @param ctx    The {@link Context}
     * @param parent The {@link RelativeLayout}
     */
    private void loadBanner(final Context ctx,
                            final RelativeLayout parent) {
        // Durations arrive in seconds and are converted to milliseconds, so 2.5 becomes 2500. A
        // failed load leaves the container empty.
        new AboutLoader(ctx)
                .loadAbout(StorageManager.getCompanyId(ctx),
                        new AboutLoader.AboutCallback() {
                            @Override
                            public void onLoaded(AboutLoader.AboutData data) {
                                showBanner(parent,
                                        data.getBanners(),
                                        (long) (1000L * data.getDurationSec()),
                                        (long) (1000L * data.getAnimationSec()));
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
    }

    /**
     * Show a banner into the {@link RelativeLayout}.
     *
     * @param parent            The {@link RelativeLayout}
     * @param banners           A list of {@link Advertisable}s
     * @param duration          The duration to show the ad.
     * @param animationDuration The duration of the animation.
     */
    private void showBanner(final RelativeLayout parent,
                            final List<Advertisable> banners,
                            final long duration,
                            final long animationDuration) {

        final Activity activity = getActivity();
        // The loader callback can arrive after the fragment has lost its activity; in that case
        // there is nothing to post to.
        if (isDetached() || activity == null) {
            // early exit
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cleared before the empty check, so an empty banner list also removes an earlier
                // banner.
                parent.removeAllViews();

                if (banners.size() <= 0) {
                    return;
                }

                final BannerFlipper bannerFlipper = new BannerFlipper(EventListFragment.this,
                        banners,
                        duration,
                        animationDuration);

                RelativeLayout.LayoutParams lp;
                // In landscape the flipper is sized from the screen size pair, so (1920, 1080)
                // gives 1280 by 432 pixels; in portrait it wraps its content.
                if (Util.isLandscape()) {
                    final Pair<Integer, Integer> size = Util.getScreenSize(getAppContext());
                    lp = new RelativeLayout.LayoutParams((int) (size.first / 1.5), (int) (size.second / 2.5));
                } else {
                    lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                parent.addView(bannerFlipper, lp);
            }
        });
    }

    @Override
    public void populateData(Context ctx, com.commonsware.cwac.merge.MergeAdapter eventData) {
        // Adds only the banner container; subclasses append their row adapter after it.
        addListView(ctx, eventData);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The divider is made transparent, and the status starts as LOADING until a loader
        // callback changes it.
        getListView().setDivider(getResources().getDrawable(R.drawable.transparent));
        state = PickerState.LOADING;
        updateStatusIndicator();
    }

    protected int getColumnWidth() {
        // Screen width minus the tile padding on both sides, halved in landscape. A width of 1080
        // and padding of 16 give 1048 in portrait and 524 in landscape.
        return (Util.getScreenSize(getAppContext()).first - markLoadFailed().getPadding() * 2) /
                (getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    protected int getRowHeight() {
        return markLoadFailed().getTileHeight(Util.isTablet());
    }

    /**
     * Returns the shared TileStyle and creates it from the application context on first call; the
     * size and background methods above use it.
     */
    protected TileStyle markLoadFailed() {
        if (layoutStyle == null) {
            layoutStyle = new TileStyle(getAppContext());
        }
        return layoutStyle;
    }

    /**
     * Get the current orientation.
     *
     * @return {@link Configuration#ORIENTATION_LANDSCAPE} or {@link Configuration#ORIENTATION_PORTRAIT}
     */
    protected int getOrientation() {
        // Falls back to portrait when the fragment has no activity.
        final Activity activity = getActivity();
        return activity != null ? activity.getResources().getConfiguration().orientation :
                Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Add the banner container and load the banner into it.
     */
    protected void addListView(Context ctx, com.commonsware.cwac.merge.MergeAdapter eventData) {

        // The container is added to the adapter before the banner loads, so it keeps its place at
        // the top and showBanner fills it later.
        final RelativeLayout parent = new RelativeLayout(getActivity());
        eventData.addView(parent);

        loadBanner(ctx, parent);
    }

    @Override
    public void onEventCached(Context ctx, String dbKey) {
        MultiEventCatalogUtil.importCatalog(ctx, dbKey);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The pool is shut down in onStop(), so it is rebuilt here, because a shut-down executor
        // rejects new tasks.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Queued loads still finish after shutdown, but no new ones are accepted until onStart()
        // runs again.
        executor.shutdown();
    }

    @Override
    protected void setupListStyle() {
        super.setupListStyle();

        // Runs after the base list style, so the tile background is the last one set.
        final Drawable tilesBackground = markLoadFailed().getBackgroundDrawable();
        ResourceHelper.setBackground(getListView(), tilesBackground);
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the activity exists, because EventPidOpener needs the FragmentActivity.
        this.selectionListener = new EventPidOpener(getActivity());
    }

    /**
     * Holds up to columnCount events and is built only by EventRowsLoader, through the private
     * constructor.
     */
    public static class EventCardRow implements Row {

        private final List<CatalogEvent> events = new ArrayList<>();

        private final int columnCount;

        private final PidOpener pidOpener;

        private EventCardRow(int columnCount,
                             PidOpener pidOpener) {
            this.columnCount = columnCount;
            this.pidOpener = pidOpener;
        }

        @Override
        public void render(int columns, int columnWidth, LinearLayout parent, Context context) {
            for (CatalogEvent event : events) {
                final EventCardView cardView = new EventCardView(context, event, columns, columnWidth, pidOpener);
                parent.addView(cardView);
                cardView.bind();
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardView.getLayoutParams());
                lp.weight = 1;
                cardView.setLayoutParams(lp);
            }

            if (!isFull()) {
                for (int c=0; c<(columnCount - events.size()); c++) {
                    final View spacer = new View(context);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                    spacer.setLayoutParams(lp);
                    parent.addView(spacer);
                }
            }
        }

        public void addEvent(CatalogEvent event) {
            events.add(event);
        }

        public boolean isFull() {
            // Uses >=, so a row reports no room once it holds columnCount events.
            return events.size() >= columnCount;
        }
    }

    /**
     * A title-only row styled entirely from TileStyle.
     */
    public static class SectionHeaderRow implements Row {

        private final String title;

        public SectionHeaderRow(String title) {
            this.title = title;
        }

        @Override
        public void render(int columns, int columnWidth, LinearLayout parent, Context ctx) {
            final TileStyle tileStyle = new TileStyle(ctx);
            final LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.multi_event_section_header, null);

            final AzimovTextView titleView = (AzimovTextView) view.findViewById(R.id.section_title);
            // Upper-cased in the default locale when isSectionHeaderVisible is true; otherwise the
            // title is shown as given.
            titleView.setText(tileStyle.isSectionHeaderVisible() ? title.toUpperCase() : title);
            titleView.setTextColor(tileStyle.getSectionHeaderTitleColor());
            titleView.setTextSize(tileStyle.getSectionHeaderTitleFontSize());
            titleView.setGravity(tileStyle.getSectionHeaderGravity());
            final int padding = tileStyle.getSectionHeaderTitleIndent();

            // Only the horizontal padding changes; the top and bottom padding from the layout
            // stay.
            titleView.setPadding(
                    padding,
                    titleView.getPaddingTop(),
                    padding,
                    titleView.getPaddingBottom());
            // The shadow radius comes from getSectionHeaderSpacing, and both offsets come from
            // getTitleScale.
            titleView.setShadowLayer(
                    tileStyle.getSectionHeaderSpacing(),
                    tileStyle.getTitleScale(),
                    tileStyle.getTitleScale(),
                    tileStyle.getTitleShadowColor());

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setMinimumHeight(tileStyle.getSectionHeaderHeight());
            parent.addView(view, lp);
            // The row container itself is made visible, takes the header background and is made
            // non-clickable.
            parent.setVisibility(View.VISIBLE);
            ResourceHelper.setBackground(parent, tileStyle.getSectionHeaderBackground());
            parent.setClickable(false);
        }
    }

    /**
     * Adapts the Row list for the list view; every position is a horizontal LinearLayout that the
     * row fills.
     */
    protected static class RowAdapter extends BaseAdapter {

        private Context context;

        private List<Row> rows;

        private int columns;

        private int columnWidth;

        protected RowAdapter(Context context, List<Row> rows, int columns, int columnWidth) {
            this.context = context;
            this.rows = rows;
            this.columns = columns;
            this.columnWidth = columnWidth;
        }

        /**
         * Keeps the given list itself rather than a copy, and invalidates the data so the list
         * redraws.
         */
        public void setRows(List<Row> rows) {
            this.rows = rows;
            notifyDataSetInvalidated();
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
            // Ids are positions, so they change whenever setRows replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Row row = rows.get(position);
            final LinearLayout currentView;
            // A recycled LinearLayout is emptied and reused, and any other view is replaced with a
            // new horizontal one. A reused container keeps the background and clickable state that
            // a previous SectionHeaderRow set on it.
            if (convertView != null && convertView instanceof LinearLayout) {
                currentView = (LinearLayout) convertView;
                currentView.removeAllViews();
            } else {
                currentView = new LinearLayout(context);
                currentView.setOrientation(LinearLayout.HORIZONTAL);
            }

            row.render(columns, columnWidth, currentView, context);
            return currentView;
        }
    }
}
