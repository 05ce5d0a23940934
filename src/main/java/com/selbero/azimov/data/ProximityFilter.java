/*
 * Stores the user's chosen proximity filter in the default UserPrefs file and lists the option
 * codes -1, 1, 5 and 15.
 */
package com.selbero.azimov.data;

import android.content.Context;

import java.util.ArrayList;

public class ProximityFilter {

    public static int getSelected( Context context ) {
        // Falls back to -1 when nothing has been selected yet.
        return UserPrefs.getDefault().getInt( "com.selbero.azimov.model.Proximity.SELECTED", -1 );
    }

    public static ArrayList<Integer> getOptions() {
        ArrayList<Integer> options = new ArrayList<Integer>();
        options.add( -1 );
        options.add( 1 );
        options.add( 5 );
        options.add( 15 );

        return options;
    }

    public static void setSelected( Context context, int filter ) {
        UserPrefs.getDefault().putInt( "com.selbero.azimov.model.Proximity.SELECTED", filter );
    }
}
