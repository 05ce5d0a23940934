/*
 * Turns a list of fields into one view per field inside a container and validates them as a form.
 * setFields indexes the fields by key, and rebuildViews creates, tags and binds a FieldView and a
 * FieldValidator for each, both chosen by the field's type. validate first asks every view to
 * validate itself. Only if all pass does it check each field that names a confirm key against the
 * field stored under that key.
 */
package com.pritelor.screen.createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidFieldTypeException;
import com.pritelor.screen.createaccount.validation.ConfirmFieldValidator;
import com.pritelor.screen.createaccount.validation.FieldValidator;
import com.pritelor.screen.createaccount.validation.FieldValidatorFactory;
import com.pritelor.screen.field.FieldFactory;
import com.pritelor.screen.field.FieldView;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * create an instance of a generic binder using a view factory and a validator factory
 */
public class GenericCreateAccountBinder implements CreateAccountBinder {

    private final FieldFactory viewFactory;
    private final ViewGroup container;
    /**
     * Insertion-ordered, so views follow list order; a duplicate key replaces the earlier field
     * but keeps its first position, e.g. keys a, b, a give rows a then b, holding the second a's
     * field.
     */
    private Map<String, CreateAccountField> fieldMap = new LinkedHashMap<>();
    /**
     * Holds only views the factory actually created, so it can be shorter than fieldMap.
     */
    private List<FieldView> fieldViews = new ArrayList<>();
    private FieldValidatorFactory validatorFactory;

    /**
     * create a generic binder
     *
     * @param viewFactory FieldFactory instance to generate views.
     */
    public GenericCreateAccountBinder(ViewGroup container, FieldFactory viewFactory, FieldValidatorFactory validatorFactory) {
        this.container = container;
        this.viewFactory = viewFactory;
        this.validatorFactory = validatorFactory;
    }

    /**
     * remove all current views and add new ones.
     */
    private void rebuildViews() {
        // Both the container and the list are emptied so views from an earlier setFields are
        // neither shown nor validated.
        container.removeAllViews();
        fieldViews.clear();
        for (CreateAccountField field : fieldMap.values()) {
            FieldView view = viewFactory.createField(field.getType());
            FieldValidator validator = validatorFactory.createValidator(field.getType());
            // A type the view factory cannot build gives no view; its field stays in fieldMap and
            // getFields but is neither shown nor validated.
            if (view != null) {
                container.addView(view);
                fieldViews.add(view);
                // Tag and generated id are set on a view already in the container, before bind
                // runs.
                view.setTag(field.getKey());
                ViewUtils.assignGeneratedId(view);
                try {
                    view.bind(field, validator);
                } catch (InvalidFieldTypeException e) {
                    // A field and view type mismatch is only logged; the view stays in the
                    // container and in fieldViews.
                    Logger.debug(
                            "GenericCreateAccountDataBinder",
                            "onDataChanged: " + e.getMessage()
                    );
                }
            }
        }
    }

    @Override
    public Collection<CreateAccountField> getFields() {
        // Live view of the map's values in insertion order; a later setFields changes what an
        // earlier returned collection holds.
        return this.fieldMap.values();
    }

    @Override
    public void setFields(List<CreateAccountField> fields) {
        // A null list leaves an empty form.
        this.fieldMap.clear();
        this.fieldViews.clear();
        if (fields != null) {
            for (CreateAccountField field : fields) {
                this.fieldMap.put(field.getKey(), field);
            }
        }
        this.rebuildViews();
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        for (FieldView view : this.fieldViews) {
            // The non-short-circuit &= runs validate on every view so each can show its own error;
            // e.g. results true, false, true give false.
            valid &= view.validate();
        }
        // additional validation for the views that need confirmation
        if (valid) {
            for (FieldView view : this.fieldViews) {
                CreateAccountField field = view.getField();
                if (field != null && Util.isNotBlank(field.getConfirmKey())) {
                    // Null when no field has that key; it is passed to ConfirmFieldValidator as
                    // is.
                    CreateAccountField confirmField = fieldMap.get(field.getConfirmKey());
                    ConfirmFieldValidator validator = new ConfirmFieldValidator(field, confirmField);
                    boolean isValid = validator.isValid();
                    if (!isValid) {
                        // Only the view whose field names the confirm key gets the error.
                        view.setError(validator.getError());
                    }
                    valid &= isValid;
                }
            }
        }
        return valid;
    }
}
