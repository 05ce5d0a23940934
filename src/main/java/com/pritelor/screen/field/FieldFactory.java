/*
 * Contract for turning a field type into a fresh, unbound field view.
 */
package com.pritelor.screen.field;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public interface FieldFactory {

    FieldView<?> createField(CreateAccountField.FieldType type);
}
