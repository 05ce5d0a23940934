/*
 * Wraps a private SharedPreferences file with long and boolean getters and setters. The setters
 * use apply(), which queues the write and returns before it reaches disk.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {

    private final SharedPreferences prefs;
    /**
     * Null when encryption is off or key derivation failed.
     */
    private final com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys crypto;

    public PrefsStore(Context context, String name, boolean encrypt) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        crypto = encrypt ? createCipher() : null;
    }

    /**
     * On first use it generates a 64-character random password and a salt, stores both in the same
     * file, and then derives the AesCbcWithIntegrity keys from them. Later instances read the
     * stored pair back and derive the same keys. Any failure is logged and yields null.
     */
    private com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys createCipher() {
        String sweet = prefs.getString("mayonnaise", null);
        String salty = prefs.getString("relish", null);

        try {
            // If either value is missing, both are regenerated, replacing the one that was
            // present.
            if (sweet == null || salty == null) {
                sweet = StringUtil.randomLetters(64);
                salty = com.tozny.crypto.android.AesCbcWithIntegrity.saltString(com.tozny.crypto.android.AesCbcWithIntegrity.generateSalt());

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mayonnaise", sweet);
                editor.putString("relish", salty);
                editor.apply();
            }

            return com.tozny.crypto.android.AesCbcWithIntegrity.generateKeyFromPassword(sweet + ":ketchup", salty);

        } catch (Exception ex) {
            Logger.logError(this, Logger.getCallerMethodName(), ex);
        }
        return null;
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
