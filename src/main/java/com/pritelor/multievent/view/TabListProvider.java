package com.pritelor.multievent.view;

import com.pritelor.multievent.MultiEventStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Always supplies two tabs, "all" then "recent", in that order.
 */
public class TabListProvider implements TabProvider {

    private final MultiEventStrings provider;

    public TabListProvider(MultiEventStrings provider) {
        this.provider = provider;
    }

    @Override
    public List<TabEntry> getTabs() {
        List<TabEntry> entries = new ArrayList<>();
        // The type string goes to each list fragment as its list_type argument.
        entries.add(new TabEntry(provider.getAllTitle(), "list_all"));
        entries.add(new TabEntry(provider.getRecentTitle(), "list_recent"));
        return entries;
    }
}
