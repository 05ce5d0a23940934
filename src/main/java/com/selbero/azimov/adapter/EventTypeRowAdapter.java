package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter to show a list of event types
 */
public class EventTypeRowAdapter extends RowAdapter {

    // whether to show favorite tier headers
    protected boolean showHeaders;
    /**
     * When true and the first row has no sort order, the name index column drives section
     * indexing.
     */
    protected boolean useNameIndex = true;
    protected int topRightImageColumn;

	//The key to the group this adapter belongs to, if any
	protected String groupKey;
	// The sort column
	protected String sortColumn;
	protected List<String> subtitleColumns;
	protected boolean useGroupColumns;
	protected Drawable topRightIcon;

	/**
	 * Thumbnail loads are throttled: newView marks a frame, bindView marks idle, and getView sets
	 * the target.
	 */
	private ThrottledImageLoader imageLoader = new ThrottledImageLoader();

    /**
     * Constructor for showing a list of events associated with
     * a list of event_type groups
     *
     * @param fragmentActivity
     * @param searchAll
     * @param groupSerial
     */
    public EventTypeRowAdapter(final FragmentActivity fragmentActivity, boolean searchAll, final String groupSerial) {
        // This constructor delegates to the one that opens the event type on click and also sets
        // useGroupColumns.
        this(fragmentActivity, groupSerial);
        this.fragmentActivity = fragmentActivity;
        this.useGroupColumns = searchAll;
    }

    /**
     * Base constructor
     *
     * @param fragmentActivity
     * @param listener
     */
    public EventTypeRowAdapter(final FragmentActivity fragmentActivity, final View.OnClickListener listener, final String groupSerial) {
        super(fragmentActivity, null, listener);
        this.fragmentActivity = fragmentActivity;
	    this.groupKey = groupSerial;

	    this.subtitleColumns = new ArrayList<String>(2);
	    // The group name column is always a subtitle column; the category column is added only
	    // when subcategory headers are enabled.
	    this.subtitleColumns.add("event_type_event_type_category_links__group_name");

	    if (AppConfig.isEnableSubcategoryListHeaders()) {
		    this.subtitleColumns.add("event_type_category__name");
	    }
        // indexOf returns -1 when the column is absent; the check in bindView also treats index 0
        // as absent.
        this.topRightImageColumn = EventType.getColumns().indexOf("event_type.top_right_image_url");
    }

	public EventTypeRowAdapter(final FragmentActivity activity, final String groupSerial) {
		this(activity, view -> openEventType(view), groupSerial);
	}

	private static void openEventType(final View view) {
        // grab the event id tag
        final long eventTypeId = (long) view.getTag();

        // open event type
        final EventType eventType = new EventType(eventTypeId);
        eventType.loadAsync();
    }

	/**
	 * Load the placeholder icon, cached after the first call
	 *
	 * @param context the context to use for loading
	 * @param eventType      the eventtype to load the icon for
	 * @return the icon to use
	 */
	protected Drawable loadTopRightIcon(Context context, final EventType eventType) {
		// The first event type's display kind sets the placeholder for all rows, even if later
		// rows differ.
		if (topRightIcon == null) {
			topRightIcon = ViewUtils.getPlaceholder(context, eventType.getDisplayKind());
		}
		return topRightIcon;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		imageLoader.onFrame();
		return view;
	}

	protected void bindSubtitleRow(final Context context, final View view,
			final Cursor cursor, final long position) {

		if (useGroupColumns) {
			// search index
			if (TextUtils.isEmpty(sortColumn)) {
				// Once set here, the sort column stays set, so later binds take the else-if branch
				// only if useGroupColumns is cleared.
				this.sortColumn = LocalizedStrings.getSearchIndexHeader();
			}

			bindSectionHeader(context, view, cursor, subtitleColumns, sortColumn);
		} else if (!TextUtils.isEmpty(sortColumn)) {
			bindTitleHeader(context, view, cursor, sortColumn);
		} else if (showHeaders) {
			bindSectionHeader(view, cursor, position);
		}
	}

    protected void bindSubtitleCount(final Context context, final ViewCache holder, final Cursor cursor) {
		// find row views
		final TextView subtitleRowView = (TextView) holder.getView(R.id.subtitle2);

		int rowCount = 0;
		boolean hasSubtitle = AppConfig.isShowIndexRowSubtitle2();

		// bind the counts
		if (hasSubtitle && AppConfig.isShowIndexRowSubtitle2()) {
			if (AppConfig.isIndexShowEventCount()) {
				rowCount = cursor.getInt(EventType.columns.indexOf("'event_type.event_count'"));
			}
		}

		// A count of zero hides the line rather than showing a zero-event text.
		if (rowCount > 0 && AppConfig.isIndexShowEventCount()) {
			final String countText = context.getString(R.string.x_events, rowCount);
			setText(subtitleRowView, countText);
			setVisible(subtitleRowView, true);
		} else {
			setVisible(subtitleRowView, false);
		}
    }

    protected void bindThumbnail(final Context context, final ViewCache holder,
								 final EventType eventType,
								 final String pictureUrl,
								 final String displayKind) {
		// find the image view
		ImageView thumbnail = (ImageView) holder.getView(R.id.thumbnail);
		// Layouts without a thumbnail view are skipped.
		if (thumbnail != null) {
			if (AppConfig.isShowRowThumbnail(displayKind)) {
				setVisible(thumbnail, true);

				//Add the row for asynchronous loading
				imageLoader.load(eventType.getSerial(), thumbnail, pictureUrl, loadTopRightIcon(context, eventType));
			} else {
				setVisible(thumbnail, false);
			}
		}
    }

    /**
     * Bind the top right icon area
     *
     * @param context
     * @param holder
     * @param iconUrl
     */
    protected void bindTopRightIcon(final Context context, final ViewCache holder, final String iconUrl) {
    	Drawable d = ResourceHelper.getDrawableResource(context, iconUrl);

    	// find
		final View toggleIconImage = holder.getView(R.id.top_right_icon);

		if (d != null) {
			setVisible(toggleIconImage, true);
			setImage(null, (ImageView) toggleIconImage, d);
		} else {
			setVisible(toggleIconImage, false);
		}
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
	    // Bind time is reported to the loader as idle, paired with newView's onFrame call.
	    imageLoader.onIdle();
        // cache
        final ViewCache holder = getViewHolder(view);

        // get the event type data
        final long id = cursor.getLong(EventType.columns.indexOf(BaseColumns._ID));
        final String name = cursor.getString(EventType.columns.indexOf("event_type.name"));
        final String pictureUrl = cursor.getString(EventType.columns.indexOf("event_type.picture_url"));
        final int imageStyle = cursor.getInt(EventType.columns.indexOf("event_type.display_style"));
        final boolean fullWidthImage = imageStyle == 1;
        final String displayKind = cursor.getString(EventType.columns.indexOf("event_type.details_display_type"));

 	    final EventType eventType = new EventType(id);
	    //Will not look up the db if topRightImageColumn is not present in sql
	    final String icon[] = { topRightImageColumn > 0 ? cursor.getString(topRightImageColumn) : null };

	    // bind tag - used by clickable
        bindTag(view, id);

        // bind a search header
        bindSubtitleRow(context, view, cursor, id);

        // bind the favorite
        bindFavorite(view, eventType);

        // title
        final TextView titleTextView = (TextView) holder.getView(R.id.title);

        setText(titleTextView, name);

        bindSubtitle(holder, cursor);

        bindSubtitleCount(context, holder, cursor);

        bindThumbnail(context, holder, eventType, pictureUrl, displayKind);

	    bindHighlight(holder, fullWidthImage);

	    bindTopRightIcon(context, holder, icon[0]);
    }

    protected void bindSectionHeader(View rowView, Cursor cursor, long id) {
		final ViewCache holder = getViewHolder(rowView);

		// get the views
		final LinearLayout headerLayout = (LinearLayout) holder.getView(R.id.header_layout);

		if (headerLayout != null) {
			// prepare
			boolean rebuild = false;

			// get the index of the current cursor position
			final int position = cursor.getPosition();

			// get the favorite tier of the row
			final int tier = FavoriteIndex.getActiveState(id);

			// A header is shown at the first row and wherever the favourite tier changes from the
			// previous row.
			if (position <= 0) {
				rebuild = true;
			} else {
				// The cursor is moved back and then restored; without the restore, later column
				// reads would come from the previous row.
				cursor.moveToPrevious();
				// get favorite tier
				long previousId = cursor.getLong(EventType.columns.indexOf("_id"));
				int previousTier = FavoriteIndex.getActiveState(previousId);
				rebuild = previousTier != tier;
				cursor.moveToPosition(position);
			}

			if (rebuild) {
				// remove old views
				headerLayout.removeAllViews();

				// apply the new header
				String tierDisplay = LocalizedStrings.getFavoriteDegreeTier() + " " + tier;

				ViewUtils.HeaderBuilder headerBuilder = ViewUtils.HeaderBuilder.create(context, tierDisplay);

				View headerView = headerBuilder.setSidePadding(margin).build();
				headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				// show the header
				setVisible(headerLayout, true);
			} else {
				// remove the header field
				setVisible(headerLayout, false);
			}
		}
	}


    protected void bindFavorite(final View view, final EventType eventType) {
	    // bind favorite
	    FavoriteView favoriteView = (FavoriteView) view.findViewById(R.id.favorite);

	    favoriteView.bindWithRefresh(eventType, "", fragmentActivity, AppConfig.isEnableFavoriteSeparatorFor("index"));
    }

    protected void bindSubtitle(final ViewCache holder, final Cursor cursor) {
       // check for category
       int indexOfCategory = EventType.columns.indexOf("event_type_category__name");
       String categoryText = null;

       // The category is read only when the column exists and subcategory headers are enabled.
       if (-1 != indexOfCategory && AppConfig.isEnableSubcategoryListHeaders()) {
            categoryText = cursor.getString(indexOfCategory);
       }

       TextView row2TextView = (TextView) holder.getView(R.id.subtitle);

		if (AppConfig.isShowIndexRowSubtitle()) {
		   // load subtitle
		   String subtitle = "";

		   boolean hasSubtitle = false;

		   // flip for a tag if exists
		   int tagIndex = cursor.getColumnIndex("entity_name");
		   String tag = null;

		   if (tagIndex > -1) {
			   tag = cursor.getString(tagIndex);
		   }

		   // check column value
		   String cursorSubtitle = cursor.getString(EventType.columns.indexOf("event_type.subtitle"));

		   // use a normal subtitle
		   if (!TextUtils.isEmpty(cursorSubtitle)) {
			   subtitle = cursorSubtitle;
		   } else if (!TextUtils.isEmpty(tag)) {
			   // use the set entity name
			   subtitle = tag;
		   } else if (!TextUtils.isEmpty(categoryText)) {
			   // index has categories - build them up
			   for (final String part : categoryText.split(",")) {
				   final String[] parts = subtitle.split(",");
				   // Duplicates are found by comparing trimmed parts, but the part is appended
				   // untrimmed.
				   if (!ArrayUtils.containsString(parts, part.trim(), true)) {
					   if (!TextUtils.isEmpty(subtitle)) {
						   subtitle += ", ";
					   }
					   subtitle += part;
				   }
			   }
		   }

		   hasSubtitle = !TextUtils.isEmpty(subtitle);

		   // set row 2
		   if (hasSubtitle) {
			   setText(row2TextView, subtitle);
			   setVisible(row2TextView, true);
		   } else {
			   setVisible(row2TextView, false);
		   }
	   } else {
			setVisible(row2TextView, false);
	    }
    }

	/**
	 * Set the highlighting on the view - this occurs during bindView
	 *
	 * @param viewCache the view cache holding the relevant views
	 * @param fullWidthImage true if the view uses fullwidth images to start with
	 */
	protected void bindHighlight(ViewCache viewCache, boolean fullWidthImage) {
		// get the content layout
		View contentView = viewCache.getView(R.id.content_layout);

		Drawable resource;

		// Full-width image rows use the highlight colour instead of the normal row background.
		if (fullWidthImage) {
			resource = ThemeLookup.DrawableBuilder.create(context).withResId(R.color.index_row_highlight).getDrawable();
		} else {
			resource = getRowBackground(context);
		}

		setRowBackground(contentView, resource);
	}

    /**
     * Set the sort column to use to display headers
     *
     * @param sort the sort to use
     */
    public void setSortColumn(final String sort) {
        this.sortColumn = sort;
    }

    /**
     * @param useGroupColumns the useGroupColumns to set
     */
    public void setUseGroupColumns(boolean useGroupColumns) {
        this.useGroupColumns = useGroupColumns;
    }

    /**
     * Add a custom subtitle column at the front of the list
     *
     * @param fragment the field to bind
     */
    public void addSubtitleColumn(final String fragment) {
        this.subtitleColumns.add(0, fragment);
    }

    /**
     * @param showHeaders the showHeaders to set
     */
    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    /**
     * Adjust whether the fall back behaviour is to display
     * based on the name index or not.
     *
     * @param use true to use the name_index as an index
     */
    public void setUseNameIndex(boolean use) {
        this.useNameIndex = use;
    }

    /* (non-Javadoc)
     * @see com.selbero.azimov.adapter.RowAdapter#getLayoutId(android.database.Cursor)
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_3lines;
    }

    /* (non-Javadoc)
     * @see com.selbero.azimov.adapter.RowAdapter#getIndexColumn(android.database.Cursor)
     */
    @Override
    protected int getIndexColumn(Cursor cursor) {

        boolean isSortedByOrder = false;

        // check if the first cursor item
        if (cursor != null) {
            int pos = cursor.getPosition();

            // Only the first row decides whether the list is ordered by sort order.
            if (cursor.moveToFirst()) {
                String sortOrder = cursor.getString(EventType.columns.indexOf("event_type.sort_order"));

                isSortedByOrder = !TextUtils.isEmpty(sortOrder);
            }

            // move() is relative, so this adds pos to the first-row position rather than returning
            // to pos; for pos 3 it lands on row 3 only because the cursor starts at 0.
            cursor.move(pos);
        }

        if (!isSortedByOrder && useNameIndex) {
            return EventType.columns.indexOf("event_type.name_index");
        }

        return super.getIndexColumn(cursor);
    }

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View rowView = super.getView(i, view, viewGroup);
		// The loader gets the view passed in, which is null on the first inflate, not the returned
		// row view.
		imageLoader.setTarget(view);
		return rowView;
	}
}
