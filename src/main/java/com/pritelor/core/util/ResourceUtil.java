/*
 * Finds resource ids and localized strings. Resource names are suffixed with the tracking
 * handler's name.
 */
package com.pritelor.core.util;

import android.text.TextUtils;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.ResourceHelper;

/**
 * A convenience class for retrieving resource IDs and localized strings
 */
public class ResourceUtil {

    // Resource IDs api

    public static int getIntSetting(String type, String key) {
        // Key "title" with handler name "x" looks up a resource named "title_x".
        return ResourceHelper.getResourceId(type,
                key + "_" + ProductBase.getInstance().createTrackingHandler().getName());
    }

    public static String getLocalizedString(String key) {
        String s = LocalizedStrings.getKeyedDefaultText(key, "");
        // The resource lookup is tried only when the default text for the key is empty or missing.
        if (TextUtils.isEmpty(s)) {
            final int resId = getIntSetting("string", key);
            s = LocalizedStrings.getKeyedText(key, resId);
        }
        return s;
    }

}
