/*
 * Builds the concrete field view for a create-account field type, giving each the factory's
 * context. The views come back unbound, so the caller must still bind a field and validator before
 * they show any data.
 */
package com.pritelor.screen.field;

import android.content.Context;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class DefaultFieldFactory implements FieldFactory {

    private final Context context;

    public DefaultFieldFactory(final Context context) {
        this.context = context;
    }

    @Override
    public FieldView<?> createField(CreateAccountField.FieldType type) {
        FieldView<?> field;
        switch (type) {
            case text:
                field = new TextFieldView(this.context);
                break;
            case password:
                field = new PasswordFieldView(this.context);
                break;
            case number:
                field = new NumberFieldView(this.context);
                break;
            case email:
                field = new EmailFieldView(this.context);
                break;
            case bool:
                field = new BoolFieldView(this.context);
                break;
            // Types without a view here yield null, so callers must check for it. A null type
            // makes the switch itself throw a NullPointerException.
            default:
                field = null;
                break;
        }
        return field;
    }
}
