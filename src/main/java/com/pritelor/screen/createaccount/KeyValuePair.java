package com.pritelor.screen.createaccount;

/**
 * a pair of string values used in Create Account.
 */
public class KeyValuePair {

    /**
     * Both parts are never null: the constructor turns null into "".
     */
    private final String key;
    private final String value;

    /**
     * create a new key value pair.
     *
     * @param key   the key..
     * @param value the value.
     */
    public KeyValuePair(String key, String value) {
        this.key = key == null ? "" : key;
        this.value = value == null ? "" : value;
    }

    /**
     * fetch the key value
     *
     * @return the string key.
     */
    public String getKey() {
        return key;
    }

    /**
     * fetch the value of the pair.
     *
     * @return the string value.
     */
    public String getValue() {
        return value;
    }

    /**
     * The key alone is the display text, so list widgets that call toString show the key.
     */
    @Override
    public String toString() {
        return key;
    }
}
