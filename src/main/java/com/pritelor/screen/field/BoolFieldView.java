/*
 * Shows a boolean create-account field as a checkbox, with the field's hint text as its label.
 * When the checkbox loses focus, its checked state is copied into the bound field and validated.
 * getValue reads the checkbox directly.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class BoolFieldView extends FieldView<Boolean> {

    private CheckBox checkBox;

    public BoolFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.checkBox = (CheckBox) findViewById(R.id.cb_bool);
    }

    @Override
    protected void populateViews() {
        if (this.checkBox != null && this.field != null) {
            this.checkBox.setText(this.field.getHintText());
            final Boolean checked = this.field.getValue();
            // A null stored value shows as unchecked.
            this.checkBox.setChecked(checked != null && checked.booleanValue());
            this.checkBox.setOnFocusChangeListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_bool;
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.bool;
    }

    @Override
    public Boolean getValue() {
        // Never returns null: if the checkbox is missing it reads as false, so validate pushes
        // false into the field in that case.
        return this.checkBox != null && this.checkBox.isChecked();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && this.field != null && this.checkBox != null) {
            this.field.setValue(this.checkBox.isChecked());
            validate();
        }
    }

}
