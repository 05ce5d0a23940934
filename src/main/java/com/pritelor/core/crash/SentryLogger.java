/*
 * CrashReporter that stores entries as Sentry tags on the client's context. The client exists only
 * when DebugSettings reports debug mode off and the installed package is not flagged debuggable;
 * otherwise sentryClient stays null and addEntry and removeEntry do nothing after their argument
 * checks.
 */
package com.pritelor.core.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.DebugSettings;
import com.pritelor.library.feature.crash.CrashReporter;
import com.selbero.azimov.R;

public final class SentryLogger implements CrashReporter {
    private final Context context;
    private final io.sentry.SentryClient sentryClient;

    public SentryLogger(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        DebugSettings prefs = DebugSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(prefs, "Prefs.getInstance()");
        // Initialises Sentry with the DSN from resources and the Android client factory, keeping
        // the returned client.
        this.sentryClient = (!prefs.isDebugMode() && !isDebuggable())
                ? io.sentry.Sentry.init(
                        context.getString(R.string.sentry_dsn),
                        new io.sentry.android.AndroidSentryClientFactory(this.context)
                )
                : null;
    }

    /**
     * Tests FLAG_DEBUGGABLE on the app's own PackageInfo; if the lookup fails it returns false,
     * which lets Sentry start.
     */
    private final boolean isDebuggable() {
        boolean debuggable = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            debuggable = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }

    @Override
    public void removeEntry(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        io.sentry.SentryClient client = this.sentryClient;
        if (client != null) {
            io.sentry.context.Context sentryContext = client.getContext();
            if (sentryContext != null) {
                sentryContext.removeTag(key);
            }
        }
    }

    @Override
    public void addEntry(String key, Object value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Null key or value throws here even when no client exists.
        Intrinsics.checkParameterIsNotNull(value, "value");
        io.sentry.SentryClient client = this.sentryClient;
        if (client != null) {
            io.sentry.context.Context sentryContext = client.getContext();
            if (sentryContext != null) {
                // Tags are strings, so values go through toString, e.g. Integer 12 becomes "12".
                sentryContext.addTag(key, value.toString());
            }
        }
    }
}
