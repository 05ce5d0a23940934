/*
 * Holds the settings and text value of one form field and carries them through Android's Parcel.
 * CreateAccountFieldFactory uses this class for both the text and email types. writeToParcel and
 * the parcel constructor must keep the same order: required flag, three texts, minimum length,
 * key, confirm key, type, text. A null confirm key and a null text are both written as empty
 * strings, so a restored field has "" where the original had null.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;

/**
 * a text field used in the create account screen
 */
public class TextField implements CreateAccountField {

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
    private String textValue;

    /**
     * create a text field.
     *
     * @param type the field type.
     */
    public TextField(FieldType type) {
        this.type = type;
    }

    /**
     * create a text field from parcel.
     *
     * @param in the input.
     */
    protected TextField(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reorder both together or later values
        // shift.
        required = in.readByte() != 0x00;
        hintText = in.readString();
        // writeString keeps null, so hint and error texts may read back as null.
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // Reads the enum that writeValue stored; the class loader lets FieldType be resolved.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Last slot in the parcel; an empty string here means the text was empty or null.
        this.textValue = in.readString();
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
        // Throws ClassCastException for a non-String value; null is stored.
        this.setTextValue((String) value);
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

    /**
     * attempt to set the text value of the field
     *
     * @param textValue the text value to add the field.
     */
    public void setTextValue(String textValue) {
        this.textValue = textValue;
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
     * fetch the text value of the field.
     *
     * @return the text value.
     */
    public String getTextValue() {
        return textValue;
    }

    @Override
    public Object getValue() {
        return this.getTextValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 0x01 : 0x00));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is written as "", so it restores as "" rather than null.
        dest.writeString(this.confirmKey == null ? "" : this.confirmKey);
        dest.writeValue(type);
        // Example: a null text is written and restored as "", while "abc" round-trips unchanged.
        dest.writeString(this.textValue == null ? "" : this.textValue);
    }

    /**
     * Creator resolves to Parcelable.Creator through the implemented interface, so no import is
     * needed; the Parcelable contract requires it to read this type back.
     */
    public static final Creator<TextField> CREATOR = new Creator<TextField>() {
        @Override
        public TextField createFromParcel(Parcel in) {
            return new TextField(in);
        }

        @Override
        public TextField[] newArray(int size) {
            return new TextField[size];
        }
    };
}
