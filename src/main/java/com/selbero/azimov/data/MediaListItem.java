/*
 * Holds the URL, title, type and id of one media entry, and its nested adapter shows each entry in
 * a one-line list row with an icon picked from the entry's type.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.List;

public class MediaListItem {

    private String url;
    private String title;
    private String type;
    private final long id;


    public MediaListItem(String url, String title, String type, long id) {
        this.url = url;
        this.title = title;
        this.type = type;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * An array adapter for media items in ListView
     */
    public static class MediaListItemAdapter extends ArrayAdapter<MediaListItem> {


        public MediaListItemAdapter(Context context, List<MediaListItem> mediaListItems) {
            // Rows are inflated from row_1line, and the base adapter first fills the title view
            // with the item's toString() text.
            super(context, R.layout.row_1line, R.id.title, mediaListItems);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            MediaListItem item = this.getItem(position);

            // Only the exact type "music" gets the music icon; any other value gets the video
            // icon, and a null type throws NullPointerException.
            int drawable = item.getType().equals("music") ?
                    R.drawable.play_music : R.drawable.play_video;
            ImageView thumbnailView = view.findViewById(R.id.thumbnail);
            thumbnailView.setImageResource(drawable);
            thumbnailView.setVisibility(View.VISIBLE);
            // Replaces the toString() text the base adapter wrote with the item's title.
            TextView titleView = view.findViewById(R.id.title);
            titleView.setText(item.getTitle());
            return view;
        }

    }
}
