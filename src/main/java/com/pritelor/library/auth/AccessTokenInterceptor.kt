/*
 * OkHttp interceptor that adds the user's current server token as a bearer Authorization header.
 * The token is looked up on every request, so a changed token applies from the next call.
 */
package com.pritelor.library.auth

import com.pritelor.core.account.UserSyncManager
import com.pritelor.library.feature.surveys.auth.ServerTokenProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sends each request with the current user's server token as a bearer token. Requests go out
 * unchanged when the user has no token.
 */
class AccessTokenInterceptor(private val userManager: UserSyncManager) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = ServerTokenProvider.current(userManager)?.accessToken
        val request = chain.request()
        if (token.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // header() replaces any Authorization header already on the request instead of adding a
        // second one.
        return chain.proceed(
                request.newBuilder()
                        .header("Authorization", "Bearer $token")
                        .build()
        )
    }
}
