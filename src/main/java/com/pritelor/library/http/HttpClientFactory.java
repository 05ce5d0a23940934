/*
 * Wraps OkHttpClient.Builder in a fluent Builder. Each with-method adds one setting or interceptor
 * and returns the same Builder, and build() turns the result into a client. Application
 * interceptors run in the order they were added, so the order of the with-calls is the order a
 * request passes through them. The mask-taking constructor and withAuthentication$default fill in
 * the arguments whose bits are set.
 */
package com.pritelor.library.http;

import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.library.auth.AccessTokenInterceptor;
import com.pritelor.library.auth.AuthInterceptor;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.services.ProfileCompat;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.OkHttpClient;

/**
 * Builds OkHttp clients for the feature libraries: standard timeouts, the app's User-Agent, the
 * user's token, and re-authentication when the server answers 401.
 */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static final class Builder {
        private final OkHttpClient.Builder builder;

        public Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /**
         * Bit 1 of mask replaces builder with a new OkHttpClient.Builder.
         */
        public Builder(OkHttpClient.Builder builder, int mask, DefaultConstructorMarker marker) {
            // Example: mask 1 ignores the builder argument and starts from a fresh
            // OkHttpClient.Builder, while mask 0 wraps the one passed in.
            this((mask & 1) != 0 ? new OkHttpClient.Builder() : builder);
        }

        /**
         * Sets the connect, read and write timeouts to 30 seconds each; later calls on the same
         * builder can still change them.
         */
        public Builder withDefaults() {
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            return this;
        }

        public Builder withAppInfo(AppInfoProvider appInfoProvider) {
            builder.addInterceptor(new AppInfoInterceptor(appInfoProvider));
            return this;
        }

        public Builder withUser(UserSyncManager userManager) {
            builder.addInterceptor(new AccessTokenInterceptor(userManager));
            return this;
        }

        /**
         * Retries requests answered with 401 after re-authenticating at baseUrl's server.
         */
        public Builder withAuthentication(UserSyncManager userManager, AppInfoProvider appInfoProvider, String baseUrl, ProfileCompat profileCompat) {
            // The AuthInterceptor gets its own AccessTokenInterceptor built from the same
            // userManager, separate from any that withUser adds.
            builder.addInterceptor(new AuthInterceptor(userManager, appInfoProvider, new AccessTokenInterceptor(userManager), baseUrl, profileCompat));
            return this;
        }

        /**
         * Bit 4 of mask replaces baseUrl with the API's base URL, bit 8 replaces profileCompat with
         * one that stores the new server token; a non-null handler is not supported.
         */
        public static Builder withAuthentication$default(Builder builder, UserSyncManager userManager, AppInfoProvider appInfoProvider, String baseUrl, ProfileCompat profileCompat, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withAuthentication");
            }
            // Bits 1 and 2 are never checked, so userManager and appInfoProvider are always used
            // as passed. Example: mask 12 takes both the API's base URL and a new
            // ServerTokenProfileCompat.
            if ((mask & 4) != 0) {
                baseUrl = ApiEndpoint.getBaseUrl();
            }
            if ((mask & 8) != 0) {
                profileCompat = new ServerTokenProfileCompat(userManager);
            }
            return builder.withAuthentication(userManager, appInfoProvider, baseUrl, profileCompat);
        }

        /**
         * Each call builds a client from the builder's settings at that moment.
         */
        public OkHttpClient build() {
            return builder.build();
        }
    }
}
