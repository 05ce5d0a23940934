/*
 * Supplies the free-text description the HockeyApp crash manager attaches to a crash report.
 * getDescription collects package name and version code, OS and hardware fields, the current
 * network type, attendee database status and a debug-info block, then appends the CrashExtras
 * key/value dump, so entries added elsewhere through CrashExtras appear in each report.
 */
package com.pritelor.core.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import net.hockeyapp.android.CrashManagerListener;

import java.util.Date;
import java.util.UUID;

public class CrashDescription extends CrashManagerListener {

  private Context context;
  private CrashExtras logBuffer;

  public CrashDescription(Context context, CrashExtras logBuffer) {
    this.context = context;
    this.logBuffer = logBuffer;
  }

  @Override
  public String getDescription() {
    // device data
    String version = "";
    // Empty defaults keep the Package and Version lines present even when the package lookup
    // fails.
    String name = "";
    String osVersion = Build.VERSION.RELEASE;
    String model = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;
    // app data
    PackageInfo packageInfo;

    try {

      PackageManager manager = context.getPackageManager();
      packageInfo = manager.getPackageInfo(context.getPackageName(), 0);

      // The integer version code, not the version name, e.g. 42 becomes "42".
      version = String.valueOf(packageInfo.versionCode);
      name = packageInfo.packageName;

    } catch (PackageManager.NameNotFoundException e) {
      // On lookup failure the stack trace is printed and the report continues with empty package
      // and version.
      e.printStackTrace();
    }

    // app utils
    String filesPath = context.getFilesDir().getAbsolutePath();
    String uuid = UUID.randomUUID().toString();
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
        (Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null with no active network, leaving both flags false.
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    boolean wifi = false;
    boolean mobileData = false;

    if (activeNetworkInfo != null) {
      // Any other network type leaves both flags false.
      wifi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
      mobileData = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // A fresh random UUID per call gives a different file name each time; the path only goes to
    // the debug log.
    String exceptionName = filesPath + "/" + uuid + ".stacktrace";

    Logger.debug(this, "Writing unhandled exception to: " + exceptionName);

    AttendeeApi attendeeApi = AttendeeApi.getInstance();

    // build the information about the device etc
    String description = "" +
        "Package: " + name + "\n" +
        "Version: " + version + "\n" +
        "Android: " + osVersion + "\n" +
        "Manufacturer: " + manufacturer + "\n" +
        "Model: " + model + "\n" +
        "Date: " + new Date() + "\n" +
        "WiFi: " + wifi + "\n" +
        "MobileData: " + mobileData + "\n" +
        "AttendeeDbAttached: " + attendeeApi.isDbAttached() + "\n" +
        "AttendeeTableExist: " + AttendeeApi.getInstance().hasAttendeeValue(context, "attendees", "attendee") + "\n" +
        "AttendeeDbSize: " + AttendeeApi.getInstance().getDbSize() + "\n" +
        "Silent: " + "Yes" + "\n\n" +
        Util.buildDebugInfo(context) +
        "\n\nEB Log:\n" + logBuffer.dump() + "\n";

    return description;
  }

}
