package com.selbero.azimov.sections;

import java.util.Map;

/**
 * Allows an object to add data to a map of form data.
 */
public interface FormDataProvider {

    /**
     * Collect the form data
     * @return The map of the form data
     */
    Map<? extends String, ? extends String> collectFormData();

}
