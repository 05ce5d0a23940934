/*
 * Backs the leaderboard list, where each row shows an entry's rank, name, points and attendee
 * picture. getView gives the top three ranks their own background colors and bold italic text. It
 * marks the signed-in attendee's row with its own background and text color only when that row
 * ranks below third. Rows are recycled, so the background, typeface and color are set again on
 * every call.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {
    private ArrayList<LeaderboardEntry> items;

    public LeaderboardAdapter(ArrayList<LeaderboardEntry> items) {
        this.items = items;
    }

    public ArrayList<LeaderboardEntry> getItems() { return items; }

    public void setItems(ArrayList<LeaderboardEntry> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, so they depend on how LeaderboardEntry defines it.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = Controller.getContext();
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(
                    R.layout.game_leaderboard_row, parent, false);
        }

        final LeaderboardEntry entry = (LeaderboardEntry) getItem(position);
        // Finds the user's own row by comparing the signed-in attendee's id from AttendeeApi with
        // the entry's id.
        final boolean highlighted = AttendeeApi.getInstance().getAttendeeId() == entry.getAttendeeId();

        // BG from rank
        int bgColorRes = 0;
        // Rank wins over the highlight: the user at rank 2 gets the second-place color, while at
        // rank 7 the user gets the "me" color. Any other row keeps 0, meaning no color was chosen.
        if (entry.getRank() == 1) {
            bgColorRes = R.color.game_leaderboard_first_bg;
        } else if (entry.getRank() == 2) {
            bgColorRes = R.color.game_leaderboard_second_bg;
        } else if (entry.getRank() == 3) {
            bgColorRes = R.color.game_leaderboard_third_bg;
        } else if (highlighted) {
            bgColorRes = R.color.game_leaderboard_me_bgColor;
        }

        // Bg color
        if (bgColorRes > 0) {
            // Resource ids are positive, so 0 falls to the selector drawable below. Setting a
            // background in both branches keeps a recycled row from showing an old color.
            v.setBackgroundColor(ThemeLookup.IntBuilder.create(context).withResId(bgColorRes).getInteger());
        } else {
            v.setBackgroundResource(R.drawable.row_bg_selector);
        }

        // Text style
        final int style = entry.getRank() < 4 ? Typeface.BOLD_ITALIC : Typeface.NORMAL;

        // Text color
        // Rank not in top 3?
        int textColorResId = highlighted && entry.getRank() > 3
                ? R.color.game_leaderboard_me_textColor
                : R.color.row_title_textColor;

        // Text color
        final Integer textColor = ThemeLookup.IntBuilder.create(context).withResId(textColorResId).getInteger();

        // Rank
        TextView rank = v.findViewById(R.id.game_leaderboard_rank);
        // Text is bold italic for any rank below 4 and normal otherwise. The "me" text color
        // applies only past rank 3, so a user in the top three keeps the regular row title color.
        rank.setText("#" + entry.getRank());
        rank.setTypeface(rank.getTypeface(), style);
        rank.setTextColor(textColor);

        // Name
        TextView name = v.findViewById(R.id.game_leaderboard_name);
        name.setText(entry.getName());
        name.setTypeface(name.getTypeface(), style);
        name.setTextColor(textColor);

        // Points
        TextView points = v.findViewById(R.id.game_leaderboard_points);
        // The point count both picks the plural form and fills the format argument.
        points.setText(context.getResources().getQuantityString(
                R.plurals.game_leaderboard_points,
                entry.getPoints(),
                entry.getPoints()));
        points.setTypeface(points.getTypeface(), style);
        points.setTextColor(textColor);

        // Picture
        final ImageView picture = v.findViewById(R.id.game_leaderboard_picture);
        EventAttendee attendee = new EventAttendee(entry.getAttendeeId());
        // An attendee without a serial gets a null URL, and the loader then shows the attendee
        // placeholder.
        String url = attendee.hasSerial() ? attendee.getPictureUrl() : null;
        ImageUtils.ImageLoader
                .load(picture, url)
                .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                .into();

        return v;
    }
}
