/*
 * Fluent wrapper over OkHttpClient.Builder: each method configures the wrapped builder and returns
 * this, and build() creates the client. Interceptors run in the order their methods are called, so
 * calling appInfo before userManager puts the User-Agent step first. JSON is the media type for
 * JSON request bodies.
 */
package com.pritelor.library.auth

import com.pritelor.core.account.UserSyncManager
import com.pritelor.core.app.AppInfoProvider
import com.pritelor.library.http.AppInfoInterceptor
import okhttp3.Authenticator
import okhttp3.MediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the OkHttp clients that talk to the event server.
 */
object EbOkHttp {

    @JvmField
    val JSON: MediaType = MediaType.parse("application/json; charset=utf-8")!!

    /**
     * Passing an existing builder lets the caller preset options; otherwise a fresh builder is
     * used.
     */
    class Builder(private val builder: OkHttpClient.Builder = OkHttpClient.Builder()) {

        /** The standard timeouts of the app's server calls. */
        fun okHttpBuilder(): Builder {
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
            return this
        }

        /** Describes the app and device in the User-Agent of every request. */
        fun appInfo(appInfoProvider: AppInfoProvider): Builder {
            builder.addInterceptor(AppInfoInterceptor(appInfoProvider))
            return this
        }

        /** Sends the user's server token with every request. */
        fun userManager(userManager: UserSyncManager): Builder {
            builder.addInterceptor(AccessTokenInterceptor(userManager))
            return this
        }

        /**
         * A 401 the server answers to this client means the user's credentials are no longer
         * valid: the user state is cleared and the request is not retried.
         */
        fun authenticator(userManager: UserSyncManager): Builder {
            builder.authenticator(Authenticator { _, _ ->
                userManager.clearState()
                // Returning null tells OkHttp not to retry, so after the state is cleared the
                // original 401 response goes back to the caller.
                null
            })
            return this
        }

        fun build(): OkHttpClient = builder.build()
    }
}
