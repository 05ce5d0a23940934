package com.pritelor.core.module;

import com.selbero.azimov.config.AppConfig;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * A fragment container for {@link AppConfig#INDEPENDENT} content.
 */
public final class IndependentModule extends FragmentContainer {

    /**
     * The content starts as an empty fragment registered under the independent config key.
     */
    public IndependentModule() {
        super(new EmptyFragment(), AppConfig.INDEPENDENT);
    }

}
