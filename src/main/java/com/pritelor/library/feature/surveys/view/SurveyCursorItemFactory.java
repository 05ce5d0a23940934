/*
 * Acts as a callable reference to the three-argument SurveyCursorItem constructor, shared through
 * INSTANCE and registered by SurveyFeature under the key "survey". invoke null-checks its
 * arguments, casts them to Cursor, DetailsCallbacks and DataObject in that order, and returns the
 * new row. getOwner, getName and getSignature describe that constructor to Kotlin reflection.
 */
package com.pritelor.library.feature.surveys.view;

import android.database.Cursor;

import com.pritelor.library.feature.surveys.view.details.SurveyCursorItem;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.data.DataObject;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class SurveyCursorItemFactory extends FunctionReference implements Function3 {
    public static final SurveyCursorItemFactory INSTANCE = new SurveyCursorItemFactory();

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Each check throws on a null argument and names it, so a null fails before any cast is
        // attempted.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        Intrinsics.checkParameterIsNotNull(p3, "p3");
        // Arguments of the wrong type fail here with ClassCastException, because Function3 is used
        // raw.
        return new SurveyCursorItem((Cursor) p1, (DetailsCallbacks) p2, (DataObject) p3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SurveyCursorItem.class);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/database/Cursor;Lcom/selbero/azimov/interfaces/DetailsCallbacks;Lcom/selbero/azimov/data/DataObject;)V";
    }

    SurveyCursorItemFactory() {
        // Arity 3 matches Function3 and the three constructor parameters.
        super(3);
    }
}
