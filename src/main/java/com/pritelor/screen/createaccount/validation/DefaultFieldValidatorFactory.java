/*
 * Turns a field type into a new validator object and runs the create-account checks with it. Every
 * validator shares BaseValidator's flow. isValid calls the subclass's check, stores the returned
 * text as the error and reports valid only when that text is null. As a result, getErrorText
 * always reflects the most recent isValid call. The text-like checks trim the value first and
 * handle an empty result before any length or format rule.
 */
package com.pritelor.screen.createaccount.validation;

import android.util.Patterns;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * The validators of the create-account fields. An empty field is valid unless it is required
 * (then its empty error shows); a filled one must be at least its minimum length, an email must
 * look like one, a number must be digits, and a required checkbox must be checked.
 */
public class DefaultFieldValidatorFactory implements FieldValidatorFactory {

    @Override
    public FieldValidator<?> createValidator(CreateAccountField.FieldType type) {
        // Each call builds a new validator, so one field's error text never sits in another
        // field's validator. Any type not listed falls to a text validator typed text. Password
        // reuses TextValidator but keeps its own type, so the too-short message differs.
        switch (type) {
            case bool:
                return new BoolValidator();
            case number:
                return new NumberValidator();
            case email:
                return new EmailValidator();
            case password:
                return new TextValidator(CreateAccountField.FieldType.password);
            case text:
            default:
                return new TextValidator(CreateAccountField.FieldType.text);
        }
    }

    /**
     * Base of the validators: keeps the error of the last check.
     */
    private abstract static class BaseValidator<T> implements FieldValidator<T> {
        private final CreateAccountField.FieldType type;
        /**
         * Overwritten on every isValid call, including with null after a passing check.
         */
        private String errorText;

        BaseValidator(CreateAccountField.FieldType type) {
            this.type = type;
        }

        @Override
        public CreateAccountField.FieldType getType() {
            return type;
        }

        @Override
        public String getErrorText() {
            return errorText;
        }

        @Override
        public boolean isValid(CreateAccountField<T> field) {
            // The error is stored before the result is computed from it, so a caller may read
            // getErrorText right after isValid returns false.
            errorText = check(field);
            return errorText == null;
        }

        /**
         * @return the error, or null when the value is valid.
         */
        protected abstract String check(CreateAccountField<T> field);
    }

    /**
     * Null becomes "" and surrounding whitespace is dropped. So "   " counts as empty, and "ab "
     * has length 2 for the minimum-length rule.
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    private static class TextValidator extends BaseValidator<Object> {
        TextValidator(CreateAccountField.FieldType type) {
            super(type);
        }

        @Override
        protected String check(CreateAccountField<Object> field) {
            String value = text(field.getValue());
            if (value.isEmpty()) {
                return field.isRequired() ? field.getEmptyErrorText() : null;
            }
            // Example: a password field with minimum length 8 and value "secret" has 6 characters.
            // It gets the password message built with 8, while a text field gets the text message.
            if (value.length() < field.getMinLength()) {
                return getType() == CreateAccountField.FieldType.password
                        ? LocalizedStrings.getCreateAccountPasswordMessage(field.getMinLength())
                        : LocalizedStrings.getCreateAccountTextMessage(field.getMinLength());
            }
            return null;
        }
    }

    private static class EmailValidator extends BaseValidator<Object> {
        EmailValidator() {
            super(CreateAccountField.FieldType.email);
        }

        @Override
        protected String check(CreateAccountField<Object> field) {
            String value = text(field.getValue());
            if (value.isEmpty()) {
                return field.isRequired() ? field.getEmptyErrorText() : null;
            }
            if (value.length() < field.getMinLength()) {
                return LocalizedStrings.getCreateAccountEmailMessage(field.getMinLength());
            }
            // Length is checked first, so a short malformed value gets the length message. Only
            // values that pass it reach Patterns.EMAIL_ADDRESS, which must match the whole trimmed
            // string.
            if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                return LocalizedStrings.getEmailInvalidFormatMessage();
            }
            return null;
        }
    }

    private static class NumberValidator extends BaseValidator<Object> {
        NumberValidator() {
            super(CreateAccountField.FieldType.number);
        }

        @Override
        protected String check(CreateAccountField<Object> field) {
            String value = text(field.getValue());
            if (value.isEmpty()) {
                return field.isRequired() ? field.getEmptyErrorText() : null;
            }
            // Digits are checked before length, the reverse of the email order. "12a" gets the
            // invalid-number message even when it is shorter than the minimum. Only ASCII digits
            // pass, so signs, inner spaces and decimal points fail.
            if (!value.matches("[0-9]+")) {
                return LocalizedStrings.getAccountNumberInvalidMessage();
            }
            if (value.length() < field.getMinLength()) {
                return LocalizedStrings.getCreateAccountNumberMessage(field.getMinLength());
            }
            return null;
        }
    }

    private static class BoolValidator extends BaseValidator<Object> {
        BoolValidator() {
            super(CreateAccountField.FieldType.bool);
        }

        @Override
        protected String check(CreateAccountField<Object> field) {
            // Accepts a Boolean true or any value whose trimmed text is "true" in any case, such
            // as " TRUE ". Null, false, "yes" or "1" count as unchecked. An unchecked optional box
            // is valid, and minimum length plays no part.
            boolean checked = Boolean.TRUE.equals(field.getValue())
                    || "true".equalsIgnoreCase(text(field.getValue()));
            return field.isRequired() && !checked ? field.getEmptyErrorText() : null;
        }
    }
}
