/*
 * Edits a password field as two boxes, password and confirmation, each in its own inner input
 * layout. The two are carried together as a KeyValuePair: the key is the password and the value is
 * the confirmation. Losing focus in either box stores the pair and validates it. Errors from
 * validate go to the password's inner layout instead of the outer one, and the confirmation hint
 * falls back to a localized default when the field gives none.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.KeyValuePair;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;

public class PasswordFieldView extends FieldView<KeyValuePair> implements TextWatcher {

    private TextInputLayout accountLayout;
    private EditText accountInput;
    private TextInputLayout confirmLayout;
    private EditText confirmInput;

    public PasswordFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.accountInput = (EditText) findViewById(R.id.et_password);
        this.accountLayout = (TextInputLayout) findViewById(R.id.til_password);
        this.confirmInput = (EditText) findViewById(R.id.et_confirm_password);
        this.confirmLayout = (TextInputLayout) findViewById(R.id.til_confirm_password);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.field != null) {
            this.field.setValue(getValue());
        }
    }

    @Override
    public void populateViews() {
        // Nothing is filled unless all four inner views were found and a field is bound.
        if (this.accountInput != null && this.confirmInput != null && this.accountLayout != null && this.confirmLayout != null && this.field != null) {
            String hint = this.field.getConfirmHintText();
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // default hint.
            hint = TextUtils.isEmpty(hint) ? LocalizedStrings.getConfirmPasswordHint() : hint;
            this.accountLayout.setHint(this.field.getHintText());
            this.confirmLayout.setHint(hint);
            final KeyValuePair value = this.field.getValue();
            if (value != null) {
                this.accountInput.setText(value.getKey());
                this.confirmInput.setText(value.getValue());
            }
            this.accountInput.setOnFocusChangeListener(this);
            this.confirmInput.setOnFocusChangeListener(this);
            // Both counters follow the same rule: a minimum length of 8 turns them on, 0 turns
            // them off.
            this.accountLayout.setCounterEnabled(this.field.getMinLength() > 0);
            this.confirmLayout.setCounterEnabled(this.field.getMinLength() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_password;
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.password;
    }

    @Override
    public KeyValuePair getValue() {
        if (this.accountInput != null && this.confirmInput != null) {
            // Text is stored untrimmed: "abc" and "abd" give key "abc" and value "abd".
            return new KeyValuePair(this.accountInput.getText().toString(), this.confirmInput.getText().toString());
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && this.field != null && this.accountInput != null && this.confirmInput != null) {
            final KeyValuePair value = new KeyValuePair(this.accountInput.getText().toString(), this.confirmInput.getText().toString());
            this.field.setValue(value);
            validate();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (this.accountLayout != null) {
            // super clears the outer layout's error. The password layout is cleared too, because
            // setError below writes there; the confirmation layout is left as it is.
            this.accountLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void setError(CharSequence error) {
        // Does not call super, so the outer layout never shows an error from validate.
        if (this.accountLayout != null) {
            this.accountLayout.setError(error);
        }
    }
}
