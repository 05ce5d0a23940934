/*
 * Supplies personal time entries as an RxJava Observable stream of DTOs.
 */
package com.pritelor.g.api.personaltime;

import io.reactivex.Observable;

public interface PersonalTimeSource {
    Observable<PersonalTimeDto> fetch();
}
