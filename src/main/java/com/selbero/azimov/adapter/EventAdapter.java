/*
 * Binds event rows from a database cursor into list rows, with optional list, day, TBA and name
 * headers above each row. bindView reads the row's columns up front and derives the left separator
 * colour, the venue text and the access level. It then hands these values to the protected bind
 * methods, which subclasses can override. bindRegistration and bindTopRightIcon share the
 * top_right_icon tag on the img_registration view, so registration has to be bound before the
 * top-right icon. The header logic moves the shared cursor to the previous row and back again, and
 * disabled rows get a listener that opens a schedule-disabled alert.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.binder.DetailsTicketViewBinder;
import com.selbero.azimov.factory.TicketViewBinder;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.fragments.AccountFragment;
import com.selbero.azimov.fragments.ReminderFragment;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.SyncTracker.Badge;
import com.selbero.azimov.services.ScheduleCache;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.GlobalStats;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.HeaderBuilder;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TicketStatusView;
import com.selbero.azimov.view.ViewCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for {@link Event}
 */
public class EventAdapter extends RowAdapter {

	/**
	 * Use the alternate date format
	 */
	protected boolean useAltDateFormat = false;

	/**
	 * Enable time headers in list
	 */
	protected boolean showTimeHeaders = false;

	/**
	 * Enable name headers in list
	 */
	protected boolean showNameHeaders = false;

	/**
	 * Use the event name as the index column
	 */
	protected boolean sortByName = false;

	/**
	 * Show the header section
	 */
	protected boolean showHeader = false;

	/**
	 * Show the reminder icon
	 */
	protected boolean reminderEnabled = false;

	/**
	 * Show the number of friends attending
	 */
	protected boolean showFriendsCount = true;

	/**
	 * Cursor index of event.top_right_image_url, looked up once in the constructor. bindView reads
	 * this column only when getSectionKey returns null and the index is above 0.
	 */
	protected int fallbackImageColumn;

	/**
	 * Show the favorite icon
	 */
	protected boolean showFavorites = true;

	/**
	 * List header text
	 * 
	 * @see #setHeaderText(String)
	 */
	protected String headerText = null;

	protected String filter;

    /**
     * Whether the favorite view shows its left separator. It is fixed at construction from three
     * AppConfig switches and passed to setSeparatorVisible in bindFavorite.
     */
    protected boolean favoriteEnabled;

    /**
     * One loader shared by all rows: newView advances its frame, bindView marks it idle, getView
     * sets its target and bindThumbnail queues loads with the holder position.
     */
    private ThrottledImageLoader imageLoader = new ThrottledImageLoader();

	/**
	 * Keeps the activity for dialogs and new views, caches the fallback image column index and
	 * decides once whether favorite separators are shown; the cursor and the star listener go to
	 * RowAdapter.
	 */
	public EventAdapter(FragmentActivity activity, Cursor c, final View.OnClickListener starFavAreaClickListener, String filter) {
		super(activity, c, starFavAreaClickListener);

		this.fragmentActivity = activity;
		this.fallbackImageColumn = Event.columns().getColumnIndex(
				"event.top_right_image_url");
		this.filter = filter;

        //Enable Favorite Column if either Agenda separators or Left-Image/category-color is enabled
        favoriteEnabled = AppConfig.isEnableFavoriteSeparatorFor("event") || AppConfig.isEnableEventLeftImageInSchedule() || AppConfig.isEnableCategoryColorInSchedule() ? true: false;
	}
	/**
	 * Builds the adapter through ProductBase's createCursorAdapter rather than this constructor,
	 * so the returned object can be a subclass that overrides the protected bind methods.
	 */
	public static EventAdapter create(FragmentActivity activity, Cursor c, final View.OnClickListener starFavAreaClickListener, String filter) {
		return ProductBase.getInstance().createCursorAdapter(activity, c, starFavAreaClickListener, filter);
	}


	/**
	 * Handle reminder clicks
	 */
	private void onReminderClick(long id, View v) {
		// Each reminder click opens a new ReminderFragment dialog for the row's serial.
		showEventDialog(fragmentActivity, id);
	}

	/**
	 * Open the registration page
	 */
	private static void openRegistrationUrl(Context context,
			DialogInterface dialog, int which) {
		// The registration link comes from the cached PID table for the current database; if it is
		// empty or null, no browser opens.
		String regUrl = CachePidTable.getInstance(context).getRegistrationLink(
				StorageManager.getDbName());

		if (!TextUtils.isEmpty(regUrl)) {
			Util.openBrowser(context, regUrl, false);
		}
	}

	/**
	 * Dismiss the dialog
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		// ignore
	}

	/**
	 * Show the favorite highlight button
	 */
	private void showFavoriteHighlight(FrameLayout favoritesHighlight) {
		setVisible(favoritesHighlight, true);

		// Reuses the ImageButton that ticket links use and only swaps its image, so one
		// FrameLayout serves both states.
		ImageButton img = getTicketButton(favoritesHighlight);
		img.setImageResource(R.drawable.subevent_favorite_highlight);
	}
	
	/**
	 * Show the ticket button and bind on click
	 */
	private void showTicketButton(FrameLayout ticketsLayout, final String url) {
		setVisible(ticketsLayout, true);

		ImageButton img = getTicketButton(ticketsLayout);
		img.setImageResource(R.drawable.ticket_icon);
		// A new listener captures this url on every bind and replaces any listener left from a
		// recycled row.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTicketPage(url, v);
			}
		});
	}

	/**
	 * Show the reminder dialog for the event
	 */
	public static void showEventDialog(FragmentActivity activity, long id) {
		// The serial travels in the event_serial argument; if the activity is finishing, the
		// fragment is built but never shown.
		ReminderFragment reminderModule = new ReminderFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("event_serial", id);
		reminderModule.setArguments(bundle);

		if (!activity.isFinishing())
			reminderModule.show(activity.getSupportFragmentManager(), "dialog");

	}

	private void openUrl(final String url, View v) {
		if (!TextUtils.isEmpty(url))
			Util.openUrl(fragmentActivity, url);
	}

	/**
	 * Chooses one of three outcomes for the ticket slot: a TicketStatusView when the tickets API
	 * URL is set and a schedule exists for the serial; a ticket button when the row has a tickets
	 * link; or the favorite highlight when that config switch is on and the event is selectable.
	 * In every other case the slot is hidden.
	 */
	private void bindTicket(String eventSerial, FrameLayout ticketsLayout,
			ViewCache holder, String link, Event event) {

		// check for ticket availability from api
		if (!TextUtils.isEmpty(ApiEndpoints.ticketsAvailabilityUrl())
				&& ScheduleCache.getInstance()
						.getSchedule(eventSerial) != null) {
			setVisible(ticketsLayout, true);

			TicketStatusView tickets = (TicketStatusView) holder
					.getView(R.id.tv_ticket);

			// The status view is created once per holder and stored under tv_ticket, so later
			// binds of a recycled row reuse it instead of adding another child.
			if (tickets == null) {
				tickets = new TicketStatusView(fragmentActivity);
				holder.putView(R.id.tv_ticket, tickets);
				ticketsLayout.addView(tickets);
			}

			// Details mode uses DetailsTicketViewBinder; list rows use TicketViewBinder.
			tickets.bind(eventSerial, detailsMode ? new DetailsTicketViewBinder()
					: new TicketViewBinder());
		} else {
			// check for the tickets link
			final String ticketsUrl = link;

			Runnable r = null;

			if (!TextUtils.isEmpty(ticketsUrl)) {
				r = new Runnable() {

					@Override
					public void run() {
						showTicketButton(ticketsLayout, ticketsUrl);						
					}
				};
			} else {
				// show favorite state

				if (AppConfig.isEnableDetailsSubeventHighlightFavorited()) {
					// A non-selectable event hides the layout and returns here, so a recycled
					// row does not keep its previous state.
					if (!event.isSelectable()) {
						setVisible(ticketsLayout, false);
						return;
					}

					r = new Runnable() {

						@Override
						public void run() {
							showFavoriteHighlight(ticketsLayout);
						}
					};

				} else {

					setVisible(ticketsLayout, false);
					return;
				}
			}

			// Reached only when r was set: both hiding branches return before this point, so post
			// never receives null.
			ticketsLayout.post(r);
		}
	}

	/**
	 * Get the event serial from the view
	 */
	public static long getEventSerial(View v) {
		
		// A tag that is an Integer, Long or Event yields a serial, and any other or missing tag
		// gives -1. For example, a row tagged with the Integer 42 returns 42L.
		Object tag = v.getTag();
		if (tag != null) {
			if (tag instanceof Integer) {
				return ((Integer) tag).longValue();
			}
			
			if (tag instanceof Long) {
				return ((Long) tag).longValue();
			}
			
			if (tag instanceof Event) {
				return ((Event) tag).getSerial();
			}
		}
		
		return -1L;
	}

	private static void ignoreDialogClick(DialogInterface dialog, int which) {
		// ignore
	}

	/**
	 * Open the ticket page
	 */
	private void openTicketPage(final String ticketsUrl, View v) {
		// Ticket pages open through Util.LinkOpener, unlike openUrl. The url is not checked here
		// because showTicketButton is only called with a non-empty one.
		Util.LinkOpener.create(fragmentActivity, ticketsUrl).open();
	}

	// get the ticket button
	private ImageButton getTicketButton(ViewGroup ticketsLayout) {
		// The button is found by ib_ticket inside the layout and built only on first use, so
		// repeated binds keep a single child, sized Util.toDimensionPx(35) square.
		ImageButton img = (ImageButton) ticketsLayout
				.findViewById(R.id.ib_ticket);

		if (img == null) {
			img = new ImageButton(fragmentActivity);
			int size = Util.toDimensionPx(35);
			img.setBackgroundResource(android.R.drawable.list_selector_background);
			img.setPadding(0, 0, 0, 0);
			img.setLayoutParams(new FrameLayout.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setId(R.id.ib_ticket);

			ticketsLayout.addView(img);
		}

		return img;
	}

	/**
	 * Show the schedule disabled dialog; unregistered users are offered the
	 * registration page
	 */
	private void showScheduleDisabledAlert(View clickedView) {

		final Context ctx = fragmentActivity;

		AlertDialog.Builder alert;

		// The branch depends only on AccountFragment.isCurrentEventCached. The cached case offers
		// nothing but a close button.
		if (AccountFragment.isCurrentEventCached(ctx)) {
			alert = new AlertDialog.Builder(ctx).setTitle(
					R.string.schedule_event_disabled_alert_title).setMessage(
					R.string.schedule_event_disabled_alert_message);

			// set buttons
			alert.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							ignoreDialogClick(dialog, which);
						}

					});
		} else {
			alert = new AlertDialog.Builder(ctx)
					.setTitle(
							R.string.schedule_event_disabled_unregistered_alert_title)
					.setMessage(
							ctx.getString(
									R.string.schedule_event_disabled_unregistered_alert_message_x,
									""))
					.setNegativeButton(
							R.string.schedule_event_disabled_unregistered_negative_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(dialog, which);
								}
							})
					.setPositiveButton(
							R.string.schedule_event_disabled_unregistered_positive_button,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									openRegistrationUrl(ctx, dialog, which);
								}

							});

		}

		// show the alert
		alert.create().show();

	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		// Every row uses the same layout, whatever the cursor holds.
		return R.layout.event_row;
	}

	@Override
	protected long getRowId(View v) {
		// Row ids are read back from the view's tag, so a row without a recognised tag reports -1.
		return getEventSerial(v);
	}

	@Override
	protected Drawable getRowBackground(Context context) {
		// no row background
		return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {
		// Only newly inflated rows advance the loader frame; recycled rows skip newView and go
		// straight to bindView.
		View rv = super.newView(context, cursor, root);

        // advance frame for throttling
        imageLoader.onFrame();

        return rv;
	}

    /**
     * Apply the row state (alpha and click listener) and return the
     * resulting access level
     */
    protected FeatureFlags.AccessLevel applyRowState(View row,
            ViewCache holder, int rowState) {
        // Rows without a content_layout view keep their current listener and report NORMAL,
        // whatever rowState is.
        FeatureFlags.AccessLevel rv = FeatureFlags.AccessLevel.NORMAL;

		// dim disabled rows
		View cl = holder.getView(R.id.content_layout);
        if (cl != null) {
			// A disabled row stays clickable but routes clicks to rowClickListener. The DISABLED
			// level returned here is read by bindFavorite and bindSubtitle.
			if (rowState == Visibility.disabled.dbColumnValue) {
				cl.setAlpha(0.5f);
				setRowClickListener(row, rowClickListener);
				rv = FeatureFlags.AccessLevel.DISABLED;
            } else {
				// Alpha and listener are both reset for enabled rows, so a recycled disabled row
				// does not keep its dimming or its alert listener.
				cl.setAlpha(1.0f);
				setRowClickListener(row, clickListener);
            }
        }

        return rv;
	}

	/**
	 * Get the top right icon key for the row; null falls back to the
	 * cursor column
	 */
	protected String getSectionKey(Context context, long id) {
		// Subclasses can override this. The base null makes bindView read the fallback image
		// column, and the resulting key reaches ResourceHelper in bindTopRightIcon.
		return null;
	}

	/**
	 * Format the header date
	 */
	protected String formatDate(Date date) {
		// Builds a new formatter on each call from the configured day-header pattern, in
		// DateUtil's current time zone, which is the same zone bindHeader uses to pick the header
		// day.
		SimpleDateFormat shortFormatter = new SimpleDateFormat(
				AppConfig.getFavoritesEventsDayHeader(), Locale.getDefault());

		shortFormatter.setTimeZone(DateUtil.currentTimeZone());

		return shortFormatter.format(date);
	}

	protected void bindThumbnail(Context context, ViewCache holder,
			String pictureUrl) {

		ImageView iv_thumbnail = (ImageView) holder.getView(R.id.thumbnail);

		if (iv_thumbnail != null) {

			// When thumbnails are off, the view is hidden. When they are on, the holder position,
			// view, url and EVENT placeholder go to the throttled loader.
			if (AppConfig.isShowEventRowThumbnail()) {
				Drawable placeholder = ViewUtils.getPlaceholder(context,
						ViewUtils.PlaceholderType.EVENT);
                imageLoader.load(holder.getPosition(), iv_thumbnail, pictureUrl, placeholder);
			} else {
				setVisible(iv_thumbnail, false);
			}
		}

	}

	protected void bindQuickPlay(Context context, ViewCache holder,
			final String musicLink, final String videoLink,
			final String eventName) {

		// bind the quick play link
		View thumbnail = holder.getView(R.id.thumbnail);

		if (thumbnail != null) {

			View.OnClickListener thumbnailListen = null;

			// determine the onClick function
			if (TextUtils.isEmpty(musicLink) && TextUtils.isEmpty(videoLink)) {
				setVisible(holder.getView(R.id.thumbnail_quick_play), false);
			} else {
				setVisible(holder.getView(R.id.thumbnail_quick_play), true);
				if (!AppConfig.isEnableQuickPlayScheduleListPlay()) {
					return;
				}

				thumbnailListen = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openUrl(videoLink, v);
					}
				};
			}

			thumbnail.setOnClickListener(thumbnailListen);
		}

	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		super.bindView(row, context, cursor);
        // Marks the loader idle on every bind, after newView has advanced its frame for inflated
        // rows.
        imageLoader.onIdle();

		ViewCache holder = (ViewCache) row
				.getTag(R.id.tag_view_holder_id);

		// The _id value serves as the event serial for the row tag, favorites, reminders and
		// friend counts.
		int id = cursor.getInt(Event.columns().getColumnIndex("_id"));

		final String name = cursor.getString(Event.columns().getColumnIndex("event.name"));
		String startDateString = cursor.getString(Event.columns().getColumnIndex(
				"event.time_start"));
		String stopDateString = cursor.getString(Event.columns().getColumnIndex(
				"event.time_stop"));
		final String timeString = cursor.getString(Event.columns().getColumnIndex(
				"event.time_display"));

		final int whatsOn = cursor.getInt(Event.columns().getColumnIndex(
				"event.show_whatson"));

		final String pictureUrl = cursor.getString(Event.columns().getColumnIndex(
				"event.picture_url"));

		final String subtitle = cursor.getString(Event.columns().getColumnIndex(
				"event.subtitle"));

		// Parsed with a default of 0, so a missing or non-numeric requirement hides the
		// registration view; likewise, any display style other than 1 means no highlight.
		int registration = HashUtils.parseIntOr(cursor.getString(Event.columns().getColumnIndex(
				"event.registration_requirement")), 0);

		String originalSerial = cursor.getString(Event.columns().getColumnIndex(
				"event.original_serial"));

		int displayChoice = HashUtils.parseIntOr(cursor.getString(Event.columns().getColumnIndex(
				"event.display_style")), 0);

		final boolean highlighted = displayChoice == 1;

		// The quick-play columns are optional: a -1 index leaves the link null instead of reading
		// the cursor.
		int quickMusicIdx = Event.columns().getColumnIndex("music_link");

		final String musicLink = quickMusicIdx > -1 ? cursor
				.getString(quickMusicIdx) : null;
		int quickVidIdx = Event.columns().getColumnIndex("video_link");
		final String videoLink = quickVidIdx > -1 ? cursor
				.getString(quickVidIdx) : null;

		final String ticketsLink = cursor.getString(Event.columns().getColumnIndex("event.tickets_url"));
        // The separator colour starts as row_separator_color and is replaced only by a colour that
        // parseHexColor accepts.
        int leftSeparatorColorTemp = ContextCompat.getColor(context, R.color.row_separator_color);

		// the 'allowed' column is optional; rows default to enabled
		int allowedIdx = cursor.getColumnIndex("allowed");
		int allowed = Visibility.enabled.dbColumnValue;
		if (allowedIdx > -1) {
			allowed = cursor.getInt(allowedIdx);
		}
        if (AppConfig.isEnableCategoryColorInSchedule()) {
			// One-element array holding the category colour. The dotted column is read after the
			// underscored one, so when both reads succeed the dotted value wins, and when the
			// second read throws the first value stays.
			String categoryBackgroundColor[] = { null };
			try {
				categoryBackgroundColor[0] = cursor
						.getString(Event
								.columns()
								.getColumnIndex("main_event_category__background_color"));
			} catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "main_event_category__BACKGROUND_COLOR MISSING", ex);
			}
			try {
				categoryBackgroundColor[0] = cursor
						.getString(Event
								.columns()
								.getColumnIndex("main_event_category.background_color"));
			} catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "main_event_category.BACKGROUND_COLOR MISSING");
			}
			if (!TextUtils
					.isEmpty(categoryBackgroundColor[0])) {
                // Comma-separated list: entries are tried in order and the first one parseHexColor
                // accepts is used. For example, with two entries where only the second parses, the
                // second becomes the separator colour.
                for (String cbc : categoryBackgroundColor[0].split(",")) {

                    Integer leftSeperatorColor = ViewUtils.parseHexColor(cbc);
                    if (leftSeperatorColor != null) {
                        leftSeparatorColorTemp = leftSeperatorColor;
                        break;
                    }
                }
			}
        } else if (SqliteDB.fieldExistsInCurrentDb("event", "event.left_image_url")) {
            //Default Option
            Integer temp = ViewUtils.parseHexColor(cursor.getString(Event.columns().getColumnIndex("event.left_image_url")));
            // Without category colours, event.left_image_url is read as a hex colour when that
            // column exists in the current database; a value that does not parse keeps the
            // default.
            if (temp != null) {
                leftSeparatorColorTemp = temp;
            }
        }
        final int leftSeparatorColor = leftSeparatorColorTemp;

		cursor.getLong(Event.columns().getColumnIndex("venue.serial"));
		String address = cursor
				.getString(Event.columns().getColumnIndex("venue.address_street"));
		Double lat = cursor.getDouble(Event.columns().getColumnIndex("venue.gps_lat"));
		Double lon = cursor.getDouble(Event.columns().getColumnIndex("venue.gps_long"));
		String venue = cursor.getString(Event.columns().getColumnIndex("venue.name"));
		String parentVenue = cursor.getString(Event.columns().getColumnIndex("main_parent.name"));
		String venuePicture = cursor.getString(Event.columns().getColumnIndex("venue.picture_url"));

		// append the parent venue name when present
		if (TextUtils.isEmpty(venue)) {
			// An empty venue name falls back to Venue.getConfigValue() and drops the parent name.
			// Otherwise the parent follows after an en dash, so Hall A with parent Main Building
			// becomes Hall A – Main Building.
			venue = Venue.getConfigValue();
		} else if (!TextUtils.isEmpty(parentVenue)) {
			venue = venue + " \u2013 " + parentVenue;
		}

		final long serial = id;

		String sectionKey = getSectionKey(context, serial);

		// Index 0 is excluded along with -1, so the fallback reads only a found column past the
		// first.
		if (sectionKey == null && fallbackImageColumn > 0) {
			sectionKey = cursor.getString(fallbackImageColumn);
		}

		final String[] fairDayUrl = { sectionKey };

		// set the serial id on the row
		bindTag(row, id);

		// add content and alpha for disabled rows
        FeatureFlags.AccessLevel access = applyRowState(row, holder, allowed);

		// add agenda headers
		bindHeader(holder, cursor);

		// bind favorites
        Event event = new Event(serial);
        // A new Event wrapping only the serial; bindFavorite, bindDate, bindRegistration and
        // bindTicket all use this one instance.
        bindFavorite(event, holder, leftSeparatorColor, access);

        holder.setPosition(id);

		if (id != holder.getPosition()) {
			return;
		}

		// Order matters here: bindRegistration may park its badge on the img_registration tag, and
		// bindTopRightIcon, called last, consumes and clears it.
		bindThumbnail(context, holder, pictureUrl);
		bindDate(event, timeString, holder);
		bindName(holder, name);
		bindSubtitle(access, holder, context, subtitle, venue, venuePicture);
		bindRegistration(holder, registration, context, event);
		bindDistance(lat, lon, address, context, holder);
		bindHighlight(holder, highlighted);
		bindReminder(holder, serial, context);
		// bind ticket button
		FrameLayout ticketsLayout = (FrameLayout) holder.getView(R.id.fl_ticket);
		if (ticketsLayout != null) {
			final String eventSerial = originalSerial;
			// Ticket binding is posted to the layout's message queue, and bindTicket may post
			// again, so it runs after the current bind pass returns.
			ticketsLayout.post(new Runnable() {

				@Override
				public void run() {
					bindTicket(eventSerial, ticketsLayout, holder,
							ticketsLink, event);
				}
			});
		}

		bindQuickPlay(context, holder, musicLink, videoLink, name);
        // Friend counts are queried only when the tracking handler is enabled; otherwise a count
        // of 0 hides them.
        bindFriendsCount(holder, ProductBase.getInstance().createTrackingHandler().isEnabled() ? FriendsDatabase
				.getInstance().countFavorites(serial): 0);
		bindTopRightIcon(context, holder, fairDayUrl[0]);
	}

    protected void bindFavorite(Event event, ViewCache holder, int leftSeparatorColor, FeatureFlags.AccessLevel access) {
        FavoriteView ivStarFavLayout = (FavoriteView) holder.getView(R.id.favorite);
		if (ivStarFavLayout != null) {
			// add favorite star
            if (showFavorites) {
                // The star is bound with the btn_favorite key and the computed separator colour.
                // The separator shows only if favoriteEnabled was set at construction.
                ivStarFavLayout.bind(event, "btn_favorite", fragmentActivity);
                ivStarFavLayout.setSeparatorColor(leftSeparatorColor);
                ivStarFavLayout.setSeparatorVisible(favoriteEnabled);

                // Disabled access makes the star view not clickable.
                if (access == FeatureFlags.AccessLevel.DISABLED) {
					ivStarFavLayout.setClickable(false);
                }
			} else {
				// With favorites off, the view is GONE rather than invisible, so it takes no space
				// in the row.
				ivStarFavLayout.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * useAltDateFormat selects Event.formatTimeRange instead of formatDateTimeRange. Both get the
	 * event's start and end plus the time_display text, and the result goes to the date view.
	 */
	protected void bindDate(Event event, final String timeString, ViewCache holder) {
		// default date
        String date_text = useAltDateFormat ?
                Event.formatTimeRange(event.getStart(), event.getEnd(), timeString)
                : Event.formatDateTimeRange(event.getStart(), event.getEnd(), timeString);
		setText((TextView) holder.getView(R.id.date), date_text);
	}

	protected void bindSubtitle(FeatureFlags.AccessLevel access, ViewCache holder, Context context,
			final String subtitle, String venue,
			String venuePicture) {

		String venue_text = subtitle;
		// Disabled access replaces the text with the restriction message even when a subtitle
		// exists. Otherwise an empty subtitle falls back to the venue text built in bindView.
		if (access == FeatureFlags.AccessLevel.DISABLED) {
			venue_text = context.getString(R.string.access_restriction_msg);
		} else {
			if (TextUtils.isEmpty(subtitle)) {
				venue_text = venue;
			}
		}
		
		setText((TextView) holder.getView(R.id.subtitle), venue_text);
	}
	
	protected void bindFriendsCount(ViewCache holder, int count) {
		
		// Both the icon and the number hide when the setting is off or the count is 0 or less, so
		// a recycled row does not keep an old count.
		boolean show = showFriendsCount && count > 0;
		
		// show the icon
		setVisible(holder.getView(R.id.event_friends_count_icon), show);
		
		TextView tvFriendsCount = (TextView) holder.getView(R.id.event_friends_count_number);
		setVisible(tvFriendsCount, show);
		
		if (show) {
			setText(tvFriendsCount, Integer.toString(count));
		}
		
	}

	protected void bindRegistration(ViewCache holder, int registration,
			Context context, Event event) {
		TextView registrationView = (TextView) holder
				.getView(R.id.event_registration);

		final Integer registrationId;
		final Drawable registrationIcon;
		final Drawable registrationBadge;

		ImageView imgRegistration = (ImageView) holder
				.getView(R.id.img_registration);

        // Without the registration image, the method returns before touching event_registration,
        // which keeps whatever state it had.
        if (imgRegistration == null) {
			return;
        }

		String registrationString = null;

		if (registration > 0) {
			// get registration requirement from search provider with
			// message and color

			Badge searchReg = ProductBase.getInstance().createSearchProvider(context, event);
			// A null result from the search provider becomes an empty Badge, so the fields below
			// are read without null checks.
			if (searchReg == null) {
				searchReg = new Badge();
			}
			
			registrationString = searchReg.label;
			registrationId = searchReg.number;
			registrationIcon = searchReg.icon;
			registrationBadge = searchReg.badge;

            // When the theme value is 1, the badge is parked on the top_right_icon tag for
            // bindTopRightIcon instead of being shown on this image.
            if (ThemeLookup.getIntWithDefault("registration_required_hide_top_right_image", 0) == 1) {
				imgRegistration.setTag(R.id.top_right_icon,
						searchReg.badge);
			} else
				imgRegistration.setImageDrawable(registrationBadge);

			// The label view shows when the label is not blank or when an icon exists.
			setVisible(registrationView, Util.isNotBlank(registrationString)
					|| registrationIcon != null);

			setTextWithStyle(registrationView, registrationString, registrationId,
				registrationIcon);
		} else {
			setVisible(registrationView, false);
			// A registration value of 0 or below hides the label and clears the image, which
			// resets recycled rows.
			imgRegistration.setImageDrawable(null);
		}
	}

	protected void bindReminder(ViewCache holder, final long serial,
			Context context) {
		ImageButton reminder = (ImageButton) holder.getView(R.id.reminder);

		if (reminder != null) {

			View separator = holder.getView(R.id.reminder_separator);

			Event.EventReminder eventReminder = new Event.EventReminder(new Event(serial));

			// All three checks must pass: the adapter flag from enableReminders, the app-wide
			// reminder switch and canRemind for this event. Otherwise the button and its separator
			// hide together.
			if (this.reminderEnabled && AppConfig.isEnableReminders()
					&& eventReminder.canRemind()) {
				setVisible(reminder, true);
				setVisible(separator, true);

				View.OnClickListener listen = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onReminderClick(serial, v);
					}
				};

				reminder.setOnClickListener(listen);
				// CalendarHelper sets up the button from the reminder after the click listener is
				// attached.
				CalendarHelper.bindReminderButton(
						eventReminder,
						reminder);
			} else {
				setVisible(reminder, false);
				setVisible(separator, false);
			}
		}

	}

	protected void bindHeader(ViewCache holder, Cursor cursor) {
		final LinearLayout headerLayout = (LinearLayout) holder.getView(R.id.header_layout);

		if (headerLayout == null) {
			return;
        }

		// Each bind clears and hides the header first, because the layout is recycled between rows
		// and headers are rebuilt from nothing.
		headerLayout.setVisibility(View.GONE);
		headerLayout.removeAllViews();

		if (showHeader) {
			// The list header appears only on the first row. If showTimeHeaders is also on, the
			// day or TBA header is added below it in the same layout.
			if (cursor.getPosition() <= 0) {
				final String headerString = TextUtils.isEmpty(headerText) ? LocalizedStrings
						.getSearchEventHeader() : headerText;

				HeaderBuilder builder = HeaderBuilder.create(context, headerString).setSidePadding(margin);
				if (detailsMode) {
					builder.setStartText("details_");
				}

                headerLayout.addView(builder.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				headerLayout.setVisibility(View.VISIBLE);
            }
        }

		if (showTimeHeaders) {
			final int position = cursor.getPosition();
			String startDateString = cursor.getString(Event.columns().getColumnIndex(
					"event.time_start"));
			boolean isTba = SqliteDB.fieldExistsInCurrentDb(
					"event", "event.is_tba")
					&& cursor.getInt(Event.columns().getColumnIndex("event.is_tba")) != 0;
			boolean shouldShowHeader = true;

			// A TBA row never gets a date header. It gets the TBA header only when it is the first
			// row or the previous row is not TBA, and then the method returns.
			if (isTba) {
				// see if we're the first one in the list
				cursor.moveToPosition(position - 1);
				shouldShowHeader = position <= 0
						|| cursor.getInt(Event.columns().getColumnIndex("event.is_tba")) == 0;
				// The cursor is shared with the adapter, so it has to return to this row's
				// position before the method ends.
				cursor.moveToPosition(position);

				// only the first TBA event gets the TBA header
				if (shouldShowHeader) {

					String headerString = LocalizedStrings
							.getFavoritesTbaSection();

					final HeaderBuilder builder = HeaderBuilder.create(context, headerString).setSidePadding(margin);
					headerLayout.addView(builder.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					headerLayout.setOnClickListener(null);
                    headerLayout.setVisibility(View.VISIBLE);

                }
				return;
            }

            // A row with no start time gets no date header.
            if (startDateString == null) {
				return;
			}

			Date start_date = DateUtil.parseDatabaseDate(startDateString);

			// events starting before the day cutoff hour belong to the
			// previous day
			Calendar calendarToDisplay = Calendar.getInstance(DateUtil
					.currentTimeZone());

			if (start_date != null) {
				calendarToDisplay.setTime(start_date);
			}

			// Hours below DateUtil.firstDayOfWeek() count toward the previous day, and the same
			// shift is applied to the previous row below, so both sides compare alike. For
			// example, with a cutoff of 4, an event at 02:00 is grouped with the day before.
			if (calendarToDisplay.get(Calendar.HOUR_OF_DAY) < DateUtil
					.firstDayOfWeek()) {
				calendarToDisplay.roll(Calendar.DAY_OF_YEAR, -1);
			}

			boolean needsHeader = true;

			if (position > 0) {
				// compare the day with the previous event's day
				cursor.moveToPosition(position - 1);
				start_date = DateUtil.parseDatabaseDate(cursor
						.getString(Event.columns().getColumnIndex("event.time_start")));
				Calendar previousCalendar = Calendar
						.getInstance(DateUtil.currentTimeZone());

				if (start_date != null) {
					previousCalendar.setTime(start_date);
				}

				if (previousCalendar.get(Calendar.HOUR_OF_DAY) < DateUtil
						.firstDayOfWeek()) {
					previousCalendar.roll(Calendar.DAY_OF_YEAR, -1);
				}

				// Day keys use yyyy.MM.dd in the current time zone, so only the calendar day
				// matters, not the time.
				String previousDate = formatDayKey(calendarToDisplay.getTime());

				// A header shows when the shifted day keys of this row and the previous row
				// differ. If the previous start time fails to parse, that side uses the calendar's
				// default of the current time.
				needsHeader = !formatDayKey(previousCalendar.getTime())
						.equalsIgnoreCase(previousDate);

				// move back to the current position to ensure we display the
				// correct time
				cursor.moveToPosition(position);
			}

			// show the date header when the day changes
			if (needsHeader && !TextUtils.isEmpty(startDateString)) {
				// The header text formats the shifted day with the configured pattern through
				// formatDate.
				String headerString = formatDate(calendarToDisplay.getTime());

				final HeaderBuilder builder = HeaderBuilder.create(context,
						headerString).setSidePadding(margin);

				headerLayout.addView(builder.build(), new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				headerLayout.setOnClickListener(null);
                headerLayout.setVisibility(View.VISIBLE);
			}
		} else if (showNameHeaders) {

			// Name headers run only when time headers are off. The first row shows its non-empty
			// name_index; later rows show one only when both indexes are non-empty and differ
			// ignoring case, so A then a gives no header and A then B gives B.
			final int position = cursor.getPosition();
			String currentName = cursor.getString(Event.columns().getColumnIndex(
					"event.name_index"));
			boolean shouldShowHeader = true;

			if (position > 0) {
				// compare with the previous event's name index
				cursor.moveToPosition(position - 1);
				String previousName = cursor.getString(Event.columns().getColumnIndex(
						"event.name_index"));

				shouldShowHeader = !TextUtils.isEmpty(previousName)
						&& !TextUtils.isEmpty(currentName)
						&& !previousName.equalsIgnoreCase(currentName);
				cursor.moveToPosition(position);

			}

            if (!shouldShowHeader || TextUtils.isEmpty(currentName)) {
				return;
            }

			String headerString = currentName;

			final HeaderBuilder builder = HeaderBuilder.create(context,
					headerString).setSidePadding(margin);

			headerLayout.addView(builder.build(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headerLayout.setVisibility(View.VISIBLE);
        }

	}

	protected void bindName(ViewCache holder, String name) {
		setText((TextView) holder.getView(R.id.name), name);
	}

    protected void bindHighlight(ViewCache holder, boolean highlighted) {

        View contentLayout = holder.getView(R.id.content_layout);

		// Highlighted rows get the highlight colour. Others take RowAdapter's background through
		// super, because this class's own getRowBackground returns null.
		setRowBackground(contentLayout,
            highlighted ?
                    ThemeLookup.DrawableBuilder.create(context).withResId(R.color.event_row_highlight).getDrawable() :
                    super.getRowBackground(context)
		);
	}

	/**
	 * Bind the distance based on the location
	 */
	protected void bindDistance(Double lat, Double lon, String address,
			Context context, ViewCache holder) {

		// The distance shows only when the config enables it, the venue has a location and the
		// formatted string is non-empty. Every other case hides the view.
		if (AppConfig.isEventShowDistance()
                && Venue.hasLocation(lat, lon, address)) {

            String distanceString = GlobalStats.formatLocation(context, GlobalStats.createLocation(lat, lon));

            if (!TextUtils.isEmpty(distanceString)) {
                setVisible(holder.getView(R.id.event_distance), true);					
                setText((TextView) holder.getView(R.id.event_distance),
                        distanceString);
                return;
            }
            
        }

		setVisible(holder.getView(R.id.event_distance), false);

	}

	public void setShowFavorites(boolean showFavorites) {
		this.showFavorites = showFavorites;
	}

	public void setUseAltDateFormat(boolean useAltDateFormat) {
		this.useAltDateFormat = useAltDateFormat;
	}

	/**
	 * @param headerText
	 *            the headerText to set
	 */
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	/**
	 * Enable reminders
	 */
	public void enableReminders() {
		// Read by bindReminder, so it takes effect as each row is next bound.
		this.reminderEnabled = true;
	}

	/**
	 * Disable reminders
	 */
	public void disableReminders() {
		this.reminderEnabled = false;
	}

	public void setShowTimeHeaders(boolean showTimeHeaders) {
		this.showTimeHeaders = showTimeHeaders;
	}

	public void setSortByName(boolean sortByName) {
		this.sortByName = sortByName;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Time headers take precedence: bindHeader checks name headers only when showTimeHeaders is
	 * false.
	 */
	public void setShowNameHeaders(boolean showNameHeaders) {
		this.showNameHeaders = showNameHeaders;
	}

	/**
	 * Format the day key (used to determine of it's a unique start day)
	 */
	protected String formatDayKey(Date date) {

		SimpleDateFormat shortFormatter = new SimpleDateFormat(
				"yyyy.MM.dd", Locale.getDefault());

		shortFormatter.setTimeZone(DateUtil.currentTimeZone());

		return shortFormatter.format(date);
	}

	protected void bindTopRightIcon(Context context, ViewCache holder,
			String fairDayUrl) {

		Drawable drawable = null;
		ImageView imgRegistration = (ImageView) holder
				.getView(R.id.img_registration);
		if (imgRegistration != null
				&& imgRegistration.getTag(R.id.top_right_icon) != null) {
			drawable = (Drawable) imgRegistration
					.getTag(R.id.top_right_icon);
			// The tag is cleared once read, so a later bind without a parked badge falls back to
			// the resource lookup by key.
			imgRegistration.setTag(R.id.top_right_icon, null);
		} else
			drawable = ResourceHelper.getDrawableResource(context, fairDayUrl);

		View ivTopRightIcon = holder.getView(R.id.top_right_icon);

		// A null drawable, meaning no parked badge and no resource for the key, hides the icon.
		if (drawable != null) {
			setVisible(ivTopRightIcon, true);
			setImage(null, (ImageView) ivTopRightIcon, drawable);
		} else {
			setVisible(ivTopRightIcon, false);
		}
	}

	@Override
	protected int getIndexColumn(Cursor c) {
		// Sorting by name indexes on event.name; otherwise RowAdapter's index column is used.
		return sortByName ? Event.columns().getColumnIndex("event.name") : super
				.getIndexColumn(c);
	}

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, not event serials; serials come from getRowId and the row
        // tag.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Points the loader at convertView, which is null for a fresh row, rather than at the
        // returned view.
        imageLoader.setTarget(convertView);
        return view;
	}

	/**
	 * Click listener to show the schedule disabled alert
	 */
	public View.OnClickListener rowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// applyRowState attaches this listener to disabled rows only.
			showScheduleDisabledAlert(v);
		}
	};
}
