package com.pritelor.screen.createaccount;

import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.Collection;
import java.util.List;

/**
 * used to bind list of create account fields to a container.
 */
public interface CreateAccountBinder {

    /**
     * fetch all the fields set through setFields
     *
     * @return a collection of create account fields.
     */
    Collection<CreateAccountField> getFields();

    /**
     * replace the fields and rebuild the views for them.
     *
     * @param fields the fields to be shown.
     */
    void setFields(List<CreateAccountField> fields);

    /**
     * validate the entire form.
     *
     * @return true if valid otherwise false.
     */
    boolean validate();
}
