/*
 * Stand-in for Tozny's AesCbcWithIntegrity (com.tozny:java-aes-crypto), which is not served here.
 * Only the members the app calls, with real crypto on javax.crypto: PBKDF2 key derivation,
 * AES/CBC/PKCS5Padding with a random IV, and an HmacSHA256 over IV + cipher text that is checked
 * before decrypting. Texts use Tozny's "iv:mac:cipherText" Base64 format.
 */
package com.tozny.crypto.android;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcWithIntegrity {

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int IV_LENGTH_BYTES = 16;
    private static final int PBE_ITERATION_COUNT = 10000;
    private static final int PBE_SALT_LENGTH_BITS = AES_KEY_LENGTH_BITS;
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final int HMAC_KEY_LENGTH_BITS = 256;

    /**
     * Every random value comes from this one SecureRandom; the library first applies its PRNG
     * fixes for older Android releases, which this stub skips.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] generateSalt() throws GeneralSecurityException {
        return randomBytes(PBE_SALT_LENGTH_BITS / 8);
    }

    public static String saltString(byte[] salt) {
        return Base64.getEncoder().encodeToString(salt);
    }

    /**
     * Derives the AES key and the HMAC key from the password and a Base64 salt.
     */
    public static SecretKeys generateKeyFromPassword(String password, String salt)
            throws GeneralSecurityException {
        byte[] saltBytes = Base64.getDecoder().decode(salt);
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), saltBytes, PBE_ITERATION_COUNT,
                AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        byte[] confidentialityKeyBytes = Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8);
        byte[] integrityKeyBytes = Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8,
                AES_KEY_LENGTH_BITS / 8 + HMAC_KEY_LENGTH_BITS / 8);

        return new SecretKeys(new SecretKeySpec(confidentialityKeyBytes, CIPHER),
                new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = randomBytes(IV_LENGTH_BYTES);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        byte[] mac = generateMac(CipherTextIvMac.ivCipherConcat(iv, cipherText), secretKeys.getIntegrityKey());
        return new CipherTextIvMac(cipherText, iv, mac);
    }

    /**
     * Checks the MAC first; a text that was changed or made with other keys throws.
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] ivCipherConcat = CipherTextIvMac.ivCipherConcat(civ.getIv(), civ.getCipherText());
        byte[] computedMac = generateMac(ivCipherConcat, secretKeys.getIntegrityKey());
        if (!MessageDigest.isEqual(computedMac, civ.getMac())) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(civ.getIv()));
        return new String(cipher.doFinal(civ.getCipherText()), "UTF-8");
    }

    private static byte[] generateMac(byte[] bytes, SecretKey integrityKey) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        return mac.doFinal(bytes);
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * The AES key and the HMAC key.
     */
    public static class SecretKeys {
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        /**
         * SecretKeys has no equals or hashCode here, so two sets with the same key bytes compare
         * unequal, unlike the library, which compares the keys.
         */
        public SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }

        public SecretKey getConfidentialityKey() {
            return confidentialityKey;
        }

        public SecretKey getIntegrityKey() {
            return integrityKey;
        }

        @Override
        public String toString() {
            return Base64.getEncoder().encodeToString(confidentialityKey.getEncoded()) + ":"
                    + Base64.getEncoder().encodeToString(integrityKey.getEncoded());
        }
    }

    /**
     * Cipher text with its IV and MAC; toString gives "iv:mac:cipherText" in Base64.
     */
    public static class CipherTextIvMac {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText.clone();
            this.iv = iv.clone();
            this.mac = mac.clone();
        }

        /**
         * Parses the "iv:mac:cipherText" form written by toString.
         */
        public CipherTextIvMac(String base64IvAndCiphertext) {
            String[] civArray = base64IvAndCiphertext.split(":");
            if (civArray.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            iv = Base64.getDecoder().decode(civArray[0]);
            mac = Base64.getDecoder().decode(civArray[1]);
            cipherText = Base64.getDecoder().decode(civArray[2]);
        }

        public byte[] getCipherText() {
            return cipherText;
        }

        public byte[] getIv() {
            return iv;
        }

        public byte[] getMac() {
            return mac;
        }

        public static byte[] ivCipherConcat(byte[] iv, byte[] cipherText) {
            byte[] combined = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(cipherText, 0, combined, iv.length, cipherText.length);
            return combined;
        }

        @Override
        public String toString() {
            return Base64.getEncoder().encodeToString(iv) + ":" + Base64.getEncoder().encodeToString(mac)
                    + ":" + Base64.getEncoder().encodeToString(cipherText);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CipherTextIvMac)) return false;
            CipherTextIvMac other = (CipherTextIvMac) o;
            return Arrays.equals(cipherText, other.cipherText) && Arrays.equals(iv, other.iv)
                    && Arrays.equals(mac, other.mac);
        }

        @Override
        public int hashCode() {
            return (Arrays.hashCode(cipherText) * 31 + Arrays.hashCode(iv)) * 31 + Arrays.hashCode(mac);
        }
    }
}
