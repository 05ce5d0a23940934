/*
 * Adds a User-Agent header, built from AppInfoProvider, to every request that passes through this
 * OkHttp interceptor.
 */
package com.pritelor.library.http;

import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a User-Agent that names the app, its version and the device, for example
 * "com.example.app/2.1 (210; Android 9; Pixel 3)".
 */
public class AppInfoInterceptor implements Interceptor {
    private final AppInfoProvider appInfoProvider;

    public AppInfoInterceptor(AppInfoProvider appInfoProvider) {
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The info is fetched anew for each request, so a value that changes in the provider shows
        // on the next call.
        AppInfo info = appInfoProvider.buildInfo();
        String userAgent = info.getPackageId() + "/" + info.getProductVersion() + " (" + info.getAppVersion()
                + "; Android " + info.getOsVersion() + "; " + info.getModel() + ")";
        // header() replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
