/*
 * Turns a schedule item into a tappable ticket row. createView inflates the ticket layout, fills
 * it through bindView, and attaches it to the container when one is given. bindView can also be
 * called alone to refresh an existing row.
 */
package com.selbero.azimov.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.ViewBinder;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.ScheduleItem;
import com.selbero.azimov.util.ActionDispatcher;

public class TicketViewBinder implements ViewBinder{
    @Override
    public View createView(final ScheduleItem item, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(Controller.getContext());
        // The row is inflated without attaching so that bindView applies to the row itself; it is
        // then added to the container.
        View v = inflater.inflate(R.layout.schedule_ticket_view,container,false);
        bindView(item,v);
        // A null container is accepted; the row is then returned unattached for the caller to
        // place.
        if (container != null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void bindView(final ScheduleItem schedule, View view) {
        TextView catName = view.findViewById(R.id.tv_title);
        catName.setTextColor(schedule.color);
        catName.setText(schedule.title);
        // The listener captures the item being bound, so rebinding a recycled row replaces it. A
        // tap posts a "/web" navigation whose target is the item's url.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = new Nav("/web");
                nav.setTargetUrl(schedule.url);
                ActionDispatcher.post(nav);
            }
        });
    }
}
