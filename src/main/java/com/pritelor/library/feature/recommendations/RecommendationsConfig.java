package com.pritelor.library.feature.recommendations;

import java.util.List;
import java.util.Map;

/**
 * Configuration of the matches feature.
 */
public interface RecommendationsConfig {
    /**
     * Maps each configured match key to the kind of phrase it produces; the keys come straight
     * from the match mapping setting.
     */
    Map<String, String> getPhraseMappings();

    /**
     * Use the configuration specified criteria to determine what the defined matching types are.
     *
     * @return List containing the ordered matching types
     */
    List<String> getMatchCriteria();

    /**
     * Gets whether or not the matches on now feature is enabled or not.
     *
     * @return True if matches on now is enabled, otherwise false
     */
    boolean isMatchesOnNowEnabled();

    /**
     * Gets the configured time remaining at which the matches on now button is hidden.
     *
     * @return Long containing the time remaining in milliseconds
     */
    long getMatchesOnNowHideMillis();

    /**
     * Gets the configured offset before an event starts at which the matches on now button is shown.
     *
     * @return Long containing the offset in milliseconds
     */
    long getMatchesOnNowShowBeforeStartOffsetMillis();

    /**
     * Gets whether or not the Matches functionality respects a user's permissions.
     *
     * @return True if the Matches functionality respects a user's permissions, otherwise false
     */
    boolean respectsPermissions();

    /**
     * @return true if the matches filler is configured to be random, otherwise false
     */
    boolean isFillerRandom();
}
