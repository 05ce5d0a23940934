/*
 * Defines the contract for checking one field type. isValid both answers and records the error, so
 * getErrorText is meaningful only after isValid has been called.
 */
package com.pritelor.screen.createaccount.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Checks the value of a create-account field of one type; after a failed check it gives the
 * error to show.
 */
public interface FieldValidator<T> {

    CreateAccountField.FieldType getType();

    boolean isValid(CreateAccountField<T> field);

    /**
     * @return the error of the last failed check, or null.
     */
    String getErrorText();
}
