/*
 * Fills one reusable info-window view for map markers whose snippet encodes "type-id-extra". For
 * venue markers it loads the venue picture, sets the marker title, and shows either the event
 * count or the venue subtitle. For user-pin markers it shows the app icon and the title only.
 * getInfoWindow returns null, so the map wraps the view from getInfoContents in its default frame.
 * A snippet that does not split into exactly three parts leaves the view showing the previous
 * marker's contents.
 */
package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once and reused for every marker, so any field fillWindow does not overwrite keeps
     * the last marker's value.
     */
    private final View window;
    /**
     * Only the first uncached image load in this adapter's lifetime triggers a re-show; later
     * loads rely on the window being shown again by other means.
     */
    private boolean firstLoad = true;

    public MapInfoWindowAdapter(ViewGroup mapView) {
        this.window = LayoutInflater.from(Controller.getContext()).inflate(R.layout.marker_info_window, mapView, false);
    }

    private void fillWindow(final Marker marker, View view) {
        ImageView image = (ImageView) view.findViewById(R.id.marker_info_window_image);
        TextView title = (TextView) view.findViewById(R.id.marker_info_window_title);
        TextView subTitle = (TextView) view.findViewById(R.id.marker_info_window_subtitle);

        MarkerTag tag = parseMarkerTag(marker);
        if (tag != null) {
            if (tag.type == MarkerTag.MarkerType.VENUE) {
                Venue venue = new Venue(tag.id);

                // load image
                String img = venue.getPictureUrl();
                if (!TextUtils.isEmpty(img)) {
                    // Cached images load without a listener and never trigger a re-show.
                    if (!CacheManager.getInstance().isCached(img)) {
                        ImageUtils.ImageLoader.load(image, img)
                                .placeholder(ViewUtils.getPlaceholder(Controller.getContext(), ViewUtils.PlaceholderType.VENUE))
                                .listener(new FinishCallback() {
                                    @Override
                                    public void onFinish(Boolean success) {
                                        // The map renders the info window as a static image, so a
                                        // picture arriving later needs showInfoWindow to redraw
                                        // it. Clearing the flag first stops the redraw, which
                                        // calls getInfoContents again, from starting another
                                        // load-and-reshow cycle.
                                        if (firstLoad) {
                                            firstLoad = false;
                                            // show the info window again once the first image has loaded
                                            marker.showInfoWindow();
                                        }
                                    }
                                }).show();

                    } else {
                        ImageUtils.ImageLoader.load(image, img).show();
                    }


                } else {
                    image.setImageDrawable(ViewUtils.getPlaceholder(Controller.getContext(), ViewUtils.PlaceholderType.VENUE));
                }
                title.setText(marker.getTitle());

                // show either event count or subtitle
                int count = venue.countEvents(true);
                // Any events at the venue take the subtitle slot; the venue subtitle shows only
                // when the count is 0.
                if (count > 0) {
                    String eventCount = Controller.getContext().getString(R.string.x_events, count);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(eventCount);

                } else {
                    String subtitle = venue.getSubtitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        subTitle.setVisibility(View.VISIBLE);
                        subTitle.setText(subtitle);
                    } else {
                        subTitle.setVisibility(View.GONE);
                    }
                }

            } else if (tag.type == MarkerTag.MarkerType.USER_PIN) {
                image.setImageDrawable(ContextCompat.getDrawable(Controller.getContext(), R.drawable.app_icon));
                title.setText(marker.getTitle());
                subTitle.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View getInfoContents(final Marker marker) {
        View v = window;

        fillWindow(marker, v);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here means the contents from getInfoContents() are shown inside the default frame.
        return null;
    }

    protected MarkerTag parseMarkerTag(Marker marker) {
        // For example "VENUE-42-x" gives type VENUE, id 42 and extra "x". "VENUE-42" and
        // "VENUE-42-a-b" split into 2 and 4 parts, so both give null.
        String[] s = marker.getSnippet().split("-");
        if (s.length == 3) {
            return new MarkerTag(s[0], s[1], s[2]);
        }
        return null;
    }

    public static class MarkerTag {

        public long id;
        public MarkerType type;
        public String extra;

        /**
         * A type string matching neither enum name leaves type null, so fillWindow fills nothing.
         * An id that fails int parsing, including values beyond the int range, becomes 0.
         */
        MarkerTag(String type, String intId) {
            if (type.equals(MarkerType.VENUE.name())) {
                this.type = MarkerType.VENUE;
            } else if (type.equals(MarkerType.USER_PIN.name())) {
                this.type = MarkerType.USER_PIN;
            }
            int i = 0;
            try {
                i = Integer.parseInt(intId);
            } catch (NumberFormatException e) {
            }
            this.id = i;
        }

        public MarkerTag(String type, String intId, String extra) {
            this(type, intId);
            this.extra = extra;
        }

        public enum MarkerType {
            VENUE,
            USER_PIN
        }

    }
}
