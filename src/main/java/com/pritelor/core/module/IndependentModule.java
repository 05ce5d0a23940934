/*
 * Fragment container that starts with an empty fragment and runs in the independent screen mode.
 */
package com.pritelor.core.module;

import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * A fragment container for {@link ScreenMode#INDEPENDENT} content.
 */
public final class IndependentModule extends FragmentContainer {

    public IndependentModule() {
        super(new EmptyFragment(), ScreenMode.INDEPENDENT);
    }

}
