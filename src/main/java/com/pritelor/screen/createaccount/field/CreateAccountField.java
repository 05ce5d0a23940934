package com.pritelor.screen.createaccount.field;

import android.os.Parcelable;

/**
 * a field component for the CreateAccountScreen
 */
public interface CreateAccountField<T> extends Parcelable {
    /**
     * fetch the key of the field
     * @return the string key.
     */

    String getKey();

    /**
     * attempt to set the minimum length
     * @param minLength the minimum length of the field.
     */
    void setMinLength(int minLength);

    /**
     * attempt to set the value of the field
     * @param value the field value.
     */
    void setValue(T value);

    /**
     * attempt to set the key of the field.
     * @param key the key.
     */
    void setKey(String key);

    /**
     * attempt to set the required state of the field.
     * @param required if the field is required.
     */
    void setRequired(boolean required);

    /**
     * fetch the confirm key.
     * @return if not null is used to perform additional validation.
     */
    String getConfirmKey();

    /**
     * attempt to set the confirm key of the field
     * @param confirmKey confirm key.
     */
    void setConfirmKey(String confirmKey);

    /**
     * fetch the type of the field.
     * @return the field type.
     */
    FieldType getType();

    /**
     * attempt to set the hint text.
     * @param hintText hint text to show.
     */
    void setHintText(String hintText);

    /**
     * attempt to set the hint text for the confirmation field.
     * @param confirmHintText hint text for confirmation.
     */
    void setConfirmHintText(String confirmHintText);

    /**
     * fetch the required status of the field.
     * @return true of required otherwise false.
     */
    boolean isRequired();

    /**
     * fetch the hint text of the field.
     * @return the string hint.
     */
    String getHintText();

    /**
     * attempt to set the empty error text.
     * @param emptyErrorText the error text to show.
     */
    void setEmptyErrorText(String emptyErrorText);

    /**
     * fetch the confirm hint text.
     * @return the confirmation text.
     */
    String getConfirmHintText();

    /**
     * fetch the empty error text.
     * @return the error text.
     */
    String getEmptyErrorText();

    /**
     * fetch the minimum length.
     * @return the minimum length
     */
    int getMinLength();

    /**
     * fetch the value of the field.
     * @return the value.
     */
    T     getValue();

    /**
     * the field types for the build in create screen factory.
     */
    enum FieldType {
        /**
         * These names must match the lowercased "type" strings in the config, because they are
         * resolved with valueOf.
         */
        text,
        number,
        bool,
        password,
        email
    }
}
