/*
 * Shows the favorite schedule of one friend: a header with the friend's name and picture, then the
 * events that friend marked as favorites. onCreate finds the friend from the navigation serial, or
 * falls back to an empty Friend, so later code can always read attendee. createLoader turns the
 * friend's favorite serials into an event query. Every favorite change from the bus calls refresh,
 * which reloads the list and turns reminders off.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.core.util.ResourceUtil;
import com.pritelor.core.module.Friend;
import com.selbero.azimov.R;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;

public class FriendScheduleFragment extends FavoritesListFragment {

    /**
     * Never null after onCreate. attachSectionAdapter and createLoader read its fields directly.
     */
    private Friend attendee;

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    protected void attachSectionAdapter(com.commonsware.cwac.merge.MergeAdapter data) {

        // inflate
        View header = ViewUtils.createDetailsHeader(getActivity(), HeaderType.CENTERED);
        ((TextView) header.findViewById(R.id.header_name))
                .setText(attendee.name);

        // The subtitle is hidden and the styling call below gets empty strings, so the header
        // shows only the name and picture.
        header.findViewById(R.id.subtitle).setVisibility(View.GONE);

        // find image and load into
        ImageView img = (ImageView) header.findViewById(R.id.thumb);
        ImageUtils.ImageLoader
                .load(img, attendee.picUrl)
                .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                .start();

        ViewUtils.styleDetailsHeader(
                getActivity(),
                header,
                "",
                "",
                R.color.my_friend_schedule_header_textColor,
                R.color.my_friend_schedule_header_textColor);

        // load background
        ThemeLookup.DrawableBuilder builder = ThemeLookup.DrawableBuilder.create(getActivity());
        // The background is a plain color resource, turned into a drawable by the theme builder.
        builder.withResId(R.color.my_friend_schedule_header_bgColor);
        ResourceHelper.setBackground(header, builder.getDrawable());

        // attach
        data.addView(header);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load attendee
        // - get id from request
        Nav nav = getNavigation();
        if (nav != null) {
            this.attendee = FriendsDatabase.getInstance().getFriend(nav.getSerial());
            if (this.attendee == null) {
                this.attendee = new Friend("");
            }
        } else {
            this.attendee = new Friend("");
        }

        // Set to false so the base class does not suppress count updates on this screen.
        suppressCountUpdate = false;
    }

    @Override
    protected QueryCursorLoader createLoader() {

        // attendee supplied?
        Long[] idArray = FriendsDatabase.getInstance().getFavoriteSerials(this.attendee.id);
        // A friend with no favorites, or with none on record, gets the single id -1 instead, so
        // the query is never built from an empty id list.
        if (idArray == null || idArray.length == 0) {

            // block any possible result
            idArray = new Long[1];
            idArray[0] = -1L;
        }

        // Events are sorted by start time, and by name when two start at the same time, so two
        // sessions at 10:00 appear in alphabetical order.
        return new EventQueryBuilder()
                .setSpeakerIdArray(idArray)
                .setWhatsOnOnly(AppConfig.isShareMyScheduleFilterShowWhatson())
                .setOrderBy("event.time_start, event.name")
                .buildLoader();
    }

    @Override
    public void refresh() {
        super.refresh();

        // reload new data
        onPrepareList();

        // disable alarms
        if (cursorAdapter instanceof EventAdapter) {
            ((EventAdapter) cursorAdapter).disableReminders();
        }
    }

    @Override
    public String getEmptyMessage() {
        // generate
        return ResourceUtil.getLocalizedString("share_my_sched_no_fav");
    }

    @Override
    public String getEmptySubtitle() {
        return null;
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onStatusChange(FavoriteChange e) {
        refresh();
    }

}
