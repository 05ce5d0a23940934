/*
 * EventAdapter variant that switches on the alternate date format and can hide the registration
 * label and image. Hiding happens when the theme integer
 * "registration_required_hide_top_right_image" is nonzero; otherwise the base binding runs. The
 * static factory hands adapter creation to the ProductBase singleton.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.view.ViewCache;

/**
 * Override EventAdapter to allow hiding of the event registration textview
 * and image
 */
public class RegistrationRowAdapter extends EventAdapter {
    public static EventAdapter createAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener, String sortColumn) {
        // The returned type depends on ProductBase.createTextAdapter and need not be a
        // RegistrationRowAdapter.
        return ProductBase.getInstance().createTextAdapter(activity, cursor, clickListener, sortColumn);
    }

    public RegistrationRowAdapter(final FragmentActivity activity, final Cursor cursor, final View.OnClickListener listener,
                                  final String sortColumn) {
        super(activity, cursor, listener, sortColumn);
        setUseAltDateFormat(true);
    }

    @Override
    protected void bindRegistration(final ViewCache holder, final int status, final Context context, Event event) {

        // A missing key defaults to 0, which keeps the base behaviour; any nonzero value hides
        // both views.
        if (ThemeLookup.getIntWithDefault("registration_required_hide_top_right_image", 0) == 0) {
            super.bindRegistration(holder, status, context, event);
        } else {
            //Hide the text and image
            final TextView registrationView = (TextView) holder.getView(R.id.event_registration);
            final ImageView registrationImageView = (ImageView) holder.getView(R.id.img_registration);

            // Both views are hidden explicitly on every bind so neither keeps a visible state from
            // an earlier bind.
            setVisible(registrationView, false);
            setVisible(registrationImageView, false);
        }
    }
}
