/*
 * Chooses a detail row for each display style. The header, schedule and show-more description
 * styles get this factory's own attendee header, schedule and description sections, each built
 * from the inherited data, callbacks and provider. Every other style is handed to the CursorMapper
 * implementation.
 */
package com.selbero.azimov.factory;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.sections.AttendeeHeaderSection;
import com.selbero.azimov.sections.DescriptionSection;
import com.selbero.azimov.sections.ScheduleSection;

/**
 * Component factory with its own header, description and schedule sections
 */
public class EventComponentFactory extends CursorMapper {
    public EventComponentFactory(DataObject dataObject, DetailsCallbacks callbacks,
                                 DetailProvider provider) {
        super(dataObject, callbacks, provider);
    }

    @Override
    protected DetailsRow createComponent(DetailsDisplayQueries.DetailsStyle style) {
        // The switch has no default, so an unmatched style leaves it and reaches the super call
        // below; adding a case here takes that style away from the base mapping.
        switch (style) {
            case HEADER:
                return new AttendeeHeaderSection(data, callbacks, provider);
            case SCHEDULE:
                return new ScheduleSection(data, callbacks, provider);
            case DESCRIPTION_SHOW_MORE:
                return new DescriptionSection(data, callbacks, provider);
        }
        return super.createComponent(style);
    }
}
