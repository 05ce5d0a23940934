package com.pritelor.push.urbanairship;

import b.f.b.k;

import com.pritelor.push.urbanairship.config.UrbanAirshipConfig;

/**
 * Lazy initializer that creates the Airship configuration.
 */
final class ConfigFactory extends k implements b.f.a.a_2 {

    public static final ConfigFactory instance = new ConfigFactory();

    ConfigFactory() {
        super(0);
    }

    @Override
    public Object a() {
        return createConfig();
    }

    public final UrbanAirshipConfig createConfig(){
        return new UrbanAirshipConfig();
    }
}
