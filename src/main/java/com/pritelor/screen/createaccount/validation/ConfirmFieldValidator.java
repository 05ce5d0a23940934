/*
 * Checks a field against its confirmation field by value equality, and builds the mismatch message
 * to show when they differ.
 */
package com.pritelor.screen.createaccount.validation;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Checks that a field and the field confirming it hold the same value.
 */
public class ConfirmFieldValidator {

    private final CreateAccountField field;
    private final CreateAccountField confirmField;

    public ConfirmFieldValidator(CreateAccountField field, CreateAccountField confirmField) {
        this.field = field;
        this.confirmField = confirmField;
    }

    public boolean isValid() {
        // Without a confirmation field the pair is invalid, not valid by default.
        if (confirmField == null) {
            return false;
        }
        Object value = field.getValue();
        Object confirmValue = confirmField.getValue();
        // Two null values count as matching; otherwise the first value's equals decides, e.g.
        // "abc" against "abc" passes and "abc" against null fails.
        return value == null ? confirmValue == null : value.equals(confirmValue);
    }

    /**
     * @return the mismatch error: the passwords one for passwords, else one naming both fields.
     */
    public String getError() {
        // Password pairs get their own message, which takes no hint texts.
        if (field.getType() == CreateAccountField.FieldType.password) {
            return LocalizedStrings.getPasswordsMismatchMessage();
        }
        // A missing confirmation field passes null as its hint text.
        return LocalizedStrings.getConfirmFieldsMismatchMessage(field.getHintText(),
                confirmField == null ? null : confirmField.getHintText());
    }
}
