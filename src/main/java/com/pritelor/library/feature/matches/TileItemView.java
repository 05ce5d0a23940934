/*
 * Tile-style match view whose content and sizing follow theme switches looked up through
 * ThemeLookup. initViews inflates the tile layout, caches its child views, then applies padding,
 * phrase styling and the fixed aspect ratio. onBind fills the picture, title, phrase, color
 * divider, subtitle and favorite state, and shows time and venue only for events in tiles whose
 * span isn't 1. onMeasure sizes span-1 tiles differently from wider ones, using the ratio parsed
 * from the theme for the latter.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.match.viewmodel.TileMatchViewModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

public class TileItemView extends MatchItemView {

    /**
     * Width-to-height ratio for tiles whose span isn't 1. It is set once in setupListeners and
     * stays 1 when the theme gives no valid ratio.
     */
    private double ratio;

    private TextView txtTime;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtVenue;
    private TextView txtPhrase;
    private ImageView image;
    private View colorDivider;
    private FavoriteView favorite;

    public TileItemView(Context context) {
        super(context);
    }

    /**
     * Venue text is only set when the event has a display style other than -1 and a non-blank
     * name; otherwise it is hidden.
     */
    private void bindTimeAndVenue(Event e) {
        if (ThemeLookup.getBooleanValue("matches_tile_show_time", true)) {
            String timeText = Event.formatTimeRange(e.getStart(), e.getEnd(), e.getTimeDisplay());
            txtTime.setText(timeText);
            txtTime.setVisibility(View.VISIBLE);
        } else {
            txtTime.setVisibility(View.GONE);
        }

        if (ThemeLookup.getBooleanValue("matches_tile_show_venue", false)) {
            // Hidden first so a recycled tile doesn't keep an earlier event's venue when this
            // event has none.
            txtVenue.setVisibility(View.GONE);
            if (e.getDisplayStyle() != -1L) {
                final String name = new Venue(e.getDisplayStyle()).getName();

                if (Util.isNotBlank(name)) {
                    txtVenue.setText(name);
                    txtVenue.setVisibility(View.VISIBLE);
                }
            }
        } else {
            txtVenue.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from initViews after the child views are found, since it styles txtPhrase. It
     * pads the tile by Util.toDimensionPx(4) on every side, styles or hides the phrase and reads
     * the fixed ratio.
     */
    private void setupListeners() {
        int padding = Util.toDimensionPx(4);

        setPadding(padding, padding, padding, padding);

        // onBind checks the same flag, so with it off the phrase stays hidden and is never filled.
        if (ThemeLookup.getBooleanValue("matches_tile_show_phrase", true)) {
            txtPhrase.setBackgroundResource(R.color.match_tile_phrase_bg);
            txtPhrase.setTextColor(
                ContextCompat.getColor(
                    getContext(),
                    R.color.match_tile_phrase_text
                )
            );
        } else {
            txtPhrase.setVisibility(View.GONE);
        }

        // A missing or malformed value leaves the ratio at 1.
        String ratioString = ThemeLookup.getString("matches_tile_fixed_ratio");

        ratio = parseRatio(ratioString);
    }

    private void bindPicture() {
        int resource = ThemeLookup.getColorResource(
            Controller.getContext(),
            R.color.match_tile_bg_placeholder
        );

        ColorDrawable placeholder = new ColorDrawable(resource);

        // With pictures off, no load starts and the image view just gets the placeholder as its
        // background.
        if (ThemeLookup.getBooleanValue("matches_tile_show_picture", true)) {
            ImageUtils.ImageLoader.load(image, match.getTitle())
                .placeholder(placeholder)
                .start();
        } else {
            ResourceHelper.setBackground(image, placeholder);
        }
    }

    public double parseRatio(String ratioString) {
        double fixedRatio = 1d;

        // matches needs the whole string to be digits, a colon and digits. "16:9" gives about 1.78
        // and "4:3" about 1.33, while "1.5", "16/9" or an empty value keep 1.
        if (!TextUtils.isEmpty(ratioString) && ratioString.matches("\\d+:\\d+")) {
            String[] chunks = ratioString.split(":");
            double part1 = Double.parseDouble(chunks[0]);
            double part2 = Double.parseDouble(chunks[1]);
            fixedRatio = part1 / part2;
        }

        return fixedRatio;
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.match_tile, this, true);

        image = findViewById(R.id.iv_image);
        txtTime = findViewById(R.id.txt_time);
        txtTitle = findViewById(R.id.txt_title);
        txtSubtitle = findViewById(R.id.txt_subtitle);
        txtVenue = findViewById(R.id.txt_venue);
        txtPhrase = findViewById(R.id.txt_phrase);
        favorite = findViewById(R.id.favorite);
        colorDivider = findViewById(R.id.view_color_divider);

        setupListeners();
    }

    @Override
    protected void onBind(Activity activity) {
        bindPicture();

        txtTitle.setText(match.getLabel());

        if (ThemeLookup.getBooleanValue("matches_tile_show_phrase", true)) {
            txtPhrase.setText(getMatch().getText());
        }

        colorDivider.setBackgroundColor(getMatch().getTileColor());

        DataObject dataObject = match.getDataObject();

        txtSubtitle.setText(dataObject.getSubtitle());

        if (ThemeLookup.getBooleanValue("matches_tile_show_favorite", true)) {
            favorite.bindWithRefresh(dataObject, "", activity, false);
        }

        // Span-1 tiles never show time or venue, whatever the theme flags; both are hidden here so
        // a reused view drops earlier text.
        if (match.getSpan() != 1 && dataObject instanceof Event) {
            bindTimeAndVenue((Event) dataObject);
        } else {
            txtTime.setVisibility(View.GONE);
            txtVenue.setVisibility(View.GONE);
        }
    }

    @Override
    public TileMatchViewModel getMatch() {
        return (TileMatchViewModel) match;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height;

        if (match.getSpan() == 1) {
            height = widthMeasureSpec;
        } else {
            // Height is width divided by ratio, truncated: width 600 px and ratio 16/9 give 337
            // px.
            height = (int)(width / ratio);
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                widthMeasureSpec,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                height,
                MeasureSpec.EXACTLY
            )
        );
    }
}
