/*
 * Holds the settings and selected key/value pair of one form field and carries them through
 * Android's Parcel. The pair is flattened to two strings on write and rebuilt into a new
 * KeyValuePair on read. The parcel constructor and writeToParcel must therefore keep the same
 * order: required flag, three texts, minimum length, key, confirm key, type, pair key, pair value.
 * CreateAccountFieldFactory creates this class for the password type.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.screen.createaccount.KeyValuePair;

/**
 * a field holding a chosen key value pair, used in the create account screen
 */
public class ChoiceField implements CreateAccountField {

    protected boolean required;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    /**
     * Null until a choice is set; after a parcel round trip it is never null.
     */
    private KeyValuePair choice;
    private String confirmKey;
    private FieldType type;

    /**
     * create a choice field.
     *
     * @param type the field type.
     */
    public ChoiceField(FieldType type) {
        this.type = type;
    }

    /**
     * create a choice field from parcel.
     *
     * @param in the input.
     */
    protected ChoiceField(Parcel in) {
        // Each read matches the write at the same position in writeToParcel; a change on one side
        // shifts every later value.
        required = in.readByte() != 0x00;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // Reads the enum that writeValue stored; the class loader lets FieldType be resolved.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Java evaluates arguments left to right, so the first string read is the pair's key and
        // the second its value, matching the write order.
        this.choice = new KeyValuePair(in.readString(), in.readString());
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
        // Casts to KeyValuePair; another type throws ClassCastException, while null is stored.
        this.setChoice((KeyValuePair) value);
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
     * identify the chosen key pair field.
     *
     * @param choice the choice.
     */
    public void setChoice(KeyValuePair choice) {
        this.choice = choice;
    }

    /**
     * fetch the chosen key pair.
     *
     * @return the chosen key pair.
     */
    public KeyValuePair getChoice() {
        return choice;
    }

    @Override
    public Object getValue() {
        return getChoice();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 0x01 : 0x00));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is written as "", so it returns as "" rather than null.
        dest.writeString(this.confirmKey == null ? "" : this.confirmKey);
        dest.writeValue(type);
        // These locals shadow the key field, which was already written above.
        String key = "";
        String value = "";
        // Example: a null choice writes "" and "" and is read back as KeyValuePair("", ""), not
        // null; KeyValuePair itself turns null parts into "", so these strings are never null.
        if (this.choice != null) {
            key = this.choice.getKey();
            value = this.choice.getValue();
        }
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * Required by the Parcelable contract to rebuild ChoiceField instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<ChoiceField> CREATOR = new Parcelable.Creator<ChoiceField>() {
        @Override
        public ChoiceField createFromParcel(Parcel in) {
            return new ChoiceField(in);
        }

        @Override
        public ChoiceField[] newArray(int size) {
            return new ChoiceField[size];
        }
    };
}
