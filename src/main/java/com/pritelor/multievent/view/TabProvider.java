package com.pritelor.multievent.view;

import java.util.List;

/**
 * Supplies the tabs in display order.
 */
public interface TabProvider {
    List<TabEntry> getTabs();
}
