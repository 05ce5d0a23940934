/*
 * Reads the recommendations feature configuration from Settings, and each getter reads one key and
 * supplies a default. Phrase mappings come from a JSON object turned into a map, and match
 * criteria from a JSON array. The on-now flag and offsets are read as well, with offsets converted
 * from seconds to milliseconds, along with the permission and filler flags.
 */
package com.pritelor.library.feature.recommendations;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;

import com.selbero.azimov.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides default settings to configure the matches feature set
 * over the host application.
 *
 */
public final class RecommendationsSettings implements RecommendationsConfig {
    @Override
    public Map<String, String> getPhraseMappings() {
        JSONObject defaultMapping;
        try {
            JSONObject mapping = new JSONObject();
            mapping.put("e:::connection", "phrase");
            mapping.put("e:::tag", "phrase");
            mapping.put("e:::category", "phrase");
            // JSONObject.put returns the same object, so defaultMapping ends up holding all four
            // entries; if building it throws, an empty object becomes the default instead.
            defaultMapping = mapping.put("a:::tag", "tag");
        } catch (JSONException e) {
            defaultMapping = new JSONObject();
        }

        JSONObject json = Settings.getJSONObject("CONFIG_match_mapping", defaultMapping);
        Iterator<String> keys = json.keys();
        // Each key of the chosen object becomes a key-to-string entry through MatchMappingPairer;
        // a value that is not a string is replaced by its text form from optString.
        return MapsKt.toMap(SequencesKt.map(SequencesKt.asSequence(keys), (kotlin.jvm.functions.Function1) new MatchMappingPairer(json)));
    }

    @Override
    public List<String> getMatchCriteria() {
        JSONArray criterium = Settings.getJSONArray("CONFIG_match_criteria");
        Iterable<Integer> indices = kotlin.ranges.RangesKt.until(0, criterium.length());
        Collection<String> collection = new ArrayList<>();
        Iterator<Integer> iterator = indices.iterator();
        while (iterator.hasNext()) {
            String criterion = criterium.optString(((IntIterator) iterator).nextInt());
            if (criterion != null) {
                collection.add(criterion);
            }
        }
        List<String> criteria = (List<String>) collection;
        // An empty configured array falls back to the fixed order connection, category, tag, so
        // callers get these three criteria when nothing is set.
        if (criteria.isEmpty()) {
            criteria = null;
        }
        return criteria == null ? CollectionsKt.listOf(new String[]{"connection", "category", "tag"}) : criteria;
    }

    @Override
    public boolean isMatchesOnNowEnabled() {
        return Settings.getBoolean("CONFIG_matches_on_now_enabled", false);
    }

    @Override
    public long getMatchesOnNowHideMillis() {
        // Settings holds seconds; for example, 90 becomes 90000 ms, and an unset value gives 0.
        return TimeUnit.SECONDS.toMillis(
                Settings.getLong("CONFIG_matches_on_now_hide_with_time_remaining", 0L));
    }

    @Override
    public long getMatchesOnNowShowBeforeStartOffsetMillis() {
        return TimeUnit.SECONDS.toMillis(
                Settings.getLong("CONFIG_matches_on_now_show_before_start_offset", 0L));
    }

    @Override
    public boolean respectsPermissions() {
        return Settings.getBoolean("CONFIG_matches_respects_permissions", true);
    }

    @Override
    public boolean isFillerRandom() {
        return Settings.getBoolean("CONFIG_matches_filler_random", true);
    }
}
