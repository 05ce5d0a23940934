/*
 * Edits an email create-account field in a single text box inside the outer input layout, which
 * carries the hint, counter and validation error. Text moves into the bound field when the box
 * loses focus, and afterTextChanged does the same whenever it is called as a watcher. Validation
 * runs only on focus loss.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class EmailFieldView extends FieldView<String> implements TextWatcher {

    private EditText editText;

    public EmailFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.editText = (EditText) findViewById(R.id.et_email);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.editText != null && this.field != null) {
            this.field.setValue(this.editText.getText().toString());
        }
    }

    @Override
    public void populateViews() {
        if (this.editText != null && this.field != null) {
            setHint(this.field.getHintText());
            // The character counter shows only when the field's minimum length is above zero: 5
            // turns it on, 0 leaves it off.
            setCounterEnabled(this.field.getMinLength() > 0);
            this.editText.setText(this.field.getValue());
            this.editText.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_email;
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.email;
    }

    @Override
    public String getValue() {
        return this.editText == null ? null : this.editText.getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && this.field != null && this.editText != null) {
            this.field.setValue(this.editText.getText().toString());
            validate();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
