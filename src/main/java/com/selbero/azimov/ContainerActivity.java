/*
 * Reads the CatalogEvent from the intent, fills four text views from it and wires the open button
 * to MultiEventNavigator. Without the extra, the activity closes immediately.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.multievent.MultiEventNavigator;

/**
 * The details of one event of the multi-event catalog (a CatalogEvent passed as the extra
 * "com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ"): its title, dates, place and
 * description, and a button that opens the event.
 */
public class ContainerActivity extends BaseActivity {

    /**
     * Package-visible so code in this package can use the same key when putting the CatalogEvent
     * into the intent.
     */
    static final String EXTRA_PID_OBJ = "com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        activityHelper.setupActionBar();

        final CatalogEvent pid = (CatalogEvent) getIntent().getSerializableExtra(EXTRA_PID_OBJ);
        // Returning right after finish keeps the null event from reaching the getters below.
        if (pid == null) {
            finish();
            return;
        }

        setTitle(pid.getTitle());
        ((TextView) findViewById(R.id.pid_title)).setText(pid.getTitle());
        ((TextView) findViewById(R.id.pid_dates)).setText(join(" - ", pid.getTimeStart(), pid.getTimeStop()));
        ((TextView) findViewById(R.id.pid_location)).setText(join(", ", pid.getVenue(), pid.getCity(), pid.getCountry()));
        ((TextView) findViewById(R.id.pid_description)).setText(
                pid.getDescription() == null ? "" : pid.getDescription());

        Button open = findViewById(R.id.pid_open);
        // Each click builds a new navigator on this activity and hands it the same event captured
        // above.
        open.setOnClickListener(v -> new MultiEventNavigator(this).onPidSelected(pid));
    }

    /**
     * Skips null and empty parts and puts the separator only between kept ones. join(", ", "Hall",
     * null, "Town") gives "Hall, Town", and all-empty parts give "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
