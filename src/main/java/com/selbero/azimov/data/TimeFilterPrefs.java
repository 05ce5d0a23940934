/*
 * Saves the start and end hour of a time filter in the default UserPrefs under fixed keys. Reads
 * fall back to values derived from DateUtil.firstDayOfWeek().
 */
package com.selbero.azimov.data;

import android.content.Context;

import com.selbero.azimov.util.DateUtil;

public class TimeFilterPrefs {

    public static int getDefaultStartTime(Context context) {
        return DateUtil.firstDayOfWeek();
    }
    public static void setStartTime(Context context, int value) {
        UserPrefs.getDefault().putInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", value);
    }
    public static int getStartTime(Context context) {
        // When no start time is stored, getCurrentHour supplies the default.
        return UserPrefs.getDefault().getInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", getCurrentHour(context));
    }

    public static int getDefaultEndTime(Context context) {
        // Gives one below that value, wrapping at zero: 0 gives 23, and 5 gives 4.
        return (DateUtil.firstDayOfWeek() + 23) % 24;
    }
    public static void setEndTime(Context context, int value) {
        UserPrefs.getDefault().putInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", value);
    }
    public static int getEndTime(Context context) {
        return UserPrefs.getDefault().getInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", getDefaultEndTime(context));
    }

    public static int getCurrentHour(Context context) {
        return DateUtil.firstDayOfWeek();
    }

}
