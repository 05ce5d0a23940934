/*
 * Builds the banner header view model for a recommendation object type from a configured JSON
 * mapping keyed by type. A built-in mapping is decoded from an embedded string and parsed as JSON,
 * and it serves as the default passed with the configuration key. If that parsing raises the
 * caught exception type, the default becomes an empty object. Any throwable escaping getHeader is
 * rethrown unchanged through a generic helper, so checked exceptions leave without a throws
 * clause.
 */
package com.pritelor.library.feature.recommendations.settings;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.match.viewmodel.BannerHeaderViewModel;
import com.pritelor.library.util.StringDecoder;
import com.selbero.azimov.Settings;

import org.json.JSONObject;

/**
 * Default recommendation header implementation.
 */
public final class DefaultRecommendationHeaderProvider implements RecommendationHeaderProvider {

    @Override
    public BannerHeaderViewModel getHeader(String objectType) {
        try {
            // A null type has no header and yields null before any settings are read.
            if (objectType == null) {
                return null;
            }

            JSONObject mapping;
            try {
                // lets the checked exception type be caught below
                if (false) {
                    throw (com.urbanairship.json.JsonException) null;
                }
                String json = StringDecoder.decode("\n                {\n                    \"e\": {\n                        \"image_url\": \"\",\n                        \"header_text\": \"\",\n                        \"hidden\": true\n                    },\n                    \"et_exhibitor\": {\n                        \"image_url\": \"\",\n                        \"header_text\": \"\",\n                        \"hidden\": true\n                    },\n                    \"et_demo\": {\n                        \"image_url\": \"\",\n                        \"header_text\": \"\",\n                        \"hidden\": true\n                    }\n                }\n            ");

                mapping = new JSONObject(json);
            } catch (com.urbanairship.json.JsonException jsonException) {
                mapping = new JSONObject();
            }

            JSONObject config = Settings.getJSONObject("CONFIG_recommendation_header_mapping", mapping);
            // A type missing from the mapping, or mapped to a value that is not an object, leaves
            // the view model null.
            JSONObject itemConfig = config.optJSONObject(objectType);

            BannerHeaderViewModel vm = null;

            if (itemConfig != null) {
                String imageUrl = itemConfig.optString("image_url");
                String headerText = itemConfig.optString("header_text");
                // Absent text fields become empty strings through optString, and an absent hidden
                // flag means the header is not hidden.
                boolean hidden = itemConfig.optBoolean("hidden", false);

                vm = new BannerHeaderViewModel(headerText, imageUrl, hidden);
            }

            return vm;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getInstructionsTitle() {
        return Settings.getString("SEMANTICS_matches_instructions_title",
                R.string.SEMANTICS_matches_instructions_title);
    }

    /**
     * Rethrows the given throwable unchanged, checked exceptions included
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
