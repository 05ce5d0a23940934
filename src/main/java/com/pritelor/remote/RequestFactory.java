/*
 * Builds ApiRequests for proxy endpoints. The URL is the configured host followed by the API
 * version, the endpoint method and an event code. Every request also carries a fresh UUID, an
 * HMAC-SHA256 signature over "uuid:eventCode", and a bearer token from the sync preferences.
 * createRequest combines buildUrl and buildHeaders; getUrl is a separate builder that always uses
 * "v1".
 */
package com.pritelor.remote;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Request factory for generating the correct URLs and headers
 * for request
 *
 */
public class RequestFactory {

  private static final String TAG = "a";

  private final ProxyConfig proxyConfig;
  private Preferences prefs;

  public RequestFactory(ProxyConfig proxyConfig, PrefsProvider prefsProvider) {
    this.proxyConfig = proxyConfig;
    // The sync preferences are fetched once here, and every header built later reads the token
    // from them.
    this.prefs = prefsProvider.getSyncPrefs();
  }

  /**
   * The given endpoint
   * @param endPoint To get the request for
   *
   * @return The request created
   */
  public ApiRequest createRequest(Endpoint endPoint) {
    // The event code comes from the app build info. The URL may replace it with a proxy override,
    // but the headers always sign this build value.
    String eventCode = ProductBase.getInstance().getComponent(AppInfoProvider.class).buildInfo().getEventCode();
    // A new random UUID for each request means every request gets a different signature.
    String uuid = UUID.randomUUID().toString();
    ApiRequest request = ApiRequest.create(Controller.getContext(), buildUrl(endPoint, eventCode));
    applyHeaders(request, uuid, eventCode);
    return request;
  }

  public String buildUrl(Endpoint endPoint, String eventCode) {
    String apiHost = proxyConfig.getApiHost();
    String apiVersion = proxyConfig.getApiVersion();
    String proxyEventCode = proxyConfig.getEventCode();

    // A non-empty proxy event code wins. For example, with proxy code P and build code B, the URL
    // ends in "/P".
    if(proxyEventCode != null && !proxyEventCode.isEmpty()){
      eventCode = proxyEventCode;
    }

    // Without a configured host the method returns "", and createRequest passes that empty string
    // on to ApiRequest.create.
    if(TextUtils.isEmpty(apiHost)){
      return "";
    }

    // For example, host H, version V and the REGISTRATIONS endpoint with event code E give
    // H/V/registrations/E.
    return Uri.parse(apiHost)
            .buildUpon()
            .appendPath(apiVersion)
            .appendPath(endPoint.method)
            .appendPath(eventCode)
            .build()
            .toString();
  }

  /**
   * Builds a URL always under "v1" rather than the configured version; systemId is appended only
   * when not blank.
   */
  public String getUrl(Endpoint endPoint, String eventCode, String systemId){
    // Unlike buildUrl, this method applies no proxy event-code override; the caller's eventCode is
    // used as given.
    String apiHost = proxyConfig.getApiHost();

    if(TextUtils.isEmpty(apiHost)){
      return "";
    }

    Uri.Builder builder = Uri.parse(apiHost)
            .buildUpon()
            .appendPath("v1")
            .appendPath(endPoint.method)
            .appendPath(eventCode);

    if(Util.isNotBlank(systemId)) {
      builder.appendPath(systemId);
    }

    return builder.build()
            .toString();
  }

  private void applyHeaders(ApiRequest request, String uuid, String eventCode) {
    Map<String, String> headers = buildHeaders(uuid, eventCode);

    for(Map.Entry<String, String> entry : headers.entrySet()){
      request.addHeader(entry.getKey(), entry.getValue());
    }
  }

  /**
   * The same uuid goes into X-UUID and into the signed data, so the signature matches that header.
   */
  public Map<String, String> buildHeaders(String uuid, String eventCode){
    HashMap<String,String> headers = new HashMap<>();

    headers.put("X-UUID", uuid);
    headers.put("X-EB-Authorization", computeHmac(uuid, eventCode));
    // If no "Sync_token" is stored, the header is just "Bearer ".
    headers.put("X-EB-Token", "Bearer " + prefs.getString("Sync_token", ""));

    return headers;
  }

  private String computeHmac(String uuid, String eventCode) {
    String digest = null;
    // The signed input joins the two values with a colon, for example "uuid-value:E".
    String data = uuid + ":" + eventCode;

    try {
      digest = HashUtils.hmacString("HMAC_SECRET_PLACEHOLDER", data, "HmacSHA256");
    }catch(NoSuchAlgorithmException | InvalidKeyException e){
      // On an algorithm or key failure, digest stays null and null is returned as the
      // authorization header value.
      Logger.debug(TAG, "Error generating HMAC key: " + e.getMessage());
    }
    return digest;
  }
}
