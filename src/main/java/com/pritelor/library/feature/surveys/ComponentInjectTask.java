package com.pritelor.library.feature.surveys;

import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.bus.BusProvider;

// Registers the component on the event bus and as a storage close listener.
final class ComponentInjectTask implements Runnable {
    /**
     * Must implement StorageManager.CloseListener; the cast in run relies on the check made before
     * this task is built.
     */
    final SurveysComponent component;

    ComponentInjectTask(SurveysComponent surveysComponent) {
        this.component = surveysComponent;
    }

    @Override
    public final void run() {
        // Bus registration enables the login, logout and data cleared handlers.
        BusProvider.register(this.component);
        StorageManager.registerCloseListener((StorageManager.CloseListener) this.component);
    }
}
