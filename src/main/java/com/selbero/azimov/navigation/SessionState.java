/*
 * An immutable pair of a Reminder and a boolean flag, both public final and set once by the
 * constructor.
 */
package com.selbero.azimov.navigation;

import com.selbero.azimov.database.Reminder;

public class SessionState {

    public final Reminder session;
    public final boolean flag;

    public SessionState(Reminder meeting, boolean flag) {
        this.session = meeting;
        this.flag = flag;
    }
}
