/*
 * Retries a request that came back 401 by re-authenticating against the server and then handing
 * the chain to accessTokenInterceptor. intercept first sends the request as it is; on a 401 it
 * takes a lock on this interceptor and compares the token from the Authorization header with the
 * current server token. Only when they match does authenticate POST both tokens, and on success
 * save the profile. A failed authentication clears the user state and its response is returned.
 * Otherwise, including when another thread already renewed the token, the chain goes to
 * accessTokenInterceptor.
 */
package com.pritelor.library.auth

import android.net.Uri
import com.pritelor.core.account.AuthToken
import com.pritelor.core.account.ServerToken
import com.pritelor.core.account.UserSyncManager
import com.pritelor.core.app.AppInfoProvider
import com.pritelor.library.feature.surveys.auth.ServerTokenProvider
import com.google.gson.JsonObject
import com.selbero.azimov.services.ProfileCompat
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class AuthInterceptor(
    private val userManager: UserSyncManager,
    private val appInfoProvider: AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    private val baseUrl: String?,
    private val saveProfileCompat: ProfileCompat
) : Interceptor {


    /**
     * A separate client, used only for the authenticate POST below.
     */
    private val client:OkHttpClient = EbOkHttp.Builder()
            .okHttpBuilder()
            .appInfo(appInfoProvider)
            .userManager(userManager)
            .authenticator(userManager)
            .build()

    /**
     * Sends a JSON object with "token" set to the access token and "refresh" set to the refresh
     * token.
     */
    private fun buildAuthBody(authToken: AuthToken): RequestBody {
        val json = JsonObject()
        json.addProperty("token", authToken.accessToken)
        json.addProperty("refresh", authToken.refreshToken)
        return RequestBody.create(EbOkHttp.JSON, json.toString())
    }

    private fun authenticate(serverToken: ServerToken): Response {

        val builder: Uri.Builder = Uri.parse(baseUrl).buildUpon()

        val url = builder.path("/v1/live/authenticate/")
                .build().toString()

        val request = Request.Builder()
                .url(url)
                .post(buildAuthBody(serverToken))
                .build()


        // Runs synchronously while the caller holds the lock, so other 401 retries wait for it.
        val response:Response = client.newCall(request)
                .execute()

        if (response.isSuccessful) {
            // The profile is saved only for a successful response with a known user id.
            val userId:String? = userManager.currentState()?.userId?.toString()

            if (userId != null) {
                saveProfileCompat.save(userId, response)
            }
        }

        return response
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val header = request.header("Authorization")

        // Drops the "Bearer" word so the value can be compared with the stored access token; it is
        // null when the header is absent.
        val access = header?.replace("Bearer", "")?.trim()
        var response:Response = chain.proceed(request)

        if (response.code() == 401) {

            // Serializes concurrent 401 handling: a later thread sees the renewed token, fails the
            // equality check and skips re-authenticating.
            synchronized(this) {

                val userToken = ServerTokenProvider.current(userManager)

                val accessToken = userToken?.accessToken

                if (userToken != null && accessToken == access) {

                    val resp = authenticate(userToken)

                    if (resp.isSuccessful) {
                        // Leaves only the synchronized block, so control continues to
                        // accessTokenInterceptor.
                        return@synchronized
                    } else {

                        // Any failing code from 400 up, including 5xx, drops the stored user
                        // state.
                        if (resp.code() >= 400) {
                            userManager.clearState() // Clear state
                        }

                        return resp
                    }
                }
            }

            // Reached after a successful re-authentication, on a token mismatch, or when there is
            // no current server token.
            response = accessTokenInterceptor.intercept(chain)
        }

        return response
    }


}
