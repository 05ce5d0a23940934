/*
 * Application component that hands out the source from which personal time entries are fetched.
 */
package com.pritelor.g.api;

import com.pritelor.core.AppComponent;
import com.pritelor.g.api.personaltime.PersonalTimeSource;

public interface PersonalTimeProvider extends AppComponent {
    PersonalTimeSource getPersonalTimeSource();
}
