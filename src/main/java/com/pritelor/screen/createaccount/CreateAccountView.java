package com.pritelor.screen.createaccount;

import com.pritelor.core.mvp.ResultView;
import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.List;

/**
 * the view interface for the create account screen
 */
public interface CreateAccountView extends ResultView<List<CreateAccountField>> {

    /**
     * executed when the sign up step succeeds.
     */
    void onSignUpSuccess();

    /**
     * The sign-up request was sent.
     */
    void onRequestStart();
}
