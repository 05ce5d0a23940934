package com.pritelor.g.api.personaltime;

import a.a.r;

/**
 * Supplies personal time entries through the single-letter reactive type returned by fetch.
 */
public interface PersonalTimeSource {
    r<PersonalTimeDto> fetch();
}
