/*
 * A SectionIndexer whose items can also be appended or replaced.
 */
package com.pritelor.core.view.list;

import android.widget.SectionIndexer;

public interface SectionItemsSource<T> extends SectionIndexer {

    void addItems(T items);

    void setItems(T items);
}
