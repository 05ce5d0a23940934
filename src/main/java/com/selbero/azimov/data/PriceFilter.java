/*
 * Keeps the user's chosen price filter in the default UserPrefs file and turns each option code
 * into a display label. The codes are -1 for all, 0 for free and 1 for paid.
 */
package com.selbero.azimov.data;

import android.content.Context;

import com.selbero.azimov.R;

import java.util.ArrayList;

public class PriceFilter {

    public static int getSelected( Context context ) {
        // Returns -1, the all option, until setSelected has stored a choice.
        return UserPrefs.getDefault().getInt( "com.selbero.azimov.model.Price.SELECTED", -1 );
    }

    public static ArrayList<Integer> getOptions() {
        ArrayList<Integer> options = new ArrayList<Integer>();
        options.add( -1 );
        options.add( 0 );
        options.add( 1 );

        return options;
    }

    public static void setSelected( Context context, int filter ) {
        UserPrefs.getDefault().putInt( "com.selbero.azimov.model.Price.SELECTED", filter );
    }

    /**
     * Any code outside getOptions() yields null rather than a label.
     */
    public static String getLabel( Context context, int option ) {
        int resId = 0;
        switch( option ) {
            case -1:
                resId = R.string.all;
                break;
            case 0:
                resId = R.string.free;
                break;
            case 1:
                resId = R.string.paid;
                break;
        }
        if( resId != 0 ) {
            return context.getString( resId );
        }
        return null;
    }
}
