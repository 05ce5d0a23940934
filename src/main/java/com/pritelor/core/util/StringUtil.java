/*
 * Static string helpers: random ids and letters, and lenient conversion of objects to booleans.
 */
package com.pritelor.core.util;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public final class StringUtil {

    public static final String[] EMPTY = new String[0];

    public static final HashMap<String, String[]> arrayCache = new HashMap<>();
    public static final HashMap<String, String> stringCache = new HashMap<>();
    public static final HashSet<String> seenKeys = new HashSet<>();

    /**
     * Length of the two-character delimiter "{:", so 2.
     */
    public static final int DELIMITER_LENGTH = "{:".length();

    private static NumberFormat numberFormat = null;

    private static final String[] IMAGE_HOSTS = new String[] {
        "https://util.cdn.example/proxy/image",
        "https://img.cdn.example"
    };

    /**
     * Index 0 is the empty suffix and each later index is the next unit prefix.
     */
    private static final String[] SIZE_SUFFIXES = new String[]{
        "",
        "k",
        "M",
        "G",
        "T",
        "P",
        "E",
        "Z",
        "Y"
    };

    private static final String[] KEY_PREFIXES = new String[]{
        "SEMANTICS_", "INFO_", "API_", "AUTH_"
    };

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomLetters(int length) {
        final SecureRandom random = new SecureRandom();
        final StringBuilder str = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character has code 65 plus a value from 0 to 57, so it ranges from 'A' (65) to
            // 'z' (122).
            str.append((char) (random.nextInt(58) + 65));
        }
        return str.toString();
    }

    /**
     * Uses an AesCbcWithIntegrity salt string. If salt generation throws, it logs and falls back
     * to a random UUID string.
     */
    public static String newSecureId() {
        try {
            return com.tozny.crypto.android.AesCbcWithIntegrity.saltString(com.tozny.crypto.android.AesCbcWithIntegrity.generateSalt());
        } catch (Exception ex) {
            Logger.logError("eb.StringUtil", Logger.getCallerMethodName(), ex);
            return newUuid();
        }
    }

    /**
     * The first rule that applies decides the result, checking Boolean, then Number, then integer
     * text, then words. A Number counts by intValue, so 0.5 becomes 0 and gives false.
     */
    public static boolean toBoolean(Object obj, boolean defaultValue) {

        if (obj == null) {
            return defaultValue;
        }

        if (obj instanceof Boolean) {
            return (boolean) obj;
        }

        if (obj instanceof Number) {
            return ((Number) obj).intValue() > 0;
        }

        String str = obj.toString();

        try {
            // "2" gives true, while "0" and "-3" give false.
            return Integer.parseInt(str) >= 1;
        } catch (NumberFormatException e) {
            // Failed, so try and just determine the boolean from a string parse
        }


        boolean value;

        // Case is ignored, so "YES" gives true. Text such as "maybe" falls through to
        // defaultValue.
        if ("yes".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str)) {
            value = true;
        } else if ("no".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
            value = false;
        } else {
            // None of the correct values found, so default to the provided default
            value = defaultValue;
        }

        return value;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
