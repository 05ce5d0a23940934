/*
 * Answers two access questions: whether a details row's visibility state lets it be shown, and
 * whether a data object is the logged-in attendee's own record, matched by comparing its serial
 * with the id from AttendeeApi.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Logic for access to restricted data
 */
public class AccessChecks {

    public static boolean isVisible(DetailsRow details) {
        DetailsRow.VisibilityState access = details.getVisibility();
        boolean accessible;
        // VISIBLE and HIDDEN both count as accessible; every other state falls to default and
        // gives false.
        switch (access) {
            case VISIBLE:
            case HIDDEN:
                accessible = true;
                break;
            default:
                accessible = false;
        }
        return accessible;
    }

    public static boolean isCurrentAttendee(DataObject obj) {

        if (obj.isType("attendee")) {
            EventAttendee a = (EventAttendee) obj;
            long attendeeId = AttendeeApi.getInstance().getAttendeeId();
            if (a.getSerial() == attendeeId) {
                return true;
            }
        }
        return false;
    }

}
