/*
 * Groups small numeric helpers with hashing routines. The parse...Or methods return the given
 * default when the text is null or not a number, and clamp bounds a value to a range.
 * digestStream, digestString and digestBytes run a java.security MessageDigest chosen by algorithm
 * name, and hmacString runs a javax.crypto Mac. The string results pass through toHex, so they are
 * lowercase hex twice as long as the raw bytes. md5 and sha256 simply fix the algorithm name.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {

    public static final Random RANDOM = new Random();

    /**
     * min is applied last, so clamp(5, 1, 3) gives 3, and when min exceeds max the result is
     * always min; for example, clamp(5, 4, 2) gives 4.
     */
    public static float clamp(float number, float min, float max) {
        return Math.max(Math.min(number, max), min);
    }

    public static int clamp(int number, int min, int max) {
        return Math.max(Math.min(number, max), min);
    }

    /**
     * Returns defVal for null or for any text that Integer.parseInt rejects, such as '12a', ' 5'
     * or a value beyond int range; the other parse...Or methods follow the same rule for their
     * types.
     */
    public static int parseIntOr(String value, int defVal) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defVal;
    }

    public static Double parseDoubleOr(String value, Double defVal) {
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defVal;
    }


    public static Integer parseIntegerOr(String value, Integer defVal) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defVal;
    }

    public static Long parseLongOr(String value, Long defVal) {
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defVal;
    }

    @Deprecated
    public static String md5(FileInputStream stream) {
        return digestStream(stream, "MD5");
    }

    public static String digestStream(FileInputStream stream, String algorithm) {
        return digestStream((InputStream)stream, algorithm);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks so the digest sees every byte. Closing in
     * finally also closes the wrapped stream. The result is hex, or "" when no MessageDigest could
     * be created.
     */
    public static String digestStream(InputStream inputStream, String algorithm) {
        String result = "";
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Math", algorithm, e);
        }

        InputStream digestInputStream = null;
        byte[] buffer = new byte[1024];

        try {
            digestInputStream = new DigestInputStream(inputStream, messageDigest);

            //noinspection StatementWithEmptyBody
            while (digestInputStream.read(buffer) != -1)
                ;
        } catch (IOException e) {
            Logger.error("Math", algorithm, e);
        } finally {
            if (digestInputStream != null) {
                try {
                    digestInputStream.close();
                } catch (IOException e) {
                    Logger.error("Math", algorithm, e);
                }
            }
        }

        if (messageDigest != null) {
            result = toHex(messageDigest.digest());
        }


        return result;
    }


    @Deprecated
    public static String md5(String input) {
        return digestString(input, "MD5");
    }

    /**
     * Null or empty input returns "" without hashing; any other text is encoded with the platform
     * default charset before digesting.
     */
    public static String digestString(String input, String algorithm) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        byte[] md5bytes = digestBytes(input.getBytes(), algorithm);
        return toHex(md5bytes);
    }

    /**
     * Both the key text and the message are encoded with the platform default charset. An unknown
     * Mac name throws NoSuchAlgorithmException, and a key rejected by init throws
     * InvalidKeyException. HmacSHA256 yields 32 bytes, which become 64 hex characters.
     */
    public static String hmacString(String string, String message, String algorithm) throws
            NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(string.getBytes(), mac.getAlgorithm()));
        return toHex(mac.doFinal(message.getBytes()));
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xF after the
     * shift removes sign extension, so byte -1 (0xFF) gives 'ff'.
     */
    public static String toHex(byte[] bytes) {
        char[] lookup = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int len = bytes.length;
        byte[] chars = new byte[len * 2];
        int byte_indx = 0;
        byte ch;
        for (byte value : bytes) {
            ch = value;
            int p = (ch >> 4) & 0xF;
            chars[byte_indx++] = (byte) lookup[p];
            p = ch & 0xF;
            chars[byte_indx++] = (byte) lookup[p];
        }

        return new String(chars);
    }

    /**
     * Returns an empty array for empty input or an unknown algorithm; otherwise the result is one
     * digest over all the bytes.
     */
    public static byte[] digestBytes(byte[] bytes, String algorithm) {
        MessageDigest md5Digest = null;
        byte[] md5bytes = new byte[0];

        if (bytes.length < 1) {
            return md5bytes;
        }

        try {
            md5Digest = MessageDigest.getInstance(algorithm);
            md5Digest.reset();
            md5Digest.update(bytes);
            md5bytes = md5Digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.warn("Math", algorithm, e);
        }
        return md5bytes;
    }

    public static String sha256(String input) {
        return digestString(input, "SHA-256");
    }

    public static byte[] sha256Bytes(byte[] input) {
        return digestBytes(input, "SHA-256");
    }
}
