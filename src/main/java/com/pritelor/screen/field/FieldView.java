/*
 * Base for create-account input rows, each of which inflates its own layout into this text input
 * layout. bind attaches a CreateAccountField and a FieldValidator of the subclass's declared type,
 * then fills the views. validate copies the current input into the field, asks the validator, and
 * shows or clears the error on this layout. View state saving is suppressed, so the bound field is
 * the only store of values.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidFieldTypeException;
import com.pritelor.screen.createaccount.validation.FieldValidator;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FieldView<T> extends TextInputLayout implements View.OnFocusChangeListener {

    protected CreateAccountField<T> field;
    private FieldValidator<T> validator;

    public FieldView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        // This runs inside the super constructor chain, before subclass field initializers.
        // Subclass view fields assigned in bindViews must therefore have no initializer, or they
        // would be reset afterwards.
        bindViews();
        if (this.field != null) {
            populateViews();
        }
    }

    protected abstract void bindViews();

    public void bind(final CreateAccountField<T> field, final FieldValidator<T> validator) {
        this.field = field;
        this.validator = validator;
        // The field and validator are stored before the type checks, so a mismatch throws with
        // them already assigned.
        if (!getType().equals(field.getType())) {
            throw new InvalidFieldTypeException(getType(), field.getType());
        }
        if (!getType().equals(validator.getType())) {
            throw new InvalidFieldTypeException(getType(), validator.getType());
        }
        populateViews();
    }

    protected abstract void populateViews();

    public boolean validate() {
        final T value = getValue();
        if (this.field != null) {
            this.field.setValue(value);
        }
        boolean valid = this.field != null && this.validator.isValid(this.field);
        if (!valid) {
            setError(this.validator.getErrorText());
        } else {
            setErrorEnabled(false);
        }
        return valid;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    // No state is kept for this view; values live in the bound field.
    @Override
    public Parcelable onSaveInstanceState() {
        // super must still be called because View checks that it was and throws otherwise; its
        // result is discarded.
        super.onSaveInstanceState();
        return null;
    }

    // Child views are kept out of state saving and restoring.
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // The container is keyed by view id, and every instance of one subclass inflates the same
        // layout with the same ids. If children were saved, rows of one type could overwrite each
        // other's state.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    public abstract T getValue();

    protected abstract int getLayoutId();

    protected abstract CreateAccountField.FieldType getType();

    public CreateAccountField<T> getField() {
        return this.field;
    }
}
