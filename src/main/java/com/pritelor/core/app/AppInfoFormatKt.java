/*
 * Builds a plain-text diagnostic report from an AppInfo plus live state read from the product
 * singleton's components: user sync state, push preferences, the beacon delegate manager, user
 * preferences and session counters. Every value is read once per call and joined into one
 * margin-prefixed template, so the result is a snapshot taken at call time.
 */
package com.pritelor.core.app;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.account.SyncState;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.push.PushComponents;
import com.pritelor.push.preferences.PushPreferences;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.SessionCounts;

public final class AppInfoFormatKt {

  /**
   * Formats the app info into a readable report
   */
  public static final String formatDeviceInfo(AppInfo appInfo) {
    // Kotlin runtime null check: a null appInfo throws here before any component is touched.
    Intrinsics.checkParameterIsNotNull(appInfo, "receiver$0");
    ProductBase product = ProductBase.getInstance();
    Intrinsics.checkExpressionValueIsNotNull(product, "Product.getInstance()");

    UserPrefs userPrefs = UserPrefs.getDefault();
    Intrinsics.checkExpressionValueIsNotNull(userPrefs, "Prefs.getInstance()");
    Preferences prefs = (Preferences) userPrefs;

    UserSyncManager userManager = product.getComponent(UserSyncManager.class);
    // The beacon and push components are used without a null check, so both must be registered
    // with the product before this is called.
    BeaconComponent beacon = product.getComponent(BeaconComponent.class);
    PushComponents push = ProductBase.getInstance().getComponent(PushComponents.class);
    PushPreferences pushPrefs = push.getStore();
    Intrinsics.checkExpressionValueIsNotNull(userManager, "userManager");
    // A null state is allowed; the User ID and User roles lines then print "null".
    SyncState state = userManager.currentState();

    String pushToken = pushPrefs.getAppKey();
    boolean notificationsEnabled = pushPrefs.isOptedIn();
    boolean locationEnabled = beacon.getBeaconDelegateManager().isEnabled();
    // With a null default, the line reads "null" until a favorites sync timestamp has been stored.
    String lastFavoriteSync =
        prefs.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", (String) null);
    // trimMargin strips everything up to and including each "|" and drops the blank first and last
    // lines, so "        |Brand: X" becomes "Brand: X" and five empty lines precede the dash rule.
    // Roles are joined with ", " and a limit of -1, so the list is never cut short with "...". A
    // null push token prints "Not set".
    return kotlin.text.StringsKt.trimMargin("\n" +
        "        |\n" +
        "        |\n" +
        "        |\n" +
        "        |\n" +
        "        |\n" +
        "        |\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n" +
        "        |*Device Info*:\n" +
        "        |Brand: " + appInfo.getBrand() + "\n" +
        "        |Device: " + appInfo.getDevice() + "\n" +
        "        |Model: " + appInfo.getModel() + "\n" +
        "        |OS Version: " + appInfo.getOsVersion() + "\n" +
        "        |\n" +
        "        |*App Info*:\n" +
        "        |Package ID: " + appInfo.getPackageId() + "\n" +
        "        |Product version: " + appInfo.getProductVersion() + "\n" +
        "        |Application version: " + appInfo.getAppVersion() + "\n" +
        "        |App code: " + appInfo.getAppCode() + "\n" +
        "        |Push Device Token: " + (pushToken == null ? "Not set" : pushToken) + "\n" +
        "        |\n" +
        "        |*Event Info*:\n" +
        "        |Environment: " + appInfo.getClusterGroup() + "\n" +
        "        |Event code: " + appInfo.getEventCode() + "\n" +
        "        |Schedule DB version: " + appInfo.getScheduleDbVersion() + "\n" +
        "        |Attendee DB version: " + appInfo.getAttendeeDbVersion() + "\n" +
        "        |\n" +
        "        |*User Info*:\n" +
        "        |User ID: " + (state != null ? Long.valueOf(state.getUserId()) : null) + "\n" +
        "        |User roles: " + (state != null && state.getItems() != null ? kotlin.collections.CollectionsKt.joinToString((Iterable) state.getItems(), ", ", "", "", -1, "...", (kotlin.jvm.functions.Function1) RoleNameFunction.INSTANCE) : null) + "\n" +
        "        |Last favorite synced: " + lastFavoriteSync + "\n" +
        "        |Unsynced Sessions: " + SessionCounts.getUnsyncedSessions() + "\n" +
        "        |Unsynced External Sessions: " + SessionCounts.getUnsyncedExternalSessions() + "\n" +
        "        |Location alert enabled: " + locationEnabled + "\n" +
        "        |Notification enabled: " + notificationsEnabled + "\n" +
        "    ", "|");
  }
}
