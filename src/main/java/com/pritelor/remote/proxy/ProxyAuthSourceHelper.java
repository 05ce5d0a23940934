/*
 * Keeps and answers which auth source an event uses. applyPidValues reads a catalog event's extra
 * JSON, caches four proxy feature flags in CacheSettings, and saves the auth-source type in
 * GlobalSettings under a key derived from the pid. getAuthSource reads that key back using the
 * build's event code, so a saved value is found only when the pid equals that code. isProxyAuth
 * compares the result with "proxy".
 */
package com.pritelor.remote.proxy;

import kotlin.text.StringsKt;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.GlobalSettings;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that helps to determine the correct auth source depends on the proxy config
 * If no others auth sources return proxy auth
 *
 */
public class ProxyAuthSourceHelper {

  private static String TAG = "ProxyAuthSourceHelper";

  @Deprecated
  public static final Companion Companion = new Companion();

  public String getAuthSource() {

    String eventCode =
            ((AppInfoProvider) ProductBase.getInstance().getComponent(AppInfoProvider.class))
                    .buildInfo().getEventCode();

    // A null event code gives the key ":::auth_source".
    if (eventCode == null) {
      eventCode = "";
    }

    // With nothing stored, the default is "eventbase" in multi-database-picker builds and "proxy"
    // otherwise.
    String authSource = GlobalSettings.getInstance().getString(getAuthSourceKey(eventCode),
            getDefaultAuthSource());

    return authSource;

  }

  protected String getAuthSourceKey(String eventCode) {
    // For example, event code "E1" gives "E1:::auth_source".
    return eventCode + ":::auth_source";
  }


  public void applyPidValues(CatalogEvent pid) {
    String extra = pid.getExtra();
    // This default survives when extra is blank or when parsing throws before the type is read.
    String authSourceType = getDefaultAuthSource();
    CharSequence sequence = extra;

    if (!(sequence == null || StringsKt.isBlank(sequence))) {
      try {
        JSONObject extraObj = new JSONObject(extra);

        // getJSONObject throws when "auth_source" is missing. The default type is then kept and
        // none of the four flags are written. A present object without "type" gives "" instead of
        // the default.
        JSONObject authSource = extraObj.getJSONObject("auth_source");
        authSourceType = authSource.optString("type", "");

        // optBoolean yields false when a flag is absent, so missing flags are cached as false.
        boolean proxyUseFavs = extraObj.optBoolean("CONFIG_proxy_uses_favorites");
        CacheSettings.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_uses_favorites", "false"), proxyUseFavs );

        boolean proxyUseReg = extraObj.optBoolean("CONFIG_proxy_uses_registrations");
        CacheSettings.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_uses_registrations", "false"), proxyUseReg );

        boolean proxyUsesMeetings = extraObj.optBoolean("CONFIG_proxy_uses_meetings");
        CacheSettings.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_uses_meetings", "false"), proxyUsesMeetings );

        boolean proxyUsesPersonalTimes = extraObj.optBoolean("CONFIG_proxy_uses_personal_times");
        CacheSettings.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_uses_personal_times", "false"), proxyUsesPersonalTimes );

      }
      catch (JSONException e) {
        Logger.logDebug(TAG, "onInjectPidValuesIntoPrefsCache: JSONException: " + e.getMessage());
      }
    }

    String pidId = pid.getPid();
    // The save happens on every call, so a blank extra resets the stored source to the default.
    this.saveAuthSource(pidId, authSourceType);
  }

  protected void saveAuthSource(String eventCode, String authSource) {
    GlobalSettings.getInstance().putString(getAuthSourceKey(eventCode), authSource);
  }

  public boolean isProxyAuth() {
    // The comparison is null-safe: a null source gives false.
    return Intrinsics.areEqual(getAuthSource(), "proxy");
  }

  protected String getDefaultAuthSource() {
    return AppConfig.isMultiDbPicker() ? "eventbase" : "proxy";
  }

  protected static final class Companion {
    private Companion() {
    }
  }
}
