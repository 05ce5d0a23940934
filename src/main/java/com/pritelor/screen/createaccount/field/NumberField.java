/*
 * Holds the settings and integer value of one form field and carries them through Android's
 * Parcel. writeToParcel and the parcel constructor must stay in the same order: required flag,
 * three texts, minimum length, key, confirm key, type, value. The value is boxed so it can be
 * unset, but the parcel has no slot for that state.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * a number field used in the create account screen
 */
public class NumberField implements CreateAccountField {

    protected boolean required;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private FieldType type;
    /**
     * Null until set; after a parcel round trip it is never null.
     */
    private Integer value;

    /**
     * create a number field.
     *
     * @param type the field type.
     */
    public NumberField(FieldType type) {
        this.type = type;
    }

    /**
     * create a number field from parcel.
     *
     * @param in the parcel.
     */
    protected NumberField(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reorder both together or later values
        // shift.
        required = in.readByte() != 0x00;
        hintText = in.readString();
        // writeString keeps null, so these texts may read back as null.
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // Reads the enum that writeValue stored; the class loader lets FieldType be resolved.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Autoboxes the int, so a value that was null when written comes back as 0, the same as a
        // real 0.
        this.value = in.readInt();
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    @Override
    public void setValue(Object value) {
        // Throws ClassCastException for a non-Integer such as a Long or String; null is stored.
        this.setIntegerValue((Integer) value);
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public String getConfirmKey() {
        return this.confirmKey;
    }

    @Override
    public void setConfirmKey(String confirmKey) {
        this.confirmKey = confirmKey;
    }

    @Override
    public FieldType getType() {
        return this.type;
    }

    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void setConfirmHintText(String confirmHintText) {
        this.confirmHintText = confirmHintText;
    }

    @Override
    public boolean isRequired() {
        return this.required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getHintText() {
        return this.hintText;
    }

    @Override
    public void setEmptyErrorText(String emptyErrorText) {
        this.emptyErrorText = emptyErrorText;
    }

    @Override
    public String getConfirmHintText() {
        return this.confirmHintText;
    }

    @Override
    public String getEmptyErrorText() {
        return this.emptyErrorText;
    }

    @Override
    public int getMinLength() {
        return this.minLength;
    }

    /**
     * fetch the value of the field.
     *
     * @return the number value.
     */
    public Integer getIntegerValue() {
        return value;
    }

    /**
     * set value of the field
     *
     * @param value the value to set the field.
     */
    public void setIntegerValue(Integer value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.getIntegerValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 0x01 : 0x00));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key becomes "", so it restores as "" rather than null.
        dest.writeString(this.confirmKey == null ? "" : this.confirmKey);
        dest.writeValue(type);
        // Example: null writes 0 and 42 writes 42; both read back as an Integer.
        dest.writeInt(value == null ? 0 : value);
    }

    /**
     * Required by the Parcelable contract to rebuild NumberField instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<NumberField> CREATOR = new Parcelable.Creator<NumberField>() {
        @Override
        public NumberField createFromParcel(Parcel in) {
            return new NumberField(in);
        }

        @Override
        public NumberField[] newArray(int size) {
            return new NumberField[size];
        }
    };
}
