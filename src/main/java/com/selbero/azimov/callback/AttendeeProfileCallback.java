package com.selbero.azimov.callback;

import com.selbero.azimov.interfaces.FinishCallback;

/**
 * Callback for a change to the attendee's own profile; reports whether the server accepted it.
 */
public interface AttendeeProfileCallback extends FinishCallback {
}
