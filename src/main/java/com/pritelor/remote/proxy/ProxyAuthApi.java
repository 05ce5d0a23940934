/*
 * Logs in against the proxy's auth endpoint. login builds a signed request whose JSON body holds
 * the username and password. When the JSON reply arrives, handleAuthResponse runs on the default
 * thread pool: it parses the reply, treats error code 0 with data present as success, and
 * otherwise resolves an error message and shows it as a toast. The callback always runs on the
 * main thread and receives the SSO id and token in place of a username and password.
 */
package com.pritelor.remote.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AuthConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.error.model.ErrorInfo;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.CredentialLoginService;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

import org.json.JSONObject;

public class ProxyAuthApi extends CredentialLoginService {

  private final ProxyAuthSerializer serializer = new ProxyAuthSerializer();


  @Override
  protected String getSsoPrefix() {
    return AuthConfig.ssoPrefix();
  }

  @Override
  protected void loginRequest(Context ctx, String username, String password, LoginResultCallback callback) {
    // login only builds and configures the request; send() is what dispatches it.
    login(username, password, callback).send();
  }

  protected ApiRequest login(
          String username,
          String password,
          final LoginResultCallback callback) {

    // Each login builds a new factory with a new ProxyConfig and PrefsProvider, rather than
    // reusing the product factory's instance.
    RequestFactory factory = new RequestFactory(new ProxyConfig(), new PrefsProvider());

    final ApiRequest request = factory.createRequest(Endpoint.AUTH);

    return request.setJsonObject(serializer.createAuthRequestJson(username, password))
            .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
              @Override
              public void onJsonObjectReady(final boolean authenticated, final JSONObject jobj) {
                // Parsing and error resolution move off the callback thread. The results are
                // posted back to the main thread by postResult and applyChangelist.
                ThreadPools.getDefault().execute(new Runnable() {
                  @Override
                  public void run() {
                    handleAuthResponse(request, authenticated, jobj, callback);
                  }
                });

              }
            });

  }

  /**
   * Success is decided only from the parsed body; the authenticated flag passed in plays no part
   * in the outcome.
   */
  protected void handleAuthResponse(ApiRequest request, boolean authenticated, final JSONObject jobj, LoginResultCallback callback) {

    // Only a parsed response without an error code counts as a successful login
    boolean loggedIn = false;
    String username = null;
    String password = null;
    // If the body is null or fails to parse, this stays 0, so resolveError is asked about code
    // "0".
    int errorInfo = 0;


    AuthResponse response = serializer.parseAuthResponse(jobj);

    if (response != null) {
      AuthResponse.AuthData data = response.getData();
      errorInfo = response.getErrorCode();

      // A non-zero code fails even when data is present. For example, error_code 5 with data gives
      // a toast and a callback of false with null values.
      if (errorInfo == 0 && data != null) {
        loggedIn = true;
        // The SSO id fills the username slot and the token fills the password slot, and postResult
        // forwards them in that order.
        username = data.getSsoId();
        password = data.getSsoToken();
      }

    }

    if (!loggedIn) {
      // Error
      ErrorInfo errInfo = ProductBase.getInstance().createStateHandler().resolveError(request, String.valueOf(errorInfo), null);

      String msg = "";
      // Falls back to the generic localized login message when the resolver gives no error or an
      // empty message.
      if (errInfo != null && !TextUtils.isEmpty(errInfo.message)) {
        msg = errInfo.message;
      } else {
        msg = LocalizedStrings.getGenericLoginErrorMessage();
      }

      applyChangelist(msg);
    }

    // The callback fires on both outcomes; on failure it gets false and null values.
    postResult(callback, loggedIn, username, password);
  }

  private void postResult(final LoginResultCallback callback, final boolean result, final String ssoId, final String ssoToken) {
    Util.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        callback.onLoginResult(result, ssoId, ssoToken);
      }
    });
  }

  /**
   * Shows msg as a toast, posted to the main thread because handleAuthResponse runs on a pool
   * thread.
   */
  private void applyChangelist(final String msg) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {

        MessageFactory
                .createToast()
                .setMessage(msg)
                .show();
      }
    };

    Util.runOnMainThread(runnable);
  }
}
