package com.pritelor.core;

import android.database.Cursor;

import com.pritelor.screen.ScreenSpec;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.data.DataObject;

import java.util.Map;

/**
 * A {@link Feature} is a unit of functionality that supplies a collection of _AppComponents_
 * and _ScreenSpecs_.
 */
public interface Feature {

    /**
     * Returns the name of this Feature.
     */
    String getName();

    /**
     * Returns the version of the Feature.
     */
    String getVersion();

    /**
     * Returns a collection of components this feature provides to the application.
     */
    ComponentBundle<? extends AppComponent>[] getAppComponents();

    /**
     * Returns a collection of screen components this feature provides to the application.
     */
    ComponentBundle<? extends ScreenSpec>[] getScreenComponents();

    /**
     * Returns the cursor functions of this feature, or null if it has none.
     */
    Map<String, kotlin.jvm.functions.Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> getCursorFunctions();



    /**
     * Default implementations for {@link Feature}.
     */
    final class FeatureDefaults {

        /**
         * Features with no cursor functions return this default, which is null.
         */
        public static Map<String, kotlin.jvm.functions.Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> defaultCursorFunctions(Feature feature) {
            return null;
        }
    }
}
