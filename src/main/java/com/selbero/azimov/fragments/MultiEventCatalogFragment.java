/*
 * Builds the catalog home page as a stack of sections in a merge adapter. It starts with a banner
 * strip, a featured-events section and a category list. Depending on configuration flags it then
 * adds either a View All row or all-events and previous-events sections. populateData adds the
 * sections with empty cursors. onEventCached refreshes categories and imports the catalog for a
 * cached event, and onEventReady fills every section with fresh cursors and sets the picker state.
 * Banners are drawn at once from the string cache. When the app is online and the cache record has
 * expired, a background thread downloads the banner JSON, caches it and redraws on the UI thread.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.MultiEventCategoryActivity;
import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.data.BannerUrls;
import com.selbero.azimov.data.CategoryItem;
import com.selbero.azimov.data.HeaderImage;
import com.selbero.azimov.data.MultiEventCatalogUtil;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StringCache;
import com.selbero.azimov.cache.db.CachePidCategoryTable;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.cache.db.CachePidTable.SortOrder;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.multievent.SortChangeListener;
import com.selbero.azimov.multievent.SortLauncher;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils.HeaderBuilder;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.BannerFlipper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiEventCatalogFragment extends MultiEventPickerFragment {

	/**
	 * Built in populateData; it reads the CategoryItem stored in the tag of the clicked row.
	 */
	protected View.OnClickListener itemClickListener;
	/**
	 * Set in onAttach to a SortLauncher for the host activity; category clicks are dropped while
	 * it is null.
	 */
	protected SortChangeListener eventSelectionListener;

	/**
	 * Each section adapter starts with a null cursor. onEventReady supplies the cursors, and
	 * onDestroyView closes the last ones.
	 */
	protected androidx.cursoradapter.widget.CursorAdapter categoriesAdapter;
	protected androidx.cursoradapter.widget.CursorAdapter featuredAdapter;
	protected androidx.cursoradapter.widget.CursorAdapter allEventsAdapter;
	protected androidx.cursoradapter.widget.CursorAdapter previousEventsAdapter;

	/**
	 * Inflated only when both show_all and use_all_button are set. It stays hidden until
	 * onEventReady finds rows in the getFeaturedEvents(context, 0) cursor.
	 */
	private View viewAllView;

	/**
	 * Every header section shares the two-line row layout and gets the given listener.
	 */
	protected androidx.cursoradapter.widget.CursorAdapter createHeaderAdapter(Context context, int titleStringId, View.OnClickListener onClickListener) {
		return new EventCursorAdapter(context, R.layout.row_2lines, getString(titleStringId), null, onClickListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		eventSelectionListener = new SortLauncher(activity);
	}

	@Override
	public void populateData(final Context context, com.commonsware.cwac.merge.MergeAdapter eventData) {

		// Add banner section
		addBannerSection(context, eventData);


		//setup row listeners
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before onAttach, or on rows whose tag holds no CategoryItem, do nothing.
				if (eventSelectionListener != null) {
					CategoryItem item = (CategoryItem) v.getTag();
					if (item != null) {
						eventSelectionListener.onSortChanged(item.getCatId());
					}
				}
			}
		};

		//Adjust page according to the project configuration. Create all necessary sections
		featuredAdapter = createHeaderAdapter(context, R.string.multievent_catalog_header_featured, retryListener);
		// Sections appear in the order they are added: banner container, featured, categories,
		// then the optional View All or all/previous sections.
		eventData.addAdapter(featuredAdapter);
		// Categories use the one-line row and the category click listener instead of
		// retryListener.
		categoriesAdapter = new MultiEventCursorAdapter(context, R.layout.row_1line, getString(R.string.multievent_catalog_header_categories), null, itemClickListener);
		eventData.addAdapter(categoriesAdapter);

		if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {

			// "View All" button instead of a row
			if (getResources().getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {
				viewAllView = LayoutInflater.from(context).inflate(R.layout.row_1line, null);
				TextView title = (TextView) viewAllView.findViewById(R.id.title);
				title.setText(R.string.multievent_picker_main_view_all_events_button_text);
				LinearLayout layout = ((LinearLayout) viewAllView.findViewById(R.id.header_layout));
				layout.addView(HeaderBuilder.create(context, getString(R.string.multievent_picker_main_view_all_events_header))
						.setStartText("multievent_")
						.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				ImageView allIcon = (ImageView) viewAllView.findViewById(R.id.thumbnail);
				allIcon.setVisibility(View.VISIBLE);
				Drawable placeholder = ResourceHelper.getDrawableById(context, R.drawable.placeholder_generic);
				// The icon is fetched from the server root, with the generic placeholder shown
				// until it loads.
				ImageLoader.load(allIcon, getString(R.string.server_root) + "/images/icon_all_small.png").placeholder(placeholder).start();

				eventData.addView(viewAllView);
				// Starts hidden so the button does not show before any events are known;
				// onEventReady toggles it.
				viewAllView.setVisibility(View.GONE);
				viewAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						// -1 is the same value CategoryEventsFragment keeps as its categoryId when
						// no category is given.
						bundle.putInt("EXTRA_CATEGORY", -1);
						// The three sort names are passed in the order date, distance, name.
						bundle.putStringArray("KEY_ARRAY_NAMES", new String[]{
								SortOrder.DATE.getDisplayName(),
								SortOrder.DISTANCE.getDisplayName(),
								SortOrder.NAME.getDisplayName()
						});
						Intent intent = new Intent(getActivity(), MultiEventCategoryActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
			} else {
				allEventsAdapter = createHeaderAdapter(context, R.string.multievent_picker_main_view_all_events_header, retryListener);
				eventData.addAdapter(allEventsAdapter);

				// The previous-events section exists only when the app config enables it.
				// Otherwise previousEventsAdapter stays null and onEventReady skips it.
				if (AppConfig.isShowPreviousEvents()) {
					previousEventsAdapter = createHeaderAdapter(context, R.string.multievent_picker_main_view_previous_events_header, retryListener);
					eventData.addAdapter(previousEventsAdapter);
				}
			}

		}
	}

	protected void addBannerSection(Context context, com.commonsware.cwac.merge.MergeAdapter eventData) {
		// The container is added to the list once; each banner redraw replaces its children rather
		// than adding another row.
		final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		eventData.addView(relativeLayout);

		String bannersUrl = BannerUrls.bannersUrl(context, getResources().getString(R.string.cid));

		// The cache key is the MD5 of the banner URL. A missing or empty entry yields no banners
		// and timings of 0.
		String json = StringCache.readString(context, HashUtils.md5(bannersUrl), false);
		showBanners(context, relativeLayout, parseBanners(context, json), getBannerIntervalMs(json), getBannerAnimationMs(json));

		// Cached banners show immediately, and a download starts only when online and the cache
		// record for this URL has expired.
		if (ApiAuth.isOnline() && CacheRecordTable.getInstance(context).isExpired(bannersUrl)) {
			loadBanners(context, relativeLayout);
		}
	}

	private void loadBanners(final Context context, final RelativeLayout relativeLayout) {
		StringRequest.StringCallback callback = new StringRequest.StringCallback() {

			@Override
			public void onResult(final String json) {
				if (!isDetached()) {
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}

			@Override
			public void onResultWithKey(final String json, String md5) {
				StringCache.writeString(context, json, HashUtils.md5(md5), false);
				// The configured minutes are multiplied by 60 before storing, so 30 gives 1800.
				CacheRecordTable.getInstance(context).putInterval(md5, AppConfig.getMultiEventBannerRefreshIntervalMinutes() * 60);

				// The fragment may have detached or lost its activity while the download ran; in
				// that case nothing is shown.
				if (!isDetached()) {
					final Activity activity = getActivity();
					if (activity == null) {
						// the fragment may no longer be attached
						return;
					}
					// Parsing happens before posting, so the posted runnable only rebuilds the
					// views.
					final ArrayList<Advertisable> images = parseBanners(activity, json);
					// Views are only changed on the UI thread, so the redraw is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBanners(context, relativeLayout, images, getBannerIntervalMs(json), getBannerAnimationMs(json));
						}
					});
				}
			}
		};

		StringRequest downloader = new StringRequest(BannerUrls.bannersUrl(context, getResources().getString(R.string.cid)), callback);
		// Each call runs the request on its own new thread so the network fetch stays off the UI
		// thread.
		Thread thread = new Thread(downloader);
		thread.start();
	}

	private void showBanners(Context context, RelativeLayout relativeLayout, ArrayList<Advertisable> images, long intervalMs, long durationMs) {
		// Old banners are removed first so a redraw replaces them; an empty list leaves the strip
		// empty.
		relativeLayout.removeAllViews();
		if (images.size() <= 0) {
			return;
		}

		BannerFlipper headerImages = new BannerFlipper(this, images, intervalMs, durationMs);

		RelativeLayout.LayoutParams params;
		if (Util.isLandscape()) {
			Pair<Integer, Integer> screenSize = Util.getScreenSize(getAppContext());
			// Width comes from the first value and height from the second: 1920 and 1080 give 1280
			// by 432.
			params = new RelativeLayout.LayoutParams((int) (screenSize.first / 1.5), (int) (screenSize.second / 2.5));
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayout.addView(headerImages, params);
	}

	private long getBannerIntervalMs(String json) {
		// Empty JSON, or JSON without an integer settings.duration_sec, gives 0.
		if (TextUtils.isEmpty(json)) {
			return 0;
		}

		int sec;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject settings = root.getJSONObject("settings");
			sec = settings.getInt("duration_sec");
		} catch (JSONException e) {
			Logger.error(this, "getBannerInterval", e);
			return 0;
		}

		// The long literal makes the product a long, so 5 seconds gives 5000 ms without int
		// overflow.
		return sec * 1000L;
	}

	private long getBannerAnimationMs(String json) {
		// Follows the same rules as the interval, using settings.animation_sec.
		if (TextUtils.isEmpty(json)) {
			return 0;
		}

		int sec;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject settings = root.getJSONObject("settings");
			sec = settings.getInt("animation_sec");
		} catch (JSONException e) {
			Logger.error(this, "getBannerDuration", e);
			return 0;
		}

		return sec * 1000L;
	}

	/**
	 * Parse json and get image url and link of each banner.
	 *
	 * @param json <code>
	 *           {"banners":[{"img_url":"...","action_link":"..."},{...}]}
	 *           </code>
	 */
	private ArrayList<Advertisable> parseBanners(Context context, String json) {
		ArrayList<Advertisable> images = new ArrayList<>();
		// Missing JSON yields an empty list, which showBanners treats as nothing to show.
		if (TextUtils.isEmpty(json)) {
			return images;
		}
		try {
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("banners");

			for (int i = 0; i < array.length(); ++i) {
				// A banner missing img_url or action_link throws and ends the loop, so the list
				// keeps only the banners parsed before it.
				Advertisable bannerLink = new HeaderImage(array.getJSONObject(i).getString("img_url"), array.getJSONObject(i).getString("action_link"));
				images.add(bannerLink);

			}

		} catch (JSONException e) {
			Logger.error(this, "parseBanners", e);
		}

		return images;
	}

	@Override
	public void onEventCached(Context context, String crc) {
		MultiEventCatalogUtil.refreshCategories(context, crc);
		MultiEventCatalogUtil.importCatalog(context, crc);
	}

	@Override
	public void onEventReady(Context context) {

		if (isDetached()) {
			return;
		}

		if (!loaded) {
			return;
		}

		CachePidTable cacheTable = CachePidTable.getInstance(context);

		// The 0 query feeds the all-events section or the View All visibility, and the 1 query
		// feeds the featured section.
		Cursor cursor = cacheTable.getFeaturedEvents(context, 0);
		Cursor oneEventCursor = CachePidTable.getInstance(context).getFeaturedEvents(context, 1);
		Cursor catCursor = CachePidCategoryTable.getInstance(context).getAllCategories();
		Cursor previousCursor = null;

		if( getResources().getBoolean( R.bool.CONFIG_multievent_main_show_all ) ) {
			if( getResources().getBoolean( R.bool.CONFIG_multievent_main_use_all_button )  ) {
				viewAllView.setVisibility(cursor.getCount() <= 0 ? View.GONE : View.VISIBLE);
				// In button mode this cursor is only counted to toggle the button, so no adapter
				// takes it and it is closed here.
				CursorUtils.closeCursor(cursor);
			} else {
				allEventsAdapter.changeCursor(cursor);

				if (previousEventsAdapter != null) {
					previousCursor = CachePidTable.getInstance(context).getAllEvents();
					previousEventsAdapter.changeCursor(previousCursor);
				}
			}
		}

		featuredAdapter.changeCursor(oneEventCursor);
		categoriesAdapter.changeCursor(catCursor);

		// EMPTY requires every queried section to be empty. The previous-events cursor counts only
		// when that section exists.
		if (oneEventCursor.getCount() <= 0 && catCursor.getCount() <= 0 && cursor.getCount() <= 0 && (previousCursor == null || previousCursor.getCount() <= 0)) {
			state = PickerState.EMPTY;
		} else {
			state = PickerState.SUCCESS;
		}

		// With show_all off, no adapter took this cursor, so it is closed here; with the list
		// sections on, allEventsAdapter owns it.
		if (!getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
			CursorUtils.closeCursor(cursor);
		}

		updateStatusIndicator();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each adapter's current cursor is closed here, since cursors they replaced were already
		// closed by changeCursor.
		if (allEventsAdapter != null) {
			CursorUtils.closeCursor(allEventsAdapter.getCursor());
		}
		if (previousEventsAdapter != null) {
			CursorUtils.closeCursor(previousEventsAdapter.getCursor());
		}
		if (categoriesAdapter != null) {
			CursorUtils.closeCursor(categoriesAdapter.getCursor());
		}
		if (featuredAdapter != null) {
			CursorUtils.closeCursor(featuredAdapter.getCursor());
		}
	}
}
