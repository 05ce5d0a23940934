package com.pritelor.core.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import b.f.b.j;

import com.pritelor.core.app.DebugSettings;
import com.pritelor.library.feature.crash.CrashReporter;
import com.selbero.azimov.R;

public final class SentryLogger implements CrashReporter {
    private final Context context;
    private final a.b.c_2 sentryClient;

    public SentryLogger(Context context) {
        j.b(context, "context");
        this.context = context;
        DebugSettings prefs = DebugSettings.getInstance();
        j.a(prefs, "Prefs.getInstance()");
        // A client is created only when debug mode is off and the build is not debuggable.
        // Otherwise it stays null, and addEntry and removeEntry do nothing.
        this.sentryClient = (!prefs.isDebugMode() && !isDebuggable())
                ? a.b.b_2.a(
                        context.getString(R.string.sentry_dsn),
                        new a.b.a.a_2(this.context)
                )
                : null;
    }

    /**
     * A failed package lookup counts as not debuggable.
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
        j.b(key, "key");
        a.b.c_2 client = this.sentryClient;
        if (client != null) {
            a.b.e.a_2 sentryContext = client.a();
            if (sentryContext != null) {
                sentryContext.a(key);
            }
        }
    }

    @Override
    public void addEntry(String key, Object value) {
        j.b(key, "key");
        j.b(value, "value");
        a.b.c_2 client = this.sentryClient;
        if (client != null) {
            a.b.e.a_2 sentryContext = client.a();
            if (sentryContext != null) {
                // Values are sent as their toString text.
                sentryContext.a(key, value.toString());
            }
        }
    }
}
