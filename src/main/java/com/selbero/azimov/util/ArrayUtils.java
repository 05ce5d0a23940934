/*
 * Null-tolerant array and collection helpers: membership tests that accept null arrays and null
 * elements, copying helpers that keep the array's runtime type, a join that builds delimited text
 * such as SQL clauses, and conversions between boxed and primitive forms.
 */
package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Array helpers.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            // Null elements match a null value, so contains(new String[]{null}, null) is true;
            // other elements compare with equals.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null collection gives false; otherwise the collection's own contains decides.
     */
    public static <T> boolean contains(Collection<T> items, T value) {
        return items != null && items.contains(value);
    }

    public static boolean containsString(String[] array, String value, boolean ignoreCase) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            // With ignoreCase, "Abc" matches "abc"; a null element matches only a null value.
            if (item == null ? value == null : (ignoreCase ? item.equalsIgnoreCase(value) : item.equals(value))) {
                return true;
            }
        }
        return false;
    }

    /** True when the array holds at least one of the values. */
    public static <T> boolean containsAny(T[] array, T[] values) {
        // A null or empty values array gives false, since there is nothing to find.
        if (values == null) {
            return false;
        }
        for (T value : values) {
            if (contains(array, value)) {
                return true;
            }
        }
        return false;
    }

    /** True when the array holds every one of the values. */
    public static <T> boolean containsAll(T[] array, T[] values) {
        // The opposite of containsAny on empty input: null or empty values give true, since
        // nothing is missing.
        if (values == null) {
            return true;
        }
        for (T value : values) {
            if (!contains(array, value)) {
                return false;
            }
        }
        return true;
    }

    /** A new array with the items in the opposite order. */
    public static <T> T[] reverse(T[] array) {
        // Arrays.copyOf gives an array of the same runtime type and length, which the loop then
        // overwrites from the end; a null array throws.
        T[] result = Arrays.copyOf(array, array.length);
        for (int i = 0; i < result.length; i++) {
            result[i] = array[array.length - 1 - i];
        }
        return result;
    }

    public static <T> T[] concat(T[] first, T[] second) {
        // The result keeps the runtime type of first, so an element of second that does not fit it
        // throws ArrayStoreException; either array being null throws.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * prefix + itemPrefix + item0 + separator + itemPrefix + item1 ... + suffix; "" when there are
     * no items. E.g. (" ORDER BY", " t.", ",", "", "a", "b") gives " ORDER BY t.a, t.b".
     */
    public static String join(String prefix, String itemPrefix, String separator, String suffix, String... items) {
        if (items == null || items.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < items.length; i++) {
            // The separator goes before every item but the first, while itemPrefix goes before
            // each one.
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(itemPrefix).append(items[i]);
        }
        return sb.append(suffix).toString();
    }

    public static String[] toStringArray(Collection<String> items) {
        // A null collection throws here, unlike the contains helpers.
        return items.toArray(new String[0]);
    }

    public static long[] toPrimitiveLongArray(Collection<Long> items) {
        long[] result = new long[items.size()];
        int i = 0;
        for (Long item : items) {
            // Null elements become 0, so [5, null] gives {5, 0}.
            result[i++] = item == null ? 0L : item;
        }
        return result;
    }

    public static ArrayList<Long> toLongList(long[] values) {
        ArrayList<Long> result = new ArrayList<>();
        if (values != null) {
            for (long value : values) {
                result.add(value);
            }
        }
        return result;
    }

    public static <T> List<T> asList(T[] array) {
        // Returns a new modifiable ArrayList, empty for a null array, so callers may add to it
        // without touching the array.
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
