/*
 * Supplies recommendation cell display options, doing a fresh theme or configuration lookup on
 * every call with nothing cached. The boolean flags come from theme values with hard-coded
 * defaults. The two subtype lists are converted from configured JSON arrays into string lists, and
 * the rating icon is built from a drawable resource.
 */
package com.pritelor.library.feature.recommendations.settings;

import android.graphics.drawable.Drawable;

import com.pritelor.library.feature.recommendations.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.ThemeLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;

/**
 * Default settings for the recommendation cell
 */
public final class DefaultRecommendationCellSettings implements RecommendationCellSettings {

    @Override
    public boolean isFavoriteShown() {
        return ThemeLookup.getBooleanValue("matches_cell_show_favorite", true);
    }

    @Override
    public List<String> getThumbnailSubtypes() {
        // A missing setting defaults to an empty JSON array, which gives an empty list.
        JSONArray list = Settings.getJSONArray("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]");
        // Walks indexes 0 until length, so ["a","b"] visits 0 and 1 and yields [a, b]; optString
        // turns a non-string element into its string form.
        Iterable<Integer> range = RangesKt.until(0, list.length());
        Collection<String> subtypes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator<Integer> iterator = range.iterator();
        while (iterator.hasNext()) {
            // The cast holds because an int range's iterator is an IntIterator, and nextInt avoids
            // boxing each index.
            subtypes.add(list.optString(((IntIterator) iterator).nextInt()));
        }
        return (List<String>) subtypes;
    }

    @Override
    public boolean isTimeShown() {
        return ThemeLookup.getBooleanValue("matches_cell_show_time", true);
    }

    @Override
    public boolean isVenueShown() {
        // Unlike the other flags, the venue defaults to hidden when the theme does not set it.
        return ThemeLookup.getBooleanValue("matches_cell_show_venue", false);
    }

    @Override
    public boolean isPhraseShown() {
        return ThemeLookup.getBooleanValue("matches_cell_show_phrase", true);
    }

    @Override
    public List<String> getRatingButtonSubtypes() {
        // Same conversion as the thumbnail list, read from a different configuration key.
        JSONArray list = Settings.getJSONArray("CONFIG_recommendation_rating_show_button_for_subtypes", "[]");
        Iterable<Integer> range = RangesKt.until(0, list.length());
        Collection<String> subtypes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator<Integer> iterator = range.iterator();
        while (iterator.hasNext()) {
            subtypes.add(list.optString(((IntIterator) iterator).nextInt()));
        }
        return (List<String>) subtypes;
    }

    @Override
    public Drawable getRatingIcon() {
        // A new drawable is built from the resource on each call.
        return ThemeLookup.DrawableBuilder.ofResource(R.drawable.recommendation_rating_icon).getDrawable();
    }
}
