/*
 * Screen spec for the push inbox that also hands out the factory building its view model.
 */
package com.pritelor.push.messages;

import androidx.lifecycle.ViewModelProvider;

import com.pritelor.screen.ScreenSpec;

/**
 * The push inbox screen: its fragment and the factory of its view model.
 */
public interface InboxScreenComponent extends ScreenSpec {

    ViewModelProvider.Factory viewModelFactory();
}
