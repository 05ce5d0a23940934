/*
 * Edits a free-text create-account field in one box inside the outer input layout. Of these views,
 * only this one registers itself as its box's text watcher, so the bound field follows every edit.
 * Focus loss additionally runs validation, and text is passed through untrimmed.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class TextFieldView extends FieldView<String> implements TextWatcher {

    private EditText textInput;

    public TextFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.textInput = (EditText) findViewById(R.id.et_text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.textInput != null && this.field != null) {
            this.field.setValue(this.textInput.getText().toString());
        }
    }

    @Override
    public void populateViews() {
        if (this.textInput != null && this.field != null) {
            setHint(this.field.getHintText());
            setCounterEnabled(this.field.getMinLength() > 0);
            this.textInput.setText(this.field.getValue());
            this.textInput.setOnFocusChangeListener(this);
            // Added after setText so the initial fill does not write the value back into the
            // field. Every populateViews call, and so every bind, registers it once more.
            this.textInput.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_text;
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.text;
    }

    @Override
    public String getValue() {
        // No trimming here, unlike the email view.
        return this.textInput == null ? null : this.textInput.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && this.field != null && this.textInput != null) {
            this.field.setValue(this.textInput.getText().toString());
            validate();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
