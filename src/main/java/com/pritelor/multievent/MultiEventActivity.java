/*
 * Themes an AppCompat activity by handing ActivityThemer the activity, a toolbar style built from
 * it, a new ActivityCallback and a MultiEventThemer around the given style.
 */
package com.pritelor.multievent;

import com.pritelor.core.activity.theme.ActivityCallback;
import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.activity.theme.BaseToolbarStyle;

public final class MultiEventActivity extends ActivityThemer {

    public MultiEventActivity(androidx.appcompat.app.AppCompatActivity activity, MultiEventStyle megTheme) {
        super(
                activity,
                new BaseToolbarStyle(activity),
                new ActivityCallback(),
                new MultiEventThemer(megTheme)
        );
    }
}
