/*
 * Partial PushPreferences base that stores the opted-in flag in the default UserPrefs under
 * "pref_is_opted_in" and keeps the string provider it was built with; the remaining preference
 * methods are left to subclasses.
 */
package com.pritelor.push.preferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.push.strings.RichPushStringProvider;
import com.selbero.azimov.data.UserPrefs;

public abstract class BasePushPreferences implements PushPreferences {

    public static final Companion Companion = new Companion(null);

    private final RichPushStringProvider config;

    @Override
    public void setOptedIn(boolean optedIn) {
        UserPrefs.getDefault().putBoolean("pref_is_opted_in", optedIn);
    }

    @Override
    public boolean isOptedIn() {
        // A user counts as opted in until a false value has been stored.
        return UserPrefs.getDefault().getBoolean("pref_is_opted_in", true);
    }

    public BasePushPreferences(RichPushStringProvider richPushStringProvider) {
        Intrinsics.checkParameterIsNotNull(richPushStringProvider, "config");
        this.config = richPushStringProvider;
    }

    public RichPushStringProvider getConfig() {
        return this.config;
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
