/*
 * Compares the device's security patch level with a required date for one SDK level, and reads the
 * Secure ANDROID_ID setting.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DeviceUtil {

    private static final String TAG = "b";

    /**
     * Returns true, meaning no objection, when the device is below Android M, runs a different SDK
     * level than androidSdkLevel, or date is null. An empty or unparseable patch string gives
     * false. Otherwise the parsed patch day must be on or after date, so an equal day passes.
     */
    public static boolean isSecurityPatchAtLeast(int androidSdkLevel, Date date) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean checkSdkLevel = Build.VERSION.SDK_INT == androidSdkLevel;
        if (!checkSdkLevel) {
            // Filter out if this is not the sdk level of the check
            return true;
        }

        if (date == null) {
            return true;
        }

        String patchStr = Build.VERSION.SECURITY_PATCH;
        if (TextUtils.isEmpty(patchStr)) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date patchDate;
        try {
            patchDate = sdf.parse(patchStr);
        } catch (Exception e) {
            // A parse failure is logged, and the null date then makes the result false.
            Logger.logWarning(TAG, Logger.getCallerMethodName(), e);
            patchDate = null;
        }

        return patchDate != null && (patchDate.compareTo(date) >= 0);
    }

    public static String getAndroidId(Context context) {
        // May return null when the setting is absent, as Settings.Secure.getString does.
        return Settings.Secure
                .getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
    }

}
