/*
 * Reads multi-event configuration from app config and Android resources, converting stored minutes
 * and days into milliseconds and narrowing the list style to known values. Nothing is cached, so
 * every getter reads its source again.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;

import java.util.concurrent.TimeUnit;

public class MultiEventSettings
{
    private final Context context;

    public MultiEventSettings(Context context)
    {
        this.context = context;
    }

    public long getRefreshIntervalMillis()
    {
        long minutes = AppConfig.getMultiEventCatalogRefreshIntervalMinutes();
        // Minutes become milliseconds; for example, 15 minutes gives 900,000 ms.
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public boolean isShowDates()
    {
        return context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates);
    }

    public boolean isShowCity()
    {
        return context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city);
    }

    public long getRecentLimitMillis()
    {
        int days = context.getResources().getInteger(R.integer.CONFIG_multi_event_recently_viewed_limit_days);
        // Days become milliseconds; for example, 7 days gives 604,800,000 ms. The int is widened
        // to long before conversion.
        return TimeUnit.DAYS.toMillis(days);
    }

    public String getListStyle()
    {
        String style = context.getString(R.string.CONFIG_multi_event_list_all_style);
        // Any value other than list, tile or tile_overlay falls back to list.
        switch (style)
        {
            case "list":
            case "tile":
            case "tile_overlay":
                return style;
            default:
                return "list";
        }
    }
}
