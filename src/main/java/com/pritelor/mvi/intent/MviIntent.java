package com.pritelor.mvi.intent;

/**
 * A UI Intent.
 *
 * Can triggers different actions by the view model, mapping into
 * partial view state (pS).
 */
public interface MviIntent {

}
