package com.pritelor.screen.createaccount.field;

/**
 * an exception used by account fields.
 */
public class InvalidFieldTypeException extends RuntimeException {

    /**
     *
     * @param expected the expected field type.
     * @param found the found field type
     */
    public InvalidFieldTypeException(CreateAccountField.FieldType expected, CreateAccountField.FieldType found) {
        super("Invalid CreateAccountFieldType: Expected " + expected + ", Found " + found);
    }
}
