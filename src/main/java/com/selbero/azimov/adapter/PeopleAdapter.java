/*
 * Builds a sectioned people list for a RecyclerView. The top row shows the current user's cached
 * profile, and titled sections for speakers, social, favorite and attendee entries follow it. Each
 * setter replaces one source list and calls rebuildRows, which flattens the non-empty lists into
 * rows in a fixed order and refreshes the view. Adapter positions are one ahead of indexes in rows
 * because position 0 is the user row. View types are RowType ordinals, which createItemViewHolder
 * maps back to a layout and view holder.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.TitleItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.HeaderView;
import com.selbero.azimov.viewholder.ClickableViewHolder;
import com.selbero.azimov.viewholder.DetailRowViewHolder;
import com.selbero.azimov.viewholder.FavoriteItemViewHolder;
import com.selbero.azimov.viewholder.HeaderViewHolder;
import com.selbero.azimov.viewholder.UserViewHolder;

import java.util.ArrayList;

public class PeopleAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns the ordinal and createItemViewHolder converts it back with values(),
     * so the two stay consistent whatever order the constants have.
     */
    enum RowType {
        social,
        favorite,
        attendee,
        speaker,
        user,
        title
    }

    private ArrayList<EventAttendee> socialItems = new ArrayList<>();
    private ArrayList<EventAttendee> favoriteItems = new ArrayList<>();
    private ArrayList<EventAttendee> attendeeItems = new ArrayList<>();
    private ArrayList<EventType> speakers = new ArrayList<>();
    /**
     * The flattened section titles and entries, without the user row; it is cleared and rebuilt on
     * every setter call.
     */
    private ArrayList<RowItem> rows = new ArrayList<>();
    private final Activity activity;

    /**
     * type picks the view holder and item is what gets bound. The two-argument constructor sets
     * flag to false.
     */
    private class RowItem {
        public final RowType type;
        public final DataObject item;
        public final boolean flag;

        public RowItem(RowType type, DataObject item) {
            this(type, item, false);
        }

        public RowItem(RowType type, DataObject item, boolean flag) {
            this.type = type;
            this.item = item;
            this.flag = flag;
        }
    }

    public PeopleAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClickableViewHolder) holder, position);
    }

    public void bindItem(ClickableViewHolder holder, int position) {
        DataObject row;
        // Position 0 is the current user's own row.
        if (position == 0) {
            // Read from AttendeeApi's cached profile on each bind rather than from rows; a null
            // profile leaves the user row unbound.
            row = AttendeeApi.getInstance().getCachedProfile();
        } else {
            row = rows.get(position - 1).item;
        }
        // A null row skips binding, so the holder keeps whatever it was last bound to.
        if (row != null) {
            holder.bind(row, activity);
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the user row, so even with every section empty one item is shown.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two speakers, position 1 maps to rows[0], the speakers title, and position
        // 2 maps to rows[1], the first speaker.
        RowType type = (position == 0) ? RowType.user : rows.get(position - 1).type;
        return type.ordinal();
    }

    private void addSection(ArrayList<? extends DataObject> items, RowType type) {
        // An empty list adds nothing, not even its title, so no header appears over an empty
        // section.
        if (items.size() > 0) {
            final String title = getSectionTitle(type);
            rows.add(new RowItem(RowType.title, new TitleItem(title)));
            for (DataObject o : items) {
                rows.add(new RowItem(type, o));
            }
        }
    }

    /**
     * There is no case for user or title, which would return null; addSection is only called with
     * the four content types.
     */
    private String getSectionTitle(RowType type) {
        String title = null;
        switch (type) {
            case speaker:
                title = LocalizedStrings.getRadarSpeakersTitle();
                break;
            case social:
                title = LocalizedStrings.getRadarSocialTitle();
                break;
            case favorite:
                title = LocalizedStrings.getRadarConnectionsTitle();
                break;
            case attendee:
                title = LocalizedStrings.getAttendeeListTitle();
                break;
        }
        return title;
    }

    private void rebuildRows() {
        rows.clear();
        // The order of these calls is the display order: speakers, social, favorites, then
        // attendees.
        addSection(speakers, RowType.speaker);
        addSection(socialItems, RowType.social);
        addSection(favoriteItems, RowType.favorite);
        addSection(attendeeItems, RowType.attendee);
        // A full refresh is needed because a change in one list can shift the positions of every
        // later section.
        notifyDataSetChanged();
    }

    public void setSocialItems(ArrayList<EventAttendee> items) {
        this.socialItems = items;
        rebuildRows();
    }

    public void setFavoriteItems(ArrayList<EventAttendee> favoriteItems) {
        this.favoriteItems = favoriteItems;
        rebuildRows();
    }

    public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is always an ordinal that getItemViewType produced.
        RowType type = RowType.values()[viewType];
        View v;
        Context context = parent.getContext();
        LayoutInflater lf = LayoutInflater.from(context);
        switch (type) {
            case social:
            case attendee:
            case favorite:
                v = lf.inflate(R.layout.row_attendee, parent, false);
                FavoriteItemViewHolder vh = new FavoriteItemViewHolder(v);
                // The social, attendee and favorite kinds share one layout, and each holder starts
                // with the favorite marker off.
                vh.setFavorite(false);
                return vh;
            case speaker:
                v = lf.inflate(R.layout.row_3lines, parent, false);
                return new DetailRowViewHolder(v);
            case user:
                v = lf.inflate(R.layout.make_me_visible, parent, false);
                return new UserViewHolder(v);
            case title:
                // Title rows get a header built with empty text and no divider; bindItem later
                // passes the holder the TitleItem for that row.
                HeaderView headerView =
                        ViewUtils.HeaderBuilder.create(context, "")
                                .setShowDivider(false)
                                .build();
                return new HeaderViewHolder(headerView);
        }
        // Only reached if a RowType constant had no case above.
        return null;
    }

    public void setAttendeeItems(ArrayList<EventAttendee> attendeeItems) {
        this.attendeeItems = attendeeItems;
        rebuildRows();
    }

    public void setSpeakers(ArrayList<EventType> speakers) {
        this.speakers = speakers;
        rebuildRows();
    }
}
