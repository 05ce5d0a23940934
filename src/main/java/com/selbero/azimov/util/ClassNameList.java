/*
 * Keeps an ordered list of class names without duplicates, plus a parallel list of shortened names
 * used for lookups. add appends to both lists together, so a position in simpleNames is also a
 * position in items. indexOf and getColumnIndex return that shared position, join gives the names
 * comma-separated, and toArray copies them into an array.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class ClassNameList {

    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> simpleNames = new ArrayList<>();

    public ClassNameList(String... fullyQualifiedClassNames) {
        for (String name : fullyQualifiedClassNames) {
            add(name);
        }
    }

    private void addSimpleName(String fcqClassName) {
        int lastIndex = fcqClassName.lastIndexOf(" ");
        simpleNames.add(lastIndex < 0 ? fcqClassName : fcqClassName.substring(lastIndex + 1));
    }

    private String stripPackage(String className) {
        int lastIndex = className.indexOf('.');
        return lastIndex < 0 ? className : className.substring(lastIndex + 1);
    }

    public String join() {
        return TextUtils.join(",", items);
    }

    /**
     * Ignoring duplicates keeps items and simpleNames the same length and aligned by index.
     */
    public void add(String fqcClassName) {
        if (!items.contains(fqcClassName)) {
            items.add(fqcClassName);
            addSimpleName(fqcClassName);
        }
    }

    /**
     * Returns the first exact short-name match. Failing that, it compares the text after each
     * name's first '.', so a stored 'a.B' matches the query 'x.B' on the second pass. Returns -1
     * when neither pass matches.
     */
    public int indexOf(String className) {
        // first pass - exact match
        for (int i = 0; i < simpleNames.size(); i += 1) {
            if (simpleNames.get(i).equals(className)) {
                return i;
            }
        }
        // second pass - compare with everything up to the first '.' removed
        for (int i = 0; i < simpleNames.size(); i += 1) {
            if (stripPackage(simpleNames.get(i)).equals(stripPackage(className))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same as indexOf.
     */
    public int getColumnIndex(String className) {
        return indexOf(className);
    }

    public String[] toArray() {
        return items.toArray(new String[items.size()]);
    }
}
