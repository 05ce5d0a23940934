/*
 * A single-method contract that maps a field type to the validator for fields of that type.
 */
package com.pritelor.screen.createaccount.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Makes the validator of a field type.
 */
public interface FieldValidatorFactory {

    FieldValidator<?> createValidator(CreateAccountField.FieldType type);
}
