/*
 * Holds the settings and true/false answer of one form field and carries them through Android's
 * Parcel. writeToParcel and the parcel constructor must stay in the same order: required flag,
 * three texts, minimum length, key, confirm key, type, value. CREATOR lets a bundle rebuild the
 * field, as the presenter does with saved field lists.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * a boolean field used in the create account screen
 */
public class BooleanField implements CreateAccountField {

    /**
     * Protected, unlike the other settings, so subclasses can read it directly.
     */
    protected boolean required;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private FieldType type;
    /**
     * Boxed so it can be null before an answer is set; parcelling turns that null into false.
     */
    private Boolean value;

    /**
     * create a boolean field.
     *
     * @param type the field type.
     */
    public BooleanField(FieldType type) {
        this.type = type;
    }

    /**
     * create a boolean field from parcel.
     *
     * @param in the parcel.
     */
    protected BooleanField(Parcel in) {
        // Each read mirrors a write in writeToParcel; adding or reordering a field means changing
        // both, or every later value is read from the wrong position.
        required = in.readByte() != 0x00;
        hintText = in.readString();
        // writeString keeps null, so hint and error texts may read back as null.
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // The enum was stored by writeValue as a serializable value; the class loader lets
        // FieldType be resolved.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Any non-zero byte is true, so a value that was null when saved returns as false rather
        // than null.
        this.value = in.readByte() != 0x00;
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
        // Throws ClassCastException for a non-Boolean value; null is accepted and stored.
        this.setBooleanValue((Boolean) value);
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
     * @return the boolean value.
     */
    public Boolean getBooleanValue() {
        return value;
    }

    /**
     * set value of the field
     *
     * @param value the value to set the field.
     */
    public void setBooleanValue(Boolean value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.getBooleanValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 0x01 : 0x00));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is written as an empty string, so after restoring getConfirmKey
        // returns "" instead of null.
        dest.writeString(this.confirmKey == null ? "" : this.confirmKey);
        dest.writeValue(type);
        // Example: null and false are both written as 0, true as 1.
        dest.writeByte((byte) (value == null || !value ? 0x00 : 0x01));
    }

    /**
     * Required by the Parcelable contract to read this type back, e.g. through
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<BooleanField> CREATOR = new Parcelable.Creator<BooleanField>() {
        @Override
        public BooleanField createFromParcel(Parcel in) {
            return new BooleanField(in);
        }

        @Override
        public BooleanField[] newArray(int size) {
            return new BooleanField[size];
        }
    };
}
