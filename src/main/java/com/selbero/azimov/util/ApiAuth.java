/*
 * Builds request signatures from an HMAC secret kept in the default UserPrefs store, and checks
 * network connectivity before API work. signRequest reads the value written by storeHmacKey and
 * splits it at ':::' into a version and a secret. It appends a second secret taken from string
 * resources and computes a hex HMAC of the body through HashUtils.hmacString. hasHmacKey reports
 * whether both secrets are present, and clearHmacKey empties the stored value so hasHmacKey
 * returns false afterward. isOnline, ensureOnline and requireInternet query the active network
 * through Controller's context, and the last two show a short toast when offline.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ApiAuth {

    private static final String TAG = "com.selbero.azimov.x.ad";

    public static String signRequest(final String body) {
        String serverKey = loadHmacKey();
        Context context = Controller.getContext();
        String localKey = context.getString(R.string.api_hmac_key_local);
        // The stored value must contain ':::'; for example '3:::abc' gives version '3' and a key
        // of 'abc' followed by the local key. Without the separator, keyParts[1] throws
        // ArrayIndexOutOfBoundsException, which the catch below does not handle.
        String[] keyParts = serverKey.split(":::");
        String version = keyParts[0];
        // A non-numeric version makes getAlgorithm throw NumberFormatException, which also escapes
        // this method because only NoSuchAlgorithmException and InvalidKeyException are caught.
        String algorithm = getAlgorithm(version);
        String key = keyParts[1] + localKey;
        try {
            serverKey = HashUtils.hmacString(key, body, algorithm);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Logger.debug(TAG, "Error generating HMAC key: " + e.getMessage());
            serverKey = body;
        }
        return serverKey;
    }

    /**
     * Returns false when Controller has no context yet; otherwise returns true only if an active
     * network exists and is connected or connecting.
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        Context context = Controller.getContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            isOnline = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return isOnline;
    }

    /**
     * When offline, shows the given string resource as a short toast and returns false so the
     * caller can stop.
     */
    public static boolean ensureOnline(int stringId) {
        if (!isOnline()) {
            MessageFactory.createToast()
                    .setTextRes(stringId)
                    .setDuration(MessageBuilder.Duration.SHORT)
                    .show();
            return false;
        }
        return true;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns -1 when there is no active network, because info is then null.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null ? info.getType() : -1;
    }

    public static void storeHmacKey(String key) {
        UserPrefs.getDefault().putString("PREF_EB_API_HMAC_KEY", key);
    }

    public static boolean requireInternet() {
        return ensureOnline(R.string.internet_connection_required);
    }

    private static String getAlgorithm(final String version) {
        // the version must be numeric; only one algorithm is supported
        Integer.parseInt(version);
        return "HmacSHA256";
    }


    /**
     * Both the stored secret and the resource secret must be non-empty, because signRequest joins
     * the two into the HMAC key.
     */
    public static boolean hasHmacKey() {
        String key = loadHmacKey();
        String localKey = Controller.getContext().getString(R.string.api_hmac_key_local);
        return !(TextUtils.isEmpty(key) || TextUtils.isEmpty(localKey));
    }

    public static void clearHmacKey() {
        UserPrefs.getDefault().putString("PREF_EB_API_HMAC_KEY", "");
    }

    /**
     * storeHmacKey, clearHmacKey and this method share one preference key; this returns "" when
     * nothing has been stored.
     */
    protected static String loadHmacKey() {
        return UserPrefs.getDefault().getString("PREF_EB_API_HMAC_KEY", "");
    }
}
