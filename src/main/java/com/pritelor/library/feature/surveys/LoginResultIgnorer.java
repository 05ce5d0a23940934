/*
 * Success consumer for the login-triggered sync. It casts each emitted value to
 * SurveyResultDTO.Error and then discards it, so the subscription completes without taking any
 * action.
 */
package com.pritelor.library.feature.surveys;

import com.pritelor.library.feature.surveys.model2.SurveyResultDTO;

import io.reactivex.functions.Consumer;

final class LoginResultIgnorer<T> implements Consumer {
    public static final LoginResultIgnorer INSTANCE = new LoginResultIgnorer();

    LoginResultIgnorer() {
    }

    public final void onLoginResult(SurveyResultDTO.Error error) {
    }

    @Override
    public void accept(Object obj) {
        onLoginResult((SurveyResultDTO.Error) obj);
    }
}
