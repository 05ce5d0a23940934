package com.pritelor.multievent.view;

import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.query.SortKey;

/**
 * Turns events and sort keys into list rows.
 */
public interface ItemMapper {
    ListItem toEventModel(EventItem e);

    ListItem toHeaderModel(SortKey k);
}
