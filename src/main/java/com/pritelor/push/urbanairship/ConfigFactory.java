/*
 * Zero-argument function object, shared through its static instance, whose invoke returns a new
 * UrbanAirshipConfig; PushModule hands it to a lazy, so there it runs once.
 */
package com.pritelor.push.urbanairship;

import kotlin.jvm.internal.Lambda;

import com.pritelor.push.urbanairship.config.UrbanAirshipConfig;

final class ConfigFactory extends Lambda implements kotlin.jvm.functions.Function0 {

    public static final ConfigFactory instance = new ConfigFactory();

    ConfigFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createConfig();
    }

    public final UrbanAirshipConfig createConfig(){
        return new UrbanAirshipConfig();
    }
}
