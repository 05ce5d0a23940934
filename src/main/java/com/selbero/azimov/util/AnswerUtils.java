/*
 * Reads answers stored as JSON arrays: getFirstAnswer and getAnswerString take the first entry,
 * containsAnswer scans every entry for an exact string match, and matchesRule strips optional
 * surrounding double quotes from a rule before the same scan.
 */
package com.selbero.azimov.util;

import org.json.JSONArray;

/**
 * Helpers over feedback answers, which are kept as JSON arrays of answer strings
 * (e.g. ["1"] or ["red","blue"]).
 */
public class AnswerUtils {

    private AnswerUtils() {
    }

    /** The first answer, or null when there is none. */
    public static String getFirstAnswer(JSONArray answers) {
        // A JSON null in the first slot also counts as no answer, so callers never get a string
        // for it.
        if (answers == null || answers.length() == 0 || answers.isNull(0)) {
            return null;
        }
        return answers.optString(0);
    }

    /** The answer of a single-value question (text, slider, dropdown): the first answer, or null. */
    public static String getAnswerString(JSONArray answers) {
        return getFirstAnswer(answers);
    }

    /** True when one of the answers is the key. */
    public static boolean containsAnswer(String key, JSONArray answers) {
        if (key == null || answers == null) {
            return false;
        }
        for (int i = 0; i < answers.length(); i++) {
            // Exact, case-sensitive comparison; a null key or null array gives false, and an empty
            // array never matches.
            if (key.equals(answers.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the answers matches the rule: the rule is an answer value, bare or in
     * double quotes (e.g. "yes" or \"yes\").
     */
    public static boolean matchesRule(String rule, JSONArray answers) {
        if (rule == null) {
            return false;
        }
        String value = rule.trim();
        // Trims first, then strips one pair of quotes: "yes" in quotes becomes yes, a lone quote
        // (length 1) is kept, and spaces inside the quotes stay.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return containsAnswer(value, answers);
    }
}
