/*
 * Bare analytics component whose bus, channels and settings all come from the EventBus field
 * initializers.
 */
package com.pritelor.analytics;

import android.content.Context;

import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;

/**
 * The analytics component of the product: its event bus. The analytics settings are attached
 * by {@link DatabaseModule} once the component is registered.
 */
public class NetworkModule extends AnalyticsComponent {

    /**
     * None of the arguments are kept.
     */
    public NetworkModule(Context context, ProductBase product, PrefsProvider prefsProvider) {
    }
}
