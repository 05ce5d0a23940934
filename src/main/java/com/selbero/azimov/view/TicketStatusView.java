/*
 * Shows the cached schedule entry for one ticket id, drawn by a ViewBinder. It redraws whenever a
 * Nothing event arrives on the bus while the view is attached. Both bind and onUpdate clear the
 * old children and draw nothing when the cache has no entry.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selbero.azimov.model.ViewBinder;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.Nothing;
import com.selbero.azimov.navigation.ScheduleItem;
import com.selbero.azimov.services.ScheduleCache;
import com.selbero.azimov.util.Util;

public class TicketStatusView extends RelativeLayout {
    private String ticketId;
    private ViewBinder renderer;
    /**
     * Initialized before the constructor body runs, so applyLayout already sees the converted
     * value.
     */
    private int padding = Util.toDimensionPx(5);

    public TicketStatusView(Context context) {
        super(context);
        applyLayout();
    }

    private void applyLayout() {
        // Should use XML
        setGravity(RelativeLayout.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
    }

    private ScheduleItem getTicketStatus() {
        // Looks up the id from the latest bind, reading the cache fresh on each call.
        return ScheduleCache.getInstance().getSchedule(ticketId);
    }

    public void bind(String ticketId, ViewBinder renderer) {
        this.renderer = renderer;

        this.ticketId = ticketId;

        ScheduleItem ticketStatus = getTicketStatus();

        this.removeAllViews();

        if (ticketStatus != null) {
            this.renderer.createView(ticketStatus, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration follows attach and detach, so detached views stop receiving updates.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @com.squareup.otto.Subscribe
    public void onUpdate(Nothing data) {
        // Clears old views before rendering, like bind, and needs bind to have set
        // renderer.
        ScheduleItem ticketStatus = getTicketStatus();

        this.removeAllViews();

        if (ticketStatus != null) {
            this.renderer.createView(ticketStatus, this);
        }
    }
}
