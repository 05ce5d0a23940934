package com.pritelor.multievent.sorting;

import java.util.Comparator;

/**
 * Orders nulls before any non-null string; non-null strings compare case-insensitively, so "abc"
 * and "ABC" tie.
 */
public class NullSafeStringComparator implements Comparator<String> {

    public int compareStrings(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        } else {
            return s1.compareToIgnoreCase(s2);
        }
    }

    @Override
    public int compare(String s1, String s2) {
        return compareStrings(s1, s2);
    }
}
