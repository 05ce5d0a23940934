/*
 * Edits an integer create-account field as text, parsed to an Integer each time it is read. Text
 * that is not a whole number shows an invalid-number error and yields null. Focus loss stores the
 * parsed value and then validates.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

import java.util.Locale;

public class NumberFieldView extends FieldView<Integer> implements TextWatcher {

    private EditText numberInput;

    public NumberFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.numberInput = (EditText) findViewById(R.id.et_text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.numberInput != null && this.field != null) {
            // getValue can set the invalid-number error, so calling this while typing marks
            // partial input such as "-" as invalid.
            this.field.setValue(getValue());
        }
    }

    @Override
    public void populateViews() {
        if (this.numberInput != null && this.field != null) {
            setHint(this.field.getHintText());
            setCounterEnabled(this.field.getMinLength() > 0);
            final Integer value = this.field.getValue();
            if (value != null) {
                // Formatted with the device's default locale; a null value leaves the box as
                // inflated.
                this.numberInput.setText(String.format(Locale.getDefault(), "%d", value));
            }
            this.numberInput.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_number;
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.number;
    }

    @Override
    public Integer getValue() {
        if (this.numberInput != null) {
            try {
                // Integer.valueOf accepts an optional sign and decimal digits, so "042" gives 42.
                // An empty box, "4.5" or "3000000000" (above the int range) throw instead.
                return Integer.valueOf(this.numberInput.getText().toString());
            } catch (final NumberFormatException e) {
                setError(LocalizedStrings.getAccountNumberInvalidMessage());
            }
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && this.field != null && this.numberInput != null) {
            try {
                final Integer value = Integer.valueOf(this.numberInput.getText().toString());
                this.field.setValue(value);
            } catch (final NumberFormatException e) {
                setError(LocalizedStrings.getAccountNumberInvalidMessage());
            }
            validate();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
