/*
 * Has the same shape as SessionState: a public final Reminder and boolean flag, set only by the
 * constructor.
 */
package com.selbero.azimov.navigation;

import com.selbero.azimov.database.Reminder;

public class SessionStateHolder {
    public final Reminder session;
    public final boolean flag;

    public SessionStateHolder(Reminder meeting, boolean flag) {
        this.session = meeting;
        this.flag = flag;
    }
}
