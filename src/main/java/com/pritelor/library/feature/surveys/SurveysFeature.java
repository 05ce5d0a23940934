/*
 * Describes the surveys screen for the app: its route title, a drawer menu entry built from the
 * row_menudrawer layout, a SurveysFragment for its content, and its user-facing texts through
 * SurveysSemantics. Every accessor builds a new object on each call.
 */
package com.pritelor.library.feature.surveys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.drawer.header.DrawerMenuBaseViewHolder;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.library.feature.surveys.view.SurveyMenuItemViewHolder;
import com.pritelor.library.feature.surveys.view.SurveysFragment;
import com.selbero.azimov.Controller;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class SurveysFeature implements SurveysFeatureContract {
    public static final SurveysFeatureCompanion companion = new SurveysFeatureCompanion(null);
    private final ProductBase product;

    public static final class SurveysFeatureCompanion {
        private SurveysFeatureCompanion() {
        }

        public SurveysFeatureCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public SurveysFeature(ProductBase productBase) {
        this.product = productBase;
    }

    @Override
    public void start() {
    }

    @Override
    public String getTitle() {
        return "/surveys";
    }

    @Override
    public SurveysSemanticsContract getSurveysSemantics() {
        // Uses the global Controller context rather than a stored one, and creates a new semantics
        // object on each call.
        Context context = Controller.getContext();
        return new SurveysSemantics(context);
    }

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return new DrawerMenuViewHolderFactory() {
            @Override
            public DrawerMenuBaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // attachToRoot is false, so the group only supplies layout parameters and the view
                // is returned unattached.
                View view = inflater.inflate(com.pritelor.library.feature.surveys.R.layout.row_menudrawer, group, false);
                // The holder gets the same product this feature was built with.
                ProductBase productBase = product;
                return new SurveyMenuItemViewHolder(view, productBase);
            }
        };
    }

    @Override
    public androidx.fragment.app.Fragment getFragment() {
        return new SurveysFragment();
    }
}
