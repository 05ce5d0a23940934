/*
 * Declares no members, so subclasses must implement ViewModelProvider.Factory's create.
 */
package com.pritelor.mvi.viewmodel;

import androidx.lifecycle.ViewModelProvider;

public abstract class ViewModelFactory implements ViewModelProvider.Factory {

}
