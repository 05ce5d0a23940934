package com.pritelor.mvi.viewmodel;

/**
 * Defines the state of a MVI View model.
 * See also [ViewState].
 */
public interface MviState {

}
