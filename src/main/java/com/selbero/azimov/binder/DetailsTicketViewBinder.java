/*
 * Inflates the details ticket layout, adds it to the container itself and then binds it, so
 * callers get a view that is already attached. Binding runs the parent ticket binding first. It
 * then shows the detail picture only when the item has a URL, loading it through ImageUtils.
 */
package com.selbero.azimov.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.factory.TicketViewBinder;
import com.selbero.azimov.navigation.ScheduleItem;
import com.selbero.azimov.util.ImageUtils;

/**
 * The ticket row of a details screen: like the list's ticket row (title in the item's color,
 * opening the item's link), with the item's detail picture beside the title.
 */
public class DetailsTicketViewBinder extends TicketViewBinder {

    @Override
    public View createView(final ScheduleItem item, ViewGroup container) {
        View v = LayoutInflater.from(Controller.getContext())
                .inflate(R.layout.details_ticket_view, container, false);
        container.addView(v);
        bindView(item, v);
        return v;
    }

    @Override
    public void bindView(final ScheduleItem schedule, View view) {
        super.bindView(schedule, view);
        ImageView picture = view.findViewById(R.id.iv_ticket_picture);
        // Layouts without iv_ticket_picture get only the parent binding.
        if (picture != null) {
            if (TextUtils.isEmpty(schedule.detailPictureUrl)) {
                picture.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
                ImageUtils.ImageLoader.load(picture, schedule.detailPictureUrl).start();
            }
        }
    }
}
