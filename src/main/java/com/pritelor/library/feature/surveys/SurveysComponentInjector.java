/*
 * Value task that, for a surveys component that also implements StorageManager.CloseListener,
 * schedules its bus and close-listener registration on the main thread; it leaves other components
 * unregistered.
 */
package com.pritelor.library.feature.surveys;

import com.pritelor.core.ValueRunnable;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.Util;

public class SurveysComponentInjector extends ValueRunnable<SurveysComponent> {
    @Override
    protected void execute(SurveysComponent surveysComponent) {
        if (surveysComponent instanceof StorageManager.CloseListener) {
            Util.runOnMainThread(new ComponentInjectTask(surveysComponent));
        }
    }
}
